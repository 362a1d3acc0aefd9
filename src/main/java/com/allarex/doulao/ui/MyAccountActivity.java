/*
 * Reads the cached profile text from ACache, parses it and fills three counters. Each row tap then
 * goes to MyAccountItemActivity with a numeric code. Nothing is fetched from the network here, so
 * the numbers are only as current as the last cache write.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.simplecache.ACache;

import org.json.JSONObject;

/**
 * 我的账户：经验值、现金、流量石三项，数值取"我的"页缓存的个人资料（my_data）；
 * 点一项进入明细 MyAccountItemActivity，Code 0 经验值、1 现金、2 流量石。
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mExperienceLin, mCashLin, mFlowLin;
	private TextView mExperienceNum, mCashNum, mFlowNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myaccount_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("我的账户");
		showTitleIBtnLeft();
		mExperienceLin = (LinearLayout) findViewById(R.id.myaccount_experience_lin);
		mCashLin = (LinearLayout) findViewById(R.id.myaccount_cash_lin);
		mFlowLin = (LinearLayout) findViewById(R.id.myaccount_flow_lin);
		mExperienceNum = (TextView) findViewById(R.id.myaccount_experience_num);
		mCashNum = (TextView) findViewById(R.id.myaccount_cash_num);
		mFlowNum = (TextView) findViewById(R.id.myaccount_flow_num);
		// 缓存由 MyActivity 在资料返回时写入，键与 personDataV205 的返回相同
		try {
			String jsons = ACache.get(this).getAsString("my_data");
			// With no cache entry, the counters keep whatever the layout shows.
			if (jsons != null) {
				JSONObject jsonObject = new JSONObject(jsons);
				mExperienceNum.setText(jsonObject.getString("exp"));
				mCashNum.setText(jsonObject.getString("cash"));
				// lls may arrive as a decimal string, so it is parsed as a float and truncated
				// toward zero; for example, "12.9" shows as 12.
				mFlowNum.setText((int) Float.parseFloat(jsonObject.getString("lls")) + "");
			}
		} catch (Exception e) {
			// A missing key, malformed JSON or a non-numeric lls lands here, and counters set
			// before the failure keep their new text.
			e.printStackTrace();
		}
	}

	@Override
	protected void initListener() {
		mExperienceLin.setOnClickListener(this);
		mCashLin.setOnClickListener(this);
		mFlowLin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MyAccountItemActivity.class);
		// Only the three rows are registered as click targets, so one case always matches and Code
		// is always set.
		switch (v.getId()) {
		case R.id.myaccount_experience_lin:
			intent.putExtra("Code", 0);
			break;
		case R.id.myaccount_cash_lin:
			intent.putExtra("Code", 1);
			break;
		case R.id.myaccount_flow_lin:
			intent.putExtra("Code", 2);
			break;
		}
		startActivity(intent);
	}
}
