/*
 * A full-width bottom popup with camera, photo and cancel buttons. A tap on any button closes it
 * first. Camera then reports 0 and photo reports 1 to the registered PopCallBack, while cancel
 * only closes the popup.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allarex.doulao.R;

/**
 * 	最下面弹出Pop
 */
public class MyPopupBottom extends BasePopupWindows implements View.OnClickListener {

	public MyPopupBottom(Context ctx) {
		super(ctx);
	}

	@Override
	protected void init() {
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a null root the layout's own root size params are dropped, so the size comes from
		// the setWidth and setHeight calls above.
		View view = LayoutInflater.from(ctx).inflate(R.layout.item_popupwindows, null);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		setContentView(view);
	}

	public void setPopCallBack(PopCallBack back) {
		this.back = back;
	}

	/**
	 * This may stay null, and then every button only dismisses the popup.
	 */
	private PopCallBack back;

	public interface PopCallBack {
		void onClick(int type);
	}

	@Override
	public void onClick(View v) {
		// The dismiss runs before the id checks, so it covers cancel and any other clicked view.
		dismiss();
		if (v.getId() == R.id.item_popupwindows_camera) {
			if (back != null) {
				back.onClick(0);
			}
		} else if (v.getId() == R.id.item_popupwindows_Photo) {
			if (back != null) {
				back.onClick(1);
			}
		}
	}



}
