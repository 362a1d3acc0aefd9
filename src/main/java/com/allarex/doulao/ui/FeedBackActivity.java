/*
 * Sends free-text feedback to the server. The title bar gets a right-hand "提交" button whose click
 * calls commitfeed. commitfeed POSTs the user's id and the field text. A "res" of "0" shows the
 * server's message and closes the screen; any other value shows "提交失败".
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.apater.IssuedynamicSelectGridviewAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private EditText feededit;
    /**
     * Relative path handed to NetLink with the POST method.
     */
    private String feedurl = "/AuraMesh_New/Home/opinion";
    private IssuedynamicSelectGridviewAdapter issuedynamicSelectGridviewAdapter;
    private List<String> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.feedback_activity);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initData() {
        getLoginUser();
        list = new ArrayList<String>();
        issuedynamicSelectGridviewAdapter = new IssuedynamicSelectGridviewAdapter(getBaseContext(), list);
    }

    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("意见反馈");
        // The labels array and clickListeners are matched by position, so the one label "提交" gets
        // the one listener.
        String[] s = new String[]{"提交"};
        feededit = (EditText) findViewById(R.id.feededit);
        List<View.OnClickListener> clickListeners = new ArrayList<>();
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitfeed();
            }
        });
        addTitleTxtRights(s, R.color.white, clickListeners);
    }

    private void commitfeed(){
        NetLink netLink = new NetLink(this, Request.Method.POST,feedurl) {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("myAuraId", loginUser.getMyAuraId());
                // The text is read when the request parameters are built, not when the button is
                // pressed. Empty text is sent as is.
                map.put("message", feededit.getText().toString());
                return map;
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(FeedBackActivity.this,  "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject object=new JSONObject(response.toString());
                    // "res" is read as a string and compared to "0", so a numeric 0 in the reply
                    // also matches.
                    String res = object.getString("res");
                    String message = object.getString("message");
                    if(res.equals("0")){
                        Toast.makeText(FeedBackActivity.this,message,Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(FeedBackActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks "res" or "message", is only logged,
                    // and the screen stays open.
                    e.printStackTrace();
                }
            }
        };
        netLink.execute();
    }
}
