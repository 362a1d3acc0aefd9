/*
 * Keeps the three wheels in step with a calendar date. Wheel positions are offsets: year minus
 * 1950, month minus 1 and day minus 1. After any wheel stops, the day wheel is rebuilt for the
 * chosen month where needed, and the selected date is recomputed into birthday. The confirm button
 * posts that value with MyAuraId from the launch intent and returns it to the caller on status 0.
 */
package com.allarex.doulao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.TimeUtils;
import com.allarex.doulao.wheelview.NumericWheelAdapter;
import com.allarex.doulao.wheelview.OnWheelScrollListener;
import com.allarex.doulao.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改生日：年、月、日三个滚轮，初值为 "MyBirthday"（毫秒）。确定后提交 setMyProfile_new，
 * 成功时以 "updBirthday"（当天零点的毫秒）返回。
 */
public class UpdBirthdayActivity extends BaseActivity {
	/**
	 * 年滚轮第 0 项是 1950 年
	 */
	private static final int START_YEAR = 1950;
	private WheelView year, month, day;
	private TextView mBirthdayTv;
	/**
	 * Midnight of the chosen date in local time, in milliseconds; showBirthday refreshes it, and
	 * the same value is displayed, sent and returned.
	 */
	private long birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.updbirthday_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("修改生日");
		showTitleIBtnLeft();
		String titles[] = {"确定"};
		List<View.OnClickListener> listener = new ArrayList<>();
		listener.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updataBirthday();
			}
		});
		addTitleTxtRights(titles, R.color.white, listener);

		mBirthdayTv = (TextView) findViewById(R.id.birthday_tv);
		year = (WheelView) findViewById(R.id.birthday_year);
		month = (WheelView) findViewById(R.id.birthday_month);
		day = (WheelView) findViewById(R.id.birthday_day);

		Calendar c = Calendar.getInstance();
		// The current year, which caps the year wheel, is read before c is moved to the passed
		// birthday.
		int norYear = c.get(Calendar.YEAR);
		// Without MyBirthday, the wheels start on today.
		c.setTimeInMillis(getIntent().getLongExtra("MyBirthday", System.currentTimeMillis()));

		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, START_YEAR, norYear);
		yearAdapter.setLabel("年");
		year.setViewAdapter(yearAdapter);
		// Cyclic wheels wrap around; for example, scrolling up past 1950 lands on the current
		// year.
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
		monthAdapter.setLabel("月");
		month.setViewAdapter(monthAdapter);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		// The day wheel is sized for the starting year and month before any position is set, so
		// the day chosen below is within that month.
		initDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		// A 1990 birthday gives year item 40. The month item equals Calendar.MONTH because that
		// field is already zero-based.
		year.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
		month.setCurrentItem(c.get(Calendar.MONTH));
		day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		showBirthday();
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// 年或月变了，日的天数跟着变，例如 2 月只到 28 或 29 日
			if (wheel != day) {
				initDay(year.getCurrentItem() + START_YEAR, month.getCurrentItem() + 1);
			}
			showBirthday();
		}
	};

	/**
	 * 按年月设日滚轮的天数，当前日超出时停在最后一天
	 */
	private void initDay(int y, int m) {
		Calendar c = Calendar.getInstance();
		// clear drops the time of day and other fields, so getActualMaximum depends only on year
		// and month; for example, 2000-02 gives 29 and 2001-02 gives 28.
		c.clear();
		c.set(y, m - 1, 1);
		int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, maxDay, "%02d");
		dayAdapter.setLabel("日");
		// The old position is read before the adapter is swapped; day 31 (item 30) with a new
		// maximum of 30 becomes item 29, the 30th.
		int current = day.getCurrentItem();
		day.setViewAdapter(dayAdapter);
		day.setCurrentItem(current < maxDay ? current : maxDay - 1);
	}

	/**
	 * 显示所选日期（yyyy-MM-dd），并算出当天零点的毫秒
	 */
	private void showBirthday() {
		int y = year.getCurrentItem() + START_YEAR;
		int m = month.getCurrentItem() + 1;
		int d = day.getCurrentItem() + 1;
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are zero-based, hence m - 1; hours, minutes and seconds stay zero after
		// clear.
		c.set(y, m - 1, d);
		birthday = c.getTimeInMillis();
		mBirthdayTv.setText(TimeUtils.getStringFormatBylong(birthday));
	}

	private void updataBirthday() {
		// The dialog is dismissed in both callbacks.
		showDialog("修改中..");
		NetLink netLink = new NetLink(this, Request.Method.POST, "/AuraMesh_New/Personal/setMyProfile_new") {

			@Override
			public void onResponse(Object object) {
				dismissDialog();
				if (object != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) object);
						// Status 0 is success, and the result carries the birthday field's current
						// value.
						if (jsonObject.getInt("status") == 0) {
							Intent intent = new Intent();
							intent.putExtra("updBirthday", birthday);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							showDiao(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						// A reply that is not JSON or lacks status ends here: it is only logged,
						// the dialog is already closed and the screen stays open with no message.
						e.printStackTrace();
					}
				} else {
					showDiao("网络异常，请检查网络！");
				}
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissDialog();
				showDiao("网络异常，请检查网络！");
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				// MyAuraId comes from the launch intent, and birthday is sent as decimal
				// milliseconds.
				params.put("myAuraId", getIntent().getStringExtra("MyAuraId"));
				params.put("birthday", "" + birthday);
				return params;
			}
		};
		netLink.execute();
	}
}
