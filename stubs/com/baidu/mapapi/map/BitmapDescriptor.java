/* Stand-in for the Baidu map SDK's BitmapDescriptor: the icon of a marker, kept as the resource or view it came from. */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
