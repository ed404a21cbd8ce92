/*
 * Defines the schema of kechengbiao.db at version 1: a course table and a homework/notes table,
 * each with an integer _id primary key. onCreate runs once, when the helper first opens a database
 * file that does not yet exist.
 */
package com.zalnovel.kecheng.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库建表
 */
public class YeSqlite extends SQLiteOpenHelper {

	/**
	 * 两个表结构分为 kechengbiao 和 zuoyebiji
	 */

	public YeSqlite(Context context) {
		super(context, "kechengbiao.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String name = "kechengbiao";
		String week = "week text,";
		String location = "location text,";
		String nameString = "name text,";
		String time = "time text,";
		String count = "count integer";

		db.execSQL("create table " + name + "(_id integer primary key," + week
				+ nameString + location + time + count + ")");

		String name2 = "zuoyebiji";
		String content = "content text,";
		String title = "title text,";
		String time2 = "time text,";
		// Unlike the other fragments, type has no trailing comma, so it must be appended last in
		// the statement, just as count is above.
		String type = "type integer";
		String voicepath = "voicepath text,";
		db.execSQL("create table " + name2 + "(_id integer primary key,"
				+ title + content + voicepath + time2 + type + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
