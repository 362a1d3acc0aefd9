/*
 * Stand-in for the Baidu search SDK's GeoCoder (a server that can't be had): reverseGeoCode
 * answers, on the main thread, with the address of the nearest place of PoiData (NO_ERROR), or
 * RESULT_NOT_FOUND when there is none.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(reverse(option));
                }
            }
        });
        return true;
    }

    private static ReverseGeoCodeResult reverse(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        PoiData nearest = null;
        double best = 0;
        for (PoiData poi : PoiData.all()) {
            double d = DistanceUtil.getDistance(option.location, poi.info.location);
            if (nearest == null || d < best) {
                nearest = poi;
                best = d;
            }
        }
        if (nearest == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.address = nearest.info.address;
        }
        return result;
    }
}
