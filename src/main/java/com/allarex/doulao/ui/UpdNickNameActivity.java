/*
 * Lets the user change their nickname. The old name from the "oldName" extra is shown, and the
 * right title button checks the trimmed new name before it is sent by POST to the profile endpoint
 * together with the "MyAuraId" extra. When the reply's status is 0, the new name goes back to the
 * caller under "nickName" with RESULT_OK and the screen closes; other replies and network errors
 * show a dialog.
 */
package com.allarex.doulao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
 * 修改昵称
 */
public class UpdNickNameActivity extends BaseActivity {

	private TextView mOldNickName;
	private EditText mNewNickName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.upd_nick_name_view);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initData() {
		
	}
	
	/**
	 * Length is taken after trimming: " ab " counts 2 and passes, a single character fails, 16
	 * passes and 17 fails.
	 */
	private boolean isValidation(TextView tv) {
		int i = tv.getText().toString().trim().length();
		if (i < 2 || i > 16) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	protected void initUi() {
		
		    
	     setTitleCenterTxt("修改昵称");
	     showTitleIBtnLeft();
	     String titles[] = {"确定"};
	     List<View.OnClickListener> listener = new ArrayList<>();
		 listener.add(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {

				int length = mNewNickName.getText().toString().trim().length();
				// An empty name is caught first so it gets its own message, although isValidation
				// would also reject a length of 0.
				if (length == 0) {

					Toast.makeText(UpdNickNameActivity.this, "请输出昵称!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (isValidation(mNewNickName)) {
					updataNickName();
				} else {
					Toast.makeText(UpdNickNameActivity.this, "昵称为2~16个字母或者汉字", Toast.LENGTH_SHORT).show();
				}
						
			}
		});
		 addTitleTxtRights(titles, R.color.white, listener);
		 mOldNickName = (TextView) findViewById(R.id.upd_old_nick_name);
	     mNewNickName = (EditText) findViewById(R.id.upd_new_nick_name);
	     mOldNickName.setText(getIntent().getStringExtra("oldName"));
	}
	
	private void updataNickName(){
		showDialog("修改中...");
		NetLink netLink = new NetLink(this, Request.Method.POST, "/AuraMesh_New/Personal/setMyProfile_new") {
			
			@Override
			public void onResponse(Object object) {
				if (object != null) {
					try {
						JSONObject jsonObject = new JSONObject((String)object);
						// Success here is a "status" of 0, not the "result" field used by the
						// phone screens.
						if (jsonObject.getInt("status") == 0) {
							dismissDialog();
							Intent intent = new Intent();
							// The caller receives the trimmed text read at reply time, the same
							// value that setParams sent.
							intent.putExtra("nickName", mNewNickName.getText().toString().trim());
							setResult(Activity.RESULT_OK,intent);
							finish();
						}else{
							showDiao(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showDiao("网络异常，请检查网络！");
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showDiao("网络异常，请检查网络！");
			}
			
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<>();
				// The id is read from the launching intent each time the parameters are built.
				params.put("myAuraId", getIntent().getStringExtra("MyAuraId"));
				params.put("screenName", mNewNickName.getText().toString().trim());
				return params;
			}
		};
		netLink.execute();
	}
	
}
