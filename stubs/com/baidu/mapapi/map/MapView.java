/*
 * Stand-in for the Baidu map SDK's MapView (a renderer; nothing is drawn): a plain view group
 * holding one BaiduMap, with two empty children standing for the map surface (index 0) and the
 * logo (index 1). A tap on it goes to the BaiduMap as an offset from the view's centre, a drag
 * moves the map with the finger; after onDestroy the map reports nothing more.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private float downX, downY;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        addView(new View(context));
        addView(new View(context));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up are read, so a second finger or a pinch changes nothing; the real map
        // zooms on a pinch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                map.tap(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
            } else {
                map.drag(event.getX() - downX, event.getY() - downY);
            }
        }
        return true;
    }
}
