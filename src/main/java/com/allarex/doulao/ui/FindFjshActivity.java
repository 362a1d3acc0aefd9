/*
 * Shows a paged list of nearby shops that the server returns for the current coordinates, a
 * shop-type filter and a page index. onCreate seeds the coordinates from the "Location"
 * preferences, shows any cached first-page JSON at once, then asks the server for fresh data.
 * Pull-to-refresh and the filter dialog reset skip to "0", while load-more raises it by one. A
 * response with status "1" goes to loadData, which replaces the list on page "0" and appends to it
 * otherwise. The location callback only updates lat/lng, which the next request reads.
 */
package com.allarex.doulao.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.CollectAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.LocationBase;
import com.allarex.doulao.model.Collect;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.view.MyDialogView;
import com.allarex.doulao.view.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近商户
 */
public class FindFjshActivity extends BaseActivity implements LocationBase.LocationMap, MXListView.IXListViewListener {

    private MXListView find_fjsh_list;
    private ArrayList<Collect> fjshList = new ArrayList<Collect>();
    private CollectAdapter myCollectAdapter;
    private double lat, lng;

    /**
     * Shop-type code sent as the "shopType" request parameter. The filter dialog is the only place
     * that changes it, and "0" means no type restriction.
     */
    private String shopType = "0";
    /**
     * Page index kept as a decimal string. "0" makes loadData start a new list, and makes a
     * successful response get written to the cache.
     */
    private String skip = "0";

