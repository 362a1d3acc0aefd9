package com.allarex.doulao.Listener;

import android.view.View;

/**
 * 标题栏按钮点击监听
 */
public interface BaseIBtnOnClickListener {

    /**
     * 左边返回按钮
     */
    void onClickLeftIBtn();

    /**
     * 右边按钮
     * @param ibtnIndex 按钮的序号
     * @param v 被点击的按钮
     */
    void onClickRightIBtn(int ibtnIndex, View v);
}
