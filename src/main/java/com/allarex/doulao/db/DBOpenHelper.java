/*
 * Opens or creates a separate SQLite database, user.db, at version 1. Its onCreate builds a
 * two-column chat_message table that is independent of the chat_message table in sing.db.
 */
package com.allarex.doulao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBOpenHelper类继承SQLiteOpenHelper
 * 数据库为user.db
 */
public class DBOpenHelper extends SQLiteOpenHelper {

  private static final int version = 1;
  private Context context;
  /**
   * DBOpenHelper构造体
   * 传入上下文，数据库名字，CursorFactory为null
   */
  public DBOpenHelper(Context context) {
    super(context,"user.db",null,version);
    this.context = context;
  }

  @Override public void onCreate(SQLiteDatabase db) {
    // Unlike the sing.db table, _id here is declared bigint primary key without autoincrement, and
    // only fromUser is stored beside it.
    String sql = "CREATE TABLE IF NOT EXISTS chat_message(_id bigint primary key ,fromUser varchar(32))";

    db.execSQL(sql);
  }


  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
