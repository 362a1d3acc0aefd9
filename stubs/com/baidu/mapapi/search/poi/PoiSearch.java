/*
 * Stand-in for the Baidu search SDK's PoiSearch (a server that can't be had): searches the places
 * of PoiData whose name or address holds the keyword, in the given city, and answers one page on
 * the main thread: NO_ERROR with the page, AMBIGUOUS_KEYWORD with the cities that have it when
 * the city has none, else RESULT_NOT_FOUND (also past the last page or for an empty keyword).
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(search(option));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static PoiResult search(PoiCitySearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        ArrayList<PoiInfo> found = new ArrayList<PoiInfo>();
        ArrayList<String> cities = new ArrayList<String>();
        if (keyword.length() > 0) {
            for (PoiData poi : PoiData.all()) {
                if (!poi.info.name.contains(keyword) && !poi.info.address.contains(keyword)) {
                    continue;
                }
                if (PoiData.sameCity(poi.city, option.city)) {
                    found.add(poi.info);
                } else if (!cities.contains(poi.city)) {
                    cities.add(poi.city);
                }
            }
        }
        PoiResult result = new PoiResult();
        int from = option.pageNum * option.pageCapacity;
        if (from < found.size()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.allPoi = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
        } else if (found.isEmpty() && !cities.isEmpty()) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            result.suggestCityList = new ArrayList<CityInfo>();
            for (String city : cities) {
                CityInfo info = new CityInfo();
                info.city = city;
                result.suggestCityList.add(info);
            }
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return result;
    }
}
