/*
 * Map screen that places a marker at one shop's position. The Baidu SDK is initialised before the
 * layout that contains the MapView is inflated. The shop's address and coordinates come from a
 * "jsonInfo" JSON string in the intent extras. If the extra is absent or unreadable, the Beijing
 * default position and placeholder address are kept. The map zooms to level 14, animates to that
 * point and then adds the overlays from initOverlay.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDistanceActivity extends BaseActivity {

	private MapView mapView;
	private BaiduMap baiduMap = null;
	BitmapDescriptor shopMarkerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.my_shop_home);

	private LatLng shopLatLng = null;
	private String shop_address = "兜捞商户地址";

	@Override
	protected void initUi() {
		showTitleIBtnLeft();
		setTitleCenterTxt("附近商户");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK has to be initialised before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.shop_distance_activity);
		super.onCreate(savedInstanceState);
		mapView = (MapView) findViewById(R.id.distance_mapView);
		shopLatLng = new LatLng(39.963175, 116.400244); // Baidu地图地址（默认是北京地址）

		// 得到跳转过来的商户属性信息
		Bundle b = getIntent().getExtras();
		String jsonInfo = null;
		// Wrapped so that a missing extras bundle leaves jsonInfo null instead of stopping the
		// screen.
		try {
			jsonInfo = b.getString("jsonInfo");
		} catch (Exception e) {
		}

		if (jsonInfo != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonInfo);
				// A missing "address", "lat" or "lng" key throws JSONException. Any fields read
				// before the failure keep their new values, but the position stays at the default.
				shop_address = jsonObject.getString("address");
				String lat = jsonObject.getString("lat");
				String lng = jsonObject.getString("lng");
				// A lat or lng that is not a number throws NumberFormatException, which is caught
				// below, and the default position is kept.
				shopLatLng = new LatLng(Double.parseDouble(lat),
						Double.parseDouble(lng));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// 获取地图控制器
		baiduMap = mapView.getMap();
		// 设置地图缩放到14级
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		// The zoom is applied immediately. The move to the shop is then animated from that zoom
		// level.
		baiduMap.setMapStatus(msu);
		// 定义地图状态
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(shopLatLng);
		baiduMap.animateMapStatus(u);
		initOverlay();
	}

	// 初始化覆盖物
	public void initOverlay() {
		// LatLng 覆盖物位置 point 经纬度
		// 这里可以创建凡是可以转成bitmap的布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.shop_map_info_item, null);
		// The inflated label is turned into a bitmap icon, so its text has to be set before
		// fromView is called.
		TextView tv = (TextView) view.findViewById(R.id.shop_map_info_name);
		tv.setText(shop_address);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
		// This adds two markers at the same point: the address label first, then the shop icon.
		// mMarker keeps only the second one.
		OverlayOptions option = new MarkerOptions().position(shopLatLng)
				.icon(bitmap).zIndex(9).draggable(true);
		// 覆盖物添加至地图中
		mMarker = (Marker) baiduMap.addOverlay(option);
		// 构建MarkerOption，用于在地图上添加Marker

		OverlayOptions ooA = new MarkerOptions().position(shopLatLng)
				.icon(shopMarkerIcon).zIndex(9).draggable(true);
		// 在地图上添加Marker，并显示
		mMarker = (Marker) (baiduMap.addOverlay(ooA));
	}

	private Marker mMarker;

}
