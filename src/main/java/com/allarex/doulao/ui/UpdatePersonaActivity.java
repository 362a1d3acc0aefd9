/*
 * Shows the logged-in user's profile and lets the user edit it. initUi puts inflated content
 * inside a pull-to-refresh XScrollView, then getData posts to the personal-data endpoint.
 * jsonAnalysis fills a fresh Personal, and the response handler copies its fields into the text
 * rows and badge icons. Tapping a row opens an editor screen with a request code, and
 * onActivityResult applies what that screen returns to the views and to mPersonal. The avatar goes
 * through showPop (sets the static imagePath), then camera or gallery, crop, setImage upload, and
 * finally returnvalue, which passes the server URL to uploadingHeadImg.
 */
package com.allarex.doulao.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.XScrollView;
import com.allarex.doulao.apater.LableGridAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.Personal;
import com.allarex.doulao.utils.BitmapUtils;
import com.allarex.doulao.utils.FileCache;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.PickPhoto;
import com.allarex.doulao.utils.TimeUtils;
import com.allarex.doulao.utils.UpImg;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.view.GenderPopupWindow;
import com.allarex.doulao.view.MAlertDialog;
import com.allarex.doulao.view.MGridView;
import com.allarex.doulao.view.MyPopupBottom;
import com.allarex.doulao.view.RoundAngleImageViewAll;
import com.allarex.doulao.wheelview.OnWheelScrollListener;
import com.allarex.doulao.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the profile rows, the refresh listener of the scroll
 * view, and the receiver of UpImg.strImg upload results through returnvalue and returnerror.
 */
