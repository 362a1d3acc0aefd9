/*
 * Shows a Baidu map around the device's position, loads nearby items of types 1, 2 and 3 from the
 * server, draws them as markers, and lets the user jump ("travel") to a place found by keyword
 * search. onCreate initialises the SDK and starts one location fix. The listener for that fix
 * recentres the map, records the city, saves the fix and stops the client. For logged-in users,
 * onCreate also loads items around the last saved location. Each item response goes through
 * createMarker, which rebuilds rodlist and the parallel markers array; the marker click listener
 * relies on the two staying index-aligned and groups items lying within 20 meters into a list
 * dialog. The map-status listener keeps the latest centre in corelat/corelng, which refresh,
 * onResume and search picks reuse, and keyword search only runs once a fix has filled myCity.
 */
package com.allarex.doulao.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.allarex.doulao.DoulaoApplication;
import com.allarex.doulao.R;
import com.allarex.doulao.apater.ListDialogAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.DataBase.Data;
import com.allarex.doulao.map.DataBase.Geo;
import com.allarex.doulao.map.DataBase.Pioinfo;
import com.allarex.doulao.map.dialogTips.DialogTip;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.ui.MyToast;
import com.allarex.doulao.ui.NoviceGuideActivity;
import com.allarex.doulao.utils.MyArrayList;
import com.allarex.doulao.utils.NetLink;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图类
 */
public class MainMap extends BaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener {

    /**
     * Set to null in onDestroy; MyLocationListenner checks for null so that a fix arriving after
     * destruction is dropped.
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private ImageView refresh_layout,
            location_layout,
            plus_sign,
            minus_sign;
    /**
     * address is overwritten by every reverse-geocode callback; myCity starts empty, is filled
     * only by a location fix, and keyword search refuses to run while it is empty.
     */
    private String address = "", myCity = "";
    BitmapDescriptor mCurrentMarker;
    // 定位相关
    LocationClient mLocClient;
    /**
     * Registered with mLocClient in onCreate before initlocation starts the client; it receives
     * each fix and stops the client afterwards.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Position used for item requests, distance checks and the "lat,lng" extras. It is set by each
     * location fix and overwritten by a search pick or by the travel coordinates in onResume, and
     * it stays null until one of these happens.
     */
    private LatLng myLatLng;
    private LocationBase locationBase;
    BitmapDescriptor rad_packet;//红包
    BitmapDescriptor chests;//宝箱
    BitmapDescriptor gift_bag;//礼包
    private ArrayList<Data> rodlist;
    /**
     * Built in createMarker with the same length and order as rodlist, so markers[i] is the
     * overlay drawn for rodlist.get(i); slots stay null for types other than 1, 2 or 3.
     */
    private Marker[] markers;
    /**
     * Relative paths handed to NetLink: the first lists nearby items, the second claims a chest by
     * id.
     */
    private String rodurl = "/AuraMesh_New/NewRed/nearAll", rodchesturl = "/AuraMesh_New/NewRed/grabChest";

    /**
     * Map centre after the last finished pan or zoom, written only by updateMapState; 0 means no
     * move has been recorded, and refresh, onResume and search picks treat that as unset.
     */
    double corelat, corelng;
    /**
     * Radius in km returned with each item list; it is 0 until the first response, which keeps the
     * range toast in statusChange off.
     */
    private int dist;
    String title = "兜捞";
    /**
     * shareImg and shareUrl are passed to the chest result dialog so the result can be shared.
     */
    private int shareImg = R.mipmap.new_logo;//分享要用到的icon
    private String shareUrl;//分享要用到的url
    /**
     * 百度SDK验证模块接收者
     */
    private BaiduSDKReceiver mBaiduReceiver;

    // 通过关键字检索，用到的相关参数

