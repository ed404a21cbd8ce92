/*
 * Records microphone audio into a new file in the app's private files directory. One button
 * toggles the recording. With no recorder, a tap checks the RECORD_AUDIO permission and either
 * starts at once or asks for it, and onRequestPermissionsResult starts recording when the first
 * result is granted. With a recorder running, a tap stops it, returns the file path with result
 * code 100 and finishes. A non-null mRecorder is the only record that a recording is in progress.
 */
package com.zalnovel.kecheng;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * 录音页面：第一次按下开始录音，再按一次停止，并把录音路径以 "recordpath" 交回（结果码 100）
 */
public class VoiceActivity extends ActionBarActivity {

	private Context context;
	private Button btnRecord;
	private MediaRecorder mRecorder;
	/**
	 * Path of the file being recorded, set by startRecord and returned by stopRecord.
	 */
	private String mRecordPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);
		context = this;
		viewInit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 未完成的录音随页面关闭而放弃
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void viewInit() {
		findViewById(R.id.voice_btn_back).setOnClickListener(onClick);
		btnRecord = (Button) findViewById(R.id.voice_btn_record);
		btnRecord.setOnClickListener(onClick);
	}

	public void startRecord() {
		// The millisecond timestamp gives each recording its own file name.
		mRecordPath = new File(getFilesDir(), "luyin_" + System.currentTimeMillis() + ".3gp").getPath();
		mRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, then output format, then encoder and output
		// file, all before prepare and start.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mRecordPath);
		try {
			mRecorder.prepare();
			mRecorder.start();
			// The label changes only once recording has really started.
			btnRecord.setText("停止录音");
		} catch (IOException e) {
			e.printStackTrace();
			// Clearing mRecorder on failure lets the next tap try to start again instead of
			// calling stop.
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(context, "无法录音", Toast.LENGTH_SHORT).show();
		}
	}

	public void stopRecord() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		setResult(100, new Intent().putExtra("recordpath", mRecordPath));
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startRecord();
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.voice_btn_back:
				finish();
				break;
			case R.id.voice_btn_record:
				if (mRecorder != null)
					stopRecord();
				else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
					startRecord();
				else
					ActivityCompat.requestPermissions(VoiceActivity.this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
				break;
			}
		}
	};
}
