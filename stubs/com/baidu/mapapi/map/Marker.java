/* Stand-in for the Baidu map SDK's Marker: a marker on a BaiduMap, at the position of its MarkerOptions. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    final LatLng position;

    Marker(MarkerOptions options) {
        position = options.position;
    }
}
