/*
 * An activity that only passes creation on to BaseActivity and adds nothing of its own here.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;

import com.allarex.doulao.app.BaseActivity;

public class RemoteLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
