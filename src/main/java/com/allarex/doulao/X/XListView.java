package com.allarex.doulao.X;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载的ListView (账户明细用)
 * The same list as MXListView under the name the account screens use; XListView.IXListViewListener
 * is MXListView's listener.
 */
public class XListView extends MXListView {

    /**
     * Adds nothing to MXListView; each constructor only passes its arguments on.
     */
    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
