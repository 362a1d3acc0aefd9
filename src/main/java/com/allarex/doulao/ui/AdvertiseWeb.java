package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;

/**
 * 广告详情网页（"url"、"title"）。Advertise 打开本页时已经关闭了自己，所以离开本页时进入主界面。
 */
public class AdvertiseWeb extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.advertiseweb_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt(getIntent().getStringExtra("title"));
		showTitleIBtnLeft();
		webView = (WebView) findViewById(R.id.advertiseweb_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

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

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
