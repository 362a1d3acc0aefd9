/*
 * Serializable aggregate for the home screen: two String lists for the banner and the banner URLs,
 * plus a list of HomePageDongtai and a list of HomePageShop. Java serialization of a HomePage also
 * writes the list elements, so those element types must themselves be serializable at runtime.
 */
package com.allarex.doulao.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePage implements Serializable {

    /**
     * The banner lists are declared as ArrayList while the other two are declared as List; their
     * setters accept only ArrayList.
     */
    private ArrayList<String> bannerList;
    private ArrayList<String> bannerUrlList;
    private List<HomePageDongtai> dongtaiList;
    private List<HomePageShop> shopList;

    public ArrayList<String> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<String> bannerList) {
        this.bannerList = bannerList;
    }

    public List<HomePageDongtai> getDongtaiList() {
        return dongtaiList;
    }

    public void setDongtaiList(List<HomePageDongtai> dongtaiList) {
        this.dongtaiList = dongtaiList;
    }

    public List<HomePageShop> getShopList() {
        return shopList;
    }

    public void setShopList(List<HomePageShop> shopList) {
        this.shopList = shopList;
    }

    public ArrayList<String> getBannerUrlList() {
        return bannerUrlList;
    }

    public void setBannerUrlList(ArrayList<String> bannerUrlList) {
        this.bannerUrlList = bannerUrlList;
    }

    /**
     * Calls toString on each list, so it prints every element of every list.
     */
    @Override
    public String toString() {
        return "HomePage{" +
                "bannerList=" + bannerList +
                ", bannerUrlList=" + bannerUrlList +
                ", dongtaiList=" + dongtaiList +
                ", shopList=" + shopList +
                '}';
    }
}
