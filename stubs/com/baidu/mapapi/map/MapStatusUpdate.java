/* Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre or zoom (levels 3 to 21) for a BaiduMap. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    LatLng target;
    float zoom = Float.NaN;
    float zoomBy;

    MapStatus apply(MapStatus status) {
        float z = Float.isNaN(zoom) ? status.zoom + zoomBy : zoom;
        return new MapStatus(target == null ? status.target : target, Math.max(3f, Math.min(21f, z)));
    }
}
