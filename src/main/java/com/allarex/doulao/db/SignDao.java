/*
 * Wraps the sing.db database from DBHelper for chat messages and sign-in records. open must be
 * called first: it builds the helper and stores a writable database in db, which every other
 * method uses, and close releases it. insertMsg flattens a MyECMessage and its SDK ECMessage into
 * one chat_message row, and getMsgList folds those rows into one summary per conversation.
 * getMsgOfId and getMsgOfIdtime rebuild rows into MyECMessage objects, while the update and delete
 * methods mark rows read, patch content or remove them. insertSinInfo and findSinInfo write and
 * query sinTB.
 */
package com.allarex.doulao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allarex.doulao.Listener.ChatReceiveListener;
import com.allarex.doulao.view.MyECMessage;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * SignDao类
 * 聊天消息与签到记录的数据库操作
 */
public class SignDao {


	Context context;
	/**
	 * Set by open; before open it is null, so any query, write or close throws
	 * NullPointerException.
	 */
	SQLiteDatabase db;
	DBHelper dbHelper;


	/**
	 * 本类构造体
	 * 导入上下文
	 * */
	public SignDao(Context context) {
		this.context = context;
	}




	/**
	 * dbhelper   open方法
	 * boolean open()
	 * open 之后db赋值
	 * db = dbHelper.getWritableDatabase();
	 * 
	 * */
	public boolean open() {

		// Each call creates a new DBHelper; getWritableDatabase runs DBHelper.onCreate the first
		// time the file is created and throws SQLiteException if the database cannot be opened.
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();

		return db != null;
	}

	/**
	 * 数据库 close()
	 * */

	public void close() {
		db.close();
	}






	/**
	 * open之后把message 信息插入db
	 * */
	public void insertMsg(MyECMessage mmsg) {
		System.out.println("插入一条聊天信息"+mmsg.getMsg_content());
		String sql = "";
		ECMessage msg = mmsg.getMsg();
		String msg_content = "";
		// Stored as the enum's string form, e.g. "TXT"; the read methods compare msg_type with
		// ECMessage.Type.X.toString() to choose the message type to rebuild.
		String msg_type = "" + msg.getType();
		if (msg.getType() == ECMessage.Type.TXT ) {
			ECTextMessageBody textMessageBody = (ECTextMessageBody) msg.getBody();
			msg_content = textMessageBody.getMessage();
			//server_chatting_id中的会话去掉反斜杠
			if(ChatReceiveListener.server_chatting_id.contains(mmsg.getChatting_id())){
				// The regex \\ matches one literal backslash, so a body {\"k\":1} is stored as
				// {"k":1}.
				msg_content = msg_content.replaceAll("\\\\","");
				System.out.println("msg_content:"+msg_content);
			}
		}
		else if (msg.getType() == ECMessage.Type.IMAGE) {
			ECImageMessageBody imageMsgBody = (ECImageMessageBody) msg.getBody();
			// A non-blank msg_content already set on the wrapper takes precedence; only when it is
			// null or whitespace are the thumbnail and remote URLs joined as "thumbnail,remote".
			if(mmsg.getMsg_content()!=null && mmsg.getMsg_content().trim().length()>0) {
				msg_content = mmsg.getMsg_content();
			}else{
				msg_content = imageMsgBody.getThumbnailFileUrl()+","+imageMsgBody.getRemoteUrl();
			}
		}
		else if (msg.getType() == ECMessage.Type.FILE) {
			ECFileMessageBody fileMsgBody = (ECFileMessageBody) msg.getBody();
			if(mmsg.getMsg_content()!=null && mmsg.getMsg_content().trim().length()>0) {
				msg_content = mmsg.getMsg_content();
			}else{
				msg_content = fileMsgBody.getRemoteUrl();
			}
		}
		else if (msg.getType() == ECMessage.Type.VOICE ) {
			ECVoiceMessageBody voiceMsgBody = (ECVoiceMessageBody) msg.getBody();
			if(mmsg.getMsg_content()!=null && mmsg.getMsg_content().trim().length()>0) {
				msg_content = mmsg.getMsg_content();
			}else{
				msg_content = voiceMsgBody.getRemoteUrl();
			}
		}

		// Types other than TXT, IMAGE, FILE and VOICE reach this point with an empty msg_content.
		// The 20 placeholders line up with the 20 listed columns; _id is omitted so SQLite assigns
		// the next autoincrement value.
		sql = "insert into chat_message(fromId,toId,msgId,sid,sessionId,data,msgTime,direction,msg_type," +
				"chatting_id,user_nickname,user_avatar,is_red,receive_or_send,user_gender," +
				"to_nickname,to_avatar,to_gender,vo_len,msg_content) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// getId fills the sid column and getDirection is bound through its string form; when
		// reading back, getMsgOfId parses sid and msgTime with Long.parseLong, so they must be
		// numeric.
		Object[] bindArgs = {
				msg.getForm(),
				msg.getTo(),
				msg.getMsgId(),
				msg.getId(),
				msg.getSessionId(),
				msg.getUserData(),
				msg.getMsgTime(),
				msg.getDirection(),
				msg_type,
				mmsg.getChatting_id(),
				mmsg.getUser_nickname(),
				mmsg.getUser_avatar(),
				mmsg.getIs_read(),
				mmsg.getReceiveORsend(),
				mmsg.getGender(),
				mmsg.getTo_nickname(),
				mmsg.getTo_avatar(),
				mmsg.getTo_gender(),
				mmsg.getVo_len(),
				msg_content
		};
		System.out.println("mmsg.getChatting_id():"+mmsg.getChatting_id());
		db.execSQL(sql, bindArgs);
		System.out.println("完成---------------");
	}


