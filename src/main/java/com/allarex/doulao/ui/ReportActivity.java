/*
 * Lets the user pick one report reason from a list the server supplies and submit a report about
 * the item whose id arrives as the toId intent extra. initUi attaches the adapter and calls
 * getDate, which appends each returned type to the shared list. The adapter draws one row per
 * entry and marks the row at index. The title's right-hand button calls submit, which sends the
 * selected entry's type and closes the screen once a reply with a message arrives.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its ListView exists for initUi.
        setContentView(R.layout.report_activity);
        super.onCreate(savedInstanceState);
    }

    private String toId;
    private String toType;
    private List<Map<String, String>> list;
    private BaseAdapter adapter;
    private ListView listView;
    /**
     * Position of the selected reason. It starts at 0, so the first loaded reason is preselected.
     */
    private int index=0;

    @Override
    protected void initData() {
        // Fills loginUser, whose id submit later sends.
        getLoginUser();
        toId = getIntent().getStringExtra("toId");
        list = new ArrayList<>();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call; convertView is not reused.
                View view = LayoutInflater.from(ReportActivity.this).inflate(R.layout.report_listview, null);
                Button RadioButton=(Button)view.findViewById(R.id.RadioButton);
                TextView title=(TextView)view.findViewById(R.id.title);
                Map<String,String> map=list.get(position);
                // The row matching index shows the on image, and every other row shows the off
                // image.
                if (index==position){
                    RadioButton.setBackgroundResource(R.mipmap.report_on);
                }else {
                    RadioButton.setBackgroundResource(R.mipmap.report_off);
                }
                RadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row stores its position and redraws the list, so only that row
                        // shows as on.
                        index=position;
                        notifyDataSetChanged();
                    }
                });
                title.setText(map.get("reportName"));
                return view;
            }
        };
    }

    @Override
    protected void initUi() {
        listView = (ListView) findViewById(R.id.ListView);
        showTitleIBtnLeft();
        setTitleCenterTxt("举报");
        String[] s =new String[]{"提交"};
        List<View.OnClickListener> listeners =new ArrayList<>();
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addTitleTxtRights(s,R.color.white,listeners);
        showTheme(1);
        listView.setAdapter(adapter);
        // getDate runs after setAdapter, so rows appear once the response arrives and
        // notifyDataSetChanged is called.
        getDate();
    }

    public void getDate() {
        NetLink netLink = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Home/getReportType") {

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject((String) response);
                        JSONArray array=object.getJSONArray("res");
                        for (int i=0;i<array.length();i++){
                            JSONObject object1=array.getJSONObject(i);
                            Map<String,String> map=new HashMap<>();
                            // reportType is stored as text so the map can hold it next to the
                            // name, and submit sends it as it is. Entries are appended, so each
                            // extra call of getDate adds the rows again.
                            map.put("reportType",object1.getInt("reportType")+"");
                            map.put("reportName",object1.getString("reportName"));
                            list.add(map);
                        }
                        adapter.notifyDataSetChanged();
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
                HashMap<String, String> params = new HashMap<>();
                params.put("萝莉是我儿", "我儿是萝莉");
                return params;
            }
        };
        netLink.execute();
    }

    public void submit() {
        // With no reasons loaded there is no entry at index to send, so nothing is submitted.
        if (list.isEmpty()) {
            return;
        }
        NetLink netLink = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Home/Report") {

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject((String) response);
                        // Any reply that parses shows its message and closes the screen; no status
                        // code is checked.
                        showDiao(object.getString("message"));
                        finish();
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
                HashMap<String, String> params = new HashMap<>();
                params.put("myAuraId", loginUser.getMyAuraId());
                params.put("toId",toId);
                // reportType and toType are both filled from the selected entry's reportType.
                params.put("reportType", list.get(index).get("reportType"));
                params.put("toType", list.get(index).get("reportType"));
                return params;
            }
        };
        netLink.execute();
    }
}
