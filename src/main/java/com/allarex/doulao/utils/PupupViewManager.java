/*
 * Shows one popup at a time. Each showPopupWindowm call dismisses the window held in popupWindowm
 * before creating a new one, and dissmiss closes the current window.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

/**
 * 通用弹出框管理器
 */
public class PupupViewManager {

	private Context context;
	private PopupWindow popupWindowm;

	public PupupViewManager(Context context) {
		this.context=context;
	}

	/**
	 * 
	 * @param x			弹出位置距离最左边的距离
	 * @param y			弹出位置距离最上边的距离
	 * @param dwidth	弹出框的宽度
	 * @param dheight	弹出框的高度
	 * @return
	 */
	public PopupWindow showPopupWindowm(int x,int y,View popupView,View v1,int dwidth,int dheight){
		if (popupWindowm!=null) {
			popupWindowm.dismiss();
		}
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f);
		sa.setDuration(200);
		popupWindowm =new PopupWindow(popupView,dwidth,dheight);
		// A non-null background together with focusable lets outside touches and the back key
		// dismiss the popup.
		popupWindowm.setBackgroundDrawable(new BitmapDrawable());
		popupWindowm.setFocusable(true);
		// With top-left gravity in v1's window, x and y are offsets from the top-left corner, and
		// y is moved down by 10 px.
		popupWindowm.showAtLocation(v1, Gravity.TOP|Gravity.LEFT, x, y+10);

		return popupWindowm;

	}
	public void dissmiss(){
		if (popupWindowm!=null) {
			popupWindowm.dismiss();
		}
	}

}
