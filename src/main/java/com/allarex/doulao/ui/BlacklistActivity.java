/*
 * Shows the logged-in user's blacklist and lets them take one entry off it. initData builds an
 * empty row list and the adapter over it, and initUi attaches that adapter and starts getResDate,
 * so initData has to run first. The title button flips the adapter between view and delete modes.
 * Leaving delete mode with a row selected calls updata, which tells the server and drops that row
 * locally. Both requests send the user's id from loginUser, so getLoginUser must run before
 * either.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.apater.BlacklistAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单界面
 */
public class BlacklistActivity extends BaseActivity {

    private ListView listView;

    private BlacklistAdapter BlacklistAdapter;
    /**
     * Rows shared by the adapter and both requests. Each map holds the id, screenName, time,
     * gender, age and avatar strings from the server, and the adapter's index points into this
     * list.
     */
    private List<Map<String, String>> List;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.blacklist_activity);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        getLoginUser();
        List = new ArrayList<Map<String, String>>();
        BlacklistAdapter = new BlacklistAdapter(getBaseContext(), List);
    }

    @Override
    protected void initUi() {
        listView = (ListView) findViewById(R.id.ListView);
        showTitleIBtnLeft();
        setTitleCenterTxt("黑名单");
        String[] s = new String[]{"编辑"};
        List<View.OnClickListener> OnClickListener = new ArrayList<View.OnClickListener>();
        OnClickListener.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering delete mode relabels the button 删除. Leaving it relabels the button 编辑
                // and, only if a row is selected (index not -1), sends the removal. The mode flag
                // is flipped after updata starts, and updata reads the selected index when it
                // builds its params.
                TextView textView = (TextView) v;
                if(!BlacklistAdapter.getIs()){
                    textView.setText("删除");
                }else{
                    textView.setText("编辑");
                    if(BlacklistAdapter.getIndex()!=-1){
                        updata();
                    }
                }
                BlacklistAdapter.setIs(!BlacklistAdapter.getIs());
                BlacklistAdapter.notifyDataSetChanged();
            }
        });
        addTitleTxtRights(s, R.color.white, OnClickListener);
        listView.setAdapter(BlacklistAdapter);

        getResDate();
    }

    @Override
    protected void initListener() {
    }

    /**
     * Fetches the blacklist by GET with myAuraId. A status of 0 copies every entry of data into
     * List and refreshes the view; any other status shows nothing. Rows are appended without
     * clearing, so a second call would add them again.
     */
    public void getResDate() {
        NetLink Link = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Login/blackList") {
            @Override
            public void onResponse(Object response) {

                if (response != null) {
                    try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    int status = jsonObject.getInt("status");
                        if (status == 0) {
                            JSONArray JSONArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < JSONArray.length(); i++) {
                                JSONObject JSONObject = JSONArray.getJSONObject(i);
                                Map<String, String> map1 = new HashMap<String, String>();
                                // getString throws if any of the six keys is missing, which stops
                                // the loop: rows added so far stay in List, but
                                // notifyDataSetChanged is skipped.
                                map1.put("id", JSONObject.getString("id"));
                                map1.put("screenName", JSONObject.getString("screenName"));
                                map1.put("time", JSONObject.getString("time"));
                                map1.put("gender", JSONObject.getString("gender"));
                                map1.put("age", JSONObject.getString("age"));
                                map1.put("avatar", JSONObject.getString("avatar"));
                                List.add(map1);
                             }
                            BlacklistAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                    e.printStackTrace();
                    }
                } else {
                    showDiao("网络异常，请检查网络！");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("myAuraId", loginUser.getMyAuraId());
                return params;
            }
        };
        Link.execute();
    }

    /**
     * Removes the selected entry, sending myAuraId and blackId. For example, with index 2, blackId
     * is the id of List row 2. Once the reply parses, its message is shown, row 2 is removed, the
     * list refreshes, and index returns to -1, which ends the selection.
     */
    public void updata() {
        NetLink Link = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Login/removeBlack") {
            @Override
            public void onResponse(Object response) {

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                            // The row is removed whatever the message says; only a null or
                            // non-JSON reply keeps it.
                            showDiao(jsonObject.getString("message"));
                            List.remove(BlacklistAdapter.getIndex());
                            BlacklistAdapter.notifyDataSetChanged();
                            BlacklistAdapter.setIndex(-1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                }
                } else {
                    showDiao("网络异常，请检查网络！");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("myAuraId", loginUser.getMyAuraId());
                params.put("blackId", List.get(BlacklistAdapter.getIndex()).get("id"));
                return params;
            }
        };
        Link.execute();
    }
}
