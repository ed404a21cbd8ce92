/*
 * Wraps the YeSqlite helper with insert, update, delete and query methods for the course table and
 * the homework/notes table, converting rows to and from KechengModel and ZuoyeBijiModel. Each
 * method opens the writable database, does its work and closes it before returning, so no
 * connection is kept between calls. Courses are identified by their week string and homework/notes
 * entries by their time string: updates and deletes match on those columns, not on _id.
 */
package com.zalnovel.kecheng.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnovel.kecheng.model.KechengModel;
import com.zalnovel.kecheng.model.ZuoyeBijiModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 实现数据库的增删改查操作
 */
public class YeSqliteUtil {

	private YeSqlite yeSqlite = null;

	private static YeSqliteUtil instance = null;

	/**
	 * Lazily creates one shared instance; on later calls the context argument is ignored and the
	 * instance built from the first context is returned.
	 */
	public static YeSqliteUtil getInstance(Context context) {
		if (null == instance) {
			instance = new YeSqliteUtil(context);
		}
		return instance;
	}

	public YeSqliteUtil(Context context) {
		yeSqlite = new YeSqlite(context);
	}

	/**
	 * 向课程表中加数据
	 */
	public void addKecheng(KechengModel kechengModel) {
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("location", kechengModel.getLocation());
		cv.put("name", kechengModel.getName());
		cv.put("time", kechengModel.getTime());
		cv.put("week", kechengModel.getWeek());
		cv.put("count", kechengModel.getCount());
		sqd.insert("kechengbiao", "_id", cv);
		sqd.close();
	}

	/**
	 * 更新课程表
	 */
	public void upKecheng(KechengModel kechengModel) {
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("location", kechengModel.getLocation());
		cv.put("name", kechengModel.getName());
		cv.put("time", kechengModel.getTime());
		cv.put("week", kechengModel.getWeek());
		cv.put("count", kechengModel.getCount());
		// Every row whose week equals the model's week is overwritten, so week acts as the
		// course's key; if no row matches, nothing is inserted.
		sqd.update("kechengbiao", cv, "week=?",
				new String[] { kechengModel.getWeek() });
		sqd.close();
	}

	/**
	 * 删除一个课程
	 */
	public void deleteKecheng(String week) {
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		// Removes every course row with exactly this week string; if none match, nothing happens.
		sqd.delete("kechengbiao", "week=?", new String[] { week });
		sqd.close();
	}

