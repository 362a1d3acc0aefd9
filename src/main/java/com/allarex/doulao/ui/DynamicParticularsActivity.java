/*
 * Shows a paged feed of dynamics for one user: the user id passed in the "MyAuraId" extra, or the
 * logged-in user when that extra is absent. getResData requests one page for the current pageNum,
 * and parserJson appends its items to dynDataList, which the adapter shares. Pull-to-refresh
 * resets to page 0 and clears the list, and load-more asks for the next page. Tapping a row opens
 * a detail screen for result; a result code of 30 removes that row.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.DynamiceParticularsAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.HomePageDongtai;
import com.allarex.doulao.utils.NetLink;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicParticularsActivity extends BaseActivity implements MXListView.IXListViewListener {


    private MXListView mDynXListView;
    private DynamiceParticularsAdapter mAdapter;
    private List<HomePageDongtai> dynDataList;
    private String MyAuraId = "";
    /**
     * Zero-based page index. onRefresh resets it to 0, onLoadMore adds 1, and setParams sends it
     * with every request.
     */
    private int pageNum = 0;
    /**
     * Page size sent as "num".
     */
    private int num = 10;
    /**
     * Built in initData as "lat,log" from saved preferences. Missing keys fall back to "0", giving
     * "0,0".
     */
    private String location;
    /**
     * Index into dynDataList of the row last opened, kept until the detail screen returns.
     */
    private int mPosition = 0;
    private ImageLoaders imageLoaders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dynamic_particulars_activity);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initUi() {
        setTitleCenterTxt("我的动态");
        showTitleIBtnLeft();
        mDynXListView = (MXListView) findViewById(R.id.dynamic_listview);
        mDynXListView.setPullLoadEnable(true);
        mDynXListView.setAutoLoadEnable(true);
        mDynXListView.setPullRefreshEnable(true);
        mDynXListView.setRefreshTime(getTime());
        mDynXListView.setXListViewListener(this);
        // The extra is read twice. Only a non-null value replaces the logged-in user's id.
        if (getIntent().getStringExtra("MyAuraId") != null) {
            MyAuraId = getIntent().getStringExtra("MyAuraId");
        } else {
            MyAuraId = loginUser.getMyAuraId();
        }
        // The adapter gets the same list object that parserJson appends to and onRefresh clears,
        // so each change is followed by notifyDataSetChanged.
        mAdapter = new DynamiceParticularsAdapter(this, dynDataList, imageLoaders);
        mDynXListView.setAdapter(mAdapter);
        mDynXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is treated as one ahead of the list index: position 1 maps to
                // dynDataList index 0.
                mPosition = position - 1;
                Intent intent = new Intent(DynamicParticularsActivity.this.mContext, TrendsParticularsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("date", (Serializable) dynDataList.get(position - 1));
                bundle.putInt("index", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            }
        });
        getResData();
    }

    @Override
    protected void initData() {
        getLoginUser();
        dynDataList = new ArrayList<>();
        imageLoaders = new ImageLoaders(this);
        SharedPreferences preferences = getSharedPreferences("Location", MODE_PRIVATE);
        location = preferences.getString("lat", "0") + "," + preferences.getString("log", "0");
    }

    private void getResData() {

        NetLink nl = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Adbooks/showDynamic2") {
            @Override
            public void onResponse(Object response) {
                // The refresh and load-more indicators are stopped before parsing, so they end
                // even if the reply fails to parse.
                mDynXListView.setRefreshTime(getTime());
                mDynXListView.stopRefresh();
                mDynXListView.stopLoadMore();
                if (response != null) {
                    try {

                        JSONObject jsonObject = new JSONObject((String) response);
                        // On a JSONException the items parsed before the failure stay in the list,
                        // but the adapter is not notified.
                        parserJson(jsonObject);

                        mAdapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mDynXListView.stopRefresh();
                mDynXListView.stopLoadMore();
                Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("userId", MyAuraId);
                map.put("ll", location);
                // The current page is sent with each request. After a failed load-more, pageNum
                // stays advanced.
                map.put("pageNum", String.valueOf(pageNum));
                map.put("num", String.valueOf(num));
                map.put("flag", "0");
                return map;
            }
        };

        nl.execute();

    }

    private String getTime() {
        // Formats the current time as month-day hour:minute for the "last refreshed" label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * 请求数据的解析
     *
     * @param json
     * @throws JSONException
     */
    private void parserJson(JSONObject json) throws JSONException {

        JSONArray dataArray = json.getJSONArray("data");
        // Each entry is appended to the end of dynDataList, so later pages follow earlier ones. A
        // missing required field throws and stops the loop at that entry.
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject jsonObject1 = dataArray.getJSONObject(i);
            HomePageDongtai homeDataBean = new HomePageDongtai();
            homeDataBean.setScreenName(jsonObject1.getString("screenName"));
            homeDataBean.setCreateTime(jsonObject1.getLong("createTime"));
            homeDataBean.setContent(jsonObject1.getString("content"));
            homeDataBean.setAddress(jsonObject1.getString("address"));
            homeDataBean.setDis(jsonObject1.getInt("dis"));
            homeDataBean.setSmall(jsonObject1.getString("small"));
            homeDataBean.setComSum(jsonObject1.getInt("comSum"));
            homeDataBean.setExpSum(jsonObject1.getInt("expSum"));
            homeDataBean.setIfCommentByMe(jsonObject1.getInt("ifCommentByMe"));
            homeDataBean.setUserId(jsonObject1.getString("userId"));
            homeDataBean.setMyNamicId(jsonObject1.getString("myNamicId"));
            homeDataBean.setDs(jsonObject1.getBoolean("ds"));
            // Strips any upper- or lower-case V, so "V3" or "v3" is stored as "3"; vipLeave is
            // handled the same way.
            homeDataBean.setvLevel(jsonObject1.getString("vLevel").replace("V", "").replace("v",""));
            homeDataBean.setVipLeave(jsonObject1.getString("vipLeave").replace("V", "").replace("v",""));
            homeDataBean.setDrLevel(jsonObject1.getInt("drLevel"));
            // ifRealAuth is optional; if it is missing, the bean keeps its default.
            try {
                homeDataBean.setIfRealAuth(jsonObject1.getInt("ifRealAuth"));
            } catch (JSONException e) {
            }

            // A missing or non-numeric gender is ignored, leaving the bean's default.
            try {
                homeDataBean.setGender(jsonObject1.getInt("gender"));//性别
            } catch (Exception e) {

            }
            List<String> imgArray = new ArrayList<String>();
            try {
                // When "img" is present, each element is copied into imgArray as a string and the
                // raw array text is stored as img. If "img" is absent or not an array, img is set
                // to "" and imgArray stays empty.
                if (jsonObject1.getJSONArray("img") != null && !jsonObject1.getJSONArray("img").toString().isEmpty()) {
                    JSONArray tempObj = jsonObject1.getJSONArray("img");
                    int count = tempObj.length();
                    for (int j = 0; j < count; j++) {
                        imgArray.add(tempObj.get(j).toString());
                    }
                }
                homeDataBean.setImg(jsonObject1.getJSONArray("img").toString());
            } catch (Exception e) {
                homeDataBean.setImg("");
            }

            homeDataBean.setImgArray(imgArray);
            dynDataList.add(homeDataBean);
        }
    }


    @Override
    public void onRefresh() {
        Log.e("onRefresh", "onRefresh");
        // Resets to the first page and empties the list before the request, so the view is blank
        // until the reply arrives.
        pageNum = 0;
        dynDataList.clear();
        mAdapter.notifyDataSetChanged();
        getResData();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        getResData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:

                // A result code of 30 from the detail screen removes the item at mPosition, the
                // row that was opened.
                if (resultCode == 30) {
                    // getmPosition returns the index saved in the click handler.
                    dynDataList.remove(getmPosition());
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }
}
