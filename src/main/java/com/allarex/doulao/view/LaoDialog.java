/*
 * A dialog that announces something the user has won and offers to share it. The constructor only
 * stores values; onCreate sets the layout, fills the image and text from flag and type, and wires
 * the buttons. flag 1 shows a card, flag 2 an amount of experience and flag 3 cash, with fullstate
 * choosing the cash wording. The OK button passes the stored share values to
 * DialogTip.sharedialong and then closes the dialog; the close icon only closes it.
 */
package com.allarex.doulao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.map.dialogTips.DialogTip;
import com.umeng.socialize.controller.UMSocialService;

public class LaoDialog extends Dialog {
	private Context context;
	private ImageView lao_close_img;
	private ImageView lao_img;
	private ImageView lao_img_bg;
	private TextView lao_txt;
	private TextView lao_ok;
	private UMSocialService mController;
	/**
	 * title, content, shareUrl and shareImage are used only for sharing; fullstate and fullStr are
	 * used only when flag is 3.
	 */
	private String title, fullstate, fullStr, content, shareUrl;
	/**
	 * For flag 1 this holds one of the card constants below and is replaced by its display name;
	 * for flags 2 and 3 it is shown as the amount.
	 */
	private String type;
	private int flag;
	private int shareImage;

	/**
	 * 穿越卡
	 */
	public static final String PASS_THROUGH_CARD = "PASS_THROUGH_CARD";
	/**
	 * 活跃卡
	 */
	public static final String ACTIVE_CARD = "ACTIVE_CARD";
	/**
	 * 打赏翻倍卡
	 */
	public static final String REWARD_CARD = "REWARD_CARD";
	/**
	 * 延时卡
	 */
	public static final String TIME_DELAY_CARD = "TIME_DELAY_CARD";
	/**
	 * 签到翻倍卡
	 */
	public static final String SIGN_CARD = "SIGN_CARD";

	/**
	 * Views don't exist yet, so nothing is shown here; the conten argument is stored as content.
	 */
	public LaoDialog(Context context, int theme, UMSocialService mController,
			String title, String conten, int flag, String type, String shareUrl, int shareImage, String fullstate,String fullStr) {
		super(context, theme);
		this.context = context;
		this.mController = mController;
		this.content = conten;
		this.title = title;
		this.flag = flag;
		this.type = type;
		this.shareUrl = shareUrl;
		this.shareImage = shareImage;
		this.fullstate = fullstate;
		this.fullStr=fullStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initUi, which looks up views in this content view.
		setContentView(R.layout.lao_dialog_view);
		initUi();
		lao_close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		lao_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTip.sharedialong(context, mController, title, content, shareUrl,
						shareImage);
				dismiss();
			}

		});
	}

	/**
	 * 初始化控件
	 */
	private void initUi() {
		lao_close_img = (ImageView) findViewById(R.id.lao_close_img);
		lao_img = (ImageView) findViewById(R.id.lao_img);
		lao_txt = (TextView) findViewById(R.id.lao_txt);
		lao_ok = (TextView) findViewById(R.id.lao_ok);
		lao_img_bg = (ImageView) findViewById(R.id.lao_img_bg);
		if (flag == 1) {
			// A null type throws NullPointerException in this String switch. An unknown type sets
			// no image, and the raw type text is shown.
			switch (type) {
			case PASS_THROUGH_CARD:
				type = "穿越卡";
				lao_img.setImageResource(R.mipmap.through_b);
				break;
			case ACTIVE_CARD:
				type = "活跃卡";
				lao_img.setImageResource(R.mipmap.active_b);
				break;
			case REWARD_CARD:
				type = "打赏翻倍";
				lao_img.setImageResource(R.mipmap.double_b);
				break;
			case TIME_DELAY_CARD:
				type = "延时卡";
				lao_img.setImageResource(R.mipmap.dt_b);
				break;
			case SIGN_CARD:
				type = "签到翻倍";
				lao_img.setImageResource(R.mipmap.sing_b);
				break;
			}
			lao_txt.setText("哈哈，捞到“" + type + "”");
		} else if (flag == 2) {
			lao_img.setImageResource(R.mipmap.exp_b);
			lao_txt.setText("哈哈，捞到“" + type + "个经验值”");
		} else if (flag == 3) {
			lao_img.setImageResource(R.mipmap.cash);
			// A null fullstate throws NullPointerException. "2" and "3" both add fullStr on a
			// second line, and any other value leaves the text unset.
			if (fullstate.equals("1")){
				lao_txt.setText("哈哈，捞到“" + type + "元现金”");
			}
			else if(fullstate.equals("2")){
				lao_txt.setText("哈哈，捞到“" + type + "元现金”\n"+fullStr);
			}
			else if(fullstate.equals("3")){
				lao_txt.setText("哈哈，捞到“" + type + "元现金”\n"+fullStr);
			}
		}
	}
}
