/*
 * Shows a list of discovery entries and sends each tap to another screen. onCreate inflates the
 * layout, loads the login user and starts queryData, whose GET reply fills the activity text and
 * stores its link in URI. findClick is shared by the entry rows and acts only when isLogin()
 * holds. It matches the tapped view id and starts the matching screen, building web addresses from
 * loginUser fields for the two exchange entries. The activity entry needs URI, which stays null
 * until a reply with res equal to 1 arrives.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.URL;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends BaseActivity {

    /**
     * Link for the activity entry. Only a successful queryData reply sets it, so a tap that comes
     * before that passes null as the "url" extra.
     */
    private String URI;
    private ACache aCache = null;
    private TextView mActivityTv;
    private String brickleave;
    private String doulaoId;
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout is already inflated when
        // BaseActivity's onCreate runs.
        setContentView(R.layout.find_activity_layout);
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        // Runs before any tap can reach findClick, which reads loginUser for the two exchange
        // entries.
        getLoginUser();
        mActivityTv = (TextView) findViewById(R.id.find_activity_tv);
        // A request goes out on each creation, and its reply updates mActivityTv later,
        // asynchronously.
        queryData();
    }

    @Override
    protected void initUi() {
        setTitleCenterTxt("发现");

    }

    @Override
    protected void initData() {

    }

    /**
     * Taps on ids that are not listed fall through the switch and do nothing.
     */
    public void findClick(View v) {
        if (isLogin()) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.find_activity_layout:
                    Intent inte = new Intent(this, Web.class);
                    inte.putExtra("title", "活动");
                    inte.putExtra("url", URI);
                    startActivity(inte);
                    break;
                case R.id.find_task_layout:
                    Intent Intent = new Intent(this, TaskCentreActivity.class);
                    startActivity(Intent);
                    break;
                case R.id.find_merchant_layout:
                    Intent intent = new Intent();
                    intent.setClass(this, FindFjshActivity.class);
                    startActivity(intent);
                    break;
                case R.id.find_friend_layout:
                    Intent i=new Intent();
                    i.setClass(this,FindFjlyActivity.class);
                    startActivity(i);
                    break;
                case R.id.find_lls_layout:
                    //打开流量商店地址
                    String tinyurl = MyWebViewActivity.llsjhUrl + loginUser.getAccount()
                            + "&avatar=" + loginUser.getBig()
                            + "&nickname=" + loginUser.getScreenName();
                    Intent intenth = new Intent(mContext, MyWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("webRrl", tinyurl);
                    bundle.putString("title", "流量石交换");
                    bundle.putBoolean("isShare", true);
                    bundle.putBoolean("isTitle", false);
                    // Both exchange entries pass shopType 1 with sharing on and the title bar off,
                    // which the game entry reverses.
                    bundle.putInt("shopType", 1);
                    intenth.putExtras(bundle);
                    startActivity(intenth);
                    break;
                case R.id.find_laodian_layout:
                    // Each "key=value" string is built once so the same text goes into both the
                    // query and URL.encryption. For account 13800000000, level 3 and id 42, the
                    // address is ldUrl followed by
                    // "mobile=13800000000&brickleave=3&doulaoId=42&sign=" and then the encryption
                    // result.
                    String mobileUri = "mobile=" + loginUser.getAccount();
                    String brickleaveUri = "brickleave=" + loginUser.getDrLevel();
                    String doulaoIdUri = "doulaoId=" + loginUser.getDoulaoId();

                    // signed link: mobile, brickleave and doulaoId plus their signature
                    String ldUrl = MyWebViewActivity.ldUrl + mobileUri
                            + "&" + brickleaveUri
                            + "&" + doulaoIdUri
                            + "&sign=" + URL.encryption(mobileUri, brickleaveUri, doulaoIdUri);
                    Intent intentd = new Intent(mContext, MyWebViewActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("webRrl", ldUrl);
                    bundle2.putString("title", "流量石交换");
                    bundle2.putBoolean("isShare", true);
                    bundle2.putBoolean("isTitle", false);
                    bundle2.putInt("shopType", 1);
                    intentd.putExtras(bundle2);
                    startActivity(intentd);
                    break;
                case R.id.find_dulao_layout:
                    startActivity(new Intent(this, LaoYiLao.class));
                    break;
                case R.id.find_game_layout:
                    String gameurl = MyWebViewActivity.gameUrl;
                    Intent gameIntent = new Intent(mContext, MyWebViewActivity.class);
                    Bundle gameBundle = new Bundle();
                    gameBundle.putString("webRrl", gameurl);
                    gameBundle.putString("title", "兜捞游戏");
                    gameBundle.putBoolean("isShare", false);
                    gameBundle.putBoolean("isTitle", true);
                    gameIntent.putExtras(gameBundle);
                    startActivity(gameIntent);
                    break;
            }
        }
    }

    public void queryData() {
        // setParams returns null because this GET carries no body parameters. The callbacks below
        // handle the reply to the request that execute() sends.
        NetLink Link = new NetLink(this, Request.Method.GET, "/AuraMesh_New/AuraFinder/getDoulaoActivity") {
            @Override
            public HashMap<String, String> setParams() {
                return null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                FindActivity.this.showDiao("网络异常，请检查网络！");
            }

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        // Only a res of 1 updates the text and URI. Any other res keeps the
                        // earlier values and shows no message, while a parse failure or a null
                        // reply shows the network error dialog.
                        if (jsonObject.getInt("res") == 1) {
                            mActivityTv.setText(jsonObject.getString("content"));
                            URI = jsonObject.getString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FindActivity.this.showDiao("网络异常，请检查网络！");
                    }
                } else {
                    FindActivity.this.showDiao("网络异常，请检查网络！");
                }
            }
        };
        Link.execute();
    }
}
