/*
 * Runs a prize wheel: a button tap or a strong shake asks the server for a draw, the reply is
 * mapped to one of twelve wheel slots, and the wheel spins to that slot. looteryCount fetches the
 * remaining draws and sets extraCost, which each draw request sends; every draw reply triggers a
 * fresh count. When the spin ends, animationListener builds the share text and link and shows the
 * prize dialog. isloteryRequest is false while any dialog is up, blocking new draws, and a share
 * result reported to state sends the share to the server.
 */
package com.allarex.doulao.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.umeng.UmengShare;
import com.allarex.doulao.utils.VolleyRequest;
import com.allarex.doulao.view.LaoDialog;
import com.pelridex.hotpot.code.JNICode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 都捞
 *
 */
public class LaoYiLao extends BaseActivity implements SensorEventListener, UmengShare.ShareState{

	private SensorManager mSensorManager;
	private MediaPlayer mediaPlayer,mediaPlayerOk;
	
	private TextView prize_text, lottery_count;
	private String shareUrl;

	/**
	 * 开始抽奖按钮
	 */
	private ImageView mStartBtn;
	/**
	 * The wheel image that lotteryAnimation rotates about its centre.
	 */
	private ImageView id_luckypan;
	/**
	 * 抽奖起始度数
	 */
	private int startDegree = 0;
	/**
	 * 累计转动度数
	 */
	private int location = 0;
	/**
	 * 奖品位置
	 */
	private int place = 1;
	/**
	 * 定义每一圈抽奖时间
	 */
	private static final long ONE_WHEEL_TIME = 500;
	/**
	 * 圈数
	 */
	private int[] laps = { 4, 5, 6, 7 };
	/**
	 * 中奖角度
	 */
	private int[] angles = { 0, 330, 300, 270, 240, 210, 180, 150, 120, 90, 60, 30 };
	/**
	 * 奖品类型:1,特权卡；2,经验值;3,现金
	 */
	private int type;
	/**
	 * 抽奖请求的extraCost参数（1:使用、0:否）
	 */
	private int extraCost;
	
	/**
	 * 抽奖次数
	 */
	private int laoCount;
	/**
	 * 大转盘奖品内容
	 */
	private String lotteryStr[] = { "100元", "30元", "5元", "经验值", "10元", "20元", "15元","5元", "50元", "经验值", "80元", "特权卡" };
	/**
	 * 现金类：必须是5元的数字:2,7；
	 */
	private int[] fiveYuan = { 2, 7};
	/**
	 * 经验值:3,9
	 */
	private int[] exp = { 3, 9 };
	/**
	 * 抽奖url
	 */
	private String lotteryUrl = "/X20151118/turn";
	/**
	 * 抽奖次数url
	 */
	private String laoCountUrl = "/X20151118/time";
	/**
	 * 分享成功URL
	 */
	private String okshareUrl= "/X20151118/share";
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * 分享文案
	 */
	private String shareConten;
	private int shareImage = R.mipmap.share_dulao;
	/**
	 * Reassigned by every request method; the error handlers call errorMessage on whichever
	 * request is stored here at that moment.
	 */
	private VolleyRequest request;
	/**
	 * Prize description from the last draw; for cash prizes it holds the amount that picks the
	 * slot, and it is sent back when a share succeeds.
	 */
	private String diaMessage;
	/**
	 * Share amount from the last draw; when non-empty, the spin-end callback builds a share link
	 * from it.
	 */
	private String share;
	
	private String fullstate;
	private String fullStr = "即刻升级，开通提现通道，捞更多现金哦！";
	
