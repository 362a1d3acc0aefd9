/*
 * Holds one GIF emoji entry whose three values are set once in the constructor. fileName has no
 * getter in this class.
 */
package com.allarex.doulao.bean;

/**
 * gif表情
 */
public class GifInfo {

    private String fileName;// assets中的文件名
    private String url;// 短地址，消息中发送的内容
    private String name;// 表情名称

    public GifInfo(String fileName, String url, String name) {
        this.fileName = fileName;
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
