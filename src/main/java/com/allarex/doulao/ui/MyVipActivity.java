/*
 * Shows the signed-in user's avatar, their privilege levels with badges and an expiry date, and a
 * list of the available levels. initData builds the image loader, the row list and the level list,
 * and hands them to vipitemAdapter; initUi binds the views and starts getDate. getDate fetches the
 * level info and uses the userDr array to fill the badges, the headline text and the expiry line.
 * It then appends one map per data entry to List and refreshes the adapter, which reads the same
 * lists.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.apater.vipitemAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.view.CircleImageView;
import com.allarex.doulao.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity extends BaseActivity {
    private CircleImageView head;
    private TextView hyd;
    private TextView yxqz;
    private MyListView myListView;
    /**
     * Row maps of string values for the adapter; getDate appends to this same list object.
     */
    private List<Map<String, String>> List;
    private vipitemAdapter VipitemAdapter;
    private ImageLoaders ImageLoaders;
    /**
     * Every level from userDr, in response order, shared with the adapter.
     */
    private List<Integer> zLevellist;
    private ImageView myvip_0;
    private ImageView myvip_1;
    private ImageView myvip_2;
    private ImageView myvip_3;
    private ImageView myvip_4;
    /**
     * Highest level seen in userDr; it decides the headline text.
     */
    private int zLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.myvip_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        getLoginUser();
        ImageLoaders = new ImageLoaders(this);
        List = new ArrayList<>();
        zLevellist = new ArrayList<>();
        // The adapter keeps these list objects, so initData must run before initUi, which attaches
        // the adapter and uses ImageLoaders.
        VipitemAdapter = new vipitemAdapter(this, List, ImageLoaders, loginUser, zLevellist);

    }

    @Override
    protected void initUi() {
        myListView = (MyListView) findViewById(R.id.ListView);
        hyd = (TextView) findViewById(R.id.hyd);
        head = (CircleImageView) findViewById(R.id.head);
        yxqz = (TextView) findViewById(R.id.yxqz);
        myvip_0 = (ImageView) findViewById(R.id.myvip_0);
        myvip_1 = (ImageView) findViewById(R.id.myvip_1);
        myvip_2 = (ImageView) findViewById(R.id.myvip_2);
        myvip_3 = (ImageView) findViewById(R.id.myvip_3);
        myvip_4 = (ImageView) findViewById(R.id.myvip_4);
        showTitleIBtnLeft();
        setTitleCenterTxt("特权卡");
        ImageLoaders.dispalyAvatar(loginUser.getSmall(), head);
        myListView.setAdapter(VipitemAdapter);
        myListView.setFocusable(false);
        getDate();

    }

    @Override
    protected void initListener() {
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    public void getDate() {
        NetLink Link = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Home/getdLevelInfo") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        // The success code sits in a nested "res" object whose own "res" field
                        // must be 0; any other value leaves the screen unchanged.
                        JSONObject jsonObject = new JSONObject(((String) response)).getJSONObject("res");
                        if (jsonObject.getInt("res") == 0) {


                            // Reset so the maximum is taken over this response only.
                            zLevel = 0;
                            //个人等级
                            JSONArray userDrArray = jsonObject.getJSONArray("userDr");
                            for (int zd = 0; zd < userDrArray.length(); zd++) {
                                JSONObject dataItem = userDrArray.getJSONObject(zd);

                                if (dataItem.getInt("zLevel") > zLevel) {
                                    zLevel = dataItem.getInt("zLevel");
                                }

                                // Shows the badge for each level present. Badges are only turned
                                // on here, never hidden, and levels outside 0–4 show none.
                                switch (dataItem.getInt("zLevel")) {
                                    case 0:
                                        myvip_0.setVisibility(View.VISIBLE);
                                        break;
                                    case 1://1白钻
                                        myvip_1.setVisibility(View.VISIBLE);
                                        break;
                                    case 2://2黄钻
                                        myvip_2.setVisibility(View.VISIBLE);
                                        break;
                                    case 3://3红钻
                                        myvip_3.setVisibility(View.VISIBLE);
                                        break;
                                    case 4://4黑钻
                                        myvip_4.setVisibility(View.VISIBLE);
                                        break;
                                }
                                zLevellist.add(dataItem.getInt("zLevel"));

                                // Only the last userDr entry's activeTime is shown: its three
                                // dash-separated parts become year, month and day. Earlier
                                // iterations hide the line, so with a non-empty array it ends
                                // visible.
                                if (userDrArray.length() - 1 == zd) {
                                    String[] strtime = dataItem.getString("activeTime").split("-");
                                    yxqz.setText("有效期至：" + strtime[0] + "年" + strtime[1] + "月" + strtime[2] + "日");
                                    yxqz.setVisibility(View.VISIBLE);
                                } else {
                                    yxqz.setVisibility(View.GONE);
                                }
                            }

                            // No levels gives the placeholder text in the header colour; otherwise
                            // the highest level's name is shown in white. Example: levels 1 and 3
                            // show badges 1 and 3, add both to zLevellist and give zLevel 3, which
                            // shows "红钻".
                            if (userDrArray.length() == 0) {
                                hyd.setTextColor(getResources().getColor(R.color.sbc_header_text));
                                hyd.setText("暂无");
                            } else {
                                hyd.setTextColor(getResources().getColor(R.color.white));
                                // A maximum of 0 matches no case, so the text is left unchanged
                                // while its colour still turns white.
                                switch (zLevel) {
                                    case 1://1白钻
                                        hyd.setText("白钻");
                                        break;
                                    case 2://2黄钻
                                        hyd.setText("黄钻");
                                        break;
                                    case 3://3红钻
                                        hyd.setText("红钻");
                                        break;
                                    case 4://4黑钻
                                        hyd.setText("黑钻");
                                        break;
                                }
                            }


                            // Each available level becomes one map of strings. dLevelMoney and
                            // dLevelType are read as ints and converted, so a non-numeric value
                            // throws JSONException and stops the parse.
                            JSONArray jsonarray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject dataItem = jsonarray.getJSONObject(i);
                                Map<String, String> map = new HashMap<>();
                                map.put("dLevelName", dataItem.getString("dLevelName"));
                                map.put("_id", dataItem.getString("_id"));
                                map.put("dLevelImg", dataItem.getString("dLevelImg"));
                                map.put("dLevelMoney", dataItem.getInt("dLevelMoney") + "");
                                map.put("dLevelType", dataItem.getInt("dLevelType")+"");
                                map.put("dLevelSmall", dataItem.getString("dLevelSmall"));
                                map.put("dLevelMess", dataItem.getString("dLevelMess"));
                                map.put("dLevelTime", dataItem.getString("dLevelTime"));
                                map.put("text", dataItem.getString("text"));
                                map.put("dUpLevelMoney", dataItem.getString("dUpLevelMoney"));
                                List.add(map);
                            }
                            // One refresh after all rows are added.
                            VipitemAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null body and a network error both show the same network message.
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
                // The request is scoped to the logged-in user's id.
                map.put("myAuraId", loginUser.getMyAuraId());
                return map;
            }
        };
        Link.execute();
    }
}
