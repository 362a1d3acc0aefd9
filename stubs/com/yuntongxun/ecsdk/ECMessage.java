/*
 * Stand-in for the Yuntongxun IM SDK's ECMessage: one IM message (type, sender, receiver, session,
 * body, userData) as the app builds it for ECChatManager.sendMessage and as the relay of the backend
 * replacement hands it to OnChatReceiveListener.
 */
package com.yuntongxun.ecsdk;

import java.util.UUID;

public class ECMessage {

    public enum Type {
        TXT, IMAGE, FILE, VOICE
    }

    public enum Direction {
        SEND, RECEIVE
    }

    public enum MessageStatus {
        SENDING, SUCCESS, FAILED, RECEIVE
    }

    private Type type;
    private String form;
    private String to;
    private String sessionId;
    private long msgTime;
    private Direction direction;
    private ECMessageBody body;
    private String userData;
    private String msgId;
    private long id;
    private MessageStatus msgStatus = MessageStatus.SENDING;

    /** A new message of the given type, with its own message id. */
    public static ECMessage createECMessage(Type type) {
        ECMessage msg = new ECMessage();
        msg.type = type;
        msg.msgId = UUID.randomUUID().toString().replace("-", "");
        return msg;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }
}