	/**
	 * 获得所有课程
	 */
	public HashMap<String, KechengModel> getAllKecheng() {
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		HashMap<String, KechengModel> map = new HashMap<String, KechengModel>();
		Cursor cur = sqd.query("kechengbiao", null, null, null, null, null,
				null);
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			KechengModel kechengModel = new KechengModel();
			kechengModel.setCount(cur.getInt(cur.getColumnIndex("count")));
			kechengModel
					.setLocation(cur.getString(cur.getColumnIndex("location")));
			kechengModel.setName(cur.getString(cur.getColumnIndex("name")));
			kechengModel.setTime(cur.getString(cur.getColumnIndex("time")));
			kechengModel.setWeek(cur.getString(cur.getColumnIndex("week")));
			// The map is keyed by week, so if several rows share a week string, the row read last
			// replaces the earlier ones.
			map.put(kechengModel.getWeek(), kechengModel);
		}
		sqd.close();
		cur.close();
		return map;
	}

	/**
	 * 获得指定星期的课程 如：
	 * 1	星期一
	 */
	public ArrayList<KechengModel> getTodayKecheng(int week) {
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		ArrayList<KechengModel> klist = new ArrayList<KechengModel>();
		// week is a text column, so this ordering is textual rather than numeric ("10" sorts
		// before "9"); the numeric sort below decides the final order.
		Cursor cur = sqd.query("kechengbiao", null, null, null, null, null,
				"week asc");
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			KechengModel kechengModel = new KechengModel();
			kechengModel.setCount(cur.getInt(cur.getColumnIndex("count")));
			kechengModel
					.setLocation(cur.getString(cur.getColumnIndex("location")));
			kechengModel.setName(cur.getString(cur.getColumnIndex("name")));
			kechengModel.setTime(cur.getString(cur.getColumnIndex("time")));
			kechengModel.setWeek(cur.getString(cur.getColumnIndex("week")));
			// week must hold decimal digits or parseInt throws; its leading digit is the weekday,
			// e.g. "35" gives day 3 and is kept only when the week argument is 3.
			int weekNumber = Integer.parseInt(kechengModel.getWeek());
			int day = Integer.parseInt(String.valueOf(weekNumber).substring(0, 1));
			if (day == week) {
				klist.add(kechengModel);
			}
		}
		int[] array = new int[klist.size()];
		for (int i = 0; i < klist.size(); i++) {
			array[i] = Integer.parseInt(klist.get(i).getWeek());
		}
		ArrayList<KechengModel> newlist = new ArrayList<KechengModel>();
		// Bubble sort of the matching week numbers into ascending order, e.g. [13, 11, 12] becomes
		// [11, 12, 13].
		for (int i = 0; i < array.length - 1; i++) {
			for (int j = 0; j < array.length - i - 1; j++) {
				if (array[j] > array[j + 1]) {
					int temp = array[j];
					array[j] = array[j + 1];
					array[j + 1] = temp;
				}
			}
		}
		// Rebuilds the result by taking, for each sorted number, the models whose week parses to
		// that value.
		for (int i = 0; i < array.length; i++) {
			for (int j = 0; j < array.length; j++) {
				KechengModel tmp = klist.get(j);
				int aWeek = Integer.parseInt(tmp.getWeek());
				if (aWeek == array[i]) {
					newlist.add(tmp);
				}
			}
		}
		sqd.close();
		cur.close();
		return newlist;
	}

	/**
	 * 判断是否有课
	 */
	public boolean isClass(String week) {
		boolean is = false;
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		Cursor cur = sqd.query("kechengbiao", null, "week=?",
				new String[] { week }, null, null, null);
		// True when at least one course row has exactly this week string.
		if (cur.getCount() > 0) {
			is = true;
		}
		sqd.close();
		cur.close();
		return is;
	}

	/**
	 * 添加作业
	 * 
	 * @param zuoyeBijiModel
	 */
	public void addZuoyeBiji(ZuoyeBijiModel zuoyeBijiModel) {
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("content", zuoyeBijiModel.getContent());
		cv.put("time", zuoyeBijiModel.getTime());
		cv.put("title", zuoyeBijiModel.getTitle());
		cv.put("voicepath", zuoyeBijiModel.getVoicePath());
		cv.put("type", zuoyeBijiModel.getType());
		sqd.insert("zuoyebiji", "_id", cv);
		sqd.close();
	}

	/**
	 * 修改作业 / 笔记
	 * 
	 * @param zuoyeBijiModel
	 */
	public void upZuoyeBiji(ZuoyeBijiModel zuoyeBijiModel) {
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("content", zuoyeBijiModel.getContent());
		cv.put("time", zuoyeBijiModel.getTime());
		cv.put("title", zuoyeBijiModel.getTitle());
		cv.put("voicepath", zuoyeBijiModel.getVoicePath());
		cv.put("type", zuoyeBijiModel.getType());
		// Matches on time, so an entry is identified by its time string, and every entry sharing
		// that string is overwritten.
		sqd.update("zuoyebiji", cv, "time=?",
				new String[] { zuoyeBijiModel.getTime() });
		sqd.close();
	}

	/**
	 * 删除作业 / 笔记
	 * 
	 * @param time
	 */
	public void deleteZuoyeBiji(String time) {
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		sqd.delete("zuoyebiji", "time=?", new String[] { time });
		sqd.close();
	}

	/**
	 * 查看作业/笔记
	 */
	public ArrayList<ZuoyeBijiModel> getZuoyeBiji(int type) {
		ArrayList<ZuoyeBijiModel> zblist = new ArrayList<ZuoyeBijiModel>();
		SQLiteDatabase sqd = yeSqlite.getWritableDatabase();
		// type is bound as text, but the column's integer affinity converts it for the comparison,
		// so 1 is bound as "1" and matches rows stored with type 1.
		Cursor cur = sqd.query("zuoyebiji", null, "type=?", new String[] { type
				+ "" }, null, null, null);
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			ZuoyeBijiModel zuoyeBijiModel = new ZuoyeBijiModel();
			zuoyeBijiModel.setContent(cur.getString(cur
					.getColumnIndex("content")));
			zuoyeBijiModel.setTime(cur.getString(cur.getColumnIndex("time")));
			zuoyeBijiModel
					.setTitle(cur.getString(cur.getColumnIndex("title")));
			zuoyeBijiModel.setType(cur.getInt(cur.getColumnIndex("type")));
			zuoyeBijiModel.setVoicePath(cur.getString(cur
					.getColumnIndex("voicepath")));
			zblist.add(zuoyeBijiModel);
		}
		// Closing the database before the cursor is harmless here because every row has already
		// been copied into zblist.
		sqd.close();
		cur.close();
		return zblist;
	}

}
