/*
 * Asks the Baidu location SDK for a location and hands it to the component that created this
 * object, with a static helper to save a fix. The constructor stores the context, uses it as the
 * LocationMap callback and starts the client; the listener passes on each result and stops the
 * client once a non-null location arrives. saveLocation writes through the static context, so it
 * does nothing until a LocationBase has been constructed.
 */
package com.allarex.doulao.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

//基于百度地图
public class LocationBase {
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Static, so saveLocation always uses the context from the most recent constructor call.
	 */
	static private Context context;
	public LocationMap locationMap;
	public interface  LocationMap{
		void getLocation(BDLocation location) ;
	}
	public LocationBase(Context context) {
		this.context = context;
		// The context must implement LocationMap, or this cast throws ClassCastException.
		locationMap=(LocationMap) context;
		mylocation(context);
	}

	public void mylocation(Context context){
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);// 设置定位模式
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// The callback runs before the null check, so it can receive null.
			locationMap.getLocation(location);
			System.out.println("获取到位置信息");
			if (location == null) {
				return;
			} else {
				// Stopping on the first non-null result makes this a one-shot request; a null
				// result leaves the client running.
				mLocClient.stop();
			}
		}

	}

	public static void saveLocation(BDLocation location) {
		if(location == null||context==null){
			return;
		}
		String myLocation;
		double log,lat;
		myLocation=location.getAddrStr();
		log = location.getLongitude();
		lat = location.getLatitude();
		// Coordinates are stored as strings, so readers must parse them back to double.
		String latt=Double.toString(lat);
		String logg=Double.toString(log);
		SharedPreferences.Editor editor = context.getSharedPreferences("Location",context.MODE_PRIVATE).edit();
		editor.putString("myLocation", myLocation);
		editor.putString("lat", latt);
		editor.putString("log", logg);
		editor.commit();
	}
}
