/*
 * Serializable login and personal-information record. Most String fields start as "", so their
 * getters return an empty string instead of null; pwd, drLevel, doulaoId and mobile have no
 * initialiser and start as null. The comment block at the end lists the meaning of each key.
 */
package com.allarex.doulao.model;

import java.io.Serializable;

/**
 * Desc:  这个类是登陆/个人信息实体类
 */
public class LoginUser implements Serializable {

    /**
     * false until setToBinDing is called.
     */
    private boolean toBinDing = false;// 是否是绑定水号
    private String screenName = "";// 昵称
    private String small = "";// 小头像
    private String big = "";// 大头像
    private String vlevel = "";// 会员等级
    private boolean sign = false;// 是否签到
    private String level = "";// 等级
    private String myAuraId = "";// 水号
    private String sigunature = "";// 个性签名
    private boolean isverify = false;// 是否认证
    /**
     * age is kept as a String starting at "0", so callers that need a number must parse it.
     */
    private String age = "0";//age
    /**
     * The field name is capitalised, but its accessors are plain getMaxDist and setMaxDist.
     */
    private String MaxDist = "";// 最大范围
    private boolean isShop = false;// 是否是商家
    private String account = "";// 账号
    /**
     * gender is a String that defaults to "1" here, while Personal stores gender as an int.
     */
    private String gender = "1";// 性别
    private String id = ""; // id
    private String vipLeave = "";//vipleave 显示VIP等级
    /**
     * No default, so getPwd returns null until setPwd runs.
     */
    private String pwd;         //登陆密码
    private String drLevel;       //大师等级
    private String doulaoId;


    public String getVipLeave() {
        return vipLeave;
    }

    public void setVipLeave(String vipLeave) {
        this.vipLeave = vipLeave;
    }

    public boolean isToBinDing() {
        return toBinDing;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getSmall() {
        return small;
    }

    public String getBig() {
        return big;
    }

    /**
     * Returns vlevel, the value stored by setVlevel.
     */
    public String getVlevel() {
        return vlevel;
    }

    /**
     * The boolean getter uses the get prefix, unlike isToBinDing, isverify and isShop.
     */
    public boolean getSign() {
        return sign;
    }

    public String getLevel() {
        return level;
    }

    public String getMyAuraId() {
        return myAuraId;
    }

    public String getSigunature() {
        return sigunature;
    }

    /**
     * The getter has the same name as the field, isverify(), with no extra prefix.
     */
    public boolean isverify() {
        return isverify;
    }

    public String getAge() {
        return age;
    }

    public String getMaxDist() {
        return MaxDist;
    }

    public boolean isShop() {
        return isShop;
    }

    public String getAccount() {
        return account;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public void setToBinDing(boolean toBinDing) {
        this.toBinDing = toBinDing;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setBig(String big) {
        this.big = big;
    }

    /**
     * Only sets the vlevel field, which toString prints and getVlevel reads.
     */
    public void setVlevel(String vlevel) {
        this.vlevel = vlevel;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMyAuraId(String myAuraId) {
        this.myAuraId = myAuraId;
    }

    public void setSigunature(String sigunature) {
        this.sigunature = sigunature;
    }

    public void setIsverify(boolean isverify) {
        this.isverify = isverify;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setMaxDist(String maxDist) {
        this.MaxDist = maxDist;
    }

    public void setIsShop(boolean isShop) {
        this.isShop = isShop;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDrLevel() {
        return drLevel;
    }

    public void setDrLevel(String drLevel) {
        this.drLevel = drLevel;
    }

    public String getDoulaoId() {
        return doulaoId;
    }

    public void setDoulaoId(String doulaoId) {
        this.doulaoId = doulaoId;
    }

    /**
     * Declared apart from the other fields, with no default, so getMobile returns null until it is
     * set.
     */
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Prints pwd, but leaves out vipLeave, drLevel, doulaoId and mobile.
     */
    @Override
    public String toString() {
        return "LoginUser{" +
                "toBinDing=" + toBinDing +
                ", screenName='" + screenName + '\'' +
                ", small='" + small + '\'' +
                ", big='" + big + '\'' +
                ", vlevel='" + vlevel + '\'' +
                ", sign=" + sign +
                ", level='" + level + '\'' +
                ", myAuraId='" + myAuraId + '\'' +
                ", sigunature='" + sigunature + '\'' +
                ", isverify=" + isverify +
                ", age='" + age + '\'' +
                ", MaxDist='" + MaxDist + '\'' +
                ", isShop=" + isShop +
                ", account='" + account + '\'' +
                ", gender='" + gender + '\'' +
                ", id='" + id + '\'' +
                ", pwd='" + pwd + '\'' +
                '}';
    }

    // screenName 昵称
    // big 大头像
    // small 小头像
    // gender 性别
    // age 年龄
    // level 等级
    // myAuraId 水号
    // account 账号
    // sigunature 个性签名
    // id userID
    // MaxDist 最大范围
    // flag y:有未合并的游客数据直接显示地图界面 n 没有，就显示个人信息界面
    //vipLeave vip等级
    //Type 类型1:用户  2:商家
    //Level 经验等级
    //Verify 是否认证
}
