/*
 * Mutable bean for one banner slide. Both string fields are null until their setters run.
 */
package com.allarex.doulao.model;

/**
 * 首页轮播图
 */
public class ADInfo {

    private String url;// 图片地址
    private String content;// 点击后打开的链接

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
