/*
 * Drives ClassTableActivity under Robolectric. Courses are stored through
 * MainActivityTest.addKecheng or through the cell dialog, and the checks read cell text by tag,
 * the stored rows and the today screen. Each test starts from the empty database that AppTest
 * prepares.
 */
package com.zalnovel.kecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovel.kecheng.model.KechengModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassTableActivityTest extends AppTest {

	static String cell(ClassTableActivity table, String week) {
		// Looks the cell up by the same "<day><period>" tag the activity gives it.
		return ((TextView) table.findViewById(R.id.classtable_table).findViewWithTag(week)).getText().toString();
	}

	/** Taps a cell and returns the dialog it opens. */
	static AlertDialog tapCell(ClassTableActivity table, String week) {
		table.findViewById(R.id.classtable_table).findViewWithTag(week).performClick();
		idle();
		// The dialog is taken from Robolectric's record of the last AlertDialog shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void gridShowsEachStoredCourseInItsCell() {
		// Monday period 1 and Wednesday period 12: the first code, and a code with a two-digit
		// period.
		MainActivityTest.addKecheng(1, 1, "语文", "A101", "8-0-9-40");
		MainActivityTest.addKecheng(3, 12, "数学", "B2", "20-0-20-45");
		ClassTableActivity table = Robolectric.setupActivity(ClassTableActivity.class);
		assertEquals("语文\nA101", cell(table, "11"));
		assertEquals("数学\nB2", cell(table, "312"));
		// Same day as "312" but period 1, which holds nothing.
		assertEquals("", cell(table, "31"));
		click(table, R.id.classtable_btn_back);
		assertTrue(table.isFinishing());
	}

	@Test
	public void addedCourseForTodayAppearsOnTodayScreenAndCanBeChanged() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.main_text_class);
		// The class text on the today screen opens the grid, and the captured intent is used to
		// start it.
		Intent started = shadowOf(main).getNextStartedActivity();
		ClassTableActivity table = Robolectric.buildActivity(ClassTableActivity.class, started).setup().get();
		String week = MainActivityTest.today() + "1";

		AlertDialog dialog = tapCell(table, week);
		type(dialog, R.id.classtable_edit_name, "物理");
		type(dialog, R.id.classtable_edit_loca, "D4");
		type(dialog, R.id.classtable_edit_start, "8:00");
		type(dialog, R.id.classtable_edit_end, "23:59");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("物理\nD4", cell(table, week));
		KechengModel stored = db().getAllKecheng().get(week);
		// "8:00" and "23:59" are stored as "8-0-23-59", and count is the period, 1.
		assertEquals("8-0-23-59", stored.getTime());
		assertEquals(1, stored.getCount());

		// Pausing and resuming the today screen makes it read the new course.
		controller.pause().resume();
		assertEquals("物理", text(main, R.id.main_text_class));

		dialog = tapCell(table, week);
		// The saved time comes back into the dialog as "8:00" through toText.
		assertEquals("8:00", ((EditText) dialog.findViewById(R.id.classtable_edit_start)).getText().toString());
		type(dialog, R.id.classtable_edit_loca, "E5");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// There is still one course today, so the second save updated the row rather than adding
		// one.
		assertEquals(1, db().getTodayKecheng(MainActivityTest.today()).size());
		assertEquals("物理\nE5", cell(table, week));

		dialog = tapCell(table, week);
		type(dialog, R.id.classtable_edit_end, "九点");
		// An end time with no colon makes the save show the format hint and keep the earlier time.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("时间格式应如 8:00", ShadowToast.getTextOfLatestToast());
		assertEquals("8-0-23-59", db().getAllKecheng().get(week).getTime());
	}

	@Test
	public void deleteEmptiesTheCell() {
		MainActivityTest.addKecheng(2, 3, "化学", "F6", "10-0-11-40");
		ClassTableActivity table = Robolectric.setupActivity(ClassTableActivity.class);
		// An empty cell's dialog has no visible delete button.
		assertFalse(tapCell(table, "24").getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		press(tapCell(table, "23"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", cell(table, "23"));
		assertNull(db().getAllKecheng().get("23"));
	}
}