public class UpdatePersonaActivity extends BaseActivity implements
		View.OnClickListener, XScrollView.IXScrollViewListener, UpImg.ImgReturn {
	private RoundAngleImageViewAll mHeadPortrait;
	private RelativeLayout mNickNameLayout;
	private TextView mNickNameTv;
	private RelativeLayout mRealNameLayout;
	private RelativeLayout mMobilePhone;
	private TextView mRealNameTv;
	private TextView mAgeTv;
	private RelativeLayout mAgeLayout;
	private RelativeLayout mSignatureLayout;
	private TextView mSignatureTv;
	private RelativeLayout mTradeLayout;
	private TextView mTradeTv;
	private RelativeLayout mMyLabelLayout;
	private RelativeLayout mGenderLayout;
	private TextView mGenderTv;
	private TextView mDoulaoNumTv;
	private TextView mTradeHeadTv;
	private TextView mNotTradeTv;
	private MGridView mLabelGridView;
	private LableGridAdapter lableAdapter;
	private TextView mPhoneTv;
	private TextView mHeadName;
	private RelativeLayout mMyDynamic;
	/**
	 * Stays null until the first successful getData, and each later success replaces it with a new
	 * instance. onClick and updLabelState check it for null, so the rows do nothing until the
	 * profile has loaded.
	 */
	private Personal mPersonal;
	private GenderPopupWindow genderPopupWindow;
	private MyPopupBottom mHeadPop;
	/**
	 * Static so the camera target path set in showPop is still there when onActivityResult runs.
	 * It is cleared in onDestroy once the screen finishes, not when the system recreates it.
	 */
	public static String imagePath;
	private ImageLoaders mImgLoader;
	/**
	 * These request codes share the onActivityResult switch with the photo codes 3021 to 3024, so
	 * a new code must not reuse any of those values.
	 */
	public static final int NICK_NAME_CODE = 100;
	public static final int LABEL_CODE = 300;
	public static final int SIGNATURE_CODE = 200;
	public static final int BIRTHDAY_CODE = 500;
	public static final int TRADE_CODE = 400;
	private LinearLayout mShowTradeLin;
	private ImageView mPerActiveLog;
	private ImageView mPerGenderLog;
	private ImageView mPerVLevelLog;
	private ImageView mPerRealNameLog;
	private TextView mLabelNot;
	/**
	 * Anchor view for the gender and avatar popups as well as the refresh container.
	 */
	private XScrollView ScrollView;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personaldetails_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		getLoginUser();
		mImgLoader = new ImageLoaders(this);
		lableAdapter = new LableGridAdapter(mContext);
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("我的资料");
		showTitleIBtnLeft();
		ScrollView = (XScrollView) findViewById(R.id.ScrollView);
		ScrollView = (XScrollView) findViewById(R.id.ScrollView);

		// Only pull-down refresh is enabled. onLoadMore would also reload everything, but loading
		// is switched off here and again after each response.
		ScrollView.setPullRefreshEnable(true);
		ScrollView.setPullLoadEnable(false);
		ScrollView.setAutoLoadEnable(false);
		ScrollView.setIXScrollViewListener(UpdatePersonaActivity.this);
		ScrollView.setRefreshTime(getTime());
		// The content is inflated without a parent and handed to ScrollView.setView, so the rows
		// below are looked up on content and not on the activity.
		View content = LayoutInflater.from(this).inflate(
				R.layout.upd_personal_content, null);
		mNickNameTv = (TextView) content.findViewById(R.id.per_nick_name_tv);
		mPhoneTv = (TextView) content.findViewById(R.id.per_phone_tv);
		mRealNameTv = (TextView) content.findViewById(R.id.per_real_name_tv);
		mDoulaoNumTv = (TextView) content.findViewById(R.id.per_doulao_num_tv);
		mGenderTv = (TextView) content.findViewById(R.id.per_gender_tv);
		mSignatureTv = (TextView) content.findViewById(R.id.per_signature_tv);
		mNotTradeTv = (TextView) content.findViewById(R.id.upd_not_trade_tv);
		mTradeHeadTv = (TextView) content.findViewById(R.id.udp_trade_head);
		mTradeTv = (TextView) content.findViewById(R.id.udp_trade_tv);
		mShowTradeLin = (LinearLayout) content
				.findViewById(R.id.show_trade_lin);
		mLabelGridView = (MGridView) content.findViewById(R.id.upd_label_grid);
		// A transparent selector keeps the label grid from drawing a press highlight.
		mLabelGridView.setSelector(new ColorDrawable(0));
		mHeadPortrait = (RoundAngleImageViewAll) content
				.findViewById(R.id.per_head_portrait);
		mHeadName = (TextView) content.findViewById(R.id.head_name);
		mAgeTv = (TextView) content.findViewById(R.id.per_age_tv);
		mNickNameLayout = (RelativeLayout) content
				.findViewById(R.id.per_nick_name_layout);
		mRealNameLayout = (RelativeLayout) content
				.findViewById(R.id.per_real_name_layout);
		mAgeLayout = (RelativeLayout) content.findViewById(R.id.per_age_layout);
		mSignatureLayout = (RelativeLayout) content
				.findViewById(R.id.per_signature_layout);
		mTradeLayout = (RelativeLayout) content
				.findViewById(R.id.per_trade_layout);
		mMyLabelLayout = (RelativeLayout) content
				.findViewById(R.id.per_my_label_layout);
		mGenderLayout = (RelativeLayout) content
				.findViewById(R.id.per_gender_layout);
		mLabelNot = (TextView) content.findViewById(R.id.udp_not_label_tv);
		mMyDynamic = (RelativeLayout) content.findViewById(R.id.per_my_dynamic);
		mMobilePhone = (RelativeLayout) content
				.findViewById(R.id.upd_mobile_phone);
		mPerActiveLog = (ImageView) content.findViewById(R.id.upd_acivity_active);
		mPerGenderLog = (ImageView) content.findViewById(R.id.upd_acivity_gender);
		mPerVLevelLog = (ImageView) content.findViewById(R.id.upd_acivity_vlevel);
		mPerRealNameLog = (ImageView) content.findViewById(R.id.upd_acivity_real_name);
		
		// The grid only displays tags. Tags are edited through the per_my_label_layout row.
		mLabelGridView.setFocusable(false);
		mLabelGridView.setClickable(false);
		mLabelGridView.setEnabled(false);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ScrollView
				.getLayoutParams();
		ScrollView.setLayoutParams(layoutParams);
		ScrollView.setView(content);
		mNickNameLayout.setOnClickListener(this);
		mRealNameLayout.setOnClickListener(this);
		mSignatureLayout.setOnClickListener(this);
		mTradeLayout.setOnClickListener(this);
		mMyLabelLayout.setOnClickListener(this);
		mGenderLayout.setOnClickListener(this);
		mAgeLayout.setOnClickListener(this);
		mMyDynamic.setOnClickListener(this);
		mHeadPortrait.setOnClickListener(this);
		mMobilePhone.setOnClickListener(this);
		mLabelGridView.setAdapter(lableAdapter);
		// mPersonal is still null at this point, so this call does nothing. The placeholder state
		// is set once getData has filled the profile.
		updLabelState();
		getData();
	}

	private void getData() {
		// The anonymous NetLink subclass supplies the success, error and parameter callbacks.
		// Nothing is sent until execute() runs at the end of this method.
		NetLink nl = new NetLink(this, 0, "/AuraMesh_New/AuraUser/personalData") {
			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								(String) response);
						// A status of 0 means success. Any other status only shows the server's
						// message and leaves the current views unchanged.
						if (jsonObject.getInt("status") == 0) {
							ScrollView.stopLoadMore();
							ScrollView.stopRefresh();
							ScrollView.setRefreshTime(getTime());
							// A new Personal is created on every load so that no field from an
							// earlier load survives. jsonAnalysis must run before any view reads
							// from it, and a JSONException thrown partway through skips all of the
							// view updates.
							mPersonal = new Personal();
							jsonAnalysis(jsonObject);
							mNickNameTv.setText(mPersonal.getScreenName());
							mPhoneTv.setText(mPersonal.getMobile());
							mDoulaoNumTv.setText(mPersonal.getDoulaoId());
							// Gender 2 selects the first label. Every other value, 0 and 1
							// included, selects the second.
							mGenderTv.setText(mPersonal.getGender() == 2 ? "女"
									: "男");
							mSignatureTv.setText(mPersonal.getSigunature());
							mHeadName.setText(mPersonal.getScreenName());
							// The real-name states are -1, 1, 2 and 3. Any unknown value falls
							// back to the same text as -1.
							switch (mPersonal.getIfRealAuth()) {
							case -1:
								mRealNameTv.setText("未认证");
								break;
							case 1:
								mRealNameTv.setText("审核中");
								break;
							case 2:
								mRealNameTv.setText("未通过");
								break;
							case 3:
								mRealNameTv.setText("认证通过");
								break;

							default:
								mRealNameTv.setText("未认证");
								break;

							}
							mAgeTv.setText(getAgeFormat(mPersonal.getBirthday()));
							mImgLoader.dispalyAvatar(mPersonal.getAvatar(),
									mHeadPortrait);
							industry(mPersonal.getIndustry());
							updLabelState();
							lableAdapter.setPersonal(mPersonal);
							lableAdapter.notifyDataSetChanged();
							UpdGenderLog();
							try {
								// The VIP string has both cases of V stripped before parsing; for
								// example "V3" becomes 3 and picks vip_icon[3]. A value that does
								// not parse, or an index outside the array, throws and is caught
								// below, and the icon is hidden.
								if(TextUtils.isEmpty(mPersonal.getVipLeave()))
								  mPerVLevelLog.setVisibility(View.GONE);
								else{
									mPerVLevelLog.setVisibility(View.VISIBLE);
									int vLevel = Integer.parseInt(mPersonal.getVipLeave().replaceAll("V", "").replaceAll("v", ""));
									mPerVLevelLog.setVisibility(View.VISIBLE);
									mPerVLevelLog.setImageResource(UserUtil.vip_icon[vLevel]);
								}
							} catch (Exception e) {
								e.printStackTrace();
								mPerVLevelLog.setVisibility(View.GONE);
							}
							try {
								if(TextUtils.isEmpty(mPersonal.getIfRealAuth()+""))
								 mPerRealNameLog.setVisibility(View.GONE);
								// The verified badge is shown only for state 3.
								if(mPersonal.getIfRealAuth() == 3)
									 mPerRealNameLog.setVisibility(View.VISIBLE);
								else
									 mPerRealNameLog.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// A drLevel of -1 leaves the icon as it already is. Any other
								// value is mapped to a drawable by UserUtil.getDricon.
								int drLevel = mPersonal.getDrLevel();
								 if (drLevel != -1) {
									 int dIndex = UserUtil.getDricon(drLevel);
									 mPerActiveLog.setImageResource(dIndex);
									 mPerActiveLog.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								mPerActiveLog.setVisibility(View.GONE);
							}
						} else {
							showDiao(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Pull-up loading stays off after every successful response, even when the
					// status is not 0, and the refresh stops either way.
					ScrollView.setPullLoadEnable(false);
					ScrollView.stopRefresh();
				} else {
					// A null response is reported the same way as a network error, but the refresh
					// time label is not updated.
					Toast.makeText(getBaseContext(), "网络异常，请检查网络！",
							Toast.LENGTH_SHORT).show();
					ScrollView.stopRefresh();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "网络异常，请检查网络！",
						Toast.LENGTH_SHORT).show();
				ScrollView.stopLoadMore();
				ScrollView.stopRefresh();
				ScrollView.setRefreshTime(getTime());
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<>();
				// Both keys carry the logged-in user's id, so this screen always loads the user's
				// own profile.
				map.put("myAuraId", loginUser.getMyAuraId());
				map.put("uId", loginUser.getMyAuraId());
				return map;
			}
		};
		nl.execute();
	}

	/**
	 * 通过传入一个毫秒数返回 年龄（ 星座 ）
	 */
	private String getAgeFormat(long birthday) {
		// The millisecond value is turned into a string and back into a Calendar. Calendar months
		// start at 0, so 1 is added before the month goes to getAstro. A successful run yields
		// "age （sign）". If any call throws, whatever was appended so far is returned, which may be
		// an empty string.
		Calendar cl = TimeUtils.getStringFormatByCalendar(TimeUtils
				.getStringFormatBylong(birthday));
		Log.e("text", TimeUtils.getStringFormatBylong(birthday));
		StringBuffer strBuffer = new StringBuffer();
		try {
			Log.e("perdate",
					cl.get(Calendar.MONTH) + 1 + "--"
							+ cl.get(Calendar.DAY_OF_MONTH));
			strBuffer
					.append(TimeUtils.calculateDatePoor(TimeUtils
							.getStringFormatBylong(birthday)))
					.append(" （")
					.append(TimeUtils.getAstro(
							cl.get(Calendar.MONTH) + 1,
							cl.get(Calendar.DAY_OF_MONTH))).append("）");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strBuffer.toString();
	}

	/**
	 * Shows the no-label placeholder when the tag list is null or empty and hides it otherwise.
	 * When mPersonal is null the placeholder is left alone.
	 */
	private void updLabelState() {
		if (mPersonal != null) {
			if (mPersonal.getTags() == null
					|| mPersonal.getTags().size() == 0) {
				mLabelNot.setVisibility(View.VISIBLE);
			} else {
				mLabelNot.setVisibility(View.GONE);
			}
		}
	}
 
	/**
	 * Keys read with a plain getX are required: a missing one throws JSONException, which aborts
	 * the whole refresh in getData. The keys reason, vipLeave, ifRealAuth and birthday each get a
	 * fallback instead.
	 */
	private void jsonAnalysis(JSONObject jsonObject) throws JSONException {
		JSONObject jo = jsonObject.getJSONObject("data");
		mPersonal.setIsAttention(jo.getBoolean("isAttention"));
		JSONObject object = jo.getJSONObject("userDetail");
		mPersonal.setDrLevel(object.getInt("drLevel"));
		mPersonal.setLevel(object.getString("level"));
		mPersonal.setId(object.getString("id"));
		mPersonal.setAvatar(object.getString("avatar"));
		mPersonal.setScreenName(object.getString("screenName"));
		mPersonal.setGender(object.getInt("gender"));
		mPersonal.setSigunature(object.getString("sigunature"));
		mPersonal.setMobile(object.getString("mobile"));
		mPersonal.setOccupation(object.getString("occupation"));
		mPersonal.setRemarks(object.getString("remarks"));
		mPersonal.setIndustry(object.getString("industry"));
		try {
			mPersonal.setReason(object.getString("reason"));
		} catch (JSONException e) {
			mPersonal.setReason("认证资料失败");
		}
		try {
			// When vipLeave is absent, the new Personal keeps its default value, and the VIP icon
			// code in getData then decides visibility from that value.
			mPersonal.setVipLeave(object.getString("vipLeave"));
		} catch (JSONException e) {

		}
		try {
			mPersonal.setIfRealAuth(object.getInt("ifRealAuth"));
		} catch (Exception e) {
			// A missing or non-integer value becomes -1, which the display and onClick treat as
			// not yet verified.
			mPersonal.setIfRealAuth(-1);
		}

		try {
			mPersonal.setBirthday(object.getLong("birthday"));
		} catch (Exception e) {
			// A missing birthday falls back to the current time, so the age row is computed from
			// today's date.
			mPersonal.setBirthday(System.currentTimeMillis());
		}
		mPersonal.setIndustry(object.getString("industry"));
		mPersonal.setDoulaoId(object.getString("doulaoId"));
		// The existing tag list is cleared and refilled in place, so this code depends on getTags
		// returning a list that can be changed.
		mPersonal.getTags().clear();
		JSONArray tags = object.getJSONArray("tags");
		for (int i = 0; i < tags.length(); i++) {
			mPersonal.getTags().add(tags.getString(i));
		}
	}

	/**
	 * Gender 1 shows the boy icon. Gender 0 and any other value show the girl icon.
	 */
	private void UpdGenderLog() {
		try {
			mPerGenderLog.setVisibility(View.VISIBLE);
			if (mPersonal.getGender() == 0) {
				mPerGenderLog.setImageResource(R.mipmap.gril);
			} else if (mPersonal.getGender() == 1) {
				mPerGenderLog.setImageResource(R.mipmap.boy);
			} else {
				mPerGenderLog.setImageResource(R.mipmap.gril);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPerGenderLog.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("info", requestCode + "--" + resultCode);
		// Every result is handled only when it comes back with RESULT_OK. A cancelled editor or
		// picker leaves the views and mPersonal as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3021:
				// The gallery URI is resolved to a file path through the MediaStore DATA column,
				// and that path is handed to the crop step.
				Uri uri = data.getData();
				Log.e("info", "add" + uri);
				if (uri != null) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					int index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();

					PickPhoto.getCropIntent(this, cursor.getString(index));
				}
				break;
			case 3022:// 调用相机后返回
				// The camera wrote its photo to the imagePath that showPop chose. The static field
				// keeps that path even if the activity was recreated while the camera was open.
				PickPhoto.getCropIntent(this, imagePath);
				break;
			case 3023:// 调用剪切后返回
				setImage();
				break;
			case 3024:// 返回位图后保存并上传
				// The crop result arrives as a bitmap in the "data" extra. It is saved to a new
				// path, and that file is uploaded only if saving succeeded.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				if (bitmap != null) {
					imagePath = makeImageUrl();
					boolean state = BitmapUtils.saveBitmap(bitmap, imagePath);
					if (state) {
						setImage();
					}
				}
				break;
			case NICK_NAME_CODE:
				// Only the two text views change here. mPersonal keeps the old screen name until
				// the next refresh.
				mHeadName.setText(data.getStringExtra("nickName"));
				mNickNameTv.setText(data.getStringExtra("nickName"));
				break;
			case LABEL_CODE:
				// The returned list replaces the whole tag list. After that, the placeholder and
				// the grid are refreshed from it.
				mPersonal.setTags(data.getStringArrayListExtra("labelList"));
				updLabelState();
				lableAdapter.setPersonal(mPersonal);
				lableAdapter.notifyDataSetChanged();
				break;
			case SIGNATURE_CODE:
				mSignatureTv.setText(data.getStringExtra("SignatureInfo"));
				break;
			case TRADE_CODE:
				// The returned string goes through the same industry parser as the server value.
				industry(data.getStringExtra("tradeData"));
				break;
			case BIRTHDAY_CODE:
				// If the extra is missing, 0 is used, which is the epoch in milliseconds.
				mPersonal.setBirthday(data.getLongExtra("updBirthday", 0));
				mAgeTv.setText(getAgeFormat(data.getLongExtra("updBirthday", 0)));
				break;
			}
		}
	}

	/**
	 * An empty or null path skips the upload. Otherwise the result arrives later through
	 * returnvalue or returnerror.
	 */
	private void setImage() {
		if (!TextUtils.isEmpty(imagePath)) {
			Log.e("imagePath", imagePath);
			UpImg.strImg(mContext, imagePath);
		}
	}

	@Override
	public void onClick(View v) {
		if (mPersonal != null) {
			switch (v.getId()) {

			case R.id.per_head_portrait:
				showPop();
				break;
			case R.id.per_nick_name_layout:
				Intent nickNameIntent = new Intent(mContext,
						UpdNickNameActivity.class);
				nickNameIntent.putExtra("MyAuraId", loginUser.getMyAuraId());
				// The current row text is passed to the editor screen as the starting value.
				nickNameIntent.putExtra("oldName", mNickNameTv.getText()
						.toString().trim());
				startActivityForResult(nickNameIntent, NICK_NAME_CODE);
				break;
			case R.id.upd_mobile_phone:
				Intent mobileIntent = new Intent();
				mobileIntent.putExtra("mobile", mPersonal.getMobile());
				mobileIntent.setClass(mContext,
						UpdMobilePhoneByPwdActivity.class);
				startActivity(mobileIntent);
				break;
			case R.id.per_real_name_layout:
				// States -1, 3 and any unknown value open the verification web page, and state 1
				// only shows a pending message. State 2 shows the rejection reason, or a default
				// text if it is empty, and confirming the dialog reopens verification through
				// alertDialogBack.
				switch (mPersonal.getIfRealAuth()) {
				case -1:
					certification();
					break;
				case 1:
					showDiao("您的认证正在审核中,请耐心等待！");
					break;
				case 2:
					MAlertDialog alertDialog = new MAlertDialog(mContext,
							R.style.MyDialog, 0);
					alertDialog.setOnAlertDialogBack(alertDialogBack);
					alertDialog.setMessageContent(!TextUtils.isEmpty(mPersonal
							.getReason()) ? mPersonal.getReason() : "认证资料失败");
					alertDialog.setTitle("认证失败");
					alertDialog.show();
					break;
				case 3:
					certification();
					break;

				default:
					certification();
					break;
				}
				break;
			case R.id.per_age_layout:
				Intent ageIntent = new Intent();
				ageIntent.putExtra("MyAuraId", loginUser.getMyAuraId());
				ageIntent.putExtra("MyBirthday", mPersonal.getBirthday());
				ageIntent.setClass(this, UpdBirthdayActivity.class);
				startActivityForResult(ageIntent, BIRTHDAY_CODE);
				break;
			case R.id.per_gender_layout:
				showGenderPopup();
				break;
			case R.id.per_signature_layout:
				Intent signatureIntent = new Intent();
				signatureIntent.putExtra("MyAuraId", loginUser.getMyAuraId());
				signatureIntent.putExtra("signatureInfo", mSignatureTv.getText()
						.toString().trim());
				signatureIntent.setClass(this, UpdSignatureActivity.class);
				startActivityForResult(signatureIntent, SIGNATURE_CODE);
				break;
			case R.id.per_trade_layout:
				Intent tradeIntent = new Intent();
				tradeIntent.setClass(this, MyTradeActivity.class);
				tradeIntent.putExtra("MyAuraId", loginUser.getMyAuraId());
				startActivityForResult(tradeIntent, TRADE_CODE);
				break;
			case R.id.per_my_label_layout:
				Intent labelIntent = new Intent();
				labelIntent.setClass(this, MyLabelActivity.class);
				labelIntent.putExtra("Sex", mPersonal.getGender());
				labelIntent.putExtra("MyAuraId", loginUser.getMyAuraId());
				startActivityForResult(labelIntent, LABEL_CODE);
				break;
			case R.id.per_my_dynamic:
				Intent intent = new Intent(mContext,
						DynamicParticularsActivity.class);
				intent.putExtra("MyAuraId", loginUser.getMyAuraId());
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Wheel index 0 stands for gender 1 and index 1 for gender 2, and the wheel starts at 1 only
	 * for gender 2. Scrolling writes the new gender into mPersonal at once, before anything is
	 * sent. Pressing complete sends it. For example, with gender 0 the wheel starts at 0, and
	 * pressing complete without scrolling sends 0.
	 */
	private void showGenderPopup() {
		genderPopupWindow = new GenderPopupWindow(mContext);
		genderPopupWindow.show(ScrollView);
		genderPopupWindow.getmWheelView().setCurrentItem(
				mPersonal.getGender() == 2 ? 1 : 0);
		genderPopupWindow.getmWheelView().addScrollingListener(
				new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {

					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						if (genderPopupWindow.getmWheelView().getCurrentItem() == 0) {
							mPersonal.setGender(1);
						} else {
							mPersonal.setGender(2);
						}

					}
				});
		genderPopupWindow.setmCompleteBtnOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				genderPopupWindow.dismiss();
				updateGenter();
			}
		});
	}

	/**
	 * A pull-down refresh reloads the whole profile.
	 */
	public void onRefresh() {
		Log.e("onRefresh", "onRefresh");
		getData();
	}

	public void onLoadMore() {
		Log.e("onLoadMore", "onLoadMore");
		getData();
	}

	/**
	 * Formats the current moment as month-day and 24-hour time for the "last refreshed" label.
	 */
	private String getTime() {
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return df.format(new Date());
	}

	/**
	 * 认证
	 */
	private void certification() {
		// The page URL is a static base from MyWebViewActivity followed by the user's account
		// name.
		String tinyurl = MyWebViewActivity.smrzUrl + loginUser.getAccount();
		Intent realIntent = new Intent(mContext, MyWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("webRrl", tinyurl);
		bundle.putString("title", "实名认证");
		bundle.putBoolean("isShare", true);
		bundle.putBoolean("isTitle", false);
		bundle.putInt("shopType", 1);
		realIntent.putExtras(bundle);
		startActivity(realIntent);
	}

	MAlertDialog.OnAlertDialog alertDialogBack = new MAlertDialog.OnAlertDialog() {
		@Override
		public void get(int type) {
		}

		@Override
		public void click(boolean isClick) {
			// Only a positive click acts, by reopening the verification page.
			if (isClick) {
				certification();
			}
		}
	};

	private int[] industry_img = { R.mipmap.mytrade_bule,
			R.mipmap.mytrade_orange, R.mipmap.mytrade_red,
			R.mipmap.mytrade_green, R.mipmap.mytrade_violet };

	/**
	 * Expects the form head_colorIndex_name; for example "IT_2_Soft" shows "IT" over the orange
	 * background, with "Soft" beside it. An empty value hides the industry row and shows the
	 * placeholder instead.
	 */
	public void industry(String industry) {
		if (TextUtils.isEmpty(industry)) {
			if (mShowTradeLin.getVisibility() != View.GONE)
				mShowTradeLin.setVisibility(View.GONE);
			if (mNotTradeTv.getVisibility() != View.VISIBLE)
				mNotTradeTv.setVisibility(View.VISIBLE);
		} else {
			mShowTradeLin.setVisibility(View.VISIBLE);
			mNotTradeTv.setVisibility(View.GONE);
			// With fewer than three parts, the row is made visible but its texts are not changed.
			if (industry.split("_").length >= 3) {
				mTradeHeadTv.setText(industry.split("_")[0]);
				mTradeTv.setText(industry.split("_")[2]);
				// A colour index outside 1 to 5 keeps the current background.
				switch (Integer.parseInt(industry.split("_")[1])) {
				case 1:
					mTradeHeadTv.setBackgroundResource(R.mipmap.mytrade_bule);
					break;
				case 2:
					mTradeHeadTv.setBackgroundResource(R.mipmap.mytrade_orange);
					break;
				case 3:
					mTradeHeadTv.setBackgroundResource(R.mipmap.mytrade_red);
					break;
				case 4:
					mTradeHeadTv.setBackgroundResource(R.mipmap.mytrade_green);
					break;
				case 5:
					mTradeHeadTv.setBackgroundResource(R.mipmap.mytrade_violet);
					break;
				}
			}
		}
	}

	/**
	 * Sends the gender that showGenderPopup already stored in mPersonal. On success, only the
	 * gender text and icon are refreshed from that stored value.
	 */
	private void updateGenter() {
		showDialog("修改中..");
		NetLink netLink = new NetLink(this, 1,
				"/AuraMesh_New/Personal/setMyProfile_new") {

			@Override
			public void onResponse(Object response) {
				dismissDialog();
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								(String) response);
						if (jsonObject.getInt("status") == 0) {
							dismissDialog();
							mGenderTv.setText(mPersonal.getGender() == 2 ? "女"
									: "男");
							UpdGenderLog();
						} else {
							showDiao(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showDiao("网络异常，请检查网络！");
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showDiao("网络异常，请检查网络！");
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<>();
				map.put("myAuraId", loginUser.getMyAuraId());
				map.put("gender", String.valueOf(mPersonal.getGender()));
				return map;
			}
		};
		netLink.execute();
	}

	/**
	 * The popup is created on the first tap and reused afterwards, and tapping again while it is
	 * showing closes it. Each choice picks a new imagePath before launching, so the camera has a
	 * fresh file to write to.
	 */
	private void showPop() {
		if (mHeadPop == null) {
			mHeadPop = new MyPopupBottom(mContext);
			mHeadPop.setPopCallBack(new MyPopupBottom.PopCallBack() {

				@Override
				public void onClick(int position) {
					imagePath = makeImageUrl();
					switch (position) {
					case 0:
						PickPhoto.takePhoto(UpdatePersonaActivity.this,
								imagePath);
						break;
					case 1:
						PickPhoto.pickPhoto(UpdatePersonaActivity.this);
						break;
					}
				}
			});
		}
		if (mHeadPop.isShowing()) {
			mHeadPop.dismiss();
		} else {
			mHeadPop.showAtLocation(ScrollView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			imagePath = "";
		}
	}

	/**
	 * The file path comes from FileCache and is keyed by the logged-in user's id.
	 */
	private String makeImageUrl() {
		FileCache fileCache = new FileCache(mContext);
		return fileCache.makeImageUrl(loginUser.getMyAuraId());
	}

	@Override
	public void returnvalue(byte[] responseBody) {
		try {
			String str = new String(responseBody);
			Log.e("path", str);
			JSONObject jsonObject = new JSONObject(str);
			String avatarUrl = jsonObject.getJSONObject("data").getString(
					"avatar");
			Log.e("Url", avatarUrl);
			mPersonal.setAvatar(avatarUrl);
			mImgLoader.dispalyAvatar("File:///" + imagePath, mHeadPortrait);
			uploadingHeadImg(avatarUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void returnerror(int statusCode, byte[] responseBody) {

	}

	/**
	 * path is final so the anonymous setParams can read it. A success is silent, and only a
	 * non-zero status or a network failure shows a message.
	 */
	private void uploadingHeadImg(final String path) {
		showDiao("修改中..");
		NetLink netLink = new NetLink(this, 1,
				"/AuraMesh_New/Personal/setMyProfile_new") {

			@Override
			public void onResponse(Object response) {
				dismissDialog();
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								(String) response);
						if (jsonObject.getInt("status") != 0) {
							showDiao(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showDiao("网络异常，请检查网络！");
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showDiao("网络异常，请检查网络！");
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<>();
				map.put("myAuraId", loginUser.getMyAuraId());
				map.put("avatar", path);
				return map;
			}
		};
		netLink.execute();
	}
}
