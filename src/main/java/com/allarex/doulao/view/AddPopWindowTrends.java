/*
 * Reuses AddPopWindow with two rows; setAdd switches the first row's label between follow and
 * unfollow.
 */
package com.allarex.doulao.view;

import android.app.Activity;
import android.view.View;

/**
 * 动态详情右上角的菜单：关注、拉黑
 */
public class AddPopWindowTrends extends AddPopWindow {

	public AddPopWindowTrends(Activity context, View.OnClickListener[] listeners) {
		super(context, listeners, new String[] { "关注", "拉黑" });
	}

	/**
	 * 已关注时第一项显示"取消关注"
	 */
	public void setAdd(boolean isAttention) {
		items[0].setText(isAttention ? "取消关注" : "关注");
	}
}
