/*
 * Robolectric tests drive the homework and notes list screen and its entry screen against the
 * database exposed by AppTest's db(). Rows are seeded straight through the database. A list is
 * opened by clicking a MainActivity button and replaying the intent it started, and an entry is
 * opened the same way from a list row. The tests check that type 0 and type 1 rows show in
 * separate lists, that adding stores a timestamped row, that a long press deletes, and that
 * browsing and saving stay within one list's rows.
 */
package com.zalnovel.kecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalnovel.kecheng.model.ZuoyeBijiModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ZuoyeBijiActivityTest extends AppTest {

	/**
	 * Content is derived from the title, so "笔记一" gets "笔记一的内容", which the entry-screen test later
	 * checks.
	 */
	static void addZuoyeBiji(int type, String time, String title) {
		ZuoyeBijiModel model = new ZuoyeBijiModel();
		model.setType(type);
		model.setTime(time);
		model.setTitle(title);
		model.setContent(title + "的内容");
		model.setVoicePath("");
		db().addZuoyeBiji(model);
	}

	/** Opens a list the way the today screen's button does. */
	static ActivityController<ZuoyeBijiActivity> openList(int button) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, button);
		// The list is built from the very intent MainActivity started, so whatever the button puts
		// in that intent reaches the list as it would in the app.
		return Robolectric.buildActivity(ZuoyeBijiActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	static ListView list(ZuoyeBijiActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.zuoyebiji_list);
		// populateItems creates the row views, so getChildAt in row and openEntry finds a child at
		// each position.
		shadowOf(list).populateItems();
		return list;
	}

	static String row(ListView list, int position) {
		return ((android.widget.TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
	}

	static ZuoyeBijiContentActivity openEntry(ZuoyeBijiActivity activity, int position) {
		ListView list = list(activity);
		list.performItemClick(list.getChildAt(position), position, position);
		Intent started = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(ZuoyeBijiContentActivity.class, started).setup().get();
	}

	@Test
	public void eachListShowsOnlyItsType() {
		// Seeded with ascending times, and the assertions expect 笔记一 then 笔记二 with the type 1 row
		// left out.
		addZuoyeBiji(0, "2026-12-01 08:00:00", "笔记一");
		addZuoyeBiji(1, "2026-12-01 08:00:01", "作业一");
		addZuoyeBiji(0, "2026-12-01 08:00:02", "笔记二");
		ListView notes = list(openList(R.id.main_btn_biji).get());
		assertEquals(2, notes.getCount());
		assertEquals("笔记一", row(notes, 0));
		assertEquals("笔记二", row(notes, 1));
		ListView homework = list(openList(R.id.main_btn_zuoye).get());
		assertEquals(1, homework.getCount());
		assertEquals("作业一", row(homework, 0));
	}

	@Test
	public void addedEntryOpensAndItsSavedTitleShowsInList() {
		ActivityController<ZuoyeBijiActivity> controller = openList(R.id.main_btn_zuoye);
		ZuoyeBijiActivity activity = controller.get();
		click(activity, R.id.zuoyebiji_btn_add);
		// Clicking add already stores one row of type 1 for the homework list, timestamped as
		// yyyy-MM-dd HH:mm:ss, before any entry screen opens.
		List<ZuoyeBijiModel> stored = db().getZuoyeBiji(1);
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).getTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertEquals(0, db().getZuoyeBiji(0).size());

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, started.getIntExtra("state", -1));
		ZuoyeBijiContentActivity entry = Robolectric.buildActivity(ZuoyeBijiContentActivity.class, started).setup().get();
		((EditText) entry.findViewById(R.id.zuoyebijicontent_edit_title)).setText("数学练习");
		click(entry, R.id.zuoyebijicontent_btn_enter);
		assertEquals("更新成功!", ShadowToast.getTextOfLatestToast());
		click(entry, R.id.zuoyebijicontent_btn_back);
		// The test relies on this pause and resume for the list to show the title saved on the
		// entry screen.
		controller.pause().resume();
		assertEquals("数学练习", row(list(activity), 0));
	}

	@Test
	public void longPressDeletesEntry() {
		addZuoyeBiji(0, "2026-12-01 08:00:00", "笔记一");
		addZuoyeBiji(0, "2026-12-01 08:00:01", "笔记二");
		ListView list = list(openList(R.id.main_btn_biji).get());
		// Deleting row 0 should leave one row on screen, and 笔记二 as the only type 0 row in the
		// database.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(1, list.getCount());
		assertEquals("笔记二", db().getZuoyeBiji(0).get(0).getTitle());
	}

	@Test
	public void entryScreenBrowsesWithinListAndSaves() {
		addZuoyeBiji(0, "2026-12-01 08:00:00", "笔记一");
		addZuoyeBiji(1, "2026-12-01 08:00:01", "作业一");
		addZuoyeBiji(0, "2026-12-01 08:00:02", "笔记二");
		ZuoyeBijiContentActivity entry = openEntry(openList(R.id.main_btn_biji).get(), 0);
		assertEquals("笔记一", text(entry, R.id.zuoyebijicontent_edit_title));
		assertEquals("笔记一的内容", text(entry, R.id.zuoyebijicontent_edit_content));
		// Previous on the first entry and next on the last both keep the same entry, and next from
		// 笔记一 skips the type 1 row.
		click(entry, R.id.zuoyebijicontent_btn_pre);
		assertEquals("笔记一", text(entry, R.id.zuoyebijicontent_edit_title));
		click(entry, R.id.zuoyebijicontent_btn_next);
		assertEquals("笔记二", text(entry, R.id.zuoyebijicontent_edit_title));
		click(entry, R.id.zuoyebijicontent_btn_next);
		assertEquals("笔记二", text(entry, R.id.zuoyebijicontent_edit_title));

		((EditText) entry.findViewById(R.id.zuoyebijicontent_edit_content)).setText("改过的内容");
		click(entry, R.id.zuoyebijicontent_btn_enter);
		// Index 1 of the type 0 rows is the shown 笔记二, so the edit lands there while index 0 keeps
		// its seeded content.
		assertEquals("改过的内容", db().getZuoyeBiji(0).get(1).getContent());
		assertEquals("笔记一的内容", db().getZuoyeBiji(0).get(0).getContent());
	}
}
