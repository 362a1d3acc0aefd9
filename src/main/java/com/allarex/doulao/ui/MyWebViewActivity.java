/*
 * Hosts one WebView that loads webRrl with JavaScript and DOM storage enabled and keeps every
 * followed link inside that view. A caller-supplied script can be run once after the first
 * finished page. The header starts with the passed title and may be replaced by each page's own
 * title. The share button and onActivityResult both use mController, and state reports the share
 * outcome as a toast.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.dialogTips.DialogTip;
import com.allarex.doulao.umeng.UmengShare;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 合作网页（流量石交换、捞店、订单、V网、实名认证、提现、游戏）。
 * 参数：webRrl 地址；title 标题；isTitle 为 true 时一直用传入的标题，否则网页载入后换成网页自己的标题；
 * isShare 为 true 时标题栏右边有"分享"；shopType 为 1 的商城页返回键先在网页内后退；
 * jscode 在网页载入完成后执行一次。
 */
public class MyWebViewActivity extends BaseActivity implements UmengShare.ShareState {

	/** 流量石交换，后接 手机号&avatar=&nickname= */
	public static final String llsjhUrl = "http://h5.app.example/llsjh/index.php?mobile=";
	/** 捞店，后接 mobile=&brickleave=&doulaoId=&sign= */
	public static final String ldUrl = "http://h5.app.example/laodian/index.php?";
	/** 我的订单，后接 手机号&doulaoId=&brickleave=&sign= */
	public static final String OrderUsr = "http://h5.app.example/laodian/order.php?mobile=";
	/** 兜捞游戏 */
	public static final String gameUrl = "http://h5.app.example/game/index.htm";
	/** 商户 V 网，后接商户的 shopWID */
	public static final String weiwangUrl = "http://h5.app.example/vnet/shop.php?id=";
	/** 商户赠送经验值，后接商户手机号的 code */
	public static final String giveexperienceurl = "http://h5.app.example/vnet/giveexp.php?shop=";
	/** 实名认证，后接手机号 */
	public static final String smrzUrl = "http://h5.app.example/auth/smrz.php?mobile=";
	/** 提现，后接手机号 */
	public static final String txUrl = "http://h5.app.example/cash/tx.php?mobile=";

	/**
	 * The same instance serves the share dialog and the SSO callback in onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private WebView webView;
	private String webRrl;
	private String title;
	private boolean isTitle;
	private boolean isShare;
	private int shopType;
	private String jscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mywebview_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		// The launching intent must carry extras, because bundle is used without a null check.
		Bundle bundle = getIntent().getExtras();
		webRrl = bundle.getString("webRrl");
		title = bundle.getString("title");
		// Missing flags default to false and shopType defaults to 0, so by default the page's own
		// title wins and there is no share button.
		isTitle = bundle.getBoolean("isTitle", false);
		isShare = bundle.getBoolean("isShare", false);
		shopType = bundle.getInt("shopType", 0);
		jscode = bundle.getString("jscode");
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt(title);
		showTitleIBtnLeft();
		if (isShare) {
			String[] titles = {"分享"};
			List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
			listeners.add(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 分享当前所在的网页
					DialogTip.sharedialong(MyWebViewActivity.this, mController, "兜捞", title,
							webView.getUrl() != null ? webView.getUrl() : webRrl, R.mipmap.new_logo);
				}
			});
			addTitleTxtRights(titles, R.color.white, listeners);
		}
		webView = (WebView) findViewById(R.id.mywebview_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this WebView and true is returned, so navigation never
				// leaves the screen.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// jscode is cleared before the script is loaded. The script therefore runs after
				// the first finished page only, not after later navigations or after the
				// javascript: load itself.
				if (!TextUtils.isEmpty(jscode)) {
					String js = jscode;
					jscode = null;
					view.loadUrl("javascript:" + js);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String t) {
				super.onReceivedTitle(view, t);
				// When isTitle is false, each received page title replaces the header; empty
				// titles are ignored, so the passed title stays.
				if (!isTitle && !TextUtils.isEmpty(t)) {
					setTitleCenterTxt(t);
				}
			}
		});
		webView.loadUrl(webRrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only shopType 1 pages step back through web history; otherwise back closes the screen at
		// once, even if history exists.
		if (keyCode == KeyEvent.KEYCODE_BACK && shopType == 1 && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 使用SSO授权必须添加如下代码
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void state(int state) {
		// Code 200 counts as success; any other code is shown in brackets, so a code of 500 shows
		// as 分享失败[500].
		if (state == 200) {
			Toast.makeText(this, "分享成功.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "分享失败[" + state + "]", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity finishes its own teardown.
		webView.destroy();
		super.onDestroy();
	}
}
