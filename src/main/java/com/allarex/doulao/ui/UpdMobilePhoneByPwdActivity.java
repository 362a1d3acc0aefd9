/*
 * First step of changing the bound phone number: the user confirms their password before a new
 * number can be entered. The current number comes from the "mobile" extra, is shown on screen and
 * is sent with the typed password to the validation endpoint by POST. A result of 1 opens
 * UpdMobilePhoneByNewActivity with that number as "oldPhoneNum". Local check failures and server
 * rejections are written in red into the hint TextView, while network failures use a dialog.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定手机
 */
public class UpdMobilePhoneByPwdActivity extends BaseActivity {

	private EditText mPhonePwdEdt;
	private TextView mPhoneUpdHint;
	private TextView mOldPhoneNum;
	private String mobileNum = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.upd_phone_pwd_view);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initUi() {
		
		setTitleCenterTxt("修改绑定手机");
		showTitleIBtnLeft("取消");
		mPhonePwdEdt = (EditText) findViewById(R.id.phone_pwd_edt);
		mPhoneUpdHint = (TextView) findViewById(R.id.phone_upd_hint);
		mOldPhoneNum = (TextView) findViewById(R.id.old_phone_num);
		
		// A missing or empty extra leaves mobileNum as "", so setText and the "mobile" request
		// parameter never receive null.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("mobile"))) {
			mobileNum = getIntent().getStringExtra("mobile");
		}else{
			mobileNum = "";
		}
		mOldPhoneNum.setText(mobileNum);
		
		String titles[] = {"下一步"};
		
		List<View.OnClickListener> listener = new ArrayList<>();
		listener.add(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pwd = mPhonePwdEdt.getText().toString().trim();
				if (TextUtils.isEmpty(pwd)) {
					mPhoneUpdHint.setText("密码不能为空");
					mPhoneUpdHint.setTextColor(getResources().getColor(R.color.theme_red));
				}else if(pwd.length() < 6) {
					mPhoneUpdHint.setText("密码为6~18位任意字符");
					mPhoneUpdHint.setTextColor(getResources().getColor(R.color.theme_red));
				}else {
					verifyPassword();
				}
						
			}
		});
		addTitleTxtRights(titles, R.color.white, listener);
	}
	
	// 验证密码
	private void verifyPassword(){
		showDialog("验证密码中...");
         VolleyRequest request = new VolleyRequest(this, Request.Method.POST, "/aboutUser/validatePwd") {
			
			@Override
			public void onResponse(Object object) {
				dismissDialog();
				if (object != null) {
					try {
						JSONObject jsonObject = new JSONObject((String)object);
						// Only result 1 counts as a correct password; any other result puts the
						// server's "message" into the hint in red.
						if (jsonObject.getInt("result") == 1) {
							Intent intent = new Intent();
							intent.setClass(mContext, UpdMobilePhoneByNewActivity.class);
							intent.putExtra("oldPhoneNum", mobileNum);
							startActivity(intent);
						}else {
							mPhoneUpdHint.setText(jsonObject.getString("message"));
							mPhoneUpdHint.setTextColor(getResources().getColor(R.color.theme_red));
						}
						
					} catch (JSONException e) {
						// A malformed reply is only logged, leaving the hint unchanged after the
						// dialog is dismissed.
						e.printStackTrace();
					}
				}else{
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
				// This is the number shown on screen, which may be "" when no extra was given.
				params.put("mobile", mobileNum);
				params.put("password", mPhonePwdEdt.getText().toString().trim());
				return params;
			}
		};
		request.execute();
	}
}
