/*
 * Base for the screen tests, with helpers that reach the database, read text and click views.
 */
package com.zalnovel.kecheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.zalnovel.kecheng.data.YeSqliteUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Shared by the screen tests: each test starts on an empty database of its own application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void newDatabase() throws Exception {
		// Nulling the singleton's private static field makes getInstance build a new helper for
		// the current test's application instead of reusing one from an earlier test.
		Field instance = YeSqliteUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static YeSqliteUtil db() {
		return YeSqliteUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs whatever the click posted to the main looper before the caller asserts.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
