/*
 * Stand-in for the Yuntongxun IM SDK's ECGroupNoticeMessage: a group notice (group dismissed,
 * member removed) that the relay of the backend replacement hands to OnChatReceiveListener.
 */
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {

    public enum ECGroupMessageType {
        REPLY_INVITE, QUIT, REMOVE_MEMBER, DISMISS, INVITE
    }

    private ECGroupMessageType type;
    private String groupId;
    private String groupName;

    public ECGroupNoticeMessage(ECGroupMessageType type, String groupId, String groupName) {
        this.type = type;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public ECGroupMessageType getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
