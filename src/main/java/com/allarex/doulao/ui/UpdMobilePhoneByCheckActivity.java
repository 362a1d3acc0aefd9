/*
 * Checks that a code was typed, then sends it with the old and new numbers and the logged-in
 * user's id in one GET request. On result 1, it stores the new number as the saved account and
 * returns to UpdatePersonaActivity. Any other result shows the server's message and keeps this
 * screen, so the code can be typed again.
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
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.spUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定手机，第三步：填写发到新号码（"newMobile"）的短信验证码，提交后把账号从 "oldMobile"
 * 换绑到新号码。成功后回到个人资料页，它重新载入时显示新号码。
 */
public class UpdMobilePhoneByCheckActivity extends BaseActivity {
	private EditText mCodeEdt;
	private TextView mCheckHint;
	private String newMobile;
	private String oldMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.upd_phone_check_view);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		getLoginUser();
		newMobile = getIntent().getStringExtra("newMobile");
		oldMobile = getIntent().getStringExtra("oldMobile");
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("修改绑定手机");
		showTitleIBtnLeft("上一步");
		String titles[] = {"完成"};
		List<View.OnClickListener> listener = new ArrayList<>();
		listener.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, and the same trimmed text is what
				// setParams sends.
				if (TextUtils.isEmpty(mCodeEdt.getText().toString().trim())) {
					showDiao("请输入验证码");
				} else {
					checkCode();
				}
			}
		});
		addTitleTxtRights(titles, R.color.white, listener);
		mCodeEdt = (EditText) findViewById(R.id.check_code_edt);
		mCheckHint = (TextView) findViewById(R.id.check_phone_hint);
		// Shows the number passed in newMobile; if that extra is missing, the text ends in null.
		mCheckHint.setText("验证码已发送至 " + newMobile);
	}

	/**
	 * 校验验证码并换绑：result 1 为成功，其余显示服务器的 message
	 */
	private void checkCode() {
		showDialog("提交中..");
		NetLink netLink = new NetLink(this, Request.Method.GET, "/AuraMesh_New/AuraUser/modifyMobile") {

			@Override
			public void onResponse(Object object) {
				dismissDialog();
				if (object != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) object);
						// Success here is result == 1 rather than a status field. A reply without
						// result throws JSONException, which is only logged.
						if (jsonObject.getInt("result") == 1) {
							showDiao("修改成功");
							// 保存的帐号跟着换成新号码，下次启动用它自动登录
							new spUser(mContext).setAccount(newMobile);
							// 关掉前两步，个人资料页重新建立并载入新资料
							Intent intent = new Intent(mContext, UpdatePersonaActivity.class);
							// CLEAR_TOP finishes every activity above an existing
							// UpdatePersonaActivity in the task, which removes the earlier steps
							// of this flow.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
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
			public void onErrorResponse(VolleyError volleyError) {
				dismissDialog();
				showDiao("网络异常，请检查网络！");
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<>();
				params.put("myAuraId", loginUser.getMyAuraId());
				params.put("oldMobile", oldMobile);
				params.put("newMobile", newMobile);
				params.put("vcode", mCodeEdt.getText().toString().trim());
				return params;
			}
		};
		netLink.execute();
	}
}
