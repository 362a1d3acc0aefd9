/*
 * A screen for setting a new password, where the user types it twice. When both fields are
 * non-empty and equal, it posts the intent's myAuraId and the password through NetLink. On status
 * 0 it closes itself, along with the static CodeActivity and ForgetpwdActivity instances when both
 * are set. A mismatch turns the confirm button into a disabled error state, and one shared
 * TextWatcher restores it after any edit.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class ChangepwdActivity extends BaseActivity {

	private Button ok;
	private EditText pwd,okpwd;
	private String myAuraId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.changepwd_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUi() {
		ok = (Button) findViewById(R.id.ok);
		pwd=(EditText) findViewById(R.id.pwd);
		okpwd=(EditText) findViewById(R.id.okpwd);
		showTitleIBtnLeft();
		setTitleCenterTxt("找回密码");
		showTheme(2);
		// If the extra is absent this is null, and null is what gets sent as myAuraId.
		myAuraId=getIntent().getStringExtra("myAuraId");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty check runs first, so two empty fields count as missing input, not as a
				// match.
				if(pwd.getText().toString().length()!=0&&okpwd.getText().toString().length()!=0){
					if(pwd.getText().toString().equals(okpwd.getText().toString())){
						UpdatePwd();
					}else{
						ok.setText(getResources().getString(R.string.changepwd_pwdmistake));
						ok.setBackgroundResource(R.mipmap.login_usermistake);
						// The button stays unclickable until afterTextChanged re-enables it.
						ok.setClickable(false);
					}
				}else{
					showDiao("请输入密码");
				}
			}
		});
		// 重新输入密码后恢复确认按钮
		pwd.addTextChangedListener(TextWatcher);
		okpwd.addTextChangedListener(TextWatcher);
	}

	/**
	 * 修改密码
	 */
	private void UpdatePwd() {
		NetLink NetLink=new NetLink(ChangepwdActivity.this, 1, "/AuraMesh_New/AuraUser/modifyPwd") {
			@Override
			public void onResponse(Object response) {
				if (response!=null) {
					try {
						JSONObject jsonObject=new JSONObject((String)response);
						// Any non-zero status shows nothing and leaves the screen open.
						if (jsonObject.getInt("status")==0) {
							showDiao("修改成功");
							// Both references must be non-null; if only one is, neither is
							// finished.
							if(CodeActivity.codeActivity!=null&&ForgetpwdActivity.forgetpwdActivity!=null){
								CodeActivity.codeActivity.finish();
								ForgetpwdActivity.forgetpwdActivity.finish();
							}
							ChangepwdActivity.this.finish();
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, so the user sees no message.
						e.printStackTrace();
					}
				}else{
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
				map.put("myAuraId", myAuraId);
				// The value is read when the request builds its params, not at click time.
				map.put("pwd",  okpwd.getText().toString());
				return map;
			}
		};
		NetLink.execute();
	}

	/**
	 * Shared by both fields, so editing either one resets the button, even when the texts still
	 * differ.
	 */
	private TextWatcher TextWatcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			ok.setText(getResources().getString(R.string.ok));
			ok.setBackgroundResource(R.drawable.login_loginbtn);
			ok.setClickable(true);
		}
	};
}
