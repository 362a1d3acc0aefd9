/*
 * Mutable data holder for a group and its member list. The official, permission and type codes are
 * kept as Strings, so callers compare them as text such as "0" or "1". setMembers stores the given
 * list reference, and getMembers returns that same reference. The nested MembersEntity implements
 * Serializable, while GeoupBean itself does not.
 */
package com.allarex.doulao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 描述: 群组
 */

public class GeoupBean {


    /**
     * official : 0 非官方  1官方
     * permission : 0 权限 0 任意人都可以加入 1需要管理员验证
     * type : 0 0代表圈子 1代表环圈
     */

    private String categoryName;
    private String groupId;
    private String groupName;
    private String declared;
    private String imgPath;
    private String categoryCode;
    /**
     * Stored as text, so a check against the value 1 has to compare with the String "1", not the
     * int.
     */
    private String official;
    /**
     * Text code as documented above: "0" lets anyone join, "1" needs the admin to verify.
     */
    private String permission;
    private String shamMaster;
    /**
     * Text code: "0" and "1" pick between the two group kinds listed in the doc block above.
     */
    private String type;
    private String master;
    /**
     * null until setMembers is called; nothing here creates an empty list by default.
     */
    private List<MembersEntity> members;

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDeclared(String declared) {
        this.declared = declared;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setOfficial(String official) {
        this.official = official;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setShamMaster(String shamMaster) {
        this.shamMaster = shamMaster;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public void setMembers(List<MembersEntity> members) {
        this.members = members;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDeclared() {
        return declared;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getOfficial() {
        return official;
    }

    public String getPermission() {
        return permission;
    }

    public String getShamMaster() {
        return shamMaster;
    }

    public String getType() {
        return type;
    }

    public String getMaster() {
        return master;
    }

    public List<MembersEntity> getMembers() {
        return members;
    }

    /**
     * One group member. It is Serializable on its own, independently of the outer class.
     */
    public static class MembersEntity implements Serializable{

        private int gender;
        private String imgPath;
        private String memberId;
        private String remarkName;
        private String screenName;
        /**
         * Defaults to false and is set only through setIsflag, so a fresh member is never marked
         * as selected.
         */
        private boolean isflag;//是否被选中,删除群成员时使用
        /**
         * The getter is named isflag(), the same as the field, rather than isIsflag.
         */
        public boolean isflag(){
            return isflag;
        }

        public void setIsflag(boolean isflag) {
            this.isflag = isflag;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setRemarkName(String remarkName) {
            this.remarkName = remarkName;
        }

        public void setScreenName(String screenName) {
            this.screenName = screenName;
        }

        public int getGender() {
            return gender;
        }

        public String getImgPath() {
            return imgPath;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getRemarkName() {
            return remarkName;
        }

        public String getScreenName() {
            return screenName;
        }
    }
}
