/*
 * Serializable profile record for a user, with attention flag, avatar, gender, age, birthday,
 * contact and job details, tags, and level and auth values. getRemarks is the only accessor that
 * changes its value: a blank remark comes back as null. Several fields have defaults: occupation
 * is "", tags is an empty ArrayList, level and vipLeave are "-1" and drLevel is -1.
 */
package com.allarex.doulao.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Personal implements Serializable {

    private boolean isAttention;
    private String id;
    private String avatar;
    private String screenName;
    private int gender; //性别
    private int age;
    private long birthday; //出生年月日
    private String sigunature; //个性描述
    private String mobile; //联系方式
    private String occupation ="";//职位
    /**
     * Starts as an empty list, so getTags returns a non-null list until setTags replaces it,
     * possibly with null.
     */
    private List<String> tags=new ArrayList<String>();
    private String remarks;//备注
    private String industry;//行业
    private String level = "-1"; //-1,未认证（没有需求数、不到20）。1 0-20、2 21-100、3 101-500、4 501-1000、5 1000以上
    /**
     * Starts at -1, matching the "-1" default of level, but stored as an int.
     */
    private int drLevel =-1;//认证等级
    private String doulaoId;//水号
    /**
     * An int with no initialiser, so it reads 0 until set.
     */
    private int ifRealAuth;//是否实体认证
    /**
     * A String defaulting to "-1", whereas LoginUser's vipLeave defaults to "".
     */
    private String vipLeave ="-1"; //VIP等级
    private String reason;

    /**
     * A remark that is null stays null, and one that is whitespace only becomes null; any other
     * remark is returned untrimmed. For example "   " returns null, while " note " returns " note
     * " unchanged.
     */
    public String getRemarks() {
        return remarks != null && remarks.trim().length() <= 0 ? null : remarks;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isAttention() {
        return isAttention;
    }

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getSigunature() {
        return sigunature;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOccupation() {
        return occupation;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setIsAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setSigunature(String sigunature) {
        this.sigunature = sigunature;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getDrLevel() {
        return drLevel;
    }

    public void setDrLevel(int drLevel) {
        this.drLevel = drLevel;
    }

    public String getDoulaoId() {
        return doulaoId;
    }

    public void setDoulaoId(String doulaoId) {
        this.doulaoId = doulaoId;
    }

    public int getIfRealAuth() {
        return ifRealAuth;
    }

    public void setIfRealAuth(int ifRealAuth) {
        this.ifRealAuth = ifRealAuth;
    }

    public String getVipLeave() {
        return vipLeave;
    }

    public void setVipLeave(String vipLeave) {
        this.vipLeave = vipLeave;
    }

    /**
     * Prints the raw remarks field instead of the getRemarks result, so a blank remark shows up
     * as-is. ifRealAuth, vipLeave and reason are not printed.
     */
    @Override
    public String toString() {
        return "Personal{" +
                "isAttention=" + isAttention +
                ", id='" + id + '\'' +
                ", avatar='" + avatar + '\'' +
                ", screenName='" + screenName + '\'' +
                ", gender=" + gender +
                ", age=" + age +
                ", birthday=" + birthday +
                ", sigunature='" + sigunature + '\'' +
                ", mobile='" + mobile + '\'' +
                ", occupation='" + occupation + '\'' +
                ", tags=" + tags +
                ", remarks='" + remarks + '\'' +
                ", industry='" + industry + '\'' +
                ", level='" + level + '\'' +
                ", drLevel=" + drLevel +
                ", doulaoId='" + doulaoId + '\'' +
                '}';
    }
}
