/*
 * Runs the verification-code step for two flows chosen by the "state" extra: 0 requests a code for
 * a password reset by mobile number, and 1 requests one for binding a new device to a given
 * myAuraId. initData sends the first request at once, and tapping title_state resends it; each
 * successful request starts a 60-second countdown that blocks resending. The ok button then posts
 * the typed code with myAuraId to the check endpoint for that flow. The field myAuraId is shared
 * state: in state 0 it is filled only from the server's reply, so checking waits for a successful
 * request.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UUID;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码（新设备登录、忘记密码）
 */

public class CodeActivity extends BaseActivity {

	private Button ok;
	private TextView title_state,time;
	private EditText code;
	/**
	 * The launching intent, assigned in initData and read later by initUi, the listeners and the
	 * reset request for "state", "name" and "mobile".
	 */
	private Intent Intent;
	private TimeCount timeCount;
	/**
	 * Holds the latest instance, assigned in onCreate.
	 */
	public static CodeActivity codeActivity;
	private String myAuraId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.code_activity);
		super.onCreate(savedInstanceState);
		codeActivity=this;
	}

	@Override
	protected void initData() {
		// 60000 ms with 1000 ms ticks gives a 60-second countdown updated once per second.
		timeCount=new TimeCount(60000, 1000);
		Intent =getIntent();
		// An absent "state" extra reads as 0, the password-reset flow; any value other than 0 or 1
		// sends no request.
		switch (Intent.getIntExtra("state", 0)) {
		case 0:
			RetrievePwdGetCode();
			break;
		case 1:
			myAuraId=getIntent().getStringExtra("myAuraId");
			newEquipmentGetcode();
			break;
		}
	}

	@Override
	protected void initUi() {
		ok = (Button) findViewById(R.id.ok);
		title_state=(TextView) findViewById(R.id.title_state);
		time=(TextView) findViewById(R.id.time);
		code=(EditText) findViewById(R.id.code);
		showTitleIBtnLeft();
		// Reads the Intent field, so initData must already have run or this throws a
		// NullPointerException.
		setTitleCenterTxt(Intent.getStringExtra("name"));
		showTheme(2);
	}

	@Override
	protected void initListener() {
		code.addTextChangedListener(TextWatcher);
		// Repeats the request for the current flow; each success makes this label unclickable
		// again until the countdown ends.
		title_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (Intent.getIntExtra("state", 0)) {
				case 0:
					RetrievePwdGetCode();
					break;
				case 1:
					newEquipmentGetcode();
					break;
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// In state 0 myAuraId stays null until a code request succeeds, so the check is
			// refused with a waiting message instead of sending a null id.
			if(myAuraId==null){
				showDiao("发送验证码中");
				return;
			}
			switch (Intent.getIntExtra("state", 0)) {
			case 0:
				RetrievePwdComparisonCode();
				break;
			case 1:
				newEquipmentComparisonCode();
				break;
			}
			break;
		}
	}

	/**
	 * 新设备发验证码
	 */
	private void newEquipmentGetcode() {
		// Sends the myAuraId taken from the intent extra; the callbacks below switch between the
		// countdown and the resend label.
		NetLink NetLink=new NetLink(CodeActivity.this, 0, "/AuraMesh_New/Login/toValidationCode") {
			@Override
			public void onResponse(Object response) {
				if (response!=null) {
					try {
						JSONObject jsonObject=new JSONObject((String)response);
						// Status 0 means the code was sent; any other status shows the server's
						// message and leaves the resend label enabled.
						if (jsonObject.getInt("status")==0) {
							title_state.setClickable(false);
							title_state.setText("验证码");
							time.setVisibility(View.VISIBLE);
							timeCount.start();
						}else{
							showDiao(jsonObject.getString("message"));
							title_state.setText("重新获取");
							time.setVisibility(View.GONE);
							title_state.setClickable(true);
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, so the screen stays as it was.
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
				return map;
			}
		};
		NetLink.execute();
	}

	/**
	 * 新设备比对验证码
	 */
	private void newEquipmentComparisonCode() {
		NetLink NetLink=new NetLink(CodeActivity.this, 0, "/AuraMesh_New/Login/validationPhone") {
			@Override
			public void onResponse(Object response) {
				if (response!=null) {
					try {
						JSONObject jsonObject=new JSONObject((String)response);
						if (jsonObject.getInt("status")==0) {
							showDiao("绑定设备成功");
							// Result code 300 goes back to the caller only on status 0, then this
							// screen closes.
							CodeActivity.this.setResult(300);
							CodeActivity.this.finish();
						}
						// Only status 1 is shown as a wrong code: the button shows the mistake
						// text and stays disabled until the code field is edited.
						if (jsonObject.getInt("status")==1) {
							ok.setText(getResources().getString(R.string.code_mistake));
							ok.setBackgroundResource(R.mipmap.login_usermistake);
							ok.setClickable(false);
						}
					} catch (JSONException e) {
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
				map.put("myAuraId",  myAuraId);
				map.put("vcode",  code.getText().toString());
				// Sends this device's identifiers from the UUID helper along with the typed code.
				map.put("uuid", UUID.getMyUUID(CodeActivity.this));
				map.put("mei", UUID.getImei(CodeActivity.this));
				return map;
			}
		};
		NetLink.execute();
	}

	/**
	 * 忘记密码获取验证码
	 */
	private void RetrievePwdGetCode() {
		NetLink NetLink=new NetLink(CodeActivity.this, 0, "/AuraMesh_New/AuraUser/modifyPwdVerification") {
			@Override
			public void onResponse(Object response) {
				if (response!=null) {
					try {
						JSONObject jsonObject=new JSONObject((String)response);
						if (jsonObject.getInt("status")==0) {
							// The reply's "id" becomes myAuraId, which unblocks the ok button and
							// is passed on to the password change screen.
							myAuraId=jsonObject.getString("id");
							title_state.setClickable(false);
							title_state.setText("验证码");
							time.setVisibility(View.VISIBLE);
							timeCount.start();
						}else{
							showDiao(jsonObject.getString("message"));
							title_state.setText("重新获取");
							time.setVisibility(View.GONE);
							title_state.setClickable(true);
						}
					} catch (JSONException e) {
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
				map.put("mobile", Intent.getStringExtra("mobile"));
				return map;
			}
		};
		NetLink.execute();
	}

	/**
	 * 忘记密码比对验证码
	 */
	private void RetrievePwdComparisonCode() {
		NetLink NetLink=new NetLink(CodeActivity.this, 0, "/AuraMesh_New/AuraUser/verificationCode") {
			@Override
			public void onResponse(Object response) {
				if (response!=null) {
					try {
						JSONObject jsonObject=new JSONObject((String)response);
						if (jsonObject.getInt("status")==0) {
							// On success the password change screen opens with myAuraId; this
							// screen is not finished, so it stays beneath it.
							Intent intent=new Intent(CodeActivity.this, ChangepwdActivity.class);
							intent.putExtra("myAuraId", myAuraId);
							startActivity(intent);
						}else{
							// Any non-zero status marks the code as wrong and disables the button.
							ok.setText(getResources().getString(R.string.code_mistake));
							ok.setBackgroundResource(R.mipmap.login_usermistake);
							ok.setClickable(false);
						}
					} catch (JSONException e) {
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
				map.put("myAuraId",  myAuraId);
				map.put("vcode",  code.getText().toString());
				return map;
			}
		};
		NetLink.execute();
	}

	/**
	 * Any edit to the code field, even deleting a character, restores the ok label and background
	 * and re-enables it, undoing the disabled state left by a wrong code.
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

	/**
	 * Countdown that drives the resend label; one instance is created in initData and restarted on
	 * each successful code request.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the 60 seconds end, the countdown text is hidden and the label becomes
			// clickable for a resend.
			title_state.setText("重新获取");
			time.setVisibility(View.GONE);
			title_state.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining milliseconds, so 59400 ms shows as "59s".
			time.setText(millisUntilFinished / 1000+"s");
		}
	}
}
