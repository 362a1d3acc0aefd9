/*
 * Throttles repeated chat messages by refusing an identical non-empty text within 3000 ms of the
 * last accepted one, tracked in static fields shared by the whole process.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Date;

/**
 * 短消息发送管理器
 */
public class MSGUtils {

	
	
	
	private static String msgcontent="";
	private static long lastmsgtime=0;
	
	public static boolean ifInTime(String chatmsg,Context context){
		boolean ok=ifInTime(chatmsg);
		if(!ok)
			Toast.makeText(context, "亲，相同内容请勿重复发送，请3秒后再试", Toast.LENGTH_SHORT).show();
		return ok;
	}
	
	
	public static boolean ifInTime(String chatmsg){
		if(chatmsg.equals(""))
			return true;
		Date dt =new Date();
		// Example: "hi" is accepted at t=0 and refused at t=2000; at t=3500 it is accepted again,
		// and the window restarts from 3500.
		if(chatmsg.equals(msgcontent)){
			if(dt.getTime()-lastmsgtime>3000){
				lastmsgtime=dt.getTime();
				msgcontent=chatmsg;
				return true;
			}else{
				return false;
			}
		}else{
			lastmsgtime=dt.getTime();
			msgcontent=chatmsg;
			return true;
		}
	}
}
