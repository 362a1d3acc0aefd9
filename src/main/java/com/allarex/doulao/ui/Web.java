/*
 * Shows a web page whose title comes from the "title" extra and whose address comes from the "url"
 * extra, in a WebView with JavaScript and DOM storage turned on. Links the user follows load in
 * the same view, and the view is destroyed together with the activity.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;

/**
 * 网页：标题取 "title"，地址取 "url"。页内链接在本页打开。
 */
public class Web extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt(getIntent().getStringExtra("title"));
		showTitleIBtnLeft();
		webView = (WebView) findViewById(R.id.web_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView,
				// so the system does not hand the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