	/**
	 * 统计未读消息数
	 * */
	public int ifRed(){
		// Counts unread rows across all conversations; the aggregate yields exactly one row, so
		// the loop runs once, and on an error the trace is printed and 0 is returned.
		String sql = "select count(0) from chat_message where is_red = 1";
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}


	/**
	 * 查询会话列表，每个chatting_id取最新一条消息
	 * */
	public ArrayList<Map<String, String>> getMsgList(String userid) {

		System.out.println("userid:"+userid);
		// Produces one row per chatting_id. Each correlated subquery takes its value from that
		// conversation's row with the highest _id, which is the latest insert. The rows are sorted
		// by that row's msgTime, descending and compared as text because the column is varchar.
		// Column 3, count(is_red), counts every row in the group and is stored as red_count;
		// column 4 counts the rows with is_red = 1 and is stored as count.
		String sql = "select chatting_id," +
				"(select user_avatar from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select user_nickname from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"count(is_red)," +
				"(select count(1) from chat_message as c1 where c1.chatting_id = c2.chatting_id and is_red = 1 )," +
				"(select fromId from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select user_gender from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select msg_content from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select receive_or_send from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select to_nickname from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select to_avatar from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select to_gender from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select toId from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select msg_type from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1)," +
				"(select msgTime from chat_message as c3 where c3.chatting_id = c2.chatting_id order by _id desc limit 0,1) as ttime " +
				"from chat_message as c2 where (c2.fromId = ?) or (c2.toId = ?) or (c2.chatting_id like ?)"+
				" group by chatting_id order by ttime DESC";

		ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
		// A row qualifies when the user is its sender or receiver, or when its chatting_id
		// contains "gg" anywhere (LIKE %gg%), whatever the user.
		String[] bindArgs = {
				userid,
				userid,
				"%"+"gg"+"%"
		};
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, bindArgs);
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("chatting_id",cursor.getString(0));
				map.put("red_count",cursor.getString(3) );
				map.put("count",cursor.getString(4) );
				map.put("msg_time",cursor.getString(14) );
				System.out.println("chatting_id:"+cursor.getString(0));
				// receive_or_send of the latest row picks the peer: for "SEND" the to_* columns
				// 9–12 describe the other party, otherwise the sender columns 1, 2, 5 and 6 do.
				if(cursor.getString(8).equals("SEND")) {
					map.put("user_avatar",cursor.getString(10) );
					map.put("user_nickname",cursor.getString(9) );
					map.put("user_id",cursor.getString(12) );
					map.put("user_gender",cursor.getString(11) );
				}else{
					map.put("user_avatar",cursor.getString(1) );
					map.put("user_nickname",cursor.getString(2) );
					map.put("user_id",cursor.getString(5) );
					map.put("user_gender",cursor.getString(6) );
				}
				// msg_count holds the preview line: the text itself for TXT, otherwise a bracketed
				// label for the type.
				if(cursor.getString(13).equals(ECMessage.Type.TXT.toString())) {
					map.put("msg_count",cursor.getString(7));
				}else if(cursor.getString(13).equals(ECMessage.Type.IMAGE.toString())) {
					map.put("msg_count","[图片]");
				}else if(cursor.getString(13).equals(ECMessage.Type.FILE.toString())) {
					map.put("msg_count","[文件]");
				}else if(cursor.getString(13).equals(ECMessage.Type.VOICE.toString())) {
					map.put("msg_count","[语音]");
				}else{
					map.put("msg_count","[其他]");
				}
				//chatting_id含gg的会话使用to_avatar和to_nickname
				if(cursor.getString(0).contains("gg")) {
					map.put("user_avatar",cursor.getString(10) );
					map.put("user_nickname",cursor.getString(9) );
				}
				// Conversations listed in server_chatting_id are inserted at index 0, ahead of the
				// time-sorted rest; if several match, the last one read ends up first.
				if(ChatReceiveListener.server_chatting_id.contains(cursor.getString(0))){
					arrayList.add(0,map);
				}else {
					arrayList.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}


