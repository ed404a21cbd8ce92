/*
 * Loads today's classes from the database, lists them in a spinner and counts down the minutes to
 * the end of the class in progress or the start of the next one. Each onResume calls
 * getTodayKecheng, which picks the target class and stores its end or start time in endH/endM,
 * with isShang telling which. A background thread started once in onCreate turns that time into
 * minutes each second and posts them to the handler (what 100); every 15th tick it also asks the
 * handler to reload (101). Choosing a spinner row sets index, which upContentView uses to fill the
 * class labels.
 */
package com.zalnovel.kecheng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dk.animation.SwitchAnimationUtil;
import com.umeng.analytics.MobclickAgent;
import com.zalnovel.kecheng.data.YeSqliteUtil;
import com.zalnovel.kecheng.model.KechengModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends ActionBarActivity {

	private Context context;

	private Spinner spinner;
	private ArrayList<String> listTitle;
	private ArrayList<KechengModel> listKecheng;
	private ArrayAdapter<String> adapter;
	private TextView tvDate, tvTime, tvClass, tvLoca, tvShengTime, no;

	/**
	 * Position in listKecheng of the class shown. Both getTodayKecheng and a spinner selection set
	 * it.
	 */
	private int index;

	/**
	 * Time the countdown runs toward. getTodayKecheng resets it to 0:0 and reads 0:0 afterwards as
	 * "no class found".
	 */
	private int endH, endM;

	/**
	 * Cleared in onPause and set in onResume; the timer thread only computes and sends while it is
	 * true.
	 */
	private boolean isRun = true;
	/**
	 * Cleared in onDestroy so the timer thread leaves its loop; volatile so that thread sees the
	 * change.
	 */
	private volatile boolean isLive = true;
	/**
	 * Counts the ticks the timer has sent; at 15 it resets and triggers a reload.
	 */
	private int upTime = 0;

	/**
	 * True when the countdown targets the next class's start, false when it targets the current
	 * class's end; the handler picks its wording from it.
	 */
	private boolean isShang = false;

	private SwitchAnimationUtil mSwitchAnimationUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		dataInit();
		viewInit();
		// The timer is started here once, while the data is loaded in each onResume.
		startShengTimer();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);  
		// The util is kept after creation, so the entry animation runs only on the first focus
		// gain.
		if (mSwitchAnimationUtil == null) {  
			mSwitchAnimationUtil = new SwitchAnimationUtil(60, 600, false);  
			mSwitchAnimationUtil.startAnimation(getWindow().getDecorView(), SwitchAnimationUtil.AnimationType.SCALE);  
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLive = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(context);
		isRun = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(context);
		getTodayKecheng();
		isRun = true;
	}

	public void dataInit() {
		listKecheng = new ArrayList<KechengModel>();
		listTitle = new ArrayList<String>();
	}

	public void viewInit() {
		findViewById(R.id.main_btn_menu).setOnClickListener(onClick);
		findViewById(R.id.main_btn_biji).setOnClickListener(onClick);
		findViewById(R.id.main_btn_zuoye).setOnClickListener(onClick);
		findViewById(R.id.main_btn_change).setOnClickListener(onClick);
		findViewById(R.id.main_btn_nextclass).setOnClickListener(onClick);
		no = (TextView)findViewById(R.id.no);
		tvClass = (TextView)findViewById(R.id.main_text_class);
		tvClass.setOnClickListener(onClick);
		tvLoca = (TextView)findViewById(R.id.main_text_loca);
		tvLoca.setOnClickListener(onClick);
		tvDate = (TextView)findViewById(R.id.main_text_date);
		tvTime = (TextView)findViewById(R.id.main_text_time);
		tvShengTime = (TextView)findViewById(R.id.main_text_shengtime);
		spinner = (Spinner)findViewById(R.id.main_spinner);
		// Backed directly by listTitle, so clearing and refilling that list and then calling
		// notifyDataSetChanged updates the spinner.
		adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, listTitle) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View label = getLayoutInflater().inflate(R.layout.spinner_item_layout, null);
				TextView tvLabel = (TextView)label.findViewById(R.id.spinner_item_label);
				tvLabel.setText(listTitle.get(position));
				// The row's own click listener takes the tap, so OnClick forwards it to the
				// dropdown list.
				label.setOnClickListener(new OnClick(position));
				return label;
			}
		};
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(onItemSelector);
	}

	private class OnClick implements View.OnClickListener{

		private int position;

		public OnClick(int position){
			this.position = position;
		}

		public void onClick(View v) {
			// Hands the tap to the dropdown's list, which selects the row and closes itself.
			((AdapterView<?>) v.getParent()).performItemClick(v, position, position);
		}
	}

	public void getTodayKecheng() {
		// Reset first so that the two searches below can signal "nothing found" by leaving 0:0.
		endH = 0;
		endM = 0;
		Calendar c = Calendar.getInstance();
		// Convert Calendar's Sunday-first week to Monday = 1 ... Sunday = 7
		int week = c.get(Calendar.DAY_OF_WEEK);
		if (week == 1) week = 7;
		else week--;
		// Both searches take the first matching row in the order this list is returned.
		listKecheng = YeSqliteUtil.getInstance(context).getTodayKecheng(week);
		listTitle.clear();
		// Month and day, then the weekday on a new line.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 \nEE");		
		tvDate.setText(sdf.format(new Date()));
		if (listKecheng.size() != 0) {
			int currentHour = c.get(Calendar.HOUR_OF_DAY);
			int currentMinute = c.get(Calendar.MINUTE);
			int[] in;
			// Times are stored as "startH-startM-endH-endM". For example, "8-0-9-40" means 08:00
			// to 09:40.
			// Find the class currently in progress
			for (int i = 0; i < listKecheng.size(); i++) {
				String[] time = listKecheng.get(i).getTime().split("-");		
				in = new int[]{Integer.parseInt(time[0]), 
						Integer.parseInt(time[1]),
						Integer.parseInt(time[2]),
						Integer.parseInt(time[3])};
				// Start ≤ now ≤ end, with both ends inclusive. For "8-0-9-40": at 09:40 it
				// matches, at 07:59 it does not.
				if (((in[0] == currentHour && in[1] <= currentMinute) || in[0] < currentHour)
						&& ((in[2] == currentHour && in[3] >= currentMinute) || in[2] > currentHour)) {
					index = i;
					endH = in[2];
					endM = in[3];
					spinner.setSelection(index);
					isShang = false;
					break;
				}
			}
			// The spinner lists every class of today, so its positions are indexes into listKecheng.
			for (int i = 0; i < listKecheng.size(); i++) {
				listTitle.add(listKecheng.get(i).getName() + "  " + getClassStartTime(listKecheng.get(i).getTime()));
			}
			spinner.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// No class in progress: count down to the next one instead
			if (endH == 0 && endM == 0) {
				for (int i = 0; i < listKecheng.size(); i++) {
					String[] time = listKecheng.get(i).getTime().split("-");		
					in = new int[]{Integer.parseInt(time[0]), 
							Integer.parseInt(time[1]),
							Integer.parseInt(time[2]),
							Integer.parseInt(time[3])};
					// First class whose start is now or later. At 10:05, the row "10-10-11-50"
					// sets endH=10, endM=10 and isShang=true. If no row matches, endH/endM stay 0,
					// the timer sends 0 and the handler shows that no classes remain.
					if ((in[0] == currentHour && in[1] >= currentMinute) || in[0] > currentHour) {
						index = i;
						endH = in[0];
						endM = in[1];
						spinner.setSelection(index);
						isShang = true;
						break;
					}
				}
			}
		} else {
			spinner.setVisibility(View.INVISIBLE);
			tvShengTime.setText("今天没课了");
			tvClass.setText("添加课程");
			tvLoca.setText("添加");
		}
	}

	public void upContentView() {
		// Needs a non-empty listKecheng and an index inside it.
		String[] time = listKecheng.get(index).getTime().split("-");
		int[] in = new int[]{Integer.parseInt(time[0]), 
				Integer.parseInt(time[1]),
				Integer.parseInt(time[2]),
				Integer.parseInt(time[3])};
		tvTime.setText(getClassTime(in));
		tvClass.setText(listKecheng.get(index).getName());
		StringBuilder sb = new StringBuilder();
		sb.append(listKecheng.get(index).getLocation());
		// Breaks the location after its third character, e.g. "A101" becomes "A10\n1"; shorter
		// locations stay on one line.
		if (sb.length() > 3) {
			sb.insert(3, "\n");
		}
		tvLoca.setText(sb.toString());
	}

	public void upNoContentView() {
		tvTime.setText("");
		tvClass.setText("无课");
		tvLoca.setText("");
	}

	public String getClassTime(int[] timeArr) {
		StringBuilder sb = new StringBuilder();
		// Pads each field to two digits, e.g. {8,0,9,40} gives "08:00-09:40".
		sb.append(timeArr[0] < 10 ? ("0" + timeArr[0]) : ("" + timeArr[0])).append(":").
		append(timeArr[1] < 10 ? ("0" + timeArr[1]) : ("" + timeArr[1])).append("-").
		append(timeArr[2] < 10 ? ("0" + timeArr[2]) : ("" + timeArr[2])).append(":").
		append(timeArr[3] < 10 ? ("0" + timeArr[3]) : ("" + timeArr[3]));		
		return sb.toString();
	}

	public String getClassStartTime(String timestr) {
		// Only the first two fields are read, so "8-0-9-40" gives "08:00".
		String[] time = timestr.split("-");
		int[] timeArr = new int[]{Integer.parseInt(time[0]), 
				Integer.parseInt(time[1])};
		StringBuilder sb = new StringBuilder();
		sb.append(timeArr[0] < 10 ? ("0" + timeArr[0]) : ("" + timeArr[0])).append(":").
		append(timeArr[1] < 10 ? ("0" + timeArr[1]) : ("" + timeArr[1]));
		return sb.toString();
	}

	AdapterView.OnItemSelectedListener onItemSelector = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Hides the next-class label while a chosen class is shown; the next tick of the
			// handler may show it again.
			no.setVisibility(View.GONE);
			index = position;
			upContentView();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// arg1 holds the whole minutes left, already clamped to 0 or more by the timer.
				if (msg.arg1 > 0) {
					if (isShang) tvShengTime.setText("距离上课还有" + msg.arg1 + "分钟");
					else {
						tvShengTime.setText("距离下课还有" + msg.arg1 + "分钟");
						// During a class, the label under it shows either "no more classes" for
						// the last row or the next row's name and start time.
						if (index == listKecheng.size() - 1) {
							upNoContentView();
							no.setText("没课了");
							no.setVisibility(View.VISIBLE);
						} else {
							no.setVisibility(View.VISIBLE);
							upContentView();
							no.setText(listKecheng.get(index + 1).getName() + "  " + getClassStartTime(listKecheng.get(index + 1).getTime()));
						}
					}
				} else {
					// With no class stored for today the labels keep inviting a course to be added.
					if (listKecheng.size() != 0) upNoContentView();
					tvShengTime.setText("今天没课了");
					no.setVisibility(View.VISIBLE);
				}
				break;
			case 101:
				// The reload about every 15 seconds moves the target on once the current class
				// ends or the next one begins.
				getTodayKecheng();
				break;
			}
		}
	};

	//定义点击事件
	View.OnClickListener onClick = new View.OnClickListener() {
		Intent intent;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_btn_menu:
				// Started for a result so that onActivityResult can react to what this screen
				// returns.
				intent = new Intent(context, SettingActivity.class);
				startActivityForResult(intent, 100);
				break;
			case R.id.main_text_class:
				intent = new Intent(context, ClassTableActivity.class);
				startActivity(intent);
				break;
			case R.id.main_btn_change:
				intent = new Intent(context, ClassTableActivity.class);
				startActivity(intent);
				break;
			case R.id.main_text_loca:
				intent = new Intent(context, ClassTableActivity.class);
				startActivity(intent);
				break;
			case R.id.main_btn_zuoye:
				intent = new Intent(context, ZuoyeBijiActivity.class);
				// Both buttons open the same activity; the "state" extra, 1 here and 0 for the
				// notes button, tells it which list to show.
				intent.putExtra("state", 1);
				startActivity(intent);
				break;
			case R.id.main_btn_biji:
				intent = new Intent(context, ZuoyeBijiActivity.class);
				intent.putExtra("state", 0);
				startActivity(intent);
				break;
			}
		}
	};

	public void startShengTimer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Ticks once per second until the activity is destroyed. While paused, isRun is
				// false, so it only sleeps and sends nothing.
				while (isLive) {
					if (isRun) {
						Calendar c = Calendar.getInstance();
						int currentHour = c.get(Calendar.HOUR_OF_DAY);
						int currentMinute = c.get(Calendar.MINUTE);
						int hour = endH, minute = endM;
						// Borrows an hour when the target minute is below the current one. For a
						// 9:40 target at 8:55: minute 40 < 55, so hour becomes 8 and minute 100;
						// then 100 − 55 = 45 and 8 − 8 = 0, so time is 45.
						if (minute < currentMinute) {
							hour -= 1;
							minute += 60;
						}
						minute = minute - currentMinute;
						hour = hour - currentHour;
						int time = hour * 60 + minute;
						// A target already passed gives a negative count, which is clamped to 0 so
						// the handler takes its "no classes left" branch.
						if (time <= 0) time = 0;
						Message msg = new Message();
						msg.what = 100;
						msg.arg1 = time;
						// The handler was created on the main thread, so the view updates run
						// there and not on this thread.
						handler.sendMessage(msg);
						upTime += 1;
						if (upTime == 15) {
							upTime = 0;
							handler.sendEmptyMessage(101);
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any launched activity that returns result code 101 also closes this screen.
		if (resultCode == 101) {
			finish();
		}
	}

	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// The menu key is consumed and does nothing.
		case KeyEvent.KEYCODE_MENU:
			flag = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			// The first back press shows a toast and records the time; a second press within 2000
			// ms finishes the activity. Both presses return true, so the default back handling
			// never runs.
			if (System.currentTimeMillis() - mExitTime > 2000) {    
				Toast.makeText(context, "再按一次返回桌面",Toast.LENGTH_SHORT).show();    
				mExitTime = System.currentTimeMillis();   
			} else { 
				//返回桌面操作 
				finish();
			}      
			break;
		}
		// Keys other than menu and back return false.
		return flag;
	}
}
