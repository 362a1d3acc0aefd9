/*
 * Mutable bean for one place search result, pairing a display name and address with a Baidu map
 * LatLng.
 */
package com.allarex.doulao.map.DataBase;

import com.baidu.mapapi.model.LatLng;

/**
 * 地点搜索结果的一条
 */
public class Pioinfo {

    private String name;
    private String address;
    /**
     * Null until set. Uses the map SDK's LatLng type directly.
     */
    private LatLng location;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
