/*
 * Mutable bean for one merchant entry, filled through setters. It also carries a selection flag
 * that defaults to false, and toString prints every field.
 */
package com.allarex.doulao.model;

/**
 * 商家(附近商家、我的收藏)
 */
public class Collect {

    private int dis;// 距离(米)
    private String address;
    private String logoUrl;
    /**
     * Stored as text, so sorting or comparing scores requires parsing first.
     */
    private String score;// 评分
    private String shopId;
    private String shopName;
    /**
     * A numeric code whose meanings are not defined here.
     */
    private int shopType;
    /**
     * Defaults to false for each new object. Nothing in this class resets it.
     */
    private boolean is = false;// 是否选中

    public int getDis() {
        return dis;
    }

    public void setDis(int dis) {
        this.dis = dis;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getShopType() {
        return shopType;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    /**
     * Named is() rather than isIs(), so bean tools that expect the is prefix followed by the
     * property name will not find this property.
     */
    public boolean is() {
        return is;
    }

    public void setIs(boolean is) {
        this.is = is;
    }

    @Override
    public String toString() {
        // Prints every field, including the selection flag. Strings are wrapped in single quotes,
        // so a null prints as 'null'.
        return "Collect{" +
                "dis=" + dis +
                ", address='" + address + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", score='" + score + '\'' +
                ", shopId='" + shopId + '\'' +
                ", shopName='" + shopName + '\'' +
                ", shopType=" + shopType +
                ", is=" + is +
                '}';
    }
}