    private EditText through_edit; // 穿越编辑框
    private ListView search_list; // 穿越弹出列表
    private String editData; // 编辑框中的信息
    private SearchDataAdapter dataAdapter; // 穿越适配器类
    private PoiSearch mPoiSearch = null;
    private FrameLayout list_frame; // 穿越framelayout
    private PopupWindow popupWindow; // 弹窗类
    private ArrayList<Pioinfo> mList = new ArrayList<>();
    private Pioinfo pio;
    /**
     * Page index sent with every keyword search; nothing in this class changes it from 0.
     */
    int datai = 0;
    /**
     * Disk cache used here only to remember that the first-use guide has been shown.
     */
    private ACache aCache = null;
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * 重叠标点列表弹窗的点击事件
     */
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Data data = (Data) adapterView.getAdapter().getItem(i);
            if (data.getType() == 1) {
                //红包
                Intent intent = new Intent(MainMap.this, RodRadPacket.class);
                intent.putExtra("rId", data.getRid());
                intent.putExtra("ll", myLatLng.latitude + "," + myLatLng.longitude);
                intent.putExtra("type", 1);
                startActivity(intent);
            } else if (data.getType() == 2) {
                //宝箱
                rodchestData(data.getRid());
            } else if (data.getType() == 3) {
                //礼包
                Intent intent = new Intent(MainMap.this, RodRadPacket.class);
                intent.putExtra("pId", data.getRid());
                intent.putExtra("ll", myLatLng.latitude + "," + myLatLng.longitude);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        }
    };

    /**
     * SDKInitializer.initialize runs before setContentView because inflating the layout creates
     * the MapView. The map, location client and PoiSearch are built before initlocation and
     * markeronclick, which use them. The first item load uses the last saved position instead of
     * waiting for a fresh fix.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /***************************
         * 使用SDK各组件之前初始化context信息，传入ApplicationContext
         * 注意该方法要再setContentView方法之前实现
         ****************************/
        SDKInitializer.initialize(getApplication());

        setContentView(R.layout.main_map_view);
        super.onCreate(savedInstanceState);

        aCache = ACache.get(this);
        getLoginUser();
        // Depends on loginUser, which getLoginUser fills just above.
        shareUrl = "http://share.example/money.php?id=" + loginUser.getMyAuraId();
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        /***************************
         * 初始定位
         ****************************/
        // 地图初始化
        mMapView = (MapView)findViewById(R.id.bmapView);

        // 实例化BaiduMap类
        mBaiduMap = mMapView.getMap();
        // 开启定位功能
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showScaleControl(false); // 比例尺是否显示
        mMapView.showZoomControls(false); // 是否显示缩放控件



        // Starting zoom level; the plus and minus buttons then step it within the bounds checked
        // in onClick.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f); // 设置级别
        mBaiduMap.setMapStatus(msu);
        // Removes the MapView child at index 1, which the note names as the logo; this relies on
        // the SDK's child order.
        mMapView.removeViewAt(1); // 去掉百度logo



        // 定位初始化
        mLocClient = new LocationClient(getApplication());
        mLocClient.registerLocationListener(myListener);
        // 创建PoiSearch实例
        mPoiSearch = PoiSearch.newInstance();

        // This activity receives the POI results itself through onGetPoiResult.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        initlocation();
        markeronclick();
        // Only logged-in users get items and the first-use guide. The last saved position is read
        // as strings under the keys lat and log in the Location preferences, with the literal
        // defaults used when nothing has been saved yet.
        if (isLogin) {
            isUse();
            SharedPreferences preferences = getSharedPreferences("Location", MODE_PRIVATE);
            double lat = Double.parseDouble(preferences.getString("lat", "30.552147"));
            double lng = Double.parseDouble(preferences.getString("log", "104.07338"));
            loadingRodData(lat, lng);
        }
        // 地图上方按钮
        refresh_layout = (ImageView) findViewById(R.id.refresh_layout); // 刷新
        refresh_layout.setOnClickListener(this);
        location_layout = (ImageView) findViewById(R.id.location_layout); // 定位
        location_layout.setOnClickListener(this);
        plus_sign = (ImageView) findViewById(R.id.plus_sign);
        plus_sign.setOnClickListener(this);
        minus_sign = (ImageView) findViewById(R.id.minus_sign);
        minus_sign.setOnClickListener(this);
        through_edit = (EditText) findViewById(R.id.through_edit);

        list_frame = (FrameLayout) findViewById(R.id.list_frame);
        search_list = (ListView) findViewById(R.id.search_list);
        /**
         * 适配器adapter
         */
        dataAdapter = new SearchDataAdapter(mList, this);
        // The adapter holds mList itself, so refilling mList and calling notifyDataSetChanged is
        // enough to update the visible rows.
        search_list.setAdapter(dataAdapter);
        /**
         * 搜索框
         */
        through_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list_frame.setVisibility(View.VISIBLE);
            }
        });
        /**
         * 搜索框搜索
         */
        through_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The list is emptied on every edit so rows for older text do not stay visible
                // while the new search is pending.
                mList.clear();
                dataAdapter.notifyDataSetChanged();
                editData = through_edit.getText().toString().trim();
                if(!TextUtils.isEmpty(myCity)){
                    // Only the first result page is requested, because datai is never changed
                    // here. Results arrive later in onGetPoiResult and replace the contents of
                    // mList.
                    mPoiSearch.searchInCity(new PoiCitySearchOption().city(myCity).keyword(editData).pageNum(datai));
                }else{
                    showDiao("定位未成功无法穿越！");
                }
            }
        });
        /**
        *搜索框弹出列表点击事件
         */
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a result clears all overlays. If a centre has been recorded and the user
                // is logged in, items are loaded around the chosen place. When the place has
                // non-zero coordinates, the map and myLatLng move there, the travel fields are
                // reset so onResume does not jump again, and the list closes.
                mBaiduMap.clear(); // 清除地图，已拿到经纬度
                /**
                 * 穿越之后的的地图点击事件
                 */
                if (corelat != 0 && corelng != 0 && isLogin) {
                    loadingRodData(mList.get(i).getLocation().latitude, mList.get(i).getLocation().longitude);
                }
                if(mList.get(i).getLocation().latitude!=0&&mList.get(i).getLocation().longitude!=0){
                    double latitude = mList.get(i).getLocation().latitude;
                    double longitude = mList.get(i).getLocation().longitude;
                    myLatLng = new LatLng(latitude, longitude);
                    MapStatusUpdate mMapStatus = MapStatusUpdateFactory.newLatLng(myLatLng);
                    mBaiduMap.animateMapStatus(mMapStatus);
                    DoulaoApplication.through_latitude = 0;
                    DoulaoApplication.through_longitude = 0;
                    list_frame.setVisibility(View.GONE); // 穿越弹窗关闭
                }

            }
        });

        /**
         * 注册 SDK 广播监听者
         */
        IntentFilter iFilter = new IntentFilter();
        // Baidu SDK broadcasts for a failed key check and for network errors, handled by
        // BaiduSDKReceiver.
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
        mBaiduReceiver = new BaiduSDKReceiver();
        registerReceiver(mBaiduReceiver, iFilter);
    }

    /**
     * 判断地图是否启用过
     */
    private void isUse(){
        // Shows NoviceGuideActivity with guide=1 only on first use: the cache entry is written
        // before the guide starts, so every later call finds it non-empty.
        if (TextUtils.isEmpty(aCache.getAsString("isUseToMap"))) {
            aCache.put("isUseToMap", "isUseToMap");
            Intent mGuideIntent = new Intent(MainMap.this, NoviceGuideActivity.class);
            mGuideIntent.putExtra("guide", 1);
            startActivity(mGuideIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map status listener is set again on each start through statusChange.
        statusChange();
    }


    /**
     * 初始地图数据
     */
    public void initlocation() {
        // Requests location in battery-saving mode with GPS allowed, in bd09ll coordinates (the
        // map's own system, so fixes are shown without conversion) and with address data, which
        // supplies the city used by keyword search. Also sets the icon of the my-location layer.
        // Refresh calls this again when no centre has been recorded.
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置是否需要地址信息，默认为无地址
        option.setIsNeedAddress(true);

        mLocClient.setLocOption(option);
        mLocClient.start();

        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.position_default);

        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

    }


    /**
     * Installs a map tap listener that replaces all overlays with a single marker at the tapped
     * point, reverse-geocodes that point into address and logs its distance in meters from
     * myLatLng.
     */
    private void addOverlay() {
        // 点击地图事件
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            public void onMapClick(LatLng point) {

                double latitude = point.latitude;
                double longitude = point.longitude;


                System.out.println("latitude="+latitude+",longitude="+longitude);



                mBaiduMap.clear();  // 清除地图，已拿到经纬度

                // 定义Maker坐标点

                LatLng point2 = new LatLng(latitude, longitude);

                // 构建Marker图标
                OverlayOptions option2 = new MarkerOptions().position(point2)
                        .icon(mCurrentMarker);
                // 在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option2);

                GeoCoder geoCoder = GeoCoder.newInstance();
                ReverseGeoCodeOption op = new ReverseGeoCodeOption();
                op.location(point);

                geoCoder.reverseGeoCode(op);
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

                        address = reverseGeoCodeResult.getAddress();

                        Log.e("[address]====", address);

                    }
                });

                double m = calculate(myLatLng, point2);

                Log.e("距离距离：", m + "");

            }

            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });

    }

    /*
                 * 方法说明：网络请求，在地图上添加标点
                 * 输入参数：double类型的纬度，经度
                 * 返回值：无
                 */
    public void loadingRodData(double lat, double lon) {
        // Asks for items around the given point with dist "10", offset "0" and pageNum "100", the
        // position as "lat,lng" and the user id. The parameters are copied into finals because the
        // anonymous NetLink reads them later in setParams. A response goes to createMarker, a
        // network error shows a toast, and parse errors are only printed.
        final double lat1 = lat;
        final double lon1 = lon;
        NetLink netLink = new NetLink(this, Request.Method.GET, rodurl) {

            @Override
            public HashMap<String, String> setParams() {

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("dist", "10");
                hashMap.put("ll", lat1 + "," + lon1);
                hashMap.put("offset", "0");
                hashMap.put("pageNum", "100");
                hashMap.put("myAuraId", loginUser.getMyAuraId());


                return hashMap;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainMap.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(Object o) {
                try {

                    createMarker(o);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        netLink.execute();
    }


    /*
    *抢宝箱
    * 输入参数：宝箱id
    * 返回值：无
    */
    private void rodchestData(String s) {
        // Claims a chest by sending the user id, the current position and the box id, so myLatLng
        // must be set. Status 0 opens the shareable result dialog with the server message, and any
        // other status shows the message in a plain hint dialog.
        final String s1 = s;
        NetLink netLink = new NetLink(this, Request.Method.GET, rodchesturl) {

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("myAuraId", loginUser.getMyAuraId());
                hashMap.put("ll", myLatLng.latitude + "," + myLatLng.longitude);
                hashMap.put("boxId", s1);

                return hashMap;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainMap.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object o) {
                try {
                    // The response is expected as a JSON string with message and status; a missing
                    // key throws, and the exception is only printed.
                    JSONObject jsonObject = new JSONObject((String) o);
                    String message = jsonObject.getString("message");
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        DialogTip.getExpdialog(MainMap.this, message, mController, title, message, 2, shareUrl, shareImg);
                    } else {
                        DialogTip.hintdialog(MainMap.this, message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        netLink.execute();
    }

    /*
    * 方法说明：添加标点，红包，宝箱，礼包图标，将在服务器上拿的地理信息添加到标点上
    * 返回值：无
    */

    private void createMarker(Object o) throws JSONException {

        // Parses the item list into a fresh rodlist, stores dist, then clears the map and adds one
        // marker per item with the icon chosen by type.
        rad_packet = BitmapDescriptorFactory
                .fromResource(R.mipmap.map_radpacket);
        chests = BitmapDescriptorFactory
                .fromResource(R.mipmap.map_chests);
        gift_bag = BitmapDescriptorFactory
                .fromResource(R.mipmap.map_gift_bag);


        // A new list for every response, so the marker listener always reads the items of the
        // latest load.
        rodlist = new ArrayList<>();


        JSONObject jsonObject = new JSONObject((String)o);
        // Expected shape: an object whose data member holds dist and an array data. Each element
        // needs fromId, exp, title, rid, type and a geo object with lat and lng, and any missing
        // key throws JSONException out to onResponse.
        JSONObject jso = jsonObject.getJSONObject("data");
        JSONArray jsonArray = jso.getJSONArray("data");
        dist = jso.getInt("dist");
        /**
         * 将数据添加到集合里
         */
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject js = jsonArray.getJSONObject(i);
            String fromId = js.getString("fromId");
            int exp = js.getInt("exp");
            String title = js.getString("title");
            String rid = js.getString("rid");
            int type = js.getInt("type");
            JSONObject object1 = js.getJSONObject("geo");
            double lat = object1.getDouble("lat");
            double lng = object1.getDouble("lng");

            Data data = new Data();
            data.setFromId(fromId);
            data.setRid(rid);
            data.setType(type);
            data.setTitle(title);
            data.setExp(exp);

            Geo geo = new Geo();
            geo.setLng(lng);
            geo.setLat(lat);
            data.setGeo(geo);
            rodlist.add(data);
        }

        /**
         * 地图上添加标点
         */
        mBaiduMap.clear();
        // markers is sized and indexed like rodlist. An item with a type outside 1 to 3 gets no
        // marker and leaves a null slot, which no click can match.
        markers = new Marker[rodlist.size()];
        for (int i1 = 0; i1 < rodlist.size(); i1++) {
            double lat = rodlist.get(i1).getGeo().getLat();
            double lng = rodlist.get(i1).getGeo().getLng();
            LatLng latLng = new LatLng(lat, lng);

            if (rodlist.get(i1).getType() == 1) {
                OverlayOptions radpacket_a = new MarkerOptions().position(latLng)
                        .icon(rad_packet);
                // 在地图上添加Marker，并显示
                markers[i1] = (Marker) mBaiduMap.addOverlay(radpacket_a);
            } else if (rodlist.get(i1).getType() == 2) {
                OverlayOptions radpacket_b = new MarkerOptions().position(latLng)
                        .icon(chests);
                // 在地图上添加Marker，并显示
                markers[i1] = (Marker) mBaiduMap.addOverlay(radpacket_b);
            } else if (rodlist.get(i1).getType() == 3) {
                OverlayOptions radpacket_c = new MarkerOptions().position(latLng)
                        .icon(gift_bag);
                // 在地图上添加Marker，并显示
                markers[i1] = (Marker) mBaiduMap.addOverlay(radpacket_c);
            }

        }
    }

    /**
     * 对地图中心点坐标进行监听
     */
    public void statusChange() {
        // Only the end of a pan or zoom is handled. The new centre is stored, logged-in users get
        // a reload and a range warning based on the distance from myLatLng, and every finish
        // reverse-geocodes the centre into address.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                /**
                 * 已经记录屏幕中心点的每一次变化，下对地图的经纬度进行监听。
                 */
                LatLng cenpt = mapStatus.target; //获取地图中心点坐标
                // Stored before the checks below, so refresh and onResume always see the last
                // finished centre even for guests.
                updateMapState(mapStatus);
                double latitude = cenpt.latitude;
                double longitude = cenpt.longitude;
                if (isLogin) {
                    double km = calculate(myLatLng, cenpt);
                    // calculate returns meters. Example: a centre 2500 m from myLatLng triggers a
                    // reload there, while 1500 m does not, so small pans keep the current markers.
                    if (km > 2000) {
                        loadingRodData(latitude, longitude);
                    }
                    if (dist != 0) {
                        // dist is in km and km is in meters despite its name: with dist 3, idist
                        // is 3000, and a centre 3500 m away shows the toast.
                        int idist = dist * 1000;
                        if (km > idist) {
                            MyToast.makeText(MainMap
                                    .this, "您的等级只能抢" + dist + "km范围内的红包", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                /**
                 * 反向地理编码，由经纬度查地址
                 */
                GeoCoder geoCoder = GeoCoder.newInstance();
                ReverseGeoCodeOption op = new ReverseGeoCodeOption();
                op.location(cenpt);

                geoCoder.reverseGeoCode(op);
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

                        address = reverseGeoCodeResult.getAddress();

                    }
                });

            }
        });
    }

    /*
     * 记录地图中心点坐标
     */
    private void updateMapState(MapStatus status) {
        // The only writer of corelat/corelng.
        LatLng mCenterLatLng = status.target;
        corelat = mCenterLatLng.latitude;
        corelng = mCenterLatLng.longitude;
    }


    /**
     * 地图标点点击监听
     */

    public void markeronclick() {
        // Finds the clicked marker's index by identity in markers, which gives its entry in
        // rodlist. If any other item lies within 20 meters, a dialog lists every item within 20
        // meters with its distance; otherwise the item is handled directly. Clicks are consumed in
        // all cases.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            public boolean onMarkerClick(Marker marker) {
                // Without a fix there is no position to send or measure from, so the click ends
                // here with a toast.
                if (myLatLng == null) {
                    Toast.makeText(MainMap.this, "未定位成功", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // rodlistdialog collects the grouped items, latlist holds every item's position in
                // rodlist order, and lable holds rodlist indexes.
                ArrayList<Data> rodlistdialog = new ArrayList<>();
                ArrayList<LatLng> latlist = new ArrayList<>();
                MyArrayList lable = new MyArrayList();
                /**
                 * 将所有的经纬度存到集合里
                 */
                for (int k = 0; k < rodlist.size(); k++) {
                    LatLng allLat = new LatLng(rodlist.get(k).getGeo().getLat(), rodlist.get(k).getGeo().getLng());
                    latlist.add(allLat);
                }

                for (int i = 0; i < rodlist.size(); i++) {
                    if (marker == markers[i]) {
                        LatLng clicklat = new LatLng(rodlist.get(i).getGeo().getLat(), rodlist.get(i).getGeo().getLng());
                        // remove(int) drops the clicked item's position by index, so the loop
                        // below only tests the other items and stops at the first one within 20
                        // meters.
                        latlist.remove(i);
                        boolean is = false;

                        /**
                         * 遍历有没有红包，然后把跟这个点击的点在范围内的红包添加到一个集合
                         */
                        for (int j = 0; j < latlist.size(); j++) {
                            is = SpatialRelationUtil.isCircleContainsPoint(clicklat, 20, latlist.get(j));
                            if (is) {
                                break;
                            }
                        }
                        if (is) { //true
                            // This pass runs over the whole rodlist, so the clicked item joins the
                            // group. Example: items 0 m, 15 m and 30 m from the click give a
                            // dialog of the first two.
                            for (int j = 0; j < rodlist.size(); j++) {
                                LatLng ww = new LatLng(rodlist.get(j).getGeo().getLat(), rodlist.get(j).getGeo().getLng());
                                is = SpatialRelationUtil.isCircleContainsPoint(clicklat, 20, ww);
                                if (is) {
                                    lable.add(j);
                                }
                            }

                            // lable elements need an int cast to index rodlist, and each selected
                            // item is copied field by field into a new Data.
                            for (int v = 0; v < lable.size(); v++) {
                                Data data = new Data();
                                data.setExp(rodlist.get((int) lable.get(v)).getExp());
                                data.setTitle(rodlist.get((int) lable.get(v)).getTitle());
                                data.setRid(rodlist.get((int) lable.get(v)).getRid());
                                data.setType(rodlist.get((int) lable.get(v)).getType());
                                data.setFromId(rodlist.get((int) lable.get(v)).getFromId());
                                data.setGeo(rodlist.get((int) lable.get(v)).getGeo());
                                rodlistdialog.add(data);
                            }

                            /**
                             * 计算出点到每一个点的距离，并添加到数组
                             */
                            int[] kms = new int[rodlistdialog.size()];
                            // kms holds whole meters from myLatLng, parallel to rodlistdialog; the
                            // cast truncates, so 12.8 m becomes 12.
                            for (int n = 0; n < rodlistdialog.size(); n++) {
                                LatLng lng = new LatLng(rodlistdialog.get(n).getGeo().getLat(), rodlistdialog.get(n).getGeo().getLng());
                                int km = (int) calculate(myLatLng, lng);
                                kms[n] = km;
                            }

                            // The adapter receives items and distances as two parallel
                            // collections, and picks in the dialog go to itemsOnClick.
                            ListDialogAdapter adapter = new ListDialogAdapter(MainMap.this, rodlistdialog, kms);
                            adapter.notifyDataSetChanged();
                            DialogTip.listdialog(MainMap.this, adapter, itemsOnClick);

                            return true;
                        } else {
                            /**
                             * 范围内没有其他标点，直接处理被点击的标点
                             */
                            if (rodlist.get(i).getType() == 1) {
                                //红包
                                Intent intent = new Intent(MainMap.this, RodRadPacket.class);
                                // Handles a single item the same way itemsOnClick does.
                                intent.putExtra("rId", rodlist.get(i).getRid());
                                intent.putExtra("ll", myLatLng.latitude + "," + myLatLng.longitude);
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            } else if (rodlist.get(i).getType() == 2) {
                                //宝箱
                                rodchestData(rodlist.get(i).getRid());
                            } else if (rodlist.get(i).getType() == 3) {
                                //礼包
                                Intent intent = new Intent(MainMap.this, RodRadPacket.class);
                                intent.putExtra("pId", rodlist.get(i).getRid());
                                intent.putExtra("ll", myLatLng.latitude + "," + myLatLng.longitude);
                                intent.putExtra("type", 3);
                                startActivity(intent);
                            }
                        }
                    }
                }
                return true;
            }
        });
    }


    /**
     * 绘制弹窗
     *
     * @param parent
     */
    private void showPopWindow(View parent) {
        // Builds a full-screen focusable popup listing mList. Its new SearchDataAdapter replaces
        // dataAdapter, so later search results refresh this list. A pick clears the map, reloads
        // items around the recorded centre when there is one, moves the map and myLatLng to the
        // place when its coordinates are non-zero, and dismisses the popup.
        View view = LayoutInflater.from(this).inflate(R.layout.through_pop_view, null);
        ListView listView = (ListView) view.findViewById(R.id.through_listview);

        /**
         * 适配器adapter
         */
        dataAdapter = new SearchDataAdapter(mList, this);
        listView.setAdapter(dataAdapter);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(parent);
        /**
         * 弹窗listview子视图点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mBaiduMap.clear(); // 清除地图，已拿到经纬度
                /**
                 * 穿越之后的的地图点击事件
                 */
                if (corelat != 0 && corelng != 0 && isLogin) {
                    loadingRodData(corelat, corelng);
                }
                if(mList.get(i).getLocation().latitude!=0&&mList.get(i).getLocation().longitude!=0){
                    double latitude = mList.get(i).getLocation().latitude;
                    double longitude = mList.get(i).getLocation().longitude;
                    myLatLng = new LatLng(latitude, longitude);
                    MapStatusUpdate mMapStatus = MapStatusUpdateFactory.newLatLng(myLatLng);
                    mBaiduMap.animateMapStatus(mMapStatus);
                    DoulaoApplication.through_latitude = 0;
                    DoulaoApplication.through_longitude = 0;
                }


                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });
    }

    /**
     * 兜捞穿越搜索
     * @param poiResult  搜索结果
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Result of searchInCity. A null or not-found result shows a toast and leaves mList
        // unchanged. Success replaces mList with the name, address and location of each POI and
        // refreshes dataAdapter. An ambiguous keyword lists suggested cities in a toast, e.g.
        // cities A and B give "在A,B,找到结果". Other error codes are ignored.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(MainMap.this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            mList.clear();
            for (int j = 0; j < poiResult.getAllPoi().size(); j++) {
                pio = new Pioinfo();
                pio.setName(poiResult.getAllPoi().get(j).name);
                pio.setAddress(poiResult.getAllPoi().get(j).address);
                pio.setLocation(poiResult.getAllPoi().get(j).location);
                mList.add(pio);

            }
            dataAdapter.notifyDataSetChanged();

        } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(MainMap.this, strInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * This class only issues city searches, so the detail and suggestion callbacks do nothing.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }


    /**
     * Sorts ascending in place. Each pass carries the largest remaining value to the end, so the
     * inner bound shrinks by one. Example: {3,1,2} becomes {1,3,2} and then {1,2,3} during the
     * first pass. Empty and one-element arrays make no comparisons.
     */
    public void bubbleSort(int[] array) {
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array.length - i - 1; j++) {
                if (array[j] > array[j + 1]) {
                    int temp = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = temp;
                }
            }
        }
    }


    /**
     * Handles a fix. It shows the fix on the my-location layer with its accuracy radius and
     * direction 0, and moves myLatLng and the map centre to it. It then records the city for
     * keyword search, saves the fix through locationBase and stops the client, which the locate
     * button starts again.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            //定位地图中心
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(myLatLng);
            mBaiduMap.animateMapStatus(msu);



            if (!location.equals(null)) {
                myCity = location.getCity();
                /**
                 * 把定位到的位置存储起来
                 */
                locationBase.saveLocation(location);
                mLocClient.stop();
            }

        }
    }


    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class BaiduSDKReceiver extends BroadcastReceiver {
        /**
         * A key check failure is only logged and a network error shows a toast; these are the two
         * actions registered in onCreate.
         */
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
                Log.e("百度地图KEY验证：", "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
                Toast.makeText(MainMap.this, "网络出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Locate restarts the client, whose listener recentres the map and stops it again. Refresh
     * needs a fix: it clears the map and, for logged-in users, loads around the recorded centre,
     * or, with none recorded, restarts location and loads around myLatLng.
     */
    @Override
    public void onClick(View view) {



        int i = view.getId();
        switch (i) {
            // 定位
            case R.id.location_layout:
                mLocClient.start();
                break;
            // 刷新
            case R.id.refresh_layout:
                /**
                 * 刷新地图点为自己周边的红包、宝箱、礼包等
                 */
                if (myLatLng != null) {
                    mBaiduMap.clear();
                    if (isLogin()) {
                        if (corelng != 0 && corelat != 0) {
                            loadingRodData(corelat, corelng);
                        } else {
                            initlocation();
                            loadingRodData(myLatLng.latitude, myLatLng.longitude);
                        }

                    }
                } else {
                    Toast.makeText(this, "未定位成功无法刷新", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.plus_sign:
                //放大地图
                if (mBaiduMap.getMapStatus().zoom <= 19) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                    plus_sign.setEnabled(true);
                    minus_sign.setEnabled(true);
                } else {
                    Toast.makeText(this, "已经放至最大！", Toast.LENGTH_SHORT).show();
                    plus_sign.setEnabled(false);
                }
                break;
            case R.id.minus_sign:

                // Zoom out is issued only while the level is above 3; at the limit the minus
                // button is disabled until a successful zoom in enables it again.
                if (mBaiduMap.getMapStatus().zoom > 3) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                    minus_sign.setEnabled(true);
                    plus_sign.setEnabled(true);
                } else {
                    minus_sign.setEnabled(false);
                    Toast.makeText(this, "已经缩至最小！", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


    /**
     * 返回一个double数据，代表的是米
     *
     * @param A
     * @param B
     * @return Double
     */
    private double calculate(LatLng A, LatLng B) {
        // A,B 表示两个点的坐标，其中包括经度和纬度
        // 计算得到的返回值 meter 代表的是 A B 两点之间的距离，以米为单位
        double meter = DistanceUtil.getDistance(A, B);
        // Meters between A and B from DistanceUtil; callers compare it with meter thresholds such
        // as 2000 and dist*1000, or truncate it for display.
        return meter;
    }


    /**
     * 分享授权回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result of a share login to the SSO handler for this request code; requests
        // without a handler go straight to normal handling.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The MapView needs the activity's pause and resume forwarded to it.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Copies the title bar colour onto the map title, so the bar background must be a
     * ColorDrawable or the cast throws. It then redraws items around the recorded centre. If
     * another screen stored travel coordinates in DoulaoApplication, myLatLng and the map move
     * there and both are reset to 0, so the jump happens once.
     */
    @Override
    //在地图界面更改主题色
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        LinearLayout rl_title_layout = (LinearLayout) findViewById(R.id.include).findViewById(R.id.rl_title_layout);
        RelativeLayout maptitle = (RelativeLayout) findViewById(R.id.maptitle);
        Drawable background = rl_title_layout.getBackground();
        ColorDrawable colorDrawable = (ColorDrawable) background;
        int color = colorDrawable.getColor();
        maptitle.setBackgroundColor(color);

        /*******
         * 穿越回来当前地图
         */
        mBaiduMap.clear();
        if (corelat != 0 && corelng != 0 && isLogin) {
            loadingRodData(corelat, corelng);
        }
        /**
         * 穿越之后的的地图点击事件
         */
        if (DoulaoApplication.through_latitude != 0 && DoulaoApplication.through_longitude != 0) {
            double latitude = DoulaoApplication.through_latitude;
            double longitude = DoulaoApplication.through_longitude;
            myLatLng = new LatLng(latitude, longitude);
            MapStatusUpdate mMapStatus = MapStatusUpdateFactory.newLatLng(myLatLng);
            mBaiduMap.animateMapStatus(mMapStatus);
            DoulaoApplication.through_latitude = 0;
            DoulaoApplication.through_longitude = 0;
        }
    }

    /**
     * Location is stopped before the map is destroyed; mMapView is then nulled, so any fix that
     * still arrives is dropped by the listener.
     */
    @Override
    public void onDestroy() {
        /**
         * 停止定位
         */
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // 释放检索对象
        mPoiSearch.destroy();
        super.onDestroy();
    }

    /**
     * 穿越返回按钮
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK，同时没有重复
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A first back press hides the search list when it is shown and is consumed either
            // way, so it never reaches default handling here; repeats and other keys go to the
            // superclass.
            if (list_frame.getVisibility() == View.VISIBLE) {
                list_frame.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 穿越适配器
     */
    public class SearchDataAdapter extends BaseAdapter {
        /**
         * Works on the list passed in rather than a copy, so each notifyDataSetChanged shows
         * whatever mList holds at that moment; each row shows a place name and address.
         */
        private ArrayList<Pioinfo> mlist;
        private Context mContext;

        public SearchDataAdapter(ArrayList list, Context context) {
            this.mlist = list;
            this.mContext = context;
        }

        /**
         * getCount()，返回数据适配器中数据个数
         *
         * @return
         */
        @Override
        public int getCount() {
            return mlist.size();
        }

        /**
         * getItem(int position)，得到Item
         *
         * @param position
         * @return
         */
        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        /**
         * 得到Item的ID
         *
         * @param position
         * @return
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * getview()，返回每个item布局
         *
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused, and the ViewHolder kept as the tag saves
            // looking up the text views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.map_search_listview, null);
                holder = new ViewHolder(convertView);
                // 将ViewHolder对象设置到convertView中去
                convertView.setTag(holder);
            } else {
                // 如果存在，则从convertView中拿出ViewHolder对象
                holder = (ViewHolder) convertView.getTag();
            }
            holder.addressnametext.setText(mlist.get(position).getName());
            holder.addresstext.setText(mlist.get(position).getAddress());
            return convertView;
        }

        /**
         * Holds a row's two text views, found once when the row is inflated.
         */
        public class ViewHolder {

            public final TextView addressnametext;//item名称地址
            public final TextView addresstext;//item地址

            public final View root;

            public ViewHolder(View root) {

                addressnametext = (TextView) root.findViewById(R.id.addressnametext);
                addresstext = (TextView) root.findViewById(R.id.addresstext);
                this.root = root;
            }

        }
    }
}
