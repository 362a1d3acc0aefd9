/*
 * Mutable bean for one online group member. It carries an optional click callback alongside the
 * member's data.
 */
package com.allarex.doulao.model;

import android.view.View;

/**
 * 群里的在线用户
 */
public class OnLineUserBean {

    private String name;
    private String id;
    private String iconUrl;
    // 点击该用户时先回调(可以为空)
    private OnGvItemClickListener onClickListener;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public OnGvItemClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnGvItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 在线用户格子的点击回调
     */
    public interface OnGvItemClickListener {
        /**
         * Receives only the clicked View. Any user data must be captured by the implementation.
         */
        void ongvItemClickListener(View v);
    }
}