	private String targetId,shareregCashId;
	LaoDialog laoDialog; 
	/**
	 * 1 lets the retry dialog offer another draw; after a daily-limit reply it becomes 2, and
	 * againDia then shows only the limit message.
	 */
	private int state = 1;
	/**
	 * 转盘动画结束的回调
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The start button is re-enabled only here, so a tap or shake cannot start a second
			// spin while this one is running.
			mStartBtn.setEnabled(true);
			mediaPlayerOk.start();
			// Only draws with a share amount get a new link; otherwise shareUrl keeps its value
			// from an earlier draw, or null before any.
			if(!TextUtils.isEmpty(share)){
				String myAuraId = loginUser.getMyAuraId();
				String small = "avatar="+loginUser.getSmall()+"&";
				String screenName = "nickname="+loginUser.getScreenName()+"&";
				String shareString = "bonus="+share+"&";
				String shareCashId = "bonusid="+shareregCashId+"&";
				// Requires the user id to have at least 10 characters, otherwise substring throws.
				String CODE="code="+myAuraId.substring(0, 10)+"&";
				String hotString = "hash="+JNICode.getJniCode().getCode(myAuraId+share);
				shareUrl = "http://share.lottery-app.example/moneyPackageReg.php?id="+ myAuraId+"&"+small+screenName+shareString+shareCashId+CODE+ hotString;
				Log.e("shareUrl", shareUrl);
			}
			shareConten = "你的朋友"+loginUser.getScreenName()+"在兜捞大转盘为你转到了"+share+"元现金大奖哦，现在去提现吧！";
			/**
			 * 抽奖窗口展示
			 */
		laoDialog = new LaoDialog(LaoYiLao.this,R.style.Translucent_NoTitle,mController, "都捞",shareConten,type,diaMessage,shareUrl,shareImage,fullstate,fullStr){
			
				@Override
				public void dismiss() {
					super.dismiss();
					isloteryRequest = true;
				}
			};
			// Blocks new draws from the button or a shake until the dismiss override above sets
			// the flag back.
			isloteryRequest = false;
			laoDialog.show();
		}
	};
	/**
	 * 是否允许发起抽奖请求，弹窗显示期间为false
	 */
	private Boolean isloteryRequest = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. mStartBtn, used below, is assigned in initUi,
		// so initUi must have run before the listener is attached.
		setContentView(R.layout.laoyilao_view);
		super.onCreate(savedInstanceState);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mediaPlayer = MediaPlayer.create(this, R.raw.shake);
		mediaPlayerOk = MediaPlayer.create(this, R.raw.shake_match);
		getLoginUser();
		looteryCount();
		// 点击开始抽奖按钮
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before the request so repeated taps cannot queue more draws. It is
				// enabled again on an error, on a status 0 or -1 reply, or when the spin ends.
				mStartBtn.setEnabled(false);
				loteryRequest();
			}
		});
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("都捞");
		showTitleIBtnLeft();
		mStartBtn = (ImageView) findViewById(R.id.id_start_btn);
		id_luckypan = (ImageView) findViewById(R.id.id_luckypan);
		lottery_count = (TextView) findViewById(R.id.lottery_count);
		String[] s = { "详细说明" };
		List<View.OnClickListener> OnClickListener = new ArrayList<View.OnClickListener>();
		OnClickListener.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LaoYiLao.this, Web.class);
				intent.putExtra("title", "都捞说明");
				intent.putExtra("url", "http://share.lottery-app.example/dzp_t.htm");
				startActivity(intent);
			}
		});
		addTitleTxtRights(s, R.color.white, OnClickListener);
	}

	/**
	 * 获取抽奖次数
	 */
	private void looteryCount(){
		request = new VolleyRequest(this, Request.Method.GET, laoCountUrl) {
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", loginUser.getMyAuraId());
				return map;
			}
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				request.errorMessage(LaoYiLao.this, volleyError);
				volleyError.printStackTrace();
			}
			@Override
			public void onResponse(Object response) {
				if(null != response){
					try {
						JSONObject jsonObject = new JSONObject( (String) response);
						laoCount = jsonObject.getInt("result");
						// A negative count is shown as 0 draws.
						if(laoCount>=0) {
							lottery_count.setText("抽奖次数：" + laoCount+"次");
						}else {
							lottery_count.setText("抽奖次数：" +"0次");
						}
						// extraCost becomes 1 only when draws remain, and the next draw request
						// sends whatever value this latest count left.
						if(laoCount>0){
							extraCost = 1;
						}else{
							extraCost = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();}
				}else{
					showDiao("网络异常，请检查网络！");
				}
				}
			};
		request.execute();
	}

	/**
	 * 用户点进抽奖接口
	 */
	private void loteryRequest(){
		request = new VolleyRequest( this, Request.Method.GET, lotteryUrl) {
			@Override
			public HashMap<String, String> setParams() {
				HashMap map = new HashMap<String, String>();
				map.put("userId", loginUser.getMyAuraId());
				map.put("extraCost", extraCost);
				return map;
			}
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				request.errorMessage(LaoYiLao.this, volleyError);
				mStartBtn.setEnabled(true);
				volleyError.printStackTrace();
			}
			@Override
			public void onResponse(Object response) {
				if(null != response){
					// Refreshes the count after every non-null reply, before its status is
					// checked, which also resets extraCost from the new count.
					looteryCount();
					Log.e("response", response.toString());
					try {
						JSONObject jsonObject = new JSONObject(
								(String) response);
						// Status 0 means no draw was made, and the server's message is shown in
						// the retry dialog.
						if (jsonObject.optString("status").equals("0")) {
							againDia(jsonObject.optString("message"),state);
							mStartBtn.setEnabled(true);
						} else if(jsonObject.optString("status").equals("-1")){//已达今日上限
							// From here on state stays 2, so later retry dialogs show only the
							// limit message.
							state=2;
							extraCost = 1;
							againDia(jsonObject.optString("message"),state);
							mStartBtn.setEnabled(true);
						}else {
							// Any other status is a prize; these fields feed the spin-end dialog
							// and the later share report.
							diaMessage = jsonObject.optString("description");
							type = jsonObject.optInt("type");
							share = jsonObject.optString("share");
							fullstate = jsonObject.optString("nocash");
							targetId = jsonObject.optString("targetId");
							shareregCashId = jsonObject.optString("shareregCashId");
							if (type == 3) {
								// A description that is not a number, or a value matching no
								// range below, such as a negative amount, keeps the previous
								// place. For example, 12.5 falls in (10, 15] and gives place 6,
								// the "15元" slot.
								double cash;
								try {
									cash = Double.parseDouble(diaMessage);
								} catch (NumberFormatException e) {
									cash = -1;
								}
								//100元;
								if (cash > 80.00) {
									place = 0;
								}//30元
								else if (cash<=30.00&&cash>20.00) {
									place = 1;
								}//5元;
								else if (cash <=5.00 & cash >= 0.00) {
									// Math.random()*2 lies in [0, 2), so the cast gives 0 or 1,
									// which picks slot 2 or 7 with equal chance.
									place = fiveYuan[(int) (Math.random() * 2)];
								}//10元;
								else if(cash<=10.00&&cash>5.00) {
									place=4;
								}//20元;
								else if(cash<=20.00&&cash>15.00){
									place=5;
								}//15元;
								else if(cash<=15.00&&cash>10.00) {
									place=6;
								}//50元;
								else if (cash<=50.00&&cash>30.00){
									place=8;
								}//80元;
								else if (cash<=80.00&&cash>50.00) {
									place=10;
								}
							} else if (type == 2) {
								// The same random choice, here between the two experience slots, 3
								// and 9.
								place = exp[(int) (Math.random() * 2)];
							} else if (type == 1) {
								place = 11;
							}
							// Any other type leaves place at its previous value (1 before the
							// first prize), and the wheel spins to that slot.
							lotteryAnimation(place);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showDiao("网络异常，请检查网络！");
				}
			}
		};
		//弹窗显示期间不发起抽奖请求
		if(isloteryRequest){
			// While a dialog is showing, the request is built but not sent.
			request.execute();
		}
	}

	/**
	 * 抽奖动画
	 * @param index 奖品位置
	 */
	private void lotteryAnimation(int index) {
		// laps has four entries, so the index 0 to 3 picks 4 to 7 full turns.
		int lap = laps[(int) (Math.random() * 4)];
		int angle = angles[index];
		// For example, lap 4 and index 2 (angle 300) give 4*360+300 = 1740 degrees.
		int increaseDegree = lap * 360 + angle;
		// Rotates from startDegree by increaseDegree about the view centre. startDegree then
		// advances by increaseDegree plus 360-angle, that is (lap+1)*360, so in the example 0
		// becomes 1800 and stays a multiple of 360.
		RotateAnimation rotateAnimation = new RotateAnimation(startDegree, startDegree + increaseDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// change startDegree
		startDegree += increaseDegree + (360 - angle);
		// change location
		location += increaseDegree;
		// angle/360 is integer division and every angle is below 360, so the duration is lap*500
		// ms, for example 2000 ms for 4 laps.
		long time = (lap + angle / 360) * ONE_WHEEL_TIME;
		rotateAnimation.setDuration(time);
		// Fill-after keeps the wheel resting on the prize slot after the spin.
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
		rotateAnimation.setAnimationListener(animationListener);
		id_luckypan.startAnimation(rotateAnimation);
	}

	/**
	 * 再次抽奖对话框
	 * @param remark 信息描述
	 */
	public void againDia(String remark, int state){
		// Does nothing while another dialog is showing.
		if(isloteryRequest){
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.again_lao_view,null);
			final Dialog dialog = new Dialog(this,R.style.Translucent_NoTitle) {
				@Override
				public void dismiss() {
					super.dismiss();
					isloteryRequest = true;
				}
			};
			// Blocks draws while this dialog is up; the dismiss override clears the flag whichever
			// button closes it.
			isloteryRequest = false;
			TextView version_content = (TextView) layout.findViewById(R.id.version_content);
			TextView noup = (TextView) layout.findViewById(R.id.noup);
			TextView okup = (TextView) layout.findViewById(R.id.okup);
			version_content.setText(remark);
			if (state==1){
				/**
				 * 点击取消的监听
				 */
				noup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				/**
				 * 点击确定再抽一次的监听
				 */
				okup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The retry is sent with extraCost 1. The flag is cleared first because
						// this dialog is still showing, and loteryRequest would otherwise not send
						// the request.
						extraCost = 1;
						isloteryRequest = true;
						loteryRequest();
						dialog.dismiss();
					}
				});
			}else {
				// Replaces the server message, and both buttons only close the dialog.
				version_content.setText("已达到今日最大限额！");
				noup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				okup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			dialog.show();
			// The content view is replaced after show(), so the inflated layout is what the dialog
			// displays.
			dialog.getWindow().setContentView(layout);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens to the accelerometer only while the activity is in the foreground; onPause and
		// onStop both unregister.
		mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// More than 16 m/s² on any axis, well above gravity's 9.8, counts as a shake.
			if ((Math.abs(values[0]) > 16  ||	Math.abs(values[1]) > 16 || Math.abs(values[2]) > 16)){
				// A shake starts a draw only if 4 s have passed since the last accepted shake, no
				// dialog is open and the start button is enabled.
				if (!Utils.isFastDoubleClick() && isloteryRequest && mStartBtn.isEnabled()) {
					shake();
					mediaPlayer.start();
					mStartBtn.setEnabled(false);
					loteryRequest();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 震动手机
	 */
	private void shake(){
		long[] pattern = {100, 300, 100, 300}; // 停止 开启 停止 开启
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// Repeat index -1 plays the off/on pattern once.
		vibrator.vibrate(pattern,-1);
	}
	@Override
	public void state(int state) {
		// 200 means success and reports the share; -101 adds a not-authorised label, and any other
		// code shows just its number.
		if(state==200){
			shareSucceed();
		}else{
			String eMsg = "";
			if (state == -101){
				eMsg = "没有授权";
			}
			Toast.makeText(this, "分享失败[" + state + "] " +eMsg,Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * 分享成功后通知服务器
	 */
	private void shareSucceed() {
		request = new VolleyRequest( this, Request.Method.GET, okshareUrl) {
			@Override
			public HashMap<String, String> setParams() {
				HashMap map = new HashMap<String, String>();
				map.put("userId", loginUser.getMyAuraId());
				// type, diaMessage and targetId come from the latest draw, so a share made after
				// another draw reports that newer prize.
				map.put("typeId", type);
				map.put("description", diaMessage);
				map.put("targetId", targetId);
				return map;
			}
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				request.errorMessage(LaoYiLao.this, volleyError);
				volleyError.printStackTrace();
			}
			@Override
			public void onResponse(Object response) {
				if(null != response){
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						String jsonString = jsonObject.optString("isChange");
						// Any non-empty isChange counts as success, and "1" also opens
						// showActivityDialog(3).
						if(!TextUtils.isEmpty(jsonString)){
							showDiao("分享成功");
							if(jsonString.equals("1")){
								showActivityDialog(3);
							}
						}else{
							showDiao("未分享成功！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showDiao("网络异常，请检查网络！");
				}
			}
		};
		request.execute();
	
	}

	/**
	 * 防止快速点击
	 */
	static class Utils {
		private static long lastClickTime;
		/**
		 * Returns true when less than 4000 ms have passed since the last call that returned false.
		 * Only those calls update lastClickTime, so the first call (lastClickTime 0) returns
		 * false, and so does a call made in the same millisecond or after the clock moves
		 * backwards.
		 */
		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			if (0 < timeD && timeD < 4000) {
				return true;
			}
			lastClickTime = time;
			return false;
		}
	}
}
