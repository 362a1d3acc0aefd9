/* Stand-in for the Baidu map SDK's MyLocationConfiguration: how the my-location layer is shown (nothing is drawn). */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
