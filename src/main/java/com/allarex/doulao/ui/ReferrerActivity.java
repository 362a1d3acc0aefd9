/*
 * initUi builds the title bar and finds the three rows, and initListener registers this activity
 * as their click listener. Every tap therefore ends in onClick, which starts ReferrerItemActivity
 * with a Code extra chosen by the row's id.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;

/**
 * 我的引荐：绑定引荐人、我的引荐人、我引荐的人，分别以 Code 0、1、2 打开 ReferrerItemActivity。
 */
public class ReferrerActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mBindLin, mMyReferrerLin, mReferredLin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.referrer_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("我的引荐");
		showTitleIBtnLeft();
		mBindLin = (LinearLayout) findViewById(R.id.referrer_bind_lin);
		mMyReferrerLin = (LinearLayout) findViewById(R.id.referrer_my_lin);
		mReferredLin = (LinearLayout) findViewById(R.id.referrer_referred_lin);
	}

	@Override
	protected void initListener() {
		mBindLin.setOnClickListener(this);
		mMyReferrerLin.setOnClickListener(this);
		mReferredLin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ReferrerItemActivity.class);
		// Only the three rows are registered, so one case always matches and Code is always set.
		switch (v.getId()) {
		case R.id.referrer_bind_lin:
			intent.putExtra("Code", 0);
			break;
		case R.id.referrer_my_lin:
			intent.putExtra("Code", 1);
			break;
		case R.id.referrer_referred_lin:
			intent.putExtra("Code", 2);
			break;
		}
		startActivity(intent);
	}
}
