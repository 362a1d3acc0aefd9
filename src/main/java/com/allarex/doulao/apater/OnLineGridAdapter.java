/*
 * Adds nothing to NoviceGuideAdapter; only the name differs, each page a prebuilt view.
 */
package com.allarex.doulao.apater;

import android.view.View;

import java.util.List;

/**
 * 在线用户翻页：每页是一个已建好的宫格视图。
 */
public class OnLineGridAdapter extends NoviceGuideAdapter {

    public OnLineGridAdapter(List<View> list) {
        super(list);
    }
}
