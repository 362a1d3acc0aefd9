/*
 * Second step of changing the bound phone number, opened by UpdMobilePhoneByPwdActivity with the
 * current number in the "oldPhoneNum" extra. The right title button checks the typed new number
 * and then sends it in a GET request for an SMS verification code. When the reply's result is 1 or
 * 2, UpdMobilePhoneByCheckActivity opens with the new and old numbers; any other reply shows its
 * message in a dialog.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定手机
 */
public class UpdMobilePhoneByNewActivity extends BaseActivity{
	private TextView mNewPhoneTv;
	private String oldPhoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.upd_phone_new_view);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initUi() {
		
		
        setTitleCenterTxt("修改绑定手机");
		showTitleIBtnLeft("上一步");
		
		String titles[] = {"下一步"};
		
		List<View.OnClickListener> listener = new ArrayList<>();
		listener.add(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mNewPhoneTv.getText().toString().trim())) {
					showDiao("请输入手机号!");
				} else {
					// This counts the raw text, spaces included, while the empty check above
					// trims, so exactly 11 characters must be in the field.
					if (mNewPhoneTv.length() != 11) {
						showDiao("请输出正确的手机号码");
						return;
					}
					sendVerifyCode();
					
				}
						
			}
		});
		addTitleTxtRights(titles, R.color.white, listener);
		
		oldPhoneNum = getIntent().getStringExtra("oldPhoneNum");
		// The click listener above uses this field but only runs after initUi returns, so the view
		// is set by the time it is read.
		mNewPhoneTv = (TextView) findViewById(R.id.new_phone_tv);
		
		

	}
	
	private void sendVerifyCode(){
		showDialog("发送短信中..");
		NetLink netLink = new NetLink(this, Request.Method.GET, "/AuraMesh_New/AuraUser/modifyMobileVerification") {
			
			@Override
			public void onResponse(Object object) {
				dismissDialog();
				if (object != null) {
					try {
						JSONObject jsonObject = new JSONObject((String)object);
						// Results 1 and 2 are both treated as a sent code and move on to the check
						// screen.
						if (jsonObject.getInt("result") == 1 || jsonObject.getInt("result") == 2) {
							
							Intent intent = new Intent();
							intent.setClass(mContext, UpdMobilePhoneByCheckActivity.class);
							// The trimmed number is read again here, at reply time, so it is
							// whatever the field holds when the server answers.
							intent.putExtra("newMobile", mNewPhoneTv.getText().toString().trim());
							intent.putExtra("oldMobile", oldPhoneNum);
							startActivity(intent);
							
						}else {
							showDiao(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON, or has no "result", is only logged; the
						// dialog is already dismissed and no message is shown.
						e.printStackTrace();
					}
				}else {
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
				HashMap<String, String> params = new HashMap<>();
				params.put("mobile", mNewPhoneTv.getText().toString().trim());
				return params;
			}
		};
		netLink.execute();
	}
}
