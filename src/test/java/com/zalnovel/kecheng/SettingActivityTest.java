/*
 * Checks that the settings screen, opened from the today screen's menu button, leaves the today
 * screen open on back and closes it on exit. The settings result code is passed back to
 * MainActivity by hand.
 */
package com.zalnovel.kecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SettingActivityTest extends AppTest {

	/** Opens settings from the today screen's menu button and hands its result back. */
	static void openSettingsAndPress(MainActivity main, int button) {
		click(main, R.id.main_btn_menu);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The menu button must start SettingActivity for a result.
		assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
		click(setting, button);
		assertTrue(setting.isFinishing());
		// The two activities are built separately, so the settings screen's result code is
		// delivered to the today screen here, with no data.
		shadowOf(main).receiveResult(started.intent, shadowOf(setting).getResultCode(), null);
	}

	@Test
	public void backLeavesTodayScreenOpen() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		openSettingsAndPress(main, R.id.setting_btn_back);
		assertFalse(main.isFinishing());
	}

	@Test
	public void exitClosesTodayScreenToo() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		openSettingsAndPress(main, R.id.setting_btn_exit);
		assertTrue(main.isFinishing());
	}
}
