/*
 * Share screen that builds a per-user share link, shows it as a QR code and sends it through four
 * Umeng share targets. onCreate loads the logged-in user, appends their id to the link and renders
 * the QR bitmap into the ImageView found by initUi. All four buttons share through the single
 * UMSocialService held in mController. onActivityResult passes SSO authorisation results back to
 * that same controller. Umeng reports the outcome through state(int), which shows a toast.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.umeng.UmengShare;
import com.allarex.doulao.utils.CodeUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public class ShareDoulao extends BaseActivity implements UmengShare.ShareState {

	private String welcome="我正在兜捞上抢红包、挖流量石，好玩又赚钱，赶紧一起来吧！";
	private String shareUrl;
	/**
	 * One controller for the whole screen, so the SSO handler found in onActivityResult belongs to
	 * the controller that started the share.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private int shareImage = R.mipmap.new_logo;
	private ImageView erweima;
	private LinearLayout weixinshare, friendshare, xinlangshare, qzonshare;
	private Bitmap map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sharedoulao_view);
		super.onCreate(savedInstanceState);
		// Must run before loginUser is read on the next line, because the share link embeds the
		// user's id.
		getLoginUser();
		//初始化的时候就得到url
		shareUrl="http://share.app.example/money.php?id="+loginUser.getMyAuraId();

		try {
			// If encoding fails, map stays null and the ImageView is given a null bitmap, so no
			// code is shown.
			map = new CodeUtils().Create2DCode(shareUrl);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		erweima.setImageBitmap(map);
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("分享");
		showTitleIBtnLeft();
		erweima = (ImageView) findViewById(R.id.erweima);
		weixinshare = (LinearLayout) findViewById(R.id.weixinshare);
		friendshare = (LinearLayout) findViewById(R.id.friendshare);
		xinlangshare = (LinearLayout) findViewById(R.id.xinlangshare);
		qzonshare = (LinearLayout) findViewById(R.id.qzonshare);
	}

	@Override
	protected void initListener() {
		
		weixinshare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengShare.shareWeixin(mController,ShareDoulao.this,"兜捞",welcome,shareUrl, shareImage);
			}
		});
		
		friendshare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengShare.shareWeixinFriend(mController,ShareDoulao.this,"兜捞",welcome,shareUrl, shareImage);
				
			}
		});
		
		xinlangshare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Sina share passes no welcome text, only the title, link and image.
				UmengShare.shareSina(mController,ShareDoulao.this,"兜捞",shareUrl, shareImage);
				
			}
		});
		qzonshare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengShare.shareQQZone(mController,ShareDoulao.this,"兜捞",welcome,shareUrl, shareImage);
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**
		 * 使用SSO授权必须添加如下代码
		 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// 状态监听
	@Override
	public void state(int state) {
		// 200 means success. Any other code is shown in the toast, and only -101 gets an extra
		// label, for example "分享失败[-101] 没有授权".
		if (state == 200) {
			Toast.makeText(this, "分享成功.", Toast.LENGTH_SHORT).show();
		} else {
			String eMsg = "";
			if (state == -101) {
				eMsg = "没有授权";
			}
			Toast.makeText(this, "分享失败[" + state + "] " + eMsg,
					Toast.LENGTH_SHORT).show();
		}
	}
}
