/*
 * Lets the user edit a profile held in the Personal object that the caller passes in the intent
 * bundle "data". The screen is filled from that object. The listeners then write changes back into
 * the same object: birthday and gender from wheels shown in an overlay, the avatar from an image
 * picker followed by a UpImg upload, and tags and industry from sub-activities. The Save button
 * checks the nickname, and updata posts every field. On success it stores the user through spUser,
 * broadcasts "MyActivityHead", returns the updated Personal with result code 20 and finishes.
 * initUi reads Personal and BaseAdapter, which initData creates.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.Personal;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.TimeUtils;
import com.allarex.doulao.utils.UpImg;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.utils.spUser;
import com.allarex.doulao.view.CircleImageView;
import com.allarex.doulao.view.MGridView;
import com.allarex.doulao.wheelview.ArrayWheelAdapter;
import com.allarex.doulao.wheelview.NumericWheelAdapter;
import com.allarex.doulao.wheelview.OnWheelScrollListener;
import com.allarex.doulao.wheelview.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpImg.ImgReturn so that the avatar uploads started in onActivityResult report back
 * through returnvalue or returnerror.
 */
public class CompileInformationActivity extends BaseActivity implements
		UpImg.ImgReturn {
	private EditText label, name;
	private CircleImageView head;
	private TextView birthday_tv, sex_tv, trade_head, trade_tv, label_tv,
			trade, trade_logo, LinearOk/* 保存 */;
	private Button ok;
	private ImageLoaders ImageLoaders;
	/**
	 * The profile being edited. Every listener and result handler mutates this one instance, and
	 * updata sends its fields.
	 */
	private Personal Personal;
	private LinearLayout sex, birthday, Linear_trade;
	/**
	 * Relative is the overlay holding the wheels. The birthday row shows Linear (the date wheels),
	 * the sex row shows LinearSex, and LinearOk hides the overlay.
	 */
	private RelativeLayout Relative, MyLabel, MyTrade;
	private WheelView year, month, day;
	/** 网格界面 */
	private MGridView MGridView;
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Holds the paths last returned by the picker. It is cleared and refilled on each result, and
	 * passed back as default_list so the picker reopens with that selection.
	 */
	private ArrayList<String> mSelectPath;

	private WheelView sexWheelView;

	private BaseAdapter BaseAdapter;

	private LinearLayout Linear;

	@Override
	protected void onCreate(Bundle icicle) {

		setContentView(R.layout.compileinformation_activity);
		super.onCreate(icicle);
	}

	@Override
	protected void initData() {
		getLoginUser();
		mSelectPath = new ArrayList<String>();
		ImageLoaders = new ImageLoaders(CompileInformationActivity.this);
		// The caller must put a Bundle under "data" that holds the Personal under "data";
		// otherwise this line throws a NullPointerException.
		Personal = (Personal) getIntent().getBundleExtra("data").getSerializable("data");
		// A null tag list is replaced with an empty one, so getCount, the visibility checks and
		// the clear/addAll in onActivityResult can use it without null checks.
		if (Personal.getTags() == null) {
			ArrayList<String> tags = new ArrayList<String>();
			Personal.setTags(tags);
		}
		// The adapter reads Personal.getTags() directly, so changing that list and calling
		// notifyDataSetChanged refreshes the grid. getView inflates a fresh item on each call.
		BaseAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(CompileInformationActivity.this).inflate(
						R.layout.labelgridview_item, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.setText(Personal.getTags().get(position));
				// Gender 1 picks the trade_bg background; any other value picks trade_bgg.
				if(Personal.getGender()==1){
					tv.setBackgroundResource(R.mipmap.trade_bg);
				}else{
					tv.setBackgroundResource(R.mipmap.trade_bgg);
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return Personal.getTags().size();
			}
		};

	}

	@Override
	protected void initUi() {
		showTitleIBtnLeft();
		setTitleCenterTxt("编辑资料");

		MyLabel = (RelativeLayout) findViewById(R.id.MyLabel);
		MyTrade = (RelativeLayout) findViewById(R.id.MyTrade);

		Linear = (LinearLayout) findViewById(R.id.Linear);
		birthday = (LinearLayout) findViewById(R.id.birthday);
		sex = (LinearLayout) findViewById(R.id.sex);
		year = (WheelView) findViewById(R.id.year);
		month = (WheelView) findViewById(R.id.month);
		day = (WheelView) findViewById(R.id.day);
		LinearOk = (TextView) findViewById(R.id.LinearOk);

		LinearSex = (LinearLayout) findViewById(R.id.LinearSex);
		sexWheelView = (WheelView) findViewById(R.id.sexWheelView);

		name = (EditText) findViewById(R.id.name);
		label = (EditText) findViewById(R.id.label);

		Relative = (RelativeLayout) findViewById(R.id.Relative);

		birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		head = (CircleImageView) findViewById(R.id.head);
		MGridView = (MGridView) findViewById(R.id.labelGridView);
		trade_logo = (TextView) findViewById(R.id.trade_logo);
		label_tv = (TextView) findViewById(R.id.label_tv);
		trade_head = (TextView) findViewById(R.id.trade_head);
		trade_tv = (TextView) findViewById(R.id.trade_tv);
		Linear_trade = (LinearLayout) findViewById(R.id.Linear_trade);
		ok = (Button) findViewById(R.id.ok);
		trade = (TextView) findViewById(R.id.trade);

		ImageLoaders.dispaly(Personal.getAvatar(), head);
		name.setText(Personal.getScreenName());
		// The birthday is kept as milliseconds and formatted for display here.
		birthday_tv.setText(TimeUtils.getStringFormatBylong(Personal.getBirthday()));
		initWheel();

		if (Personal.getGender() == 1)
			sex_tv.setText("男");
		else
			sex_tv.setText("女");

		// A signature equal to the literal text "null" counts as absent and leaves the field
		// blank.
		if (!Personal.getSigunature().equals("null"))
			label.setText(Personal.getSigunature());

		industry(Personal.getIndustry());

		// Index 0 maps to gender 1 and index 1 to gender 2 in the sex wheel's scroll listener.
		String[] sexs = { "男", "女" };
		ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter<String>(this, sexs);
		sexWheelView.setViewAdapter(wheelAdapter);

		// The grid shows only when there is at least one tag; otherwise label_tv is the
		// placeholder. onActivityResult applies the same rule.
		if (Personal.getTags().size() == 0) {
			MGridView.setVisibility(View.GONE);
			label_tv.setVisibility(View.VISIBLE);
		} else {
			MGridView.setVisibility(View.VISIBLE);
			label_tv.setVisibility(View.GONE);
		}
		MGridView.setAdapter(BaseAdapter);

	}

	/**
	 * 初始化wheel
	 */
	private void initWheel() {
		// The current year is read before setTimeInMillis, so the year wheel ends at this year
		// rather than at the birth year.
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		c.setTimeInMillis(Personal.getBirthday());
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DAY_OF_MONTH);

		// The item index equals the year minus 1950. For example, 1990 is index 40, and the scroll
		// listener adds 1950 back.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				this, 1950, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this,
				1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		// The day range is sized for the stored birth month. For example, February 1992 gives 29
		// items.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1, getDay(curYear, curMonth), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
	}

	/**
	 * 监听滑轮
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// All three date wheels share this listener. When any of them stops, the day wheel is
			// rebuilt for the chosen year and month before the date is read.
			int n_year = year.getCurrentItem() + 1950;// 年
			int n_month = month.getCurrentItem() + 1;// 月

			initDay(n_year, n_month);

			// Month and day are zero-padded to yyyy-MM-dd. For example, indexes 40, 1 and 4 give
			// "1990-02-05", which is then converted back to the long birthday that updata sends.
			String birthday = new StringBuilder()
					.append(year.getCurrentItem() + 1950)
					.append("-")
					.append((month.getCurrentItem() + 1) < 10 ? "0"
							+ (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1))
					.append("-")
					.append(((day.getCurrentItem() + 1) < 10) ? "0"
							+ (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1))
					.append("").toString();
			birthday_tv.setText(birthday);
			Personal.setBirthday(TimeUtils.getLongFormatString(birthday));
		}
	};

	/**
	 * 
	 * 设置行业
	 */
	public void industry(String str) {
		// Industry is expected as "head_colour_text", e.g. "IT_2_Software": part 0 fills the
		// badge, part 1 picks its colour and part 2 fills the label. "null" or "" means no industry.
		if (!str.equals("null") && str.length() != 0) {
			Linear_trade.setVisibility(View.VISIBLE);
			trade.setVisibility(View.GONE);
			trade_head.setText(str.split("_")[0]);
			trade_tv.setText(str.split("_")[2]);
			// The colour part must be numeric, or parseInt throws. The string needs at least three
			// underscore-separated parts, and values outside 1 to 5 keep the current background.
			switch (Integer.parseInt(str.split("_")[1])) {
			case 1:
				trade_head.setBackgroundResource(R.mipmap.mytrade_bule);
				break;
			case 2:
				trade_head.setBackgroundResource(R.mipmap.mytrade_orange);
				break;
			case 3:
				trade_head.setBackgroundResource(R.mipmap.mytrade_red);
				break;
			case 4:
				trade_head.setBackgroundResource(R.mipmap.mytrade_green);
				break;
			case 5:
				trade_head.setBackgroundResource(R.mipmap.mytrade_violet);
				break;
			default:
				break;
			}
		} else {
			Linear_trade.setVisibility(View.GONE);
			trade.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListener() {
		// A single listener serves both rows and dispatches on the view id.
		MyLabel.setOnClickListener(OnClickListener);
		MyTrade.setOnClickListener(OnClickListener);

		/**
		 * 个人头像
		 */
		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				starPhoto();

			}
		});

		/**
		 * 监听滑轮性别
		 */
		sexWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				// The gender is written to Personal as soon as the wheel stops; there is no
				// separate confirm step.
				if (sexWheelView.getCurrentItem() == 0) {
					sex_tv.setText("男");
					Personal.setGender(1);
				} else {
					sex_tv.setText("女");
					Personal.setGender(2);
				}

			}
		});
		birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Relative.setVisibility(View.VISIBLE);
				Linear.setVisibility(View.VISIBLE);
				LinearSex.setVisibility(View.GONE);
				LinearOk.setVisibility(View.VISIBLE);
			}
		});

		sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Relative.setVisibility(View.VISIBLE);
				Linear.setVisibility(View.GONE);
				LinearSex.setVisibility(View.VISIBLE);
				LinearOk.setVisibility(View.VISIBLE);
			}
		});

		// Only hides the overlay. The wheel values were already stored in Personal as each wheel
		// stopped.
		LinearOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Relative.setVisibility(View.GONE);
				LinearOk.setVisibility(View.GONE);
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The trimmed name must be non-empty and Utils.length of the untrimmed text must
				// be at most 14; only then is updata called.
				if (TextUtils.isEmpty(name.getText().toString().trim())) {
					showDiao("请输入昵称");
				} else if (Utils.length(name.getText().toString()) > 14) {
					showDiao("昵称格式错误");
				} else {
					updata();
				}

			}
		});

	}

	/**
	 * Replaces only the day adapter and keeps the day wheel's current item.
	 */
	private void initDay(int arg1, int arg2) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1, getDay(arg1, arg2), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_IMAGE:
			if (resultCode == RESULT_OK) {
				mSelectPath.clear();
				mSelectPath.addAll(data.getStringArrayListExtra("select_result"));
				// Each selected path is shown and uploaded in turn, so with several picks the head
				// view ends on the last one.
				for (int i = 0; i < mSelectPath.size(); i++) {
					head.setImageBitmap(getBitmap(mSelectPath.get(i)));
					UpImg.strImg(CompileInformationActivity.this, mSelectPath.get(i));
				}
			}
			break;
		// The label screen (request 200) returns its tag list under "labelList", the trade screen
		// (request 400) its industry string under "tradeData", both with RESULT_OK.
		case 200:
			if (resultCode == RESULT_OK) {
				// Clear plus addAll keeps the same list instance that the adapter reads.
				Personal.getTags().clear();
				Personal.getTags().addAll(data.getStringArrayListExtra("labelList"));
				BaseAdapter.notifyDataSetChanged();
				if (Personal.getTags().size() == 0) {
					label_tv.setVisibility(View.VISIBLE);
					MGridView.setVisibility(View.GONE);
				} else {
					label_tv.setVisibility(View.GONE);
					MGridView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 400:
			if (resultCode == RESULT_OK) {
				// The returned industry string is stored and then rendered again by industry.
				Personal.setIndustry(data.getStringExtra("tradeData"));
				industry(Personal.getIndustry());
			}
			break;
		}

	}

	public Bitmap getBitmap(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the bounds, which fills outWidth and outHeight without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		float screenWidth = 0, screenHeight = 0;
		BitmapFactory.decodeFile(imagePath, options); // 只读取尺寸，不解码像素
		/**
		 * 获取图片的实际宽高
		 */
		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;
		options.inJustDecodeBounds = false;
		// Both screen values are 0, so inSampleSize becomes 0. BitmapFactory treats that as 1 and
		// decodes at full size, and the result is then scaled to its own dimensions.
		float scale = Math.max(screenWidth, screenHeight);
		options.inSampleSize = (int) scale;
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(
				imagePath, options));
		return Bitmap.createScaledBitmap(weak.get(), imgWidth, imgHeight, true);
	}

	/**
	 * Returns the number of days in a month. Any year divisible by 4 gets a 29-day February:
	 * getDay(2000, 2) = 29, getDay(1990, 2) = 28, April gives 30 and July gives 31.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;

		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}

		return day;
	}

	private LinearLayout LinearSex;

	/**
	 * Both targets receive the login user's MyAuraId, and the label screen also gets the gender.
	 * The request codes 400 and 200 must match the cases in onActivityResult.
	 */
	View.OnClickListener OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intents = new Intent();
			switch (v.getId()) {
			case R.id.MyTrade:
				intents.setClass(CompileInformationActivity.this, MyTradeActivity.class);
				intents.putExtra("MyAuraId", loginUser.getMyAuraId());
				startActivityForResult(intents, 400);

				break;
			case R.id.MyLabel:
				intents.setClass(CompileInformationActivity.this, MyLabelActivity.class);
				intents.putExtra("Sex", Personal.getGender());
				intents.putExtra("MyAuraId", loginUser.getMyAuraId());
				startActivityForResult(intents, 200);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 头像
	 */
	public void starPhoto() {

		// 启动多图选择器

		int selectedMode = 0;
		// Up to 9 images in mode 0, with the camera offered. The picker replies to REQUEST_IMAGE
		// under "select_result".
		int maxNum = 9;

		Intent intent = new Intent(CompileInformationActivity.this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		intent.putExtra("max_select_count", maxNum);
		intent.putExtra("select_count_mode", selectedMode);
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list", mSelectPath);
		}

		startActivityForResult(intent, REQUEST_IMAGE);
	}

	private void updata() {

		// Posts the profile. The response is parsed as a JSON string whose integer "status"
		// decides between success and showing "message".
		NetLink netLink = new NetLink(CompileInformationActivity.this, Request.Method.POST,
				"/AuraMesh_New/Personal/setMyProfile_new") {

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						// On status 0 the user is saved in spUser slot 0 and the "MyActivityHead"
						// broadcast is sent. The Personal is returned with result code 20 in the
						// same bundle layout it arrived in. A null response or a Volley error
						// shows the network message, and a JSONException is only printed.
						if (jsonObject.getInt("status") == 0) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", Personal);
							intent.putExtra("data", bundle);
							spUser spUser = new spUser(CompileInformationActivity.this);
							spUser.setUser(0, Personal);
							Intent mIntent = new Intent();
							// 设置intent的Action属性
							mIntent.setAction("MyActivityHead");
							// 发送广播
							sendBroadcast(mIntent);
							setResult(20, intent);
							finish();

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
				showDiao("网络异常，请检查网络！");
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", loginUser.getMyAuraId());
				// Name and signature are copied from the text fields into Personal only here, at
				// submit time.
				Personal.setScreenName(name.getText().toString());
				Personal.setSigunature(label.getText().toString());
				map.put("birthday", "" + Personal.getBirthday());
				map.put("screenName", Personal.getScreenName());
				// Each tag is followed by an underscore, so ["a","b"] becomes "a_b_". With no
				// tags, the "tags" key is left out.
				String str = "";
				for (int i = 0; i < Personal.getTags().size(); i++) {
					str += Personal.getTags().get(i) + "_";
				}
				if (!str.equals(""))
					map.put("tags", str);
				map.put("sigunature", Personal.getSigunature());

				map.put("gender", "" + Personal.getGender());
				map.put("avatar", Personal.getAvatar());
				map.put("industry", Personal.getIndustry());
				return map;
			}
		};
		netLink.execute();

	}

	@Override
	public void returnvalue(byte[] str) {
		try {
			// The reply is decoded with the platform default charset and must have the shape
			// {"data":{"avatar":...}}. The new avatar reaches the server only on the next updata.
			String st = new String(str);
			JSONObject jsonObject = new JSONObject(st);
			Personal.setAvatar(jsonObject.getJSONObject("data").getString("avatar"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An upload failure leaves Personal's avatar unchanged.
	 */
	@Override
	public void returnerror(int statusCode, byte[] responseBody) {

	}

}
