/*
 * Mutable data holder for one like entry: the user's name, id, int gender and image, filled in
 * through setters and printed by toString.
 */
package com.allarex.doulao.model;

/**
 * Desc:  这个类是点赞列表的实体类
 */
public class ThumBup {

    private String exUserName;

    private String exUserId;

    /**
     * An int with no default, so it reads 0 until setExGender runs.
     */
    private int exGender;

    private String exUserImg;

    public String getExUserName() {
        return exUserName;
    }

    public String getExUserId() {
        return exUserId;
    }

    public int getExGender() {
        return exGender;
    }

    public String getExUserImg() {
        return exUserImg;
    }

    public void setExUserName(String exUserName) {
        this.exUserName = exUserName;
    }

    public void setExUserId(String exUserId) {
        this.exUserId = exUserId;
    }

    public void setExGender(int exGender) {
        this.exGender = exGender;
    }

    public void setExUserImg(String exUserImg) {
        this.exUserImg = exUserImg;
    }

    /**
     * Prints all four fields in the order they are declared.
     */
    @Override
    public String toString() {
        return "ThumBup{" +
                "exUserName='" + exUserName + '\'' +
                ", exUserId='" + exUserId + '\'' +
                ", exGender=" + exGender +
                ", exUserImg='" + exUserImg + '\'' +
                '}';
    }
}
