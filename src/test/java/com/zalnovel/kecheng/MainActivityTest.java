/*
 * Checks the today screen, MainActivity, against the real clock. Courses for today's day code are
 * stored with fixed times, the screen is started, its timer thread is allowed to tick, and the
 * shown texts are compared. The times are chosen so that, between 00:01 and 23:57, which course is
 * past, running or next does not depend on when the tests run. Other tests check that the timer
 * thread ends on destroy, and how the back and menu keys behave.
 */
package com.zalnovel.kecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.zalnovel.kecheng.model.KechengModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MainActivityTest extends AppTest {

	/** Today's day code, as MainActivity reckons it: Monday 1 ... Sunday 7. */
	static int today() {
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1 and Monday as 2, so Sunday maps to 7 and Wednesday, 4, maps
		// to 3.
		return week == 1 ? 7 : week - 1;
	}

	static int nowMinutes() {
		Calendar c = Calendar.getInstance();
		// Minute of the day: 13:05 gives 785.
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	static void addKecheng(int day, int period, String name, String location, String time) {
		KechengModel k = new KechengModel();
		k.setWeek(day + "" + period);
		k.setName(name);
		k.setLocation(location);
		k.setTime(time);
		// Count is the period, as ClassTableActivity stores it.
		k.setCount(period);
		db().addKecheng(k);
	}

	/** The fixed class times below hold from 00:01 to 23:57 of the real clock that the screen reads. */
	static void waitForSafeTime() throws InterruptedException {
		// Waits out the edges of midnight: minute 0 and every minute after 1437, which is 23:57.
		while (nowMinutes() < 1 || nowMinutes() > 23 * 60 + 57)
			Thread.sleep(5000);
	}

	/** Starts the screen and lets its timer thread deliver a tick after the day is loaded. */
	static MainActivity startTicked() throws InterruptedException {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The sleep gives the timer thread time to post a tick, and idle then runs that tick on
		// the main looper.
		Thread.sleep(2200);
		idle();
		return main;
	}

	static void assertMinutesLeft(String prefix, int end, String shown) {
		// The screen read the clock before the test does, so it may show one minute more: end 1438
		// at minute 785 accepts 653 or 654.
		int left = end - nowMinutes();
		assertTrue(shown, shown.equals(prefix + left + "分钟") || shown.equals(prefix + (left + 1) + "分钟"));
	}

	@Test
	public void showsClassInProgressWithNextClass() throws Exception {
		waitForSafeTime();
		// The three courses have ended at 00:00, run until 23:58, and are still to come at 23:59.
		addKecheng(today(), 1, "语文", "A101", "0-0-0-0");
		addKecheng(today(), 2, "数学", "B201", "0-1-23-58");
		addKecheng(today(), 3, "英语", "C3", "23-59-23-59");
		MainActivity main = startTicked();
		assertEquals("数学", text(main, R.id.main_text_class));
		// The location is expected broken across two lines after its third character.
		assertEquals("B20\n1", text(main, R.id.main_text_loca));
		assertEquals("00:01-23:58", text(main, R.id.main_text_time));
		assertMinutesLeft("距离下课还有", 23 * 60 + 58, text(main, R.id.main_text_shengtime));
		assertEquals("英语  23:59", text(main, R.id.no));
	}

	@Test
	public void countsDownToFirstClassToComeAndDropdownRowSelectsAnother() throws Exception {
		waitForSafeTime();
		addKecheng(today(), 1, "数学", "B2", "23-58-23-59");
		addKecheng(today(), 2, "英语", "C3", "23-59-23-59");
		// today() % 7 + 1 is tomorrow's code, with 7 wrapping to 1; that course must not be
		// picked.
		addKecheng(today() % 7 + 1, 1, "明天的课", "D4", "0-0-23-59");
		MainActivity main = startTicked();
		assertEquals("数学", text(main, R.id.main_text_class));
		assertMinutesLeft("距离上课还有", 23 * 60 + 58, text(main, R.id.main_text_shengtime));

		((Spinner) main.findViewById(R.id.main_spinner)).performClick();
		idle();
		ListPopupWindow dropdown = ShadowListPopupWindow.getLatestListPopupWindow();
		// Only today's two courses are offered.
		assertEquals(2, dropdown.getListView().getCount());
		dropdown.getListView().getChildAt(1).performClick();
		idle();
		assertFalse(dropdown.isShowing());
		assertEquals("英语", text(main, R.id.main_text_class));
		assertEquals("23:59-23:59", text(main, R.id.main_text_time));
	}

	@Test
	public void invitesToAddCourseWhenNoneToday() throws Exception {
		// No waitForSafeTime here: nothing is stored for today, so the clock does not matter.
		addKecheng(today() % 7 + 1, 1, "明天的课", "D4", "0-0-23-59");
		MainActivity main = startTicked();
		assertEquals("今天没课了", text(main, R.id.main_text_shengtime));
		assertEquals("添加课程", text(main, R.id.main_text_class));
	}

	static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		// A thread counts as a timer when any frame of its stack belongs to a nested or anonymous
		// class of MainActivity.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith(MainActivity.class.getName() + "$"))
					timers.add(thread.getKey());
		return timers;
	}

	@Test
	public void timerEndsWhenScreenIsDestroyed() throws Exception {
		Set<Thread> before = timers();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(500);
		Set<Thread> started = timers();
		// Threads that existed before are removed, so only the one this screen started remains.
		started.removeAll(before);
		assertEquals(1, started.size());
		controller.pause().stop().destroy();
		Thread timer = started.iterator().next();
		// Waits up to three seconds for the thread to end after destroy.
		timer.join(3000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishesAndMenuIsSwallowed() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The menu key is consumed.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is consumed and only shows the hint.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second back within two seconds finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