	/**
	 * 将某会话的消息标记为已读
	 * */
	public void updateMsg(String chatting_id){
		// Marks every message of the conversation read, which removes it from ifRed and from the
		// unread count in getMsgList.
		String sql = "update chat_message set is_red = 0 where chatting_id = ?";
		String[] bindArgs = {
				chatting_id
		};
		db.execSQL(sql, bindArgs);
	}


	/**
	 * 根据MyECMessage 更新图片msg_content  可以是文件下载地址
	 * */
	public void updateImgMsg(MyECMessage mmsg){
		// Matches on the SDK msgId, so every row sharing that id is updated; the new value comes
		// from the wrapper's msg_content.
		String sql = "update chat_message set msg_content = ? where msgId = ?";
		String[] bindArgs = {
				mmsg.getMsg_content(),
				mmsg.getMsg().getMsgId()
		};
		db.execSQL(sql, bindArgs);
	}


	/**
	 * 删除某会话的全部消息
	 * */
	public void deleteMsgOfId(String chatting_id){
		String sql = "delete from chat_message where chatting_id = ?";
		String[] bindArgs = {
				chatting_id
		};
		db.execSQL(sql, bindArgs);
	}

	/**
	 * 删除一条消息
	 * */
	public void deleteMsgOfMsgId(String msgid){
		String sql = "delete from chat_message where msgId = ?";
		String[] bindArgs = {
				msgid
		};
		db.execSQL(sql, bindArgs);
	}

	/**
	 * 删除清空
	 * */
	public void deleteMsgAll(){
		// Removes chat rows of every conversation; sinTB is untouched.
		String sql = "delete from chat_message";
		db.execSQL(sql);
	}

	/**
	 * 根据chatting_id查询相应消息 (分页查询)
	 * */
	public ArrayList<MyECMessage> getMsgOfId(String chatting_id, int startind,int endind) {
		// LIMIT ?,? means offset then count: startind newest rows are skipped and at most endind
		// rows are returned. For example, (0,20) gives the latest 20 and (20,20) the 20 before
		// them. The to_* columns are not selected, so rebuilt messages carry no peer nickname,
		// avatar or gender.
		String sql = "select " +
				"_id,fromId,toId,msgId,sid,sessionId,data,msgTime,direction," +
				"msg_type,chatting_id,user_nickname,user_avatar,is_red,receive_or_send,user_gender," +
				"msg_content,vo_len from chat_message where chatting_id =? order by _id DESC limit ?,?";

		// rawQuery accepts only String bind arguments, so the paging numbers are passed as text.
		String startIndex = String.valueOf(startind);
		String endIndex = String.valueOf(endind);


		System.out.println("startIndex:"+startIndex+";endIndex:"+endIndex);
		String[] bindArgs = {
				chatting_id,
				startIndex,
				endIndex
		};
		ArrayList<MyECMessage> arrayList = new ArrayList<MyECMessage>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, bindArgs);

