/*
 * Holds a menu entry's text and optional icon in public fields that are read directly, without
 * getters.
 */
package com.allarex.doulao.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 标题栏弹出菜单的一项
 */
public class ActionItem {

    // 图标，没有图标时为null
    public Drawable mDrawable;
    // 文字
    public CharSequence mTitle;

    public ActionItem(Context context, String title, int drawableId) {
        this.mTitle = title;
        // Loads the drawable once, at construction. An unknown resource id makes getDrawable throw
        // Resources.NotFoundException.
        this.mDrawable = context.getResources().getDrawable(drawableId);
    }

    public ActionItem(Context context, String title) {
        this.mTitle = title;
        this.mDrawable = null;
    }
}
