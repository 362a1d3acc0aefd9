/*
 * Serializable bean for one home-page post, filled through setters. Because it implements
 * Serializable, it can be written into an Intent or Bundle as long as every field value can be
 * serialized. Some fields can be set but not read back in this class, namely vLevel and imgArray.
 */
package com.allarex.doulao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首页动态
 */
public class HomePageDongtai implements Serializable {

    private String address;// 地址
    private String content;// 内容
    private long createTime;// 发布时间(毫秒)
    private int dis;// 距离(米)
    private int gender;// 性别 1 男
    /**
     * Stored as an int flag rather than a boolean. Its values are not defined here.
     */
    private int ifCommentByMe;// 我是否评论过
    private int expSum;// 打赏数
    private int comSum;// 评论数
    private String img;// 图片(JSON数组文本，没有时为"")
    private String myNamicId;// 动态id
    private String screenName;// 昵称
    private String small;// 头像
    private String userId;// 发布者
    /**
     * Write-only in this class, because no getter reads it back.
     */
    private String vLevel;// 等级
    private String vipLeave;// VIP等级
    /**
     * Compare against -1 before treating the value as a level.
     */
    private int drLevel;// 认证等级，-1 没有
    /**
     * The getter is getDs() rather than isDs(), so bean tools that expect the is prefix for a
     * boolean may not map it.
     */
    private boolean ds;// true 我还没有打赏
    private String remarks;// 备注名
    private String imgUrl;// 活动图片，普通动态为空
    /**
     * Set-only. Since the class is Serializable, the List assigned here must itself be
     * serializable, or writing the object throws NotSerializableException.
     */
    private List<String> imgArray;// 图片地址
    /**
     * Only 3 is named. Other codes are not defined here.
     */
    private int ifRealAuth;// 实名认证 3 已认证

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDis() {
        return dis;
    }

    public void setDis(int dis) {
        this.dis = dis;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getIfCommentByMe() {
        return ifCommentByMe;
    }

    public void setIfCommentByMe(int ifCommentByMe) {
        this.ifCommentByMe = ifCommentByMe;
    }

    public int getExpSum() {
        return expSum;
    }

    public void setExpSum(int expSum) {
        this.expSum = expSum;
    }

    public int getComSum() {
        return comSum;
    }

    public void setComSum(int comSum) {
        this.comSum = comSum;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMyNamicId() {
        return myNamicId;
    }

    public void setMyNamicId(String myNamicId) {
        this.myNamicId = myNamicId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setvLevel(String vLevel) {
        this.vLevel = vLevel;
    }

    public String getVipLeave() {
        return vipLeave;
    }

    public void setVipLeave(String vipLeave) {
        this.vipLeave = vipLeave;
    }

    public int getDrLevel() {
        return drLevel;
    }

    public void setDrLevel(int drLevel) {
        this.drLevel = drLevel;
    }

    public boolean getDs() {
        return ds;
    }

    public void setDs(boolean ds) {
        this.ds = ds;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgArray(List<String> imgArray) {
        this.imgArray = imgArray;
    }

    public int getIfRealAuth() {
        return ifRealAuth;
    }

    public void setIfRealAuth(int ifRealAuth) {
        this.ifRealAuth = ifRealAuth;
    }
}
