/* Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay takes (only MarkerOptions here). */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
