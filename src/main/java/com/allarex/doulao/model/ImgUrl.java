/*
 * Serializable image entry with public fields: a large and a small url, a path, and an int urls
 * paired with a String tit. The two-argument constructor fills in only the urls and tit pair.
 */
package com.allarex.doulao.model;

import java.io.Serializable;

public class ImgUrl implements Serializable {
    /**
     * Fixed at 1L, so serialized instances still match after fields are added, as long as this
     * value is not changed.
     */
    private static final long serialVersionUID = 1L;
    public String url;               //url路径  大图
    public String urlSmall;          //url路径  小图

    public String path;              //对应位置
    /**
     * An int, separate from the String url field; getUrls and getUrl return different fields.
     */
    public int urls;
    public String tit;
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ImgUrl(){

    }

    /**
     * Sets only urls and tit; url, urlSmall and path stay null.
     */
    public ImgUrl(int urls,String tit){
        this.urls = urls;
        this.tit = tit;
    }
    public int getUrls(){
        return urls;
    }
    public void setUrls(int urls){
        this.urls = urls;
    }
    public String getTit(){
        return tit;
    }
    public void setTit(String tit){
        this.tit = tit;
    }
    public String getUrl() {
         return   url;
    }


    public void setUrl(String url) {
          this.url = url;
    }


    public String getUrlSmall() {
        return   urlSmall;
    }

    public void setUrlSmall(String urlSmall) {
        this.urlSmall = urlSmall;
    }
}
