package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * 弹出窗口的基类
 * Subclasses build their content in init(), which runs inside this constructor: their own fields
 * are not yet initialised then, so fields set in init() must not have initialisers. The window
 * takes focus and closes on a touch outside it.
 */
public abstract class BasePopupWindows extends PopupWindow {

	protected Context ctx;

	public BasePopupWindows(Context ctx) {
		super(ctx);
		this.ctx = ctx;
		// init() runs before the settings below, so focus, outside touch and background always end
		// up as set here.
		init();
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background is needed for a touch outside to close the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	protected abstract void init();
}
