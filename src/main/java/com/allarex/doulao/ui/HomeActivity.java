/*
 * Shows a feed of posts in a pull-to-refresh list, fetched page by page from the HomeData
 * endpoint, together with a list of banners. initData builds the list and adapter and registers a
 * receiver for "comment_num" broadcasts; initUi then attaches the adapter, shows the cached first
 * page and starts a request. Refresh and LoadMore set the page offset, filter type and coordinates
 * that setParams sends, and json turns each response into HomePageDongtai entries added to
 * dynamicList before notifying the adapter. Results from the publish and detail screens, both
 * started with request code 200, either reload the feed or drop the opened entry.
 */
package com.allarex.doulao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.allarex.doulao.R;
import com.allarex.doulao.RecyclerViewjar.PullLoadMoreRecyclerView;
import com.allarex.doulao.apater.RecyclerAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.LocationBase;
import com.allarex.doulao.model.ADInfo;
import com.allarex.doulao.model.HomePageDongtai;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.view.ImageCycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements LocationBase.LocationMap {
    /**
     * Feed entries in display order: on the first page the pinned topDynamic entries come before
     * the regular ones, and later pages are appended at the end.
     */
    public List<HomePageDongtai> dynamicList;
    private PullLoadMoreRecyclerView RecyclerView;
    /**
     * Created in initUi; holds the cached first-page response, the one-time guide marker and the
     * feed filter type.
     */
    private ACache aCache;
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private ReceiveBroadCast receiveBroadCast;

    /**
     * 首页数据缓存键
     */
    private String homeActivityOne = "homedata";
    /**
     * Banner entries, filled in json and returned as the live list by getmAdInfoList.
     */
    private List<ADInfo> mAdInfoList = new ArrayList<ADInfo>();
    /**
     * Feed filter sent as dynamicType; reread from the "SET_friendtype" cache entry before each
     * request, defaulting to "1" when absent.
     */
    private String dynamicType = "1";
    /**
     * Zero-based page index sent to the server: Refresh sets 0, LoadMore adds 1, and a failed
     * request subtracts 1 again so the next load asks for the same page, e.g. 2 → 3 → failure → 2.
     */
    private int offset = 0;
    /**
     * Page size sent with every request.
     */
    private int pageNum = 10;

    /**
     * Coordinates sent as "latitude,longitude".
     */
    private String latLng = "";
    private LocationBase locationBase;
    /**
     * Index of the item last opened from the list. The remove on result 30 acts on this index.
     */
    public int Position = 0;
    public ImageLoaders ImageLoaders;
    /**
     * True while no request is pending: a pull clears it and onLoad sets it back once the response
     * or error is handled.
     */
    boolean isLoadingMore = true;
    private RecyclerAdapter adapter;

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUi looks up R.id.home_listview in this layout, so the content view has to be set
        // before that hook runs.
        setContentView(R.layout.home_activity);
        super.onCreate(savedInstanceState);
    }

    /**
     * 使用说明
     */
    private void isUse() {
        // Shows the guide only once: the marker written here makes later calls skip it.
        if (TextUtils.isEmpty(aCache.getAsString("isUseToHome"))) {
            aCache.put("isUseToHome", "isUseToHome");
            Intent mGuideIntent = new Intent(this, NoviceGuideActivity.class);
            mGuideIntent.putExtra("guide", 2);
            startActivity(mGuideIntent);
        }
    }

    @Override
    protected void initData() {
        // Builds the list and adapter; initUi hands this adapter to the list view, so this hook
        // must run before initUi.
        getLoginUser();
        locationBase = new LocationBase(mContext);
        ImageLoaders = new ImageLoaders(this);
        dynamicList = new ArrayList<HomePageDongtai>();
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("comment_num");
        registerReceiver(receiveBroadCast, filter);
        SharedPreferences preferences = getSharedPreferences("Location", 0);
        preferences.getString("myLocation", null);
        // Falls back to "0,0" when no location is stored; initUi overwrites this with its own
        // defaults.
        latLng = preferences.getString("lat", "0") + "," + preferences.getString("log", "0");

        // Position is an int, so the adapter receives its value now (0), not the later changes
        // made in onItemClick.
        adapter = new RecyclerAdapter(this, dynamicList, ImageLoaders, Position);
        adapter.setOnItemClickLitener(onItemClickListener);
    }

    @Override
    protected void initUi() {
        setTitleCenterTxt("首页");
        showTitleImgRights(new int[]{R.mipmap.ic_home_publish});
        showTheme(1);

        RecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.home_listview);
        RecyclerView.setLinearLayout();
        RecyclerView.setOnPullLoadMoreListener(new PullLoadMoreListener());
        RecyclerView.setAdapter(adapter);
        // aCache is first set here, so isUse and json depend on initUi having run.
        aCache = ACache.get(this);
        try {
            // Shows the last cached first page before the network answers; json then rewrites the
            // same cache entry because offset is still 0.
            String mAsString = aCache.getAsString(homeActivityOne);
            if (mAsString != null && mAsString.trim().length() > 0) {
                JSONObject jsonObject = new JSONObject(mAsString);
                if (jsonObject != null) {
                    json(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dynamicType = aCache.getAsString("SET_friendtype");
            if (dynamicType == null) {
                dynamicType = "1";
            }
        } catch (Exception e) {
            dynamicType = "1";
        }

        SharedPreferences preferences = getSharedPreferences("Location", 0);
        // Without stored coordinates the fixed default point is used.
        latLng = preferences.getString("lat", "30.552147") + "," + preferences.getString("log", "104.07338");

        // latLng always contains the comma, so this check passes and the first page is always
        // requested.
        if (latLng != null | !latLng.equals("")) {
            getResDate();
        }
    }

    @Override
    public void onClickRightIBtn(int ibtnIndex, View v) {
        // Publishing requires a logged-in user; the first time, the guide activity is started as
        // well.
        if (isLogin()) {
            isUse();
            Intent intent = new Intent(HomeActivity.this, IssuedynamicActivity.class);
            // Request code 200 is shared with the detail screen, so onActivityResult handles both.
            startActivityForResult(intent, 200);
        }

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                // Result 20 reloads from the first page; result 30 drops the opened entry locally
                // without a reload.
                if (resultCode == 20) {
                    Refresh();
                }
                if (resultCode == 30) {
                    dynamicList.remove(Position);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 请求网络资源，更新数据
     */
    public void getResDate() {
        // Parameters are read from the offset, latLng and dynamicType fields in setParams; both
        // the success and error paths end in onLoad, so the pull indicator stops and a new refresh
        // is allowed.
        NetLink netLink = new NetLink(this, 0, "/AuraMesh_New/Home/HomeData") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        json(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response counts as a failure, so the page index is rolled back as in
                    // onErrorResponse.
                    showDiao("网络异常，请检查网络！");
                    if (offset > 0) {
                        offset--;
                    }
                }
                onLoad();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
                if (offset > 0) {
                    offset--;
                }
                onLoad();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("ll", latLng);
                map.put("offset", offset + "");
                map.put("pageNum", pageNum + "");
                map.put("dynamicType", dynamicType);
                // Logged-in users send their id and may get the one-time guide; others send an
                // empty myAuraId.
                if (isLogin) {
                    isUse();
                    map.put("myAuraId", loginUser.getMyAuraId());
                } else {
                    map.put("myAuraId", "");
                }
                return map;
            }
        };
        netLink.execute();
    }

    /**
     * 解析数据
     */
    private void json(JSONObject result) throws JSONException {
        // On the first page (offset 0) the list is cleared, the raw response is cached and the
        // pinned topDynamic entries are added before the regular data.dongtai entries.
        JSONObject data = result.getJSONObject("data");
        if (data != null) {
            JSONArray dongtai = data.getJSONArray("dongtai");

            if (offset == 0) {
                dynamicList.clear();
                // Only the first page is cached, and that is what initUi shows on start.
                aCache.put(homeActivityOne, result.toString());
                // Any error here stops the pinned entries silently; those already added stay, and
                // the regular entries still load.
                try {
                    JSONArray topdongtai = data.getJSONArray("topDynamic");
                    for (int i = 0; i < topdongtai.length(); i++) {
                        JSONObject dongtaiJsonObject = topdongtai.getJSONObject(i);
                        HomePageDongtai homePageDongtai = new HomePageDongtai();
                        homePageDongtai.setAddress(dongtaiJsonObject.getString("address"));
                        homePageDongtai.setContent(dongtaiJsonObject.getString("content"));
                        homePageDongtai.setCreateTime(dongtaiJsonObject.getLong("createTime"));
                        homePageDongtai.setDis(dongtaiJsonObject.getInt("dis"));
                        try {
                            homePageDongtai.setGender(dongtaiJsonObject.getInt("gender"));
                        } catch (Exception e) {
                            // A missing or non-integer gender defaults to 1.
                            homePageDongtai.setGender(1);
                        }
                        homePageDongtai.setIfCommentByMe(dongtaiJsonObject.getInt("ifCommentByMe"));
                        homePageDongtai.setExpSum(dongtaiJsonObject.getInt("expSum"));
                        homePageDongtai.setComSum(dongtaiJsonObject.getInt("comSum"));

                        try {
                            // The image array is stored as its JSON text; a missing array becomes
                            // an empty string.
                            homePageDongtai.setImg(dongtaiJsonObject.getJSONArray("img").toString());
                        } catch (Exception e) {
                            homePageDongtai.setImg("");
                        }

                        homePageDongtai.setMyNamicId(dongtaiJsonObject.getString("myNamicId"));
                        homePageDongtai.setScreenName(dongtaiJsonObject.getString("screenName"));
                        homePageDongtai.setSmall(dongtaiJsonObject.getString("small"));
                        homePageDongtai.setUserId(dongtaiJsonObject.getString("userId"));
                        // Removes every V or v, e.g. "V3" becomes "3".
                        homePageDongtai.setvLevel(dongtaiJsonObject.getString("vLevel").replace("V", "").replace("v", ""));
                        try {
                            // A missing vipLeave leaves the field unset instead of dropping the
                            // entry.
                            homePageDongtai.setVipLeave(dongtaiJsonObject.getString("vipLeave").replace("V", "").replace("v", ""));
                        } catch (Exception e) {

                        }
                        homePageDongtai.setDrLevel(dongtaiJsonObject.getInt("drLevel"));
                        homePageDongtai.setDs(dongtaiJsonObject.getBoolean("ds"));
                        System.out.println("哈哈哈" + dongtaiJsonObject.getString("remarks"));
                        homePageDongtai.setRemarks(dongtaiJsonObject.getString("remarks"));
                        dynamicList.add(homePageDongtai);
                    }
                } catch (Exception e) {

                }
            }
            if (dongtai != null) {
                for (int i = 0; i < dongtai.length(); i++) {
                    JSONObject dongtaiJsonObject = dongtai.getJSONObject(i);

                    HomePageDongtai homePageDongtai = new HomePageDongtai();

                    // Entries without an imgUrl key are full posts; entries that have one carry
                    // only that imgUrl.
                    if (!dongtaiJsonObject.has("imgUrl") && dongtaiJsonObject.optString("imgUrl").equals("")) {
                        homePageDongtai.setAddress(dongtaiJsonObject.getString("address"));
                        homePageDongtai.setContent(dongtaiJsonObject.getString("content"));
                        homePageDongtai.setCreateTime(dongtaiJsonObject.getLong("createTime"));
                        homePageDongtai.setDis(dongtaiJsonObject.getInt("dis"));
                        try {
                            homePageDongtai.setGender(dongtaiJsonObject.getInt("gender"));
                        } catch (Exception e) {
                            homePageDongtai.setGender(1);
                        }
                        homePageDongtai.setExpSum(dongtaiJsonObject.getInt("expSum"));
                        homePageDongtai.setComSum(dongtaiJsonObject.getInt("comSum"));
                        try {
                            homePageDongtai.setImg(dongtaiJsonObject.getJSONArray("img").toString());
                        } catch (Exception e) {
                            homePageDongtai.setImg("");
                        }
                        homePageDongtai.setMyNamicId(dongtaiJsonObject.getString("myNamicId"));
                        homePageDongtai.setScreenName(dongtaiJsonObject.getString("screenName"));
                        homePageDongtai.setSmall(dongtaiJsonObject.getString("small"));
                        homePageDongtai.setUserId(dongtaiJsonObject.getString("userId"));
                        homePageDongtai.setIfCommentByMe(dongtaiJsonObject.getInt("ifCommentByMe"));
                        homePageDongtai.setvLevel(dongtaiJsonObject.getString("vLevel").replace("V", "").replace("v", ""));
                        homePageDongtai.setVipLeave(dongtaiJsonObject.getString("vipLeave").replace("V", "").replace("v", ""));
                        homePageDongtai.setDrLevel(dongtaiJsonObject.getInt("drLevel"));
                        homePageDongtai.setDs(dongtaiJsonObject.getBoolean("ds"));
                        homePageDongtai.setRemarks(dongtaiJsonObject.getString("remarks"));
                    } else {
                        homePageDongtai.setImgUrl(dongtaiJsonObject.optString("imgUrl"));
                    }
                    dynamicList.add(homePageDongtai);
                }
            }
            // Banners are parsed only while the list is empty, so after the first filled response
            // later refreshes keep the same set.
            if (mAdInfoList.size() == 0) {
                JSONArray banner = data.getJSONArray("banner");
                if (banner != null) {
                    for (int i = 0; i < banner.length(); i++) {
                        JSONObject jsonObject = banner.getJSONObject(i);
                        ADInfo info = new ADInfo();
                        info.setUrl(jsonObject.getString("imgUrl"));
                        info.setContent(jsonObject.getString("textUrl"));
                        mAdInfoList.add(info);
                    }
                }
            }
            // The list is changed in place, so the adapter is notified once after all additions.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the pull indicator and marks that no request is pending.
     */
    private void onLoad() {
        RecyclerView.setPullLoadMoreCompleted();
        isLoadingMore = true;
    }

    class PullLoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            // Ignores a refresh while a request is still pending.
            if (isLoadingMore) {
                isLoadingMore = false;
                Refresh();
            }
        }

        @Override
        public void onLoadMore() {
            // Load-more does not check the flag, so it can start while another request is pending.
            isLoadingMore = false;
            LoadMore();
        }

    }

    public ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            // Opens the banner's textUrl, stored as the ADInfo content, in the Web screen.
            Intent intent = new Intent(HomeActivity.this, Web.class);
            intent.putExtra("title", "活动");
            intent.putExtra("url", info.getContent());
            startActivity(intent);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // FIT_XY stretches the image to the view bounds, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoaders.dispaly(imageURL, imageView);
        }
    };

    @Override
    public void getLocation(BDLocation location) {
        // Without a fix, falls back to stored coordinates or the fixed default point; otherwise
        // formats the fix, e.g. 30.55 and 104.07 give "30.55,104.07", and saves it through
        // LocationBase.
        if (location == null) {
            SharedPreferences preferences = getSharedPreferences("Location", 0);
            preferences.getString("myLocation", null);
            latLng = preferences.getString("lat", "30.552147") + "," + preferences.getString("log", "104.07338");
        } else {
            latLng = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
            LocationBase.saveLocation(location);
        }
    }

    /**
     * Restarts from page 0 with the current filter; it asks LocationBase for a new fix, but at
     * this point builds latLng from the stored preferences, not from getLocation's result.
     */
    public void Refresh() {
        try {
            dynamicType = aCache.getAsString("SET_friendtype");
            if (dynamicType == null) {
                dynamicType = "1";
            }
        } catch (Exception e) {
            dynamicType = "1";
        }
        offset = 0;
        locationBase.mylocation(this);
        SharedPreferences preferences = getSharedPreferences("Location", 0);
        latLng = preferences.getString("lat", "30.552147") + "," + preferences.getString("log", "104.07338");
        if (latLng != null | !latLng.equals("")) {
            getResDate();
        }
    }

    /**
     * Works like Refresh but advances offset by one page; getResDate rolls it back on failure.
     */
    public void LoadMore() {
        try {
            dynamicType = aCache.getAsString("SET_friendtype");
            if (dynamicType == null) {
                dynamicType = "1";
            }
        } catch (Exception e) {
            dynamicType = "1";
        }
        offset++;
        locationBase.mylocation(this);
        SharedPreferences preferences = getSharedPreferences("Location", 0);
        latLng = preferences.getString("lat", "30.552147") + "," + preferences.getString("log", "104.07338");
        if (latLng != null | !latLng.equals("")) {
            getResDate();
        }
    }

    /**
     * Returns the live banner list, not a copy.
     */
    public List<ADInfo> getmAdInfoList() {
        return mAdInfoList;
    }


    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("comment_num".equals(intent.getAction())) {
                try {
                    // Adds one comment to the row of the commented post ("myNamicId") and marks it
                    // as the user's own, without reloading from the server.
                    for (HomePageDongtai dongtai : dynamicList) {
                        // Every entry with the matching id is updated, so a post listed both among
                        // pinned and regular entries gets both counts raised.
                        if (intent.getStringExtra("myNamicId").equals(dongtai.getMyNamicId())) {
                            dongtai.setComSum(dongtai.getComSum() + 1);
                            dongtai.setIfCommentByMe(1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }

            }
        }
    }

    private RecyclerAdapter.OnItemClickLitener onItemClickListener = new RecyclerAdapter.OnItemClickLitener() {

        @Override
        public void onItemClick(View view, int position) {
            // Opening a post requires login and may trigger the one-time guide.
            if (isLogin()) {
                isUse();
                Position = position;
                Intent intent = new Intent(HomeActivity.this, TrendsParticularsActivity.class);
                Bundle bundle = new Bundle();
                // The entry is passed as a Serializable extra under "date", and request code 200
                // brings the detail screen's result back to onActivityResult.
                bundle.putSerializable("date", dynamicList.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            }
        }

    };
}
