/*
 * Lets the logged-in user trade experience points for 流量石 units. On start, getResDate fetches the
 * exchange rule text, the rate (yige) and the user's current experience (exp). As the user types
 * an amount, a text watcher previews the experience cost and what would remain. Pressing ok
 * disables the button and calls Duihuan. On success, Duihuan broadcasts the new totals and closes
 * the screen; the button is enabled again after any response or error.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.view.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversionFlowActivity extends BaseActivity{
    /**
     * Created in initData and used in initUi to load the avatar, so initData must run before
     * initUi.
     */
    private ImageLoaders imageLoaders;
    private  TextView  regulation;
    private  TextView   Yige;
    private TextView convertedText;  //兑换所需经验
    private TextView remainingExpText; //剩余经验
    private TextView expText;
    private EditText amountEdit;
    private CircleImageView head;
    private TextView name;
    private Button  ok;

    /**
     * Experience and rate both stay 0 until getResDate gets a successful reply, so any preview
     * computed earlier uses zeros.
     */
    private int exp = 0;
    private int sum = 0; //要兑换的流量石个数
    private int yige = 0; //兑换一个流量石所需的经验值
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.conversionflow_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
       // Fills loginUser, which initUi reads for the avatar and name and both requests read for
       // myAuraId.
       getLoginUser();
        imageLoaders = new ImageLoaders(this);
    }

    @Override
    protected void initUi() {
        head = (CircleImageView)findViewById(R.id.head);
        name = (TextView)findViewById(R.id.name);
        amountEdit=(EditText)findViewById(R.id.ed);
        ok=(Button)findViewById(R.id.ok);
        regulation = (TextView)findViewById(R.id.regulation);
        expText = (TextView)findViewById(R.id.kjy);
        convertedText = (TextView)findViewById(R.id.sjy); //兑换所需经验
        remainingExpText = (TextView)findViewById(R.id.yjy); //剩余经验
        Yige = (TextView)findViewById(R.id.yige);
        imageLoaders.dispaly(loginUser.getSmall(),head);
        name.setText(loginUser .getScreenName());

         showTitleIBtnLeft();
         setTitleCenterTxt("兑换流量石");
         // Started only after the views are bound, because the response writes into regulation,
         // Yige and expText.
         getResDate();
    }

    @Override
    protected void initListener() {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field returns before the request; a parsed value of 0 also returns, so
                // only a non-zero amount reaches Duihuan, and sum holds that value for setParams.
                if(!amountEdit.getText().toString().equals("")){
                    sum = Integer.parseInt(amountEdit.getText().toString());
                    if(sum == 0){
                        return;
                    }
                }else if(ConversionFlowActivity.this.amountEdit.getText().toString().equals("")){
                    return;
                }
                // Disabling the button blocks a second submit while the request is pending; both
                // response paths in Duihuan enable it again.
                ConversionFlowActivity.this.ok.setEnabled(false);
                Duihuan();
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that does not parse as an int, such as "-" alone, is ignored, so the last
                // preview stays on screen.
                if(!s.toString().equals("")) {
                    int num;
                    try {
                        num = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // Example: with yige 100 and 3 typed, the cost shows 300; with exp 500, the
                    // remaining shows 500 - 300 = 200. A negative remaining is shown as is.
                    convertedText.setText(yige * num + "");

                     int syjy = exp - yige * num; //剩余经验
                     remainingExpText.setText(syjy + "");
                }
            }
        });

    }

    public  void  getResDate(){
        NetLink link = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Experience/getToInfo") {
            @Override
            public void onResponse(Object response) {
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        // A "res" of 0 marks success; any other value shows the server's "message"
                        // instead.
                        if(0 == jsonObject.getInt("res")){
                            // The regex matches two literal backslashes and the replacement writes
                            // one, so each doubled backslash in the rule text becomes a single
                            // backslash.
                            regulation.setText(jsonObject.getString("llsText").replaceAll("\\\\\\\\","\\\\"));
                            yige = jsonObject.getInt("yige");//这个经验值兑换一个流量石
                            Yige.setText(yige+"经验值 = 1 流量石");
                            exp = jsonObject.getInt("exp");  //经验值
                            expText.setText(exp+"");
                        }else{
                            showDiao(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A malformed or incomplete reply is only logged, and the fields keep
                        // their earlier values.
                        e.printStackTrace();
                    }

                }else{
                    showDiao( "网络异常，请检查网络！");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao( "网络异常，请检查网络！");

            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("myAuraId",loginUser.getMyAuraId());
                return map;
            }
        };

        link.execute();
    }

    public  void Duihuan(){
        NetLink link = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Experience/ExpToThre") {
            @Override
            public void onResponse(Object response) {
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if(0 == jsonObject.getInt("res")){
                            // The broadcast carries the displayed remaining experience as text and
                            // the typed amount as an int, so listeners get the preview values
                            // rather than values from the server.
                            Intent intent1 = new Intent();
                            intent1.setAction("ConversionFlowActivity");
                            intent1.putExtra("exp",remainingExpText.getText());
                            intent1.putExtra("lls",Integer.parseInt(amountEdit.getText().toString()));
                            sendBroadcast(intent1);
                            ConversionFlowActivity.this.finish();
                        }
                        // Runs on success and on failure, so the server message is shown even
                        // after finish has been called.
                        showDiao(jsonObject.getString("message"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    showDiao( "网络异常，请检查网络！");

                }
                ConversionFlowActivity.this.ok.setEnabled(true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ConversionFlowActivity.this.ok.setEnabled(true);
                showDiao( "网络异常，请检查网络！");

            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("myAuraId",loginUser.getMyAuraId());
                // Sends the amount captured in onClick, not the field's current text.
                map.put("sum",sum+"");
                return map;
            }
        };

        link.execute();
    }
}
