/*
 * Stand-in for the Baidu location SDK's LocationClient (a device): start() hands every registered
 * listener one fix on the main thread. The fix is read from the Java system properties
 * doulao.location ("lat,lng", default 30.552147,104.07338), doulao.city (default 成都市) and
 * doulao.address (default 四川省成都市武侯区天府大道, or the city when only doulao.city is set).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = fix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation fix() {
        String[] ll = System.getProperty("doulao.location", "30.552147,104.07338").split(",");
        BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(ll[0].trim());
        location.longitude = Double.parseDouble(ll[1].trim());
        location.radius = 30.0f;
        if (option.isNeedAddress) {
            String city = System.getProperty("doulao.city");
            location.city = city == null ? "成都市" : city;
            location.addrStr = System.getProperty("doulao.address", city == null ? "四川省成都市武侯区天府大道" : city);
        }
        return location;
    }
}
