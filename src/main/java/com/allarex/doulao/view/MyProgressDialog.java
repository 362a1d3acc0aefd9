/*
 * A loading dialog whose setMessage writes the given text into the mMessage view it inherits.
 */
package com.allarex.doulao.view;

import android.content.Context;

/**
 * 带提示文字的加载对话框 (BaseActivity.showDialog)
 */
public class MyProgressDialog extends CustomProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public void setMessage(CharSequence message) {
		mMessage.setText(message);
	}
}
