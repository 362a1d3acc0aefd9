/*
 * Stand-in for the Yuntongxun IM SDK's ECGroup: a group as ECGroupManager.createGroup takes it and
 * answers it, with the id the relay of the backend replacement gave it (the relay keeps only the
 * name, so declare, scope, permission and discuss are not kept).
 */
package com.yuntongxun.ecsdk.im;

public class ECGroup {

    public enum Scope {
        TEMP
    }

    public enum Permission {
        NONE
    }

    private String groupId;
    private String name;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeclare(String declare) {
    }

    public void setScope(Scope scope) {
    }

    public void setPermission(Permission permission) {
    }

    public void setIsDiscuss(boolean isDiscuss) {
    }
}
