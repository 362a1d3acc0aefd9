/*
 * Mutable latitude and longitude pair for a map item. Both values default to 0.0 until their
 * setters run.
 */
package com.allarex.doulao.map.DataBase;

/**
 * 地图上物品的坐标
 */
public class Geo {

    private double lat;// 纬度
    private double lng;// 经度

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
