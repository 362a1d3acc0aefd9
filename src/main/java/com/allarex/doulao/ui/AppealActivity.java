/*
 * Lets a group member write a group appeal, post it to the server, and hand the posted text back
 * to the screen that opened it. The title bar's publish button reads the text box and calls
 * commitData, and the reply to that POST decides whether the screen closes. finish always returns
 * a result, but it carries the text only after the server accepted it. The group id comes from the
 * launching intent's GROUP_ID extra.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送群呼
 */
public class AppealActivity extends BaseActivity {
    public static final String APPEAL_TEXT = "APPEAL_TEXT";
    /**
     * Used as the result code on every close, success or not, so callers tell success apart by
     * whether APPEAL_TEXT is non-null.
     */
    public static final int APPEAL_CODE = 1002;
    private EditText appeal_activity_text;
    private String resultString = null;
    /**
     * Stays null until the server replies with result 1, so a back press or a failed post returns
     * a null APPEAL_TEXT.
     */
    private String resultContentString = null;
    VolleyRequest vr = null;

    private Handler mHandler;
    private String group_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        group_ID = getIntent().getStringExtra(GroupChatActivity.GROUP_ID);
        setContentView(R.layout.appeal_activity_layout);
        super.onCreate(savedInstanceState);
        getLoginUser();
        appeal_activity_text = (EditText) findViewById(R.id.appeal_activity_text);
        // A message with what 1 closes the screen through the overridden finish; any other value
        // is ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(APPEAL_TEXT, resultContentString);
        setResult(APPEAL_CODE, intent);
        super.finish();
    }

    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("群号召");
        String[] s = new String[]{"发布"};
        List<View.OnClickListener> onClickListener = new ArrayList<>();
        onClickListener.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = appeal_activity_text.getText().toString();
                // Empty text does nothing: no dialog and no request. Otherwise the text is kept in
                // resultString, which setParams reads later when the request builds its body.
                if (!TextUtils.isEmpty(string)) {
                    resultString = string;
                    commitData();
                }
            }
        });
        addTitleTxtRights(s, R.color.white, onClickListener);
    }

    public void commitData() {
        showDialog("发布中...");
        // POSTs groupId, userId and content; the progress dialog shown above is dismissed in both
        // callbacks.
        vr = new VolleyRequest(this, Request.Method.POST, "/groupfunc/groupCall") {
            @Override
            public Map<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("groupId", group_ID);
                map.put("userId", loginUser.getMyAuraId());
                map.put("content", resultString);
                return map;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                showMessage(error.toString());
                error.printStackTrace();
            }

            @Override
            public void onResponse(Object response) {
                dismissDialog();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String result = jsonObject.getString("result");
                        // Only a result of "1", with surrounding spaces ignored, counts as
                        // success: the sent text is copied to resultContentString before finish so
                        // it goes back to the caller. Any other value leaves the screen open and
                        // shows the server's message.
                        if (result.trim().equals("1")) {
                            resultContentString = resultString;
                            finish();
                        } else {
                            showMessage(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        vr.execute();
    }
}
