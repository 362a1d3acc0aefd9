/*
 * Mutable bean shared by the sorted contact lists. SortAdapter reads the badge and check-box
 * fields, and the phone-book adapter reads phone, type and dname. The adapters' grouping depends
 * on sortLetters being set before the list is bound.
 */
package com.allarex.doulao.model;

/**
 * 按首字母排序的联系人(好友、关注、通讯录)
 */
public class SortModel {

    private String name;// 显示的名字
    /**
     * Must be non-empty, because the adapters call charAt(0) on it.
     */
    private String sortLetters;// 首字母 A-Z，其他为#
    /**
     * When null, the phone-book adapter shows the invite ending regardless of type.
     */
    private String foreignId;// 用户id
    private String vipLeave;
    /**
     * Write-only here. It is set but never read back through a getter.
     */
    private String ifRealAuth;
    /**
     * Stored as text. SortAdapter parses it with Integer.parseInt.
     */
    private String drLevel;
    private int gender;
    private String small;// 头像
    private String phone;// 手机号(通讯录)
    /**
     * The phone-book adapter treats 2 as followed and any other value with an id as followable.
     * addAttention sets it to 2 after a successful follow.
     */
    private int type;// 通讯录：1 还不是兜捞用户
    private String dname;// 通讯录：兜捞昵称

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getForeignId() {
        return foreignId;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public String getVipLeave() {
        return vipLeave;
    }

    public void setVipLeave(String vipLeave) {
        this.vipLeave = vipLeave;
    }

    public void setIfRealAuth(String ifRealAuth) {
        this.ifRealAuth = ifRealAuth;
    }

    public String getDrLevel() {
        return drLevel;
    }

    public void setDrLevel(String drLevel) {
        this.drLevel = drLevel;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }
}
