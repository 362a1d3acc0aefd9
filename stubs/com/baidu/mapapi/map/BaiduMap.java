/*
 * Stand-in for the Baidu map SDK's BaiduMap (the state behind a renderer; nothing is drawn): keeps
 * the markers, the map status and the listeners (the my-location layer is not kept). Each move is
 * reported to the OnMapStatusChangeListener on the main thread (start with the old status, then change and
 * finish with the new one): setMapStatus moves at once, animateMapStatus when its animation runs
 * on the main thread. A tap on the MapView reaches the marker drawn under it (within 30 px at the
 * current zoom, Mercator projection around the centre), else the map click listener; a drag moves
 * the centre against the finger and is reported as a move when the finger lifts.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private boolean destroyed;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus from = status;
        status = update.apply(status);
        handler.post(new Runnable() {
            @Override
            public void run() {
                changed(from);
            }
        });
    }

    public void animateMapStatus(final MapStatusUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                MapStatus from = status;
                status = update.apply(status);
                changed(from);
            }
        });
    }

    private void changed(MapStatus from) {
        if (destroyed || statusChangeListener == null) {
            return;
        }
        statusChangeListener.onMapStatusChangeStart(from);
        statusChangeListener.onMapStatusChange(status);
        statusChangeListener.onMapStatusChangeFinish(status);
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /* A tap dx, dy pixels from the centre of the MapView. */
    void tap(float dx, float dy) {
        double size = 256 * Math.pow(2, status.zoom);
        double x = x(status.target.longitude) * size + dx;
        double y = y(status.target.latitude) * size + dy;
        Marker hit = null;
        double best = 30;
        for (Marker marker : markers) {
            double d = Math.hypot(x(marker.position.longitude) * size - x, y(marker.position.latitude) * size - y);
            if (d <= best) {
                best = d;
                hit = marker;
            }
        }
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng(x / size, y / size));
        }
    }

    /* A drag of dx, dy pixels: the map follows the finger, so its centre moves the other way. */
    void drag(float dx, float dy) {
        double size = 256 * Math.pow(2, status.zoom);
        double x = x(status.target.longitude) - dx / size;
        double y = y(status.target.latitude) - dy / size;
        MapStatus from = status;
        status = new MapStatus(latLng(x, y), status.zoom);
        changed(from);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /* The point at x, y (as x() and y() give them). */
    private static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    void destroy() {
        destroyed = true;
    }
}
