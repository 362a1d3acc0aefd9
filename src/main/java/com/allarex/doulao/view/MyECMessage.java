/*
 * Wraps an SDK ECMessage with the app's own display data: names, avatars and genders for the
 * sender and the recipient, a read flag, voice length, a local id, a chatting id and whether the
 * message was received or sent. Most members are plain accessors. getMsg_content is the one with
 * logic: it prefers an explicitly set content string and otherwise derives text from the wrapped
 * message body according to its type.
 */
package com.allarex.doulao.view;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

/**
 * 包装Ecsdk 的 ECMessage，添加参数
 */
public class MyECMessage {

	private ECMessage msg;
	private String user_avatar;
	private String user_nickname;
	private String msg_content;
	private String _id;
	private String chatting_id;
	/**
	 * Defaults to 1 until setIs_read changes it.
	 */
	private int is_read=1;
	private String vo_len;
	public static final String RECEIVE="RECEIVE";
	public static final String SEND="SEND";
	/**
	 * Defaults to RECEIVE; the two constants above are the values the field is expected to hold.
	 */
	private String receiveORsend=RECEIVE;
	
	private String to_nickname;
	private String to_avatar;
	private String to_gender;
	/**
	 * Defaults to "0" until setGender is called.
	 */
	private String gender="0";
	
	
	
	public String getVo_len() {
		return vo_len;
	}

	public void setVo_len(String vo_len) {
		this.vo_len = vo_len;
	}

	public String getTo_nickname() {
		return to_nickname;
	}

	public void setTo_nickname(String to_nickname) {
		this.to_nickname = to_nickname;
	}

	public String getTo_avatar() {
		return to_avatar;
	}

	public void setTo_avatar(String to_avatar) {
		this.to_avatar = to_avatar;
	}

	public String getTo_gender() {
		return to_gender;
	}

	public void setTo_gender(String to_gender) {
		this.to_gender = to_gender;
	}

	public String getReceiveORsend() {
		return receiveORsend;
	}

	public void setReceiveORsend(String receiveORsend) {
		this.receiveORsend = receiveORsend;
	}

	/**
	 * A non-empty msg_content wins. Otherwise text comes from the wrapped message, which must then
	 * be non-null. Types other than the four checked yield "". For an image the result is the
	 * thumbnail URL, a comma, then the remote URL.
	 */
	public String getMsg_content() {
		String str="";
		if(msg_content!=null&&msg_content.length()>0){
			str= msg_content;
		}else {
			if (msg.getType() == ECMessage.Type.TXT) {
	            ECTextMessageBody textMessageBody = (ECTextMessageBody) msg.getBody();
	            str=textMessageBody.getMessage();
	        } else if (msg.getType() == ECMessage.Type.IMAGE) {
	            ECImageMessageBody imageMsgBody = (ECImageMessageBody) msg.getBody();
	            str=imageMsgBody.getThumbnailFileUrl()+","+imageMsgBody.getRemoteUrl();
	        } else if (msg.getType() == ECMessage.Type.FILE){
	        		ECFileMessageBody fileMsgBody = (ECFileMessageBody) msg.getBody();
	        	str= fileMsgBody.getRemoteUrl();
	        } else if(msg.getType() == ECMessage.Type.VOICE){
	        		ECVoiceMessageBody voiceMsgBody=(ECVoiceMessageBody) msg.getBody();
	        		str=voiceMsgBody.getRemoteUrl();
	        }
		}
		return str;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getChatting_id() {
		return chatting_id;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public void setChatting_id(String chatting_id) {
		this.chatting_id = chatting_id;
	}

	/**
	 * Only the message is set; every other field keeps its default until a setter is called.
	 */
	public MyECMessage(ECMessage msg) {
		this.msg = msg;
	}

	public ECMessage getMsg() {
		return msg;
	}

	public void setMsg(ECMessage msg) {
		this.msg = msg;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
}