    /**
     * ACache key holding the raw JSON text of the last successful response received while skip was
     * "0".
     */
    private static final String fjsh_data = "fjsh_data";
    private ACache aCache = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.find_fjsh_activity_layout);
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        find_fjsh_list = (MXListView) findViewById(R.id.find_fjsh_list);

        // 开启定位
        new LocationBase(this);

        // 获取用户信息
        getLoginUser();

        // Stored coordinates are strings, and the longitude key is "log". Without saved values the
        // defaults parse to 31.0 and 104.0, and a non-numeric stored value would throw
        // NumberFormatException here.
        SharedPreferences preferences = getSharedPreferences("Location", Context.MODE_PRIVATE);
        lat = Double.parseDouble(preferences.getString("lat", "31"));
        lng = Double.parseDouble(preferences.getString("log", "104"));

        // 页面刷新
        myCollectAdapter = new CollectAdapter(this, fjshList, new ImageLoaders(this));
        // The adapter wraps fjshList, but loadData may build a new list object, so it passes the
        // list again through setList each time.
        find_fjsh_list.setAdapter(myCollectAdapter);
        find_fjsh_list.setPullLoadEnable(true);
        find_fjsh_list.setPullRefreshEnable(true);
        find_fjsh_list.setXListViewListener(this);

        // 本地缓存刷新数据
        String oldDate = aCache.getAsString(fjsh_data);

        // Cached data is drawn before the network call so the screen is not empty meanwhile. skip
        // is still "0" here, so loadData builds a fresh list from it.
        if (oldDate != null && oldDate.trim().length() > 0) {
            try {
                JSONObject obj = new JSONObject(oldDate);
                loadData(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 网络请求获取数据
        initdatabase();
    }

    // 初始化控件
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("附近商户");

        // One right-hand title button labelled "筛选", with the one listener below added to the list
        // at the same position.
        String[] s = { "筛选" };
        List<View.OnClickListener> OnClickListener = new ArrayList<View.OnClickListener>();
        OnClickListener.add(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyDialogView mdv = new MyDialogView(FindFjshActivity.this);
                LayoutInflater inflate = getLayoutInflater();
                View rewordsview = inflate.inflate(R.layout.find_fjsh_dialog_layout, null);
                final RadioButton find_fjsh_dialog_bx = (RadioButton) rewordsview
                        .findViewById(R.id.find_fjsh_dialog_bx);
                final RadioButton find_fjsh_dialog_ms = (RadioButton) rewordsview
                        .findViewById(R.id.find_fjsh_dialog_ms);
                final RadioButton find_fjsh_dialog_fz = (RadioButton) rewordsview
                        .findViewById(R.id.find_fjsh_dialog_fz);
                final RadioButton find_fjsh_dialog_jd = (RadioButton) rewordsview
                        .findViewById(R.id.find_fjsh_dialog_jd);
                final RadioButton find_fjsh_dialog_yl = (RadioButton) rewordsview
                        .findViewById(R.id.find_fjsh_dialog_yl);
                final RadioButton find_fjsh_dialog_qt = (RadioButton) rewordsview
                        .findViewById(R.id.find_fjsh_dialog_qt);
                RadioGroup group = (RadioGroup) rewordsview.findViewById(R.id.find_fjsh_dialog_sy);

                // This handler runs after the click has already changed the checked state. If "bx"
                // is checked at that point, it is cleared again.
                find_fjsh_dialog_bx.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (find_fjsh_dialog_bx.isChecked()) {
                            find_fjsh_dialog_bx.setChecked(!find_fjsh_dialog_bx.isChecked());
                        }
                    }
                });
                // Checking "bx" (no restriction) sets shopType to "0" right away and clears the
                // five specific-type buttons.
                find_fjsh_dialog_bx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            shopType = "0";// 0-不限，1-服装，2-美食，3-酒店，4-娱乐，5-其他
                            find_fjsh_dialog_ms.setChecked(false);
                            find_fjsh_dialog_fz.setChecked(false);
                            find_fjsh_dialog_jd.setChecked(false);
                            find_fjsh_dialog_yl.setChecked(false);
                            find_fjsh_dialog_qt.setChecked(false);
                        }
                    }
                });
                mdv.setParms("", "", "", "取消", "确定", new MyDialogView.MyDialogViewCallBack() {

                    // The checks run in a fixed order and the last match wins, so "bx" overrides
                    // everything. For example, with "ms" and "jd" both checked, shopType ends as
                    // "3". If nothing is checked, shopType keeps its previous value.
                    public void onSure() {
                        if (find_fjsh_dialog_ms.isChecked()) {
                            shopType = "2";
                        }
                        if (find_fjsh_dialog_fz.isChecked()) {
                            shopType = "1";
                        }
                        if (find_fjsh_dialog_jd.isChecked()) {
                            shopType = "3";
                        }
                        if (find_fjsh_dialog_yl.isChecked()) {
                            shopType = "4";
                        }
                        if (find_fjsh_dialog_qt.isChecked()) {
                            shopType = "5";
                        }
                        if (find_fjsh_dialog_bx.isChecked()) {
                            shopType = "0";
                        }

                        // A new filter restarts at page "0", so its results replace the list and
                        // become the new cached copy.
                        skip = "0";
                        initdatabase();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, rewordsview);
                mdv.show_gray(new View(FindFjshActivity.this));
            }
        });
        addTitleTxtRights(s, R.color.white, OnClickListener);
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page "0", which also makes loadData drop the old rows.
        skip = "0";
        initdatabase();
    }

    @Override
    public void onLoadMore() {
        // Advances the page by one, for example "2" becomes "3", before the request reads skip in
        // setParams.
        Integer sk = Integer.parseInt(skip);
        sk = sk + 1;
        skip = "" + sk;
        initdatabase();
    }

    /**
     * Parses the "data" array into Collect rows. If "data" is missing, the JSONException is caught
     * before the list, the adapter or the pull indicators are touched.
     */
    private void loadData(JSONObject obj) {
        try {
            JSONArray ja = obj.getJSONArray("data");
            if (skip.equals("0")) {
                // A new list object is made only for page "0", so later pages keep appending to
                // the same rows.
                fjshList = new ArrayList<Collect>();
            }
            Collect collect;
            for (int i = 0; i < ja.length(); i++) {
                JSONObject item = ja.getJSONObject(i);
                collect = new Collect();
                // dis and address share one try block. A missing or non-integer "dis" therefore
                // also blanks the address, even when "address" is present.
                try {
                    collect.setDis(item.getInt("dis"));
                    collect.setAddress(item.getString("address"));
                } catch (Exception e) {
                    collect.setAddress("");
                }
                // These fields are required. A missing one throws out of the loop, and the adapter
                // is not refreshed for that response.
                collect.setLogoUrl(item.getString("img"));
                collect.setScore(item.getString("score"));
                System.out.println("score:" + item.getString("score"));
                collect.setShopId(item.getString("shopId"));
                collect.setShopName(item.getString("shopName"));
                collect.setShopType(item.getInt("shopType"));
                fjshList.add(collect);
            }
            System.out.println("fjshList:" + fjshList.size());
            // Both indicators are stopped, whichever of refresh or load-more started the request.
            find_fjsh_list.stopRefresh();
            find_fjsh_list.stopLoadMore();

            myCollectAdapter.setList(fjshList);
            myCollectAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initdatabase() {
        // Each call builds and runs a new NetLink. setParams reads lat, lng, shopType and skip
        // when the request is made, not when this method is entered.
        NetLink nl = new NetLink(FindFjshActivity.this, 0, "/AuraMesh_New/AuraFinder/findPeoples_shop") {

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                // Doubles are joined as text, so the default coordinates are sent as "31.0,104.0".
                map.put("ll", lat + "," + lng);
                map.put("shopType", shopType);// 0-不限，1-服装，2-美食，3-酒店，4-娱乐，5-其他
                map.put("skip", skip);
                map.put("dis", "0");
                return map;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                find_fjsh_list.stopRefresh();
                find_fjsh_list.stopLoadMore();
                showMessageDialog("连接失败，请检查网络设置");
            }

            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject obj;
                    obj = new JSONObject((String) response);
                    if (null != obj) {
                        // status is compared as trimmed text, so both the number 1 and the string
                        // "1" count as success.
                        if (obj.get("status").toString().trim().equals("1")) {

                            // Only a response that arrives while skip is "0" is cached, so the
                            // cache holds one first page and never appended pages.
                            if (skip.equals("0")) {
                                // 本地缓存
                                aCache.put(fjsh_data, obj.toString());
                            }

                            loadData(obj);
                        } else {
                            System.out.println("失败，服务器错误：" + obj.get("status"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        nl.execute();
    }

    @Override
    public void getLocation(BDLocation location) {
        System.out.println("获取位置信息");
        if (null != location) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        } else {
            SharedPreferences preferences = getSharedPreferences("Location", Context.MODE_PRIVATE);
            lat = Double.parseDouble(preferences.getString("lat", "31"));
            lng = Double.parseDouble(preferences.getString("log", "104"));
        }
    }
}
