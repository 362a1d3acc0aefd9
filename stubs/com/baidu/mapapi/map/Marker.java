/* Stand-in for the Baidu map SDK's Marker: a marker on a BaiduMap, made from its MarkerOptions. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    final LatLng position;
    final BitmapDescriptor icon;
    final int zIndex;
    final boolean draggable;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        zIndex = options.zIndex;
        draggable = options.draggable;
    }
}
