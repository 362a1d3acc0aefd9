/*
 * Shows a paged list of nearby users fetched from a server around the device's coordinates, with a
 * filter dialog for gender, last-online days and distance. onCreate reads stored coordinates,
 * sends the first-page request, and renders any cached first-page response while that request is
 * pending. initdate sends a request built from the shared fields lat, lng, gender, day, dis and
 * skip. loadDate then replaces or appends the received "data" array and posts a message so the
 * handler refreshes the adapter. Pull-to-refresh and the filter dialog reset skip to "0" before
 * requesting; load-more increments it.
 */
package com.allarex.doulao.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.FindFjlyItemAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.LocationBase;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.view.MyDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives location results through getLocation and list gestures through onRefresh and
 * onLoadMore; all of them work on the same filter and paging fields.
 */
public class FindFjlyActivity extends BaseActivity implements LocationBase.LocationMap, MXListView.IXListViewListener {
    private FindFjlyItemAdapter findFjlyItemAdapter;
    /**
     * The array shown by the list; loadDate swaps in a new array for the first page and appends to
     * this one for later pages, and the handler hands the current reference back to the adapter.
     */
    private JSONArray fjJsonArray = new JSONArray();
    public static final int SORTBYTIME = 0;
    public static final int SORTBYDESTANCE = 1;
    public static final int SORTBYGENDER = 2;
    public static final int SORTBYSHOP = 3;
    private MXListView fjlyList;
    private Handler fjHandler;

    /**
     * lat and lng are read when the request parameters are built, so a later getLocation update
     * only affects requests sent after it.
     */
    double lat;
    double lng;
    /**
     * Holds the raw response text of the most recent successful first-page request under the
     * fjly_date key, so the next onCreate can show it before the network answers.
     */
    private ACache aCache = null;
    private static final String fjly_date = "fjly_date";
    private MyDialogView mdv = null;
    /**
     * In gender, day and dis, "0" means no filter; the dialog's reset branch sets all three back
     * to "0". skip is a page counter compared with "0" to decide replace-versus-append and whether
     * to cache.
     */
    private String gender = "0";//性别
    private String day = "0";//最后上线时间
    private String dis = "0";  // 距离
    private String skip = "0";  // 第几页
    private int listOffset = 0;
    /**
     * Inflated on the first filter click and reused afterwards, so the distance and time
     * selections persist between openings.
     */
    private View rewordsview = null;  // 菜单选择页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.find_fjly_activity_layout);
        super.onCreate(savedInstanceState);
        fjlyList = (MXListView) findViewById(R.id.find_fjly_list);
        aCache = ACache.get(this);
        findFjlyItemAdapter = new FindFjlyItemAdapter(this, fjJsonArray);
        fjlyList.setAdapter(findFjlyItemAdapter);
        // The new instance is given this activity, which implements LocationBase.LocationMap, so
        // location results are delivered to getLocation.
        new LocationBase(this);

        fjlyList.setPullLoadEnable(true);
        fjlyList.setPullRefreshEnable(true);
        fjlyList.setXListViewListener(this);

