/*
 * Settings screen with two buttons that share one click listener: back only closes it, while exit
 * also hands result code 101 back to the screen that opened it for a result.
 */
package com.zalnovel.kecheng;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * 设置页面
 */
public class SettingActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		viewInit();
	}

	public void viewInit() {
		findViewById(R.id.setting_btn_back).setOnClickListener(onClick);
		findViewById(R.id.setting_btn_exit).setOnClickListener(onClick);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_btn_back:
				// Back sets no result before closing.
				finish();
				break;
			case R.id.setting_btn_exit:
				// MainActivity finishes itself on result code 101.
				setResult(101);
				finish();
				break;
			}
		}
	};
}
