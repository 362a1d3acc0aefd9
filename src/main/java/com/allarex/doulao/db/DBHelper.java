/*
 * Opens or creates the local SQLite database sing.db at schema version 1. On first creation it
 * builds two tables: sinTB for sign-in records and chat_message for stored chat messages, which
 * SignDao reads and writes.
 */
package com.allarex.doulao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBHelper类
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
	 * existing databases, and onUpgrade here changes no tables.
	 */
	private static final int version=1;

	/**
	 * 构造函数
	 * sing.db 是数据库名字
	 * */
	public DBHelper(Context context) {
		super(context,"sing.db" ,null,version);
	}


	/**
	 * create数据表
	 * */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// nowdate holds epoch milliseconds as an integer (SignDao writes
		// System.currentTimeMillis()), while sindate and yearmonth are free text matched by
		// equality.
		String sql="create table sinTB(sin_id integer primary key autoincrement," +
				"userid varchar(20),username varchar(20)," +
				"sindate varchar(20),yearmonth varchar(20),nowdate integer)";
		db.execSQL(sql);

		// is_red defaults to 1, so a row inserted without that column counts as unread; SignDao
		// counts unread rows with is_red = 1 and sets it to 0 when a conversation is read.
		sql="CREATE TABLE IF NOT EXISTS chat_message(" +
				"_id integer primary key autoincrement," +
				"fromId varchar(32)," +
				"toId varchar(32)," +
				"msgId varchar(32)," +
				"sid varchar(32)," +
				"sessionId varchar(32)," +
				"data text," +
				"msgTime varchar(50)," +
				"direction varchar(32)," +
				"msg_type varchar(32)," +
				"chatting_id varchar(32)," +
				"user_nickname varchar(100)," +
				"user_avatar varchar(200)," +
				"is_red int DEFAULT 1," +
				"receive_or_send varchar(10)," +
				"user_gender varchar(10)," +
				"to_nickname varchar(100)," +
				"to_avatar varchar(200)," +
				"to_gender varchar(10)," +
				"vo_len varchar(10)," +
				"msg_content text)";

		db.execSQL(sql);
	}

	/**
	 * Upgrade数据表
	 * */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
