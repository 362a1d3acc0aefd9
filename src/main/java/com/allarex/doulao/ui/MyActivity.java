/*
 * Shows the signed-in user's profile screen, first from the last profile JSON cached in ACache and
 * then from a fresh server copy. initUserData fetches the profile and passes the response to
 * parseData, which caches it again and fills the views. When logged in, initUi starts a Timer that
 * calls getActive every TIME milliseconds to refresh the activity bars, and onDestroy cancels it.
 * Row clicks and the title menu open other screens, and onActivityResult turns scanner output into
 * a shop web page, a group-join POST or a follow dialog. Two static handlers let other code toggle
 * the unread dot and set the progress bar.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.model.ActionItem;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.URL;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.VolleyRequest;
import com.allarex.doulao.view.CaptureActivity;
import com.allarex.doulao.view.MAlertDialog;
import com.allarex.doulao.view.MyProgress;
import com.allarex.doulao.view.RoundAngleImageViewAll;
import com.allarex.doulao.view.TitlePopup;
import com.pelridex.hotpot.code.JNICode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * ACache key under which parseData stores the raw profile JSON and onCreate reads it back.
	 */
	private String my_data = "my_data";
	private LinearLayout mMyShareLin;
	private TextView mNickName, mMyCash, mMyFlow, mMyExperience;
	private ImageView mMsgRemind;
	private ImageView my_acivity_gender, my_acivity_active, my_acivity_vlevel,
			my_acivity_real_name;
	private TextView my_acivity_active_text;
	private LinearLayout mMyTaskLin, mMySignLin, mMyMsgLin, mMyAddressBookLin,
			mMyVipLin, mMyReferrerLin, mMyCollectLin, mMyV_Net, mMyOrder,
			mIsCommercial;
	private ImageView my_acivity_item_dlevel;
	private TextView my_acivity_item_stime;
	private RoundAngleImageViewAll mHeadPortrait;
	private ImageLoaders imgLoader;
	private MyProgress mProgress, saving_potprogressBar;
	/**
	 * Static so other screens can post to them; mHandler acts only on what == 1, and
	 * mProgressHandler uses msg.what as the progress value.
	 */
	public static Handler mHandler, mProgressHandler;
	private SignDao sd;
	private ACache aCache = null;

	private String userid;
	private Timer timer = new Timer();
	/**
	 * Milliseconds, used as both the first delay and the period of the polling timer, so a refresh
	 * runs every 65 seconds.
	 */
	private int TIME = 65000;
	private TitlePopup titlePopup;

	/**
	 * Relative path handed to VolleyRequest when joining a group from a scanned code.
	 */
	private String addGroupUrl = "/groupchat/joinGroup";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_activity);
		super.onCreate(savedInstanceState);
		aCache = ACache.get(this);
		getLoginUser();
		isUse();
		imgLoader = new ImageLoaders(this);
		sd = new SignDao(MyActivity.this);
		// The database is opened here because both mHandler and onResume call sd.ifRed() to count
		// unread messages.
		sd.open();
		// Renders the cached profile before the network answers; any parse failure is swallowed,
		// so a corrupt cache just leaves the views empty until initUserData returns.
		try {
			String jsons = aCache.getAsString(my_data);
			System.out.println("jsons:" + jsons);
			if (jsons != null) {
				JSONObject jsonObject = new JSONObject(jsons);
				System.out.println("jsonObject:" + jsonObject);
				if (jsonObject != null) {
					parseData(jsonObject);
				}
			}
		} catch (Exception e) {

		}
		// Fetches the current profile; on success parseData overwrites both the views and the
		// cached copy.
		initUserData();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A what == 1 message re-reads the unread count, so posting it after messages
				// change updates the red dot.
				if (msg.what == 1) {
					if (sd.ifRed() > 0) {
						isMsgRemind(true);
					} else {
						isMsgRemind(false);
					}
				}

			}
		};
	}

	/**
	 * Launches the novice guide only on the first visit: the marker key is stored before the guide
	 * starts, so later calls find it non-empty and return early.
	 */
	private void isUse() {
		if (TextUtils.isEmpty(aCache.getAsString("isUseToMy")) != true)
			return;
		aCache.put("isUseToMy", "isUseToMy");
		Intent mGuideIntent = new Intent(this, NoviceGuideActivity.class);
		// The value 3 is passed through to NoviceGuideActivity under the "guide" extra.
		mGuideIntent.putExtra("guide", 3);
		startActivity(mGuideIntent);
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("我的");
		showTitleImgRights(new int[]{R.mipmap.ic_my_more});
		mHeadPortrait = (RoundAngleImageViewAll) findViewById(R.id.head_portrait);
		mNickName = (TextView) findViewById(R.id.nick_name);
		mMyCash = (TextView) findViewById(R.id.my_cash);
		mMyFlow = (TextView) findViewById(R.id.my_flow);
		mMyExperience = (TextView) findViewById(R.id.my_experience);
		mProgress = (MyProgress) findViewById(R.id.progressBar);
		mMyShareLin = (LinearLayout) findViewById(R.id.my_share_lin);
		mMyTaskLin = (LinearLayout) findViewById(R.id.my_task_lin);
		mMySignLin = (LinearLayout) findViewById(R.id.my_sign_lin);
		mMyMsgLin = (LinearLayout) findViewById(R.id.my_msg_lin);
		mMyAddressBookLin = (LinearLayout) findViewById(R.id.my_addressbook_lin);
		mMyVipLin = (LinearLayout) findViewById(R.id.my_vip_privilege);
		mMyReferrerLin = (LinearLayout) findViewById(R.id.my_referrer_lin);
		mMyCollectLin = (LinearLayout) findViewById(R.id.my_collect_lin);
		mMyV_Net = (LinearLayout) findViewById(R.id.my_v_new_lin);
		mMsgRemind = (ImageView) findViewById(R.id.red_dian);
		mMyOrder = (LinearLayout) findViewById(R.id.my_collect_order);
		mIsCommercial = (LinearLayout) findViewById(R.id.is_commercial_layout);
		my_acivity_gender = (ImageView) findViewById(R.id.my_acivity_gender);
		my_acivity_active = (ImageView) findViewById(R.id.my_acivity_active);
		my_acivity_item_stime = (TextView) findViewById(R.id.my_acivity_item_stime);
		my_acivity_item_dlevel = (ImageView) findViewById(R.id.my_acivity_item_dlevel);
		my_acivity_vlevel=(ImageView)findViewById(R.id.my_acivity_vlevel);
		my_acivity_real_name=(ImageView)findViewById(R.id.my_acivity_real_name);
		my_acivity_active_text = (TextView) findViewById(R.id.my_acivity_active_text);
		saving_potprogressBar = (MyProgress) findViewById(R.id.saving_potprogressBar);
		// The saving-pot bar starts empty until getActive supplies a smallCash value.
		saving_potprogressBar.setProgress(0.0f);
		// Each -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes to its content.
		titlePopup = new TitlePopup(this, -2, -2);
		// The order in which items are added sets the positions 0, 1 and 2 that the item click
		// listener switches on.
		initPopuo();
		getLoginUser();
		if (isLogin) {
			// Loads the activity data at once, so the timer below waits a full period before its
			// first run.
			getActive();
			// A TimerTask can be scheduled only once and a cancelled Timer rejects new tasks, so
			// this line must run at most once for each instance.
			timer.schedule(timetask, TIME, TIME);
		}

	}

	public void isMsgRemind(boolean is) {
		if (is) {
			mMsgRemind.setVisibility(View.VISIBLE);
		} else {
			mMsgRemind.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		mProgressHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				mProgress.setProgress(msg.what);
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});

	}
	@Override
	public void onClickRightIBtn(int ibtnIndex, View v) {
		// The only right title button opens the popup anchored to that button.
		titlePopup.show (v);
	}
	private void initPopuo() {
		titlePopup.addAction(new ActionItem(this, "个人资料", R.mipmap.ic_my_info));
		titlePopup.addAction(new ActionItem(this, "扫一扫", R.mipmap.ic_my_scan));
		titlePopup.addAction(new ActionItem(this, "系统设置",
				R.mipmap.ic_my_seting));
	}

	@Override
	protected void initListener() {
		mMyShareLin.setOnClickListener(this);
		mMyTaskLin.setOnClickListener(this);
		mMySignLin.setOnClickListener(this);
		mMyMsgLin.setOnClickListener(this);
		mMyAddressBookLin.setOnClickListener(this);
		mMyReferrerLin.setOnClickListener(this);
		mMyCollectLin.setOnClickListener(this);
		mMyV_Net.setOnClickListener(this);
		mMyVipLin.setOnClickListener(this);
		mHeadPortrait.setOnClickListener(this);
		mMyOrder.setOnClickListener(this);
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Position 0 opens profile editing, 1 opens the QR scanner for a result, and 2
				// opens settings.
				switch (position) {
				case 0:
					Intent PersonalIntent = new Intent(MyActivity.this,
							UpdatePersonaActivity.class);
					PersonalIntent.putExtra("Code", 1);
					startActivity(PersonalIntent);
					break;
				case 1:
					Intent openCameraIntent = new Intent(MyActivity.this,
							CaptureActivity.class);
					// Request code 0; onActivityResult does not check the request code, only the
					// result code.
					startActivityForResult(openCameraIntent, 0);
					break;
				case 2:
					Intent Intent1 = new Intent(MyActivity.this,
							SettingActivity.class);
					startActivity(Intent1);
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Every click is ignored unless isLogin() reports a signed-in user.
		if(isLogin()){
		int viewId = v.getId();
		switch (viewId) {
		case R.id.head_portrait:
			Intent PersonalIntent = new Intent(this,
					UpdatePersonaActivity.class);
			PersonalIntent.putExtra("Code", 1);
			startActivity(PersonalIntent);
			break;
		case R.id.my_share_lin://我要分享
			Intent share = new Intent(this, ShareDoulao.class);
			startActivity(share);
			break;
		case R.id.my_acivity_xj:
		case R.id.my_acivity_lls:
		case R.id.my_acivity_jy:
			Intent MyAccountIntent = new Intent(this, MyAccountActivity.class);
			startActivity(MyAccountIntent);
			break;
		case R.id.my_collect_order://我的订单
			// Uses doulaoId, brickleave and account as parseData last set them; the sign is
			// computed by URL.encryption from the same three key=value pairs.
			String orderUrl = MyWebViewActivity.OrderUsr + account + "&doulaoId="
					+ doulaoId + "&brickleave=" + brickleave
					+ "&sign="
					+ URL.encryption("mobile=" + account, "brickleave=" + brickleave, "doulaoId=" + doulaoId);
			Log.e("orderUrl", orderUrl);
			Intent orderIntent = new Intent(mContext, MyWebViewActivity.class);
			Bundle orderBundle = new Bundle();
			orderBundle.putString("webRrl", orderUrl);
			orderBundle.putString("title", "我的订单");
			orderBundle.putBoolean("isShare", true);
			orderBundle.putBoolean("isTitle", false);
			orderBundle.putInt("shopType", 1);
			orderIntent.putExtras(orderBundle);
			startActivity(orderIntent);
			break;
		case R.id.my_collect_lin://我的足迹
			Intent my_loveIntent = new Intent(this, MyCollectActivity.class);
			startActivity(my_loveIntent);
			break;
		case R.id.my_task_lin://我的任务
			Intent taskIntent = new Intent(this, MyTaskActivity.class);
			startActivity(taskIntent);
			break;
		case R.id.my_sign_lin:
			Intent sign22 = new Intent(this, HomeSignActivity.class);
			sign22.putExtra("MyActivity", 1);
			startActivity(sign22);
			break;
		case R.id.my_msg_lin:
			Intent i = new Intent();
			i.setClass(this, MyMessageActivity.class);
			startActivity(i);
			break;
		case R.id.my_addressbook_lin:
			Intent crIntent = new Intent(this, CommunicationRecordActivity.class);
			startActivity(crIntent);
			break;
		case R.id.my_vip_privilege://VIP专属特权
			Intent vipIntent = new Intent(this, MyVipActivity.class);
			startActivity(vipIntent);
			break;
		case R.id.my_referrer_lin://我的引荐
			Intent ReferrerIntent = new Intent(this, ReferrerActivity.class);
			startActivity(ReferrerIntent);
			break;
		case R.id.my_v_new_lin://V网
			// The shop id comes from JNICode applied to the account and is also passed on as the
			// shopWID extra.
			String shopWID = JNICode.getJniCode()
					.getCode(loginUser.getAccount());
			String tinyurl = MyWebViewActivity.weiwangUrl + shopWID;
			Intent intent = new Intent(mContext, MyWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("webRrl", tinyurl);
			bundle.putString("title", loginUser.getScreenName());
			bundle.putBoolean("isShare", true);
			bundle.putBoolean("isTitle", true);
			bundle.putInt("shopType", 1);
			bundle.putString("shopWID", shopWID);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other non-OK result is ignored.
		if (resultCode != RESULT_OK)
			return;
		Bundle bundle = data.getExtras();
		// The result is parsed as JSON first; anything that is not valid JSON drops into the catch
		// block, which treats it as a plain URL.
		String scanResult = bundle.getString("result");
		try {
			JSONObject jsonObject = new JSONObject(scanResult);
			String type = jsonObject.getString("type");
			// A shop_experience code is acted on only when the signed-in user is a shop; other
			// users get a toast.
			if (type.equals("shop_experience")) {
				if (loginUser.isShop()) {
					JSONObject object = jsonObject.getJSONObject("value");
					String avatar = object.getString("avatar");
					String sum = object.getString("sum");
					String mobile = object.getString("mobile");
					String shop_mobile = loginUser.getAccount();
					// The verification code is the first 8 characters of JNICode's output for
					// mobile, sum, the shop's own account and a fixed suffix, joined in that
					// order.
					String code = JNICode.getJniCode()
							.getCode(mobile + sum + shop_mobile + "YOUR_SIGN_SALT")
							.substring(0, 8);
					JSONObject sJson = new JSONObject();
					sJson.put("mobile", mobile);
					sJson.put("avatar", avatar);
					sJson.put("money", sum);
					sJson.put("shop_mobile", shop_mobile);
					sJson.put("code", code);
					sJson.put("userId", loginUser.getMyAuraId());
					Intent it = new Intent();
					Bundle bundle1 = new Bundle();
					bundle1.putString("webRrl",
							MyWebViewActivity.giveexperienceurl
									+ JNICode.getJniCode().getCode(shop_mobile));
					bundle1.putString("title", "返回兜捞");
					// backslashes and single quotes are escaped so scanned data cannot leave the JS string literal
					bundle1.putString("jscode", "showMsg('" + sJson.toString().replace("\\", "\\\\").replace("'", "\\'")
							+ "')");
					it.putExtras(bundle1);
					it.setClass(this, MyWebViewActivity.class);
					startActivity(it);
				} else {
					Toast.makeText(this, "只有商户才能打开商户二维码！", Toast.LENGTH_SHORT)
							.show();
				}
			}else if(type.equals("groupID")){
				// optString returns an empty string when "value" is missing, so such codes never
				// trigger a join request.
				String groupid = jsonObject.optString("value");
				if(!groupid.equals("")){
					addGroup(groupid);
				}
			} else {
				Toast.makeText(this, "获取二维码不符合！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A non-JSON result is accepted only when it is longer than 40 characters, starts with
			// "http:", contains "=" and its text before the first "=" equals the fixed share
			// prefix.
			if (scanResult.length() > 40) {
				String isurl = scanResult.substring(0, 5);
				if (isurl.equals("http:")) {
					if (scanResult.contains("=")) {
						String doulaourl = scanResult.substring(0,
								scanResult.indexOf("="));
						if (doulaourl
								.equals("http://share.host.example/money.php?id")) {
							// Everything after the first "=" becomes the id to follow; for the
							// prefix followed by "=12345" userid is "12345". It is kept in a field
							// because the dialog callback reads it later.
							userid = scanResult.substring(
									scanResult.indexOf("=") + 1,
									scanResult.length());
							MAlertDialog alertDialog = new MAlertDialog(this,
									R.style.MyDialog, 0);
							alertDialog
									.setOnAlertDialogBack(alertDialogBack);
							alertDialog.setMessageContent("是否添加关注他");
							alertDialog.setTitle("关注");
							alertDialog.show();

						} else {
							Toast.makeText(this, "获取二维码不符合", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(this, "获取二维码不符合！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "获取二维码不符合！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "获取二维码不符合！", Toast.LENGTH_SHORT).show();
			}

		}

	}
	/**
	 * Kept as a field so the anonymous request's error handler can call errorMessage on the same
	 * object.
	 */
	VolleyRequest volleyRequest = null;
	private void addGroup(final String groupId){
		volleyRequest = new VolleyRequest(this, Request.Method.POST, addGroupUrl) {
            @Override
            public Map<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", loginUser.getMyAuraId());
            map.put("groupId", groupId);
            return map;
            }
            @Override
    		public void onErrorResponse(VolleyError volleyError) {
                volleyRequest.errorMessage(MyActivity.this, volleyError);
    		}

    		@Override
    		public void onResponse(Object o) {
    			if (null != o) {			
    				try {
    					JSONObject object = new JSONObject((String)o);
    					// A result of 1 shows the server's own message; any other result, or a
    					// null response, shows the join-failed text.
    					if(object.optInt("result") == 1){
    						showDiao(object.optString("message"));
    					}else{
    						showDiao("加群失败");
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}else{
    				showDiao("加群失败");
    			}
    		}
        };
        volleyRequest.execute();
	}
	/**
	 * Only click(true), the confirm button, acts: it follows the user whose id the scan handler
	 * stored in userid.
	 */
	MAlertDialog.OnAlertDialog alertDialogBack = new MAlertDialog.OnAlertDialog() {

		@Override
		public void get(int code) {
		}

		@Override
		public void click(boolean isClick) {
			if (isClick) {
				addAttention(userid);
			}
		}
	};

	private void addAttention(final String userId) {
		NetLink netLink = new NetLink(MyActivity.this, Request.Method.GET,
				"/AuraMesh_New/AuraUser/addAttention") {
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", loginUser.getMyAuraId());
				map.put("attentionId", userId);
				// The mutual flag is always sent as "1".
				map.put("mutual", "1");
				return map;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "网络异常，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						if (jsonObject.getInt("status") == 110) {
							// The server message is shown whatever the status value is.
							showMessageDialog(jsonObject.getString("message"));
						} else {
							showMessageDialog(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getBaseContext(), "网络异常，请检查网络！",
							Toast.LENGTH_SHORT).show();
				}
				Log.e("response", String.valueOf(response));
			}
		};
		netLink.execute();
	}

	/**
	 * Each tick refreshes the activity bars through getActive.
	 */
	TimerTask timetask = new TimerTask() {
		@Override
		public void run() {
			getActive();
		}
	};

	//获取活跃度
	private void getActive() {
		NetLink nl = new NetLink(MyActivity.this, Request.Method.GET,
				"/AuraMesh_New/Experience/getActive") {
			@Override
			public void onResponse(Object response) {
				System.out.println("response+getActive：" + response);
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						if (jsonObject.getInt("res") == 0) {
							int duration = jsonObject.getInt("duration");
							// Duration is capped at 100: 130 shows 100 and 57 shows 57, while a
							// negative value leaves the bar unchanged.
							if (duration >= 0 && duration <= 100) {
								int length = duration;
								mProgress.setProgress(length);
							} else if (duration > 100) {
								mProgress.setProgress(100);
							}
							// smallCash arrives as a string and is parsed to a float for the
							// saving-pot bar.
							float smallCash = Float.parseFloat(jsonObject
									.getString("smallCash"));
							saving_potprogressBar.setProgress(smallCash);

							int active = jsonObject.getInt("active");
							// Three bands of "active": 0 to 33 and 34 to 66 get the first two
							// labels, above 66 the third; 50 lands in the middle band and a
							// negative value hides the label.
							if (active >= 0 && active <= 33) {
								my_acivity_active_text.setText("慢速");
								my_acivity_active_text
										.setBackgroundResource(R.mipmap.my_acivity_active_text_bg_m);
							} else if (active > 33 && active <= 66) {
								my_acivity_active_text.setText("中速");
								my_acivity_active_text
										.setBackgroundResource(R.mipmap.my_acivity_active_text_bg_z);

							} else if (active > 66) {
								my_acivity_active_text
										.setBackgroundResource(R.mipmap.my_acivity_active_text_bg_k);
								my_acivity_active_text.setText("高速");
							} else {
								my_acivity_active_text.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getBaseContext(), "网络异常，请检查网络！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "网络异常，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", loginUser.getMyAuraId());
				return map;
			};
		};
		nl.execute();
		// A second request is sent right after the first without waiting for it; a res of "99"
		// reloads the profile, empties the progress bar and shows activity dialog 1.
		NetLink NetLink1 = new NetLink(MyActivity.this, Request.Method.GET,
				"/AuraMesh_New/Experience/trafficMain") {
			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						String res = jsonObject.getString("res");
						if(res.equals("99")){
							initUserData();
							mProgress.setProgress(0);
							showActivityDialog(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getBaseContext(), "网络异常，请检查网络！",
							Toast.LENGTH_SHORT).show();
				}
				
				System.out.println("response+trafficMain：" + response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", loginUser.getMyAuraId());
				return map;
			}
		};
		NetLink1.execute();
	}

	/**
	 * Set by parseData from the profile response and used only to build the order page URL.
	 */
	private String doulaoId, brickleave, account;

	public void initUserData() {

		NetLink nl = new NetLink(MyActivity.this, Request.Method.GET,
				"/AuraMesh_New/AuraUser/personDataV205") {

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				// The profile is requested with the signed-in user's id only.
				map.put("myAuraId", loginUser.getMyAuraId());
				return map;

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				showMessage("网络异常，请检查网络！");

			}

			@Override
			public void onResponse(Object response) {
				// A null response is ignored, leaving the views as the cache or the last response
				// set them.
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						if (jsonObject != null) {
							parseData(jsonObject);
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}

		};
		nl.execute();
	}

	/**
	 * Acts only when "result" trims to "1", otherwise it shows the server message. Most fields sit
	 * in their own try, so a missing key leaves just that view unchanged. Those blocks catch only
	 * JSONException: a non-numeric number throws NumberFormatException, which only the outer catch
	 * handles, so the remaining fields are skipped.
	 */
	private void parseData(JSONObject jsonObject) {
		try {
			if (jsonObject.getString("result").trim().equals("1")) {
				// The raw response is cached before any field is read, so the next onCreate
				// replays exactly this JSON.
				aCache.put(my_data, jsonObject.toString());
				try {
					mNickName.setText(jsonObject.getString("screenName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Gender 1 shows the boy icon; 0 and every other value show the girl icon.
					int gender=Integer.parseInt(jsonObject.getString("gender"));
					if (gender == 0) {
						my_acivity_gender.setImageResource(R.mipmap.gril);
					} else if (gender == 1) {
						my_acivity_gender.setImageResource(R.mipmap.boy);
					} else {
						my_acivity_gender.setImageResource(R.mipmap.gril);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					int drLevel=Integer.parseInt(jsonObject.getString("drLevel"));
					// Levels of 0 or below, including -1, are cached as "0".
					if(drLevel>0){
						aCache.put("drLevel", drLevel+"");
					}else{
						aCache.put("drLevel", "0");
					}
					if (drLevel != -1) {
						// UserUtil.getDricon returns -1 when the level has no icon, which selects
						// the same upgrade prompt as a level of -1.
						int dIndex = UserUtil.getDricon(drLevel);
						if (dIndex != -1) {
							String activeTime = jsonObject.getString("activeTime");
							SimpleDateFormat format2 = new SimpleDateFormat(
									"yy年MM月dd日");
							String sstext = "有效期";
							// Levels 0 to 4 each get a card label; any other level keeps the
							// default label.
							switch (drLevel) {
							case 0:
								sstext = "体验卡";
								break;
							case 1:
								sstext = "白钻";
								break;
							case 2:
								sstext = "黄钻";
								break;
							case 3:
								sstext = "红钻";
								break;
							case 4:
								sstext = "黑钻";
								break;

							}
							// activeTime is read as epoch milliseconds and formatted as yy年MM月dd日,
							// giving the label, then 至, then the date.
							my_acivity_item_stime.setText(sstext
									+ "至"
									+ format2.format(new Date(Long
											.parseLong(activeTime))));
							my_acivity_item_stime.setTextColor(Color
									.parseColor("#417505"));
							my_acivity_active.setImageResource(dIndex);
							my_acivity_item_dlevel.setImageResource(dIndex);
							my_acivity_active.setVisibility(View.VISIBLE);
						} else {
							my_acivity_active.setVisibility(View.GONE);
							my_acivity_item_stime.setText("马上升级");
							my_acivity_item_stime.setTextColor(Color
									.parseColor("#ff0000"));
							my_acivity_item_dlevel
									.setImageResource(R.mipmap.ic_my_no_diamond);
						}
					} else {
						my_acivity_active.setVisibility(View.GONE);
						my_acivity_item_stime.setText("马上升级");
						my_acivity_item_stime.setTextColor(Color
								.parseColor("#ff0000"));
						my_acivity_item_dlevel
								.setImageResource(R.mipmap.ic_my_no_diamond);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 用于订单链接使用
				doulaoId = jsonObject.getString("doulaoId");
				brickleave = jsonObject.getString("drLevel");
				account = jsonObject.getString("mobile");
				try {
					String vipLeave=jsonObject.getString("vipLeave");
					if(TextUtils.isEmpty(vipLeave)){
						my_acivity_vlevel.setVisibility(View.GONE);
					}else{
						// Both cases of V are stripped before parsing, so "V3" or "v3" becomes 3
						// and selects vip_icon[3].
						int vLevel = Integer
								.parseInt(vipLeave.replaceAll("V", "").replaceAll("v", ""));
						my_acivity_vlevel.setImageResource(UserUtil.vip_icon[vLevel]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					my_acivity_vlevel.setVisibility(View.GONE);
				}
				try {
					String cashNum = jsonObject.getString("cash");
					mMyCash.setText(cashNum);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {

					// lls is parsed as a float and truncated, so "12.9" is shown as 12.
					int llsn = (int) Float.parseFloat(jsonObject.getString("lls"));
					mMyFlow.setText(llsn + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String exp = jsonObject.getString("exp");
					mMyExperience.setText(exp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String isShop = jsonObject.getString("isShop");
					System.out.println("isShop:" + isShop);
					// Only the trimmed text "true" counts as a shop; otherwise the V-net row turns
					// invisible but keeps its space, while the commercial layout is removed.
					if (isShop.trim().equals("true")) {
						mMyV_Net.setVisibility(View.VISIBLE);
						mIsCommercial.setVisibility(View.VISIBLE);
					} else {
						mMyV_Net.setVisibility(View.INVISIBLE);
						mIsCommercial.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String avatar = jsonObject.getString("avatar");
					imgLoader.dispalyAvatar(avatar, mHeadPortrait);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if(TextUtils.isEmpty(String.valueOf(jsonObject.getInt("ifRealAuth")))){
						my_acivity_real_name.setVisibility(View.GONE);
					}
					int ifRealAuth = jsonObject.getInt("ifRealAuth");
					// Only the value 3 shows the real-name badge.
					if (ifRealAuth == 3) {
						my_acivity_real_name.setVisibility(View.VISIBLE);
					} else {
						my_acivity_real_name.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showMessage(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the polling timer; once cancelled, this Timer accepts no further tasks.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the profile whenever the screen returns to the foreground, for example after
		// editing personal data, and the unread dot, for example after reading every message.
		initUserData();
		// Shows the red dot whenever SignDao reports at least one unread message.
		isMsgRemind(sd.ifRed() > 0);
	}
}
