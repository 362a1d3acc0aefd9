/*
 * Mutable bean for one map item, filled field by field through setters. Its position is kept in a
 * separate Geo object.
 */
package com.allarex.doulao.map.DataBase;

/**
 * 地图上的物品：type 1 红包，2 宝箱，3 礼包
 */
public class Data {

    private String fromId;// 发放者
    private String rid;// 物品id
    /**
     * Uses the codes in the class comment. Nothing here checks that the value is in range.
     */
    private int type;
    private String title;
    private int exp;// 经验值
    /**
     * Null until setGeo is called, so callers must check it before reading coordinates.
     */
    private Geo geo;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }
}
