/*
 * Part of the stand-in for the Baidu search server (no class of the SDK): the places that the
 * stand-in PoiSearch and GeoCoder answer from, read once from the data file /data/poi.json on
 * the class path (stubs/data/poi.json: an array of {name, address, city, lat, lng}).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PoiData {
    public final PoiInfo info = new PoiInfo();
    public final String city;
    private static List<PoiData> all;

    private PoiData(JSONObject json) throws Exception {
        info.name = json.getString("name");
        info.address = json.getString("address");
        info.location = new LatLng(json.getDouble("lat"), json.getDouble("lng"));
        city = json.getString("city");
    }

    public static synchronized List<PoiData> all() {
        if (all == null) {
            try {
                InputStream in = PoiData.class.getResourceAsStream("/data/poi.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                all = new ArrayList<PoiData>();
                for (int i = 0; i < array.length(); i++) {
                    all.add(new PoiData(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                throw new RuntimeException("cannot read /data/poi.json", e);
            }
        }
        return all;
    }

    /* "成都" and "成都市" name the same city. */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
    }
}
