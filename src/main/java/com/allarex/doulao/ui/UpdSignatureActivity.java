/*
 * Lets the user edit their personal signature. Text from the "signatureInfo" extra is prefilled,
 * and a watcher keeps a counter such as "12/30" in step with the field. The right title button
 * sends the trimmed text by POST, with the "MyAuraId" extra, to the same profile endpoint the
 * nickname screen uses. When the status is 0, the trimmed text goes back to the caller under
 * "SignatureInfo" with RESULT_OK and the screen closes.
 */
package com.allarex.doulao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * 修改个性签名
 */
public class UpdSignatureActivity extends BaseActivity {
	private EditText mSignatureEdit;
	private TextView mCountText;
	/**
	 * Used only to build the counter text; no length limit is applied to the field in this class.
	 */
	private String MAX_LENGTH = "30";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.upd_signature_view);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUi() {
		
		String sigInfo = getIntent().getStringExtra(
				"signatureInfo");
			
        setTitleCenterTxt("修改个性签名");
		showTitleIBtnLeft();
		String titles[] = {"确定"};
	    List<View.OnClickListener> listener = new ArrayList<>();
		listener.add(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The check uses the untrimmed length, while the text that is sent and
						// returned is trimmed.
						if (mSignatureEdit.getText().toString().length() == 0) {
							Toast.makeText(UpdSignatureActivity.this, "请输出个性签名", Toast.LENGTH_SHORT).show();
							return;
						}
						updataSignature();
					}
		});
		addTitleTxtRights(titles, R.color.white, listener);
		mCountText = (TextView) findViewById(R.id.signature_count_describe);
		mSignatureEdit = (EditText) findViewById(R.id.signature_edit_describe);
		// The counter is set here only when prefilled text exists; otherwise it keeps the layout's
		// text until the first edit.
		if (!TextUtils.isEmpty(sigInfo)) {
			mSignatureEdit.setText(sigInfo);
			mCountText.setText(mSignatureEdit.getText().toString().length()
					+ "/"
					+ MAX_LENGTH);
		}

		mSignatureEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The count is the untrimmed length, so typing a 12th character shows "12/30".
				String content = mSignatureEdit.getText().toString();
				mCountText.setText(content.length() + "/" + MAX_LENGTH);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
	}

	@Override
	protected void initData() {
		
	}
	
	private void updataSignature(){
		showDialog("修改中..");
		NetLink netLink = new NetLink(this, Request.Method.POST, "/AuraMesh_New/Personal/setMyProfile_new") {
			
			@Override
			public void onResponse(Object object) {
				if (object != null) {
					try {
						JSONObject jsonObject = new JSONObject((String)object);
						// Success is a "status" of 0; any other status shows the server's
						// "message" and keeps the screen open.
						if (jsonObject.getInt("status") == 0) {
							dismissDialog();
							Intent intent = new Intent();
							// The result key "SignatureInfo" is capitalized, unlike the incoming
							// "signatureInfo" extra, so callers must read this exact key.
							intent.putExtra("SignatureInfo", mSignatureEdit.getText().toString().trim());
							setResult(Activity.RESULT_OK,intent);
							finish();
						}else {
							showDiao(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					showDiao("网络异常，请检查网络！");
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showDiao("网络异常，请检查网络！");
			}
			
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("myAuraId", getIntent().getStringExtra("MyAuraId"));
				// The key is sent as spelled here, "sigunature".
				params.put("sigunature", mSignatureEdit.getText().toString().trim());
				return params;
			}
		};
		netLink.execute();
	}
}
