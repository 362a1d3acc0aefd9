/*
 * Application subclass that sets up the Baidu map SDK when the process starts and builds, on first
 * demand, one Volley request queue kept for the app's lifetime; its static fields pass a target
 * point between screens.
 */
package com.allarex.doulao;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;

/**
 * 应用入口
 */
public class DoulaoApplication extends Application {

    /**
     * 穿越目标点：PoiSearchActivity 选中地点后写入，MainMap 在 onResume 中移过去后清零
     */
    public static double through_latitude = 0;
    public static double through_longitude = 0;

    /** 整个应用共用的网络请求队列(NetLink 与 VolleyRequest) */
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // 百度地图SDK各组件使用前先初始化
        SDKInitializer.initialize(this);
    }

    /**
     * synchronized so two threads asking at once cannot each create a queue; the first call builds
     * it from the application context and later calls return that same object.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
