/*
 * Routes both the title back button and the system back key through toMain, which starts
 * MainTabActivity and finishes this page.
 */
package com.allarex.doulao.ui;

import android.content.Intent;

/**
 * 广告详情网页（"url"、"title"）。Advertise 打开本页时已经关闭了自己，所以离开本页时进入主界面。
 */
public class AdvertiseWeb extends Web {

	@Override
	public void onClickLeftIBtn() {
		toMain();
	}

	@Override
	public void onBackPressed() {
		toMain();
	}

	private void toMain() {
		Intent i = new Intent(AdvertiseWeb.this, MainTabActivity.class);
		startActivity(i);
		finish();
	}
}
