/*
 * Mutable data holder for a friend: screen name, sigunature, last active time, small, gender, id
 * and an attention flag. Only isAttention has an explicit default, false; the other fields stay
 * null or 0 until their setters run.
 */
package com.allarex.doulao.model;

/**
 * 描述: 好友
 */
public class Friends  {

    private String screenName;
    private String sigunature;
    /**
     * Stored as a raw long; this class does no conversion or formatting of it.
     */
    private long lastActiveTime;
    private String small;
    private int gender;
    private String id;
    /**
     * The accessors are isAttention() and setIsAttention(boolean), so the getter's name matches
     * the field name exactly.
     */
    private boolean isAttention = false;

    public String getScreenName() {
        return screenName;
    }

    public String getSigunature() {
        return sigunature;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public String getSmall() {
        return small;
    }

    public int getGender() {
        return gender;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSigunature(String sigunature) {
        this.sigunature = sigunature;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAttention() {
        return isAttention;
    }

    public void setIsAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }

    /**
     * Prints all seven fields, including the attention flag.
     */
    @Override
    public String toString() {
        return "Friends{" +
                "screenName='" + screenName + '\'' +
                ", sigunature='" + sigunature + '\'' +
                ", lastActiveTime=" + lastActiveTime +
                ", small='" + small + '\'' +
                ", gender=" + gender +
                ", id='" + id + '\'' +
                ", isAttention=" + isAttention +
                '}';
    }
}