        // Created before initdate and the cache read, because loadDate posts to fjHandler; the
        // adapter update runs when the message is handled on this handler's queue.
        fjHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    findFjlyItemAdapter.setFjlyArray(fjJsonArray);
                    findFjlyItemAdapter.notifyDataSetChanged();
                }
            }
        };
        //获取用户信息
        getLoginUser();
        // Coordinates are stored as strings under "lat" and "log"; when absent, "31" and "104"
        // parse to 31.0 and 104.0, and a stored non-numeric string would make parseDouble throw.
        SharedPreferences preferences = getSharedPreferences("Location", Activity.MODE_PRIVATE);
        lat = Double.parseDouble(preferences.getString("lat", "31"));
        lng = Double.parseDouble(preferences.getString("log", "104"));
        // The request is sent before the cache is read, so the cached page appears first and a
        // successful response with skip "0" replaces it.
        initdate();
        String oldDate = aCache.getAsString(fjly_date);
        if (oldDate != null && oldDate.trim().length() > 0) {
            try {
                JSONObject obj = new JSONObject(oldDate);
                loadDate(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With skip "0" the received array replaces fjJsonArray; otherwise its elements are appended,
     * for example 10 shown plus 10 received gives 20 rows. If "data" is missing, the exception is
     * printed and nothing else changes.
     */
    private void loadDate(JSONObject obj) {
        try {
            JSONArray ja = obj.getJSONArray("data");
            if (skip.equals("0")) {
                fjJsonArray = ja;
            } else {
                for (int i = 0; i < ja.length(); i++) {
                    fjJsonArray.put(ja.get(i));
                }
            }
            // Both indicators are stopped because the same path serves refresh, load-more and the
            // initial or filtered request.
            fjlyList.stopRefresh();
            fjlyList.stopLoadMore();
            Message message = new Message();
            // what=1 is the only value the handler acts on.
            message.what = 1;
            fjHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initdate() {
        // The relative path is passed to NetLink as a GET request; the answer arrives in
        // onResponse or onErrorResponse below.
        NetLink nl = new NetLink(this, Request.Method.GET,
                "/AuraMesh_New/AuraFinder/findPeoples_user") {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                // The location is sent as one "lat,lng" value; the default coordinates give
                // "31.0,104.0".
                map.put("ll", lat + "," + lng);
                map.put("gender", gender);
                map.put("skip", skip);
                map.put("dis", dis);
                map.put("day", day);
                return map;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The list stays as it was, and after a failed load-more skip keeps its
                // incremented value.
                FindFjlyActivity.this.showMessageDialog("连接失败，请检查网络设置");
                fjlyList.stopRefresh();
                fjlyList.stopLoadMore();
            }

            @Override
            public void onResponse(Object response) {
                try {
                    String fDate = (String) response;
                    JSONObject obj = new JSONObject((String) response);
                    if (obj != null) {
                        System.out.println("obj:" + obj);
                        // The status is compared as trimmed text, so a numeric 1 and the string
                        // "1" both count as success.
                        if (obj.get("status").toString().trim().equals("1")) {
                            // Only the first page is cached, so later pages never overwrite the
                            // stored startup data.
                            if (skip.equals("0")) {
                                aCache.put(fjly_date, fDate);
                            }
                            loadDate(obj);
                        } else {
                            fjlyList.stopRefresh();
                            fjlyList.stopLoadMore();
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
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("附近捞友");
        String[] s = {"筛选"};
        List<View.OnClickListener> OnClickListener = new ArrayList<View.OnClickListener>();
        OnClickListener.add(new View.OnClickListener() {
            private ArrayAdapter<String> adapter;
            PopupWindow mPopupWindow;

            @Override
            public void onClick(View v) {
                // The first click inflates the filter view and wires its controls; later clicks
                // skip this block and reuse it.
                if (rewordsview == null) {
                    LayoutInflater inflate = getLayoutInflater();
                    rewordsview = inflate.inflate(R.layout.seek_dialog, null);
                    String[] m = new String[]{"1天内", "7天内", "不限",};
                    final Spinner find_fjly_dialog_sj = (Spinner) rewordsview
                            .findViewById(R.id.find_fjly_dialog_sj);
                    final SeekBar find_fjly_dialog_jl = (SeekBar) rewordsview
                            .findViewById(R.id.find_fjly_dialog_jl);
                    final RadioGroup group = (RadioGroup) rewordsview.findViewById(R.id.find_fjly_dialog_xb);
                    final RadioButton find_fjly_dialog_bx = (RadioButton) rewordsview.findViewById(R.id.find_fjly_dialog_bx);
                    final RadioButton find_fjly_dialog_m = (RadioButton) rewordsview.findViewById(R.id.find_fjly_dialog_m);
                    final RadioButton find_fjly_dialog_n = (RadioButton) rewordsview.findViewById(R.id.find_fjly_dialog_n);
                    final RadioButton find_fjly_dialog_nnbx = (RadioButton) rewordsview.findViewById(R.id.find_fjly_dialog_nnbx);
                    // The defaults (unlimited gender, progress 100, spinner index 2 "不限") match
                    // the "0" values of the fields.
                    find_fjly_dialog_nnbx.setChecked(true);
                    find_fjly_dialog_n.setChecked(false);
                    find_fjly_dialog_m.setChecked(false);
                    find_fjly_dialog_jl.setProgress(100);
                    find_fjly_dialog_sj.setSelection(2);
                    find_fjly_dialog_bx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    // Checking this button resets every filter field to "0" and its controls to
                    // their defaults; setProgress(100) also runs the seek listener, which sets dis
                    // to "0".
                    find_fjly_dialog_bx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            System.out.println("22222222222");
                            if (isChecked) {
                                skip = "0";
                                gender = "0";
                                day = "0";
                                dis = "0";
                                find_fjly_dialog_nnbx.setChecked(true);
                                find_fjly_dialog_n.setChecked(false);
                                find_fjly_dialog_m.setChecked(false);
                                find_fjly_dialog_jl.setProgress(100);
                                find_fjly_dialog_sj.setSelection(2);
                            }
                        }
                    });
                    find_fjly_dialog_jl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Progress is snapped to three steps: 0–33 gives dis "3" at 0, 34–66
                            // gives "7" at 50, and above gives "0" at 100. Dragging to 40 calls
                            // setProgress(50), which re-enters this method once in the same
                            // branch, and the value then stays put.
                            if (progress <= 33) {
                                dis = "3";
                                seekBar.setProgress(0);
                                find_fjly_dialog_bx.setChecked(false);
                            } else if (progress > 33 && progress <= 66) {
                                dis = "7";
                                seekBar.setProgress(50);
                                find_fjly_dialog_bx.setChecked(false);
                            } else {
                                dis = "0";
                                seekBar.setProgress(100);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    adapter = new ArrayAdapter<String>(FindFjlyActivity.this, android.R.layout.simple_spinner_item, m);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    find_fjly_dialog_sj.setAdapter(adapter);
                    // The listener is attached before setSelection(2), so selecting the "不限" entry
                    // maps to day "0".
                    find_fjly_dialog_sj.setOnItemSelectedListener(new SpinnerSelectedListener());
                    find_fjly_dialog_sj.setSelection(2);
                }
                // A new dialog wraps the reused filter view on each click.
                mdv = new MyDialogView(FindFjlyActivity.this);
                mdv.setClicktodismiss(false);
                // The views are looked up again because the references in the block above exist
                // only on the first click.
                final Spinner find_fjly_dialog_sj = (Spinner) rewordsview
                        .findViewById(R.id.find_fjly_dialog_sj);
                final SeekBar find_fjly_dialog_jl = (SeekBar) rewordsview.findViewById(R.id.find_fjly_dialog_jl);
                final RadioGroup find_fjly_dialog_xb = (RadioGroup) rewordsview.findViewById(R.id.find_fjly_dialog_xb);
                final RadioButton find_fjly_dialog_bx = (RadioButton) rewordsview.findViewById(R.id.find_fjly_dialog_bx);
                final RadioButton find_fjly_dialog_m = (RadioButton) rewordsview.findViewById(R.id.find_fjly_dialog_m);
                final RadioButton find_fjly_dialog_n = (RadioButton) rewordsview.findViewById(R.id.find_fjly_dialog_n);
                final RadioButton find_fjly_dialog_nnbx = (RadioButton) rewordsview.findViewById(R.id.find_fjly_dialog_nnbx);
                // Each opening re-checks the unlimited gender button, while distance and time keep
                // their last values.
                find_fjly_dialog_nnbx.setChecked(true);
                mdv.setParms("", "", "", "取消", "确定", new MyDialogView.MyDialogViewCallBack() {
                    @Override
                    public void onSure() {
                        System.out.println("性别：" + find_fjly_dialog_xb.getCheckedRadioButtonId());
                        // The checked radio id selects gender: find_fjly_dialog_m gives "1",
                        // find_fjly_dialog_n gives "2", and find_fjly_dialog_nnbx gives "0". Any
                        // other id leaves gender unchanged.
                        switch (find_fjly_dialog_xb.getCheckedRadioButtonId()) {
                            case R.id.find_fjly_dialog_m:
                                gender = "1";
                                find_fjly_dialog_bx.setChecked(false);
                                break;
                            case R.id.find_fjly_dialog_n:
                                gender = "2";
                                find_fjly_dialog_bx.setChecked(false);
                                break;
                            case R.id.find_fjly_dialog_nnbx:
                                gender = "0";
                                break;
                        }
                        // Resetting skip makes the filtered result replace the list and refresh
                        // the cache.
                        skip = "0";
                        initdate();
                        mdv.reremoveViewAll();
                    }

                    @Override
                    public void onCancel() {
                        mdv.dismiss();
                        mdv.reremoveViewAll();
                    }
                }, rewordsview);
                mdv.show_gray(new View(FindFjlyActivity.this));
            }

            // Maps the spinner positions to the days sent in the request: 0 ("1天内") gives "1", 1
            // ("7天内") gives "7", and 2 ("不限") gives "0".
            class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                           long id) {
                    switch (pos) {
                        case 0:
                            day = "1";
                            break;
                        case 1:
                            day = "7";
                            break;
                        case 2:
                            day = "0";
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        });
        addTitleTxtRights(s, R.color.white, OnClickListener);
    }

    @Override
    public void getLocation(BDLocation location) {
        System.out.println("获取位置信息");
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        } else {
            SharedPreferences preferences = getSharedPreferences("Location", Activity.MODE_PRIVATE);
            lat = Double.parseDouble(preferences.getString("lat", "31"));
            lng = Double.parseDouble(preferences.getString("log", "104"));
        }
    }

    @Override
    public void onRefresh() {
        skip = "0";
        initdate();
    }

    @Override
    public void onLoadMore() {
        // skip must hold an integer string; "0" becomes "1", then "2", and each call requests the
        // next page to append.
        Integer sk = Integer.parseInt(skip);
        sk++;
        skip = "" + sk;

        initdate();
    }
}