			while (cursor.moveToNext()) {

				String msg_type = cursor.getString(9);
				// Only TXT, IMAGE, FILE and VOICE are rebuilt; rows of other types are skipped.
				MyECMessage myECMessage = null;

				if(msg_type.equals(ECMessage.Type.TXT.toString())) {
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
					myECMessage = new MyECMessage(ecMessage);
					myECMessage.getMsg().setType(ECMessage.Type.TXT);
				}else if (msg_type.equals(ECMessage.Type.IMAGE.toString())) {
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.IMAGE);
					myECMessage = new MyECMessage(ecMessage);
					myECMessage.getMsg().setType(ECMessage.Type.IMAGE);
				}else if (msg_type.equals(ECMessage.Type.FILE.toString())) {
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.FILE);
					myECMessage = new MyECMessage(ecMessage);
					myECMessage.getMsg().setType(ECMessage.Type.FILE);
				}else if (msg_type.equals(ECMessage.Type.VOICE.toString())) {
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.VOICE);
					myECMessage = new MyECMessage(ecMessage);
					myECMessage.getMsg().setType(ECMessage.Type.VOICE);
				}

				if (myECMessage == null) {
					continue;
				}
				myECMessage.set_id(cursor.getString(0));
				myECMessage.getMsg().setForm(cursor.getString(1));
				myECMessage.getMsg().setTo(cursor.getString(2));
				myECMessage.getMsg().setMsgId(cursor.getString(3));
				// A null or non-numeric sid or msgTime throws here. The catch below then ends the
				// loop and skips the reverse, so the method returns the rows read so far, newest
				// first.
				myECMessage.getMsg().setId(Long.parseLong(cursor.getString(4)));
				myECMessage.getMsg().setSessionId(cursor.getString(5));
				myECMessage.getMsg().setUserData(cursor.getString(6));
				myECMessage.getMsg().setMsgTime(Long.parseLong(cursor.getString(7)));
				// Direction is not restored; the sent or received side travels in receiveORsend
				// from receive_or_send instead.
				myECMessage.getMsg().setDirection(null);
				myECMessage.setChatting_id(cursor.getString(10));
				myECMessage.setUser_nickname(cursor.getString(11));
				myECMessage.setUser_avatar(cursor.getString(12));
				myECMessage.setIs_read(cursor.getInt(13));
				myECMessage.setReceiveORsend(cursor.getString(14));
				myECMessage.setGender(cursor.getString(15));
				myECMessage.setMsg_content(cursor.getString(16));
				myECMessage.setVo_len(cursor.getString(17));
				arrayList.add(myECMessage);
			}
			//因为倒序查询，所以list翻转
			Collections.reverse(arrayList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}


	/**
	 * 根据chatting_id查询_id之后的消息
	 * */
	public ArrayList<MyECMessage> getMsgOfIdtime(String chatting_id,String _id) {
		// Returns every row of the conversation newer than _id, with no ORDER BY or LIMIT, and the
		// list is not reversed. _id is bound as text, and SQLite applies the integer column's
		// numeric affinity to it before comparing.
		String sql = "select " +
				"_id,fromId,toId,msgId,sid,sessionId,data,msgTime,direction," +
				"msg_type,chatting_id,user_nickname,user_avatar,is_red,receive_or_send,user_gender," +
				"msg_content,vo_len from chat_message where chatting_id =? and _id>?";
		String[] bindArgs = {
				chatting_id,
				_id
		};
		ArrayList<MyECMessage> arrayList = new ArrayList<MyECMessage>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, bindArgs);

			while (cursor.moveToNext()) {

				// The rebuild is the same as in getMsgOfId: unsupported types are skipped, and an
				// unparsable sid or msgTime ends the loop through the catch.
				String msg_type = cursor.getString(9);

				MyECMessage myECMessage = null;
				if(msg_type.equals(ECMessage.Type.TXT.toString())) {
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
					myECMessage = new MyECMessage(ecMessage);
					myECMessage.getMsg().setType(ECMessage.Type.TXT);
				}else if (msg_type.equals(ECMessage.Type.IMAGE.toString())) {
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.IMAGE);
					myECMessage = new MyECMessage(ecMessage);
					myECMessage.getMsg().setType(ECMessage.Type.IMAGE);
				}else if (msg_type.equals(ECMessage.Type.FILE.toString())) {
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.FILE);
					myECMessage = new MyECMessage(ecMessage);
					myECMessage.getMsg().setType(ECMessage.Type.FILE);
				}else if (msg_type.equals(ECMessage.Type.VOICE.toString())) {
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.VOICE);
					myECMessage = new MyECMessage(ecMessage);
					myECMessage.getMsg().setType(ECMessage.Type.VOICE);
				}

				if (myECMessage == null) {
					continue;
				}
				myECMessage.set_id(cursor.getString(0));
				myECMessage.getMsg().setForm(cursor.getString(1));
				myECMessage.getMsg().setTo(cursor.getString(2));
				myECMessage.getMsg().setMsgId(cursor.getString(3));
				myECMessage.getMsg().setId(Long.parseLong(cursor.getString(4)));
				myECMessage.getMsg().setSessionId(cursor.getString(5));
				myECMessage.getMsg().setUserData(cursor.getString(6));
				myECMessage.getMsg().setMsgTime(Long.parseLong(cursor.getString(7)));
				myECMessage.getMsg().setDirection(null);
				myECMessage.setChatting_id(cursor.getString(10));
				myECMessage.setUser_nickname(cursor.getString(11));
				myECMessage.setUser_avatar(cursor.getString(12));
				myECMessage.setIs_read(cursor.getInt(13));
				myECMessage.setReceiveORsend(cursor.getString(14));
				myECMessage.setGender(cursor.getString(15));
				myECMessage.setMsg_content(cursor.getString(16));
				myECMessage.setVo_len(cursor.getString(17));
				arrayList.add(myECMessage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}


	/**
	 * 插入一条签到记录 (sinTB)
	 * */
	public void insertSinInfo(String uid,String name,String date,String month ) {
		String sql = "insert into sinTB(userid,username,sindate," +
				"yearmonth,nowdate) values(?,?,?,?,?)";

		// nowdate gets the insertion time in epoch milliseconds, which findSinInfo formats back as
		// yyyy-MM-dd HH:mm:ss.
		db.execSQL(sql,new Object[]{uid,name,date,month,System.currentTimeMillis()});			
	}


	/**
	 * findSinInfo(uid,date,month)
	 * month为"0"时查询某一个人的日签到状态
	 * 否则查询某一个人的年月签到记录
	 * */
	public ArrayList findSinInfo(String uid,String date,final String month ) {
		// Each element is a HashMap<String,Object> keyed by column name, with sin_id as an Integer
		// and nowdate as a formatted string; yearmonth is not copied.
		ArrayList alist=new ArrayList();
		alist.clear();
		// The outer catch swallows any failure silently, so an error returns whatever rows were
		// added, possibly none.
		try {
			String sql="";
			String[] bindArgs;
			// A month of "0" switches to a single-day lookup by sindate; any other month is
			// matched against yearmonth and date is ignored.
			if("0".equals(month )){
				sql = "select * from sinTB where userid=? and sindate=?";
				bindArgs = new String[]{uid, date};
			}else{
				sql = "select * from sinTB where userid=? and yearmonth=?";
				bindArgs = new String[]{uid, month};
			}
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, bindArgs);
				while (cursor.moveToNext()) {
					HashMap<String, Object> rowMap = new HashMap<String, Object>();
					// Columns are looked up by name, so the column order of select * does not
					// matter.
					rowMap.put("sin_id", cursor.getInt(cursor.getColumnIndex("sin_id")));
					rowMap.put("userid", cursor.getString(cursor.getColumnIndex("userid")));
					rowMap.put("username", cursor.getString(cursor.getColumnIndex("username")));
					rowMap.put("sindate", cursor.getString(cursor.getColumnIndex("sindate")));
					long nowMillis = cursor.getLong(cursor.getColumnIndex("nowdate"));
					// Formatting uses the device's default time zone, so the same stored
					// milliseconds can print differently on another device.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date nowDate = new Date(nowMillis);
					String formatted = format.format(nowDate);
					rowMap.put("nowdate", formatted);
					alist.add(rowMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {}
		return alist;
	}





}
