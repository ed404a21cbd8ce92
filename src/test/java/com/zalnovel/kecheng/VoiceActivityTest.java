/*
 * Exercises recording and playback of a note's voice attachment across ZuoyeBijiContentActivity
 * and VoiceActivity. recordAndSave runs the whole path once: it opens a stored note, starts
 * VoiceActivity for a result, grants the microphone permission, records, hands the path back with
 * result code 100 and saves the note. The playback tests collect every MediaPlayer that
 * Robolectric creates. They check which player is playing, the play icon, and that each finished
 * player reaches the END state.
 */
package com.zalnovel.kecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class VoiceActivityTest extends AppTest {

	static ActivityController<ZuoyeBijiContentActivity> openSavedNote() {
		// One note of type 0 sits at list position 0, so the intent below opens it.
		ZuoyeBijiActivityTest.addZuoyeBiji(0, "2026-12-01 08:00:00", "笔记一");
		Intent intent = new Intent().putExtra("state", 0).putExtra("index", 0);
		return Robolectric.buildActivity(ZuoyeBijiContentActivity.class, intent).setup();
	}

	/** Records through VoiceActivity, hands the result back and saves the note. */
	static ActivityController<ZuoyeBijiContentActivity> recordAndSave() {
		ActivityController<ZuoyeBijiContentActivity> controller = openSavedNote();
		ZuoyeBijiContentActivity entry = controller.get();
		click(entry, R.id.zuoyebijicontent_btn_lvyin);
		ShadowActivity.IntentForResult started = shadowOf(entry).getNextStartedActivityForResult();
		VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class, started.intent).setup().get();

		click(voice, R.id.voice_btn_record);
		// With no permission granted, the first tap asks for it instead of recording.
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(voice).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(voice.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The permission is granted in the shadow application and the callback is called directly
		// with a granted result.
		voice.onRequestPermissionsResult(1, new String[] { Manifest.permission.RECORD_AUDIO },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("停止录音", text(voice, R.id.voice_btn_record));
		click(voice, R.id.voice_btn_record);
		assertTrue(voice.isFinishing());
		assertEquals(100, shadowOf(voice).getResultCode());
		Intent result = shadowOf(voice).getResultIntent();
		String path = result.getStringExtra("recordpath");
		// The recording path lies under the app's files directory, as startRecord builds it.
		assertTrue(path.startsWith(voice.getFilesDir().getPath()));
		receiveRecording(entry, path);
		// Saving the note stores the path with it.
		click(entry, R.id.zuoyebijicontent_btn_enter);
		return controller;
	}

	/** Hands a recording back as VoiceActivity does. */
	static void receiveRecording(ZuoyeBijiContentActivity entry, String path) {
		// The device would know the recording's length; Robolectric's player is told it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12500, 0));
		// The result is delivered with code 100 and extra "recordpath", matching what stopRecord
		// returns.
		shadowOf(entry).receiveResult(new Intent(entry, VoiceActivity.class), 100, new Intent().putExtra("recordpath", path));
	}

	@Test
	public void recordingIsAttachedAndStaysAfterReopening() {
		recordAndSave();
		ZuoyeBijiContentActivity reopened = Robolectric.buildActivity(ZuoyeBijiContentActivity.class,
				new Intent().putExtra("state", 0).putExtra("index", 0)).setup().get();
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.zuoyebijicontent_voice_display_voice_layout).getVisibility());
		// With a recording attached, the record button is hidden.
		assertEquals(View.GONE, reopened.findViewById(R.id.zuoyebijicontent_btn_lvyin).getVisibility());
		// The 12500 ms length registered by receiveRecording is expected to show as 12".
		assertEquals("12\"", text(reopened, R.id.zuoyebijicontent_voice_display_voice_time));
	}

	static int icon(ZuoyeBijiContentActivity entry) {
		ImageView play = (ImageView) entry.findViewById(R.id.zuoyebijicontent_voice_display_voice_play);
		// Reports which drawable resource the play button currently shows.
		return shadowOf(play.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playButtonPlaysAndStopsAndReleasesEachPlayer() {
		ActivityController<ZuoyeBijiContentActivity> controller = recordAndSave();
		ZuoyeBijiContentActivity entry = controller.get();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects each player as it is created, in order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		click(entry, R.id.zuoyebijicontent_voice_display_voice_play);
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.globle_player_btn_stop, icon(entry));
		click(entry, R.id.zuoyebijicontent_voice_display_voice_play);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.globle_player_btn_play, icon(entry));
		click(entry, R.id.zuoyebijicontent_voice_display_voice_play);
		// The third tap releases the first player and plays through a new one.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(players.get(1).isPlaying());
		click(entry, R.id.zuoyebijicontent_voice_display_voice_play);
		// The fourth tap stops the second player, and destroying the screen must still release it.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void recordingMadeAfterClearingWhilePlayingPlaysOnFirstTap() {
		ZuoyeBijiContentActivity entry = recordAndSave().get();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		click(entry, R.id.zuoyebijicontent_voice_display_voice_play);
		// The recording is cleared during playback, and a new one under another file name is
		// attached.
		click(entry, R.id.zuoyebijicontent_btn_qingchu);
		click(entry, R.id.zuoyebijicontent_btn_lvyin);
		receiveRecording(entry, entry.getFilesDir() + "/luyin_2.3gp");
		click(entry, R.id.zuoyebijicontent_voice_display_voice_play);
		// The newest player plays on the first tap, and the icon shows stop.
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertEquals(R.drawable.globle_player_btn_stop, icon(entry));
	}

	@Test
	public void clearedRecordingIsGoneAfterSaving() {
		ZuoyeBijiContentActivity entry = recordAndSave().get();
		click(entry, R.id.zuoyebijicontent_btn_qingchu);
		assertEquals(View.GONE, entry.findViewById(R.id.zuoyebijicontent_voice_display_voice_layout).getVisibility());
		click(entry, R.id.zuoyebijicontent_btn_enter);
		// The cleared recording is saved as an empty voicePath.
		assertEquals("", db().getZuoyeBiji(0).get(0).getVoicePath());
	}
}
