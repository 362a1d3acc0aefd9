/* Stand-in for the Baidu map SDK's BitmapDescriptor: the icon of a marker (nothing is drawn). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
