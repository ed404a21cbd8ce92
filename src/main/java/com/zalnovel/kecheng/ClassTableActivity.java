/*
 * Builds a grid of seven days by twelve periods from the courses stored in YeSqliteUtil, and lets
 * each cell be edited through a dialog. onCreate must load the course map in dataInit before
 * viewInit builds the cells, because viewInit ends by filling them from that map. Tapping a cell
 * opens showKechengDialog with the cell's tag as its course code. Saving or deleting writes to the
 * database, then reloads the whole map and refreshes every cell. Times are kept as "H-M-H-M"
 * strings in storage and as "H:MM" text in the dialog, converted by toTime and toText.
 */
package com.zalnovel.kecheng;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovel.kecheng.data.YeSqliteUtil;
import com.zalnovel.kecheng.model.KechengModel;

import java.util.HashMap;

/**
 * 课程表页面：七天，每天十二节；格子的课程编号为 "<星期><节次>"，如 "312" 为星期三第12节
 */
public class ClassTableActivity extends ActionBarActivity {

	/**
	 * Day labels: the array's length sets the number of day columns, and index day-1 names day
	 * code day.
	 */
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	private static final int PERIODS = 12;

	private Context context;
	private TableLayout table;
	/**
	 * Maps course code to course and is replaced whole by each dataInit call; a code with no entry
	 * means an empty cell.
	 */
	private HashMap<String, KechengModel> mapKecheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classtable);
		context = this;
		dataInit();
		viewInit();
	}

	public void dataInit() {
		mapKecheng = YeSqliteUtil.getInstance(context).getAllKecheng();
	}

	public void viewInit() {
		findViewById(R.id.classtable_btn_back).setOnClickListener(onClick);
		table = (TableLayout) findViewById(R.id.classtable_table);
		TableRow head = new TableRow(context);
		// Blank corner cell above the period labels, so each day name sits over its own column.
		head.addView(newCell(""));
		for (String w : WEEK) {
			head.addView(newCell(w));
		}
		table.addView(head);
		for (int period = 1; period <= PERIODS; period++) {
			TableRow row = new TableRow(context);
			row.addView(newCell("第" + period + "节"));
			for (int day = 1; day <= WEEK.length; day++) {
				TextView cell = newCell("");
				// The tag is the course code that upTableView and the click handler look the cell
				// up by; day 3, period 12 gives "312".
				cell.setTag(day + "" + period);
				cell.setOnClickListener(onClick);
				row.addView(cell);
			}
			table.addView(row);
		}
		upTableView();
	}

	private TextView newCell(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setMinHeight(120);
		tv.setTextSize(12);
		return tv;
	}

	/**
	 * 按课程编号把课程名和教室填进格子，没有课的格子为空
	 */
	public void upTableView() {
		// Cells are found by tag, so this works only after viewInit has added all 84 tagged cells;
		// a code with no course clears its cell rather than leaving old text.
		for (int day = 1; day <= WEEK.length; day++) {
			for (int period = 1; period <= PERIODS; period++) {
				String week = day + "" + period;
				KechengModel k = mapKecheng.get(week);
				((TextView) table.findViewWithTag(week)).setText(k == null ? "" : k.getName() + "\n" + k.getLocation());
			}
		}
	}

	/**
	 * "8:00" 变为 "8-0"，即 MainActivity 读取的格式
	 */
	private String toTime(String text) {
		// Splits on the colon and parses both halves, so "8:00" gives "8-0"; text with no colon,
		// or a non-number such as "九点", throws a RuntimeException that the save handler catches.
		String[] hm = text.trim().split(":");
		return Integer.parseInt(hm[0].trim()) + "-" + Integer.parseInt(hm[1].trim());
	}

	private String toText(String hour, String minute) {
		// Pads only the minute: ("8", "0") gives "8:00", while ("23", "59") stays "23:59".
		return hour + ":" + (minute.length() < 2 ? "0" + minute : minute);
	}

	public void showKechengDialog(final String week) {
		final KechengModel old = mapKecheng.get(week);
		View view = getLayoutInflater().inflate(R.layout.dialog_kecheng, null);
		final EditText editName = (EditText) view.findViewById(R.id.classtable_edit_name);
		final EditText editLoca = (EditText) view.findViewById(R.id.classtable_edit_loca);
		final EditText editStart = (EditText) view.findViewById(R.id.classtable_edit_start);
		final EditText editEnd = (EditText) view.findViewById(R.id.classtable_edit_end);
		if (old != null) {
			// A stored time such as "8-0-23-59" splits into four parts: the first two fill the
			// start field and the last two fill the end field.
			String[] time = old.getTime().split("-");
			editName.setText(old.getName());
			editLoca.setText(old.getLocation());
			editStart.setText(toText(time[0], time[1]));
			editEnd.setText(toText(time[2], time[3]));
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				YeSqliteUtil util = YeSqliteUtil.getInstance(context);
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					util.deleteKecheng(week);
				} else {
					KechengModel k = new KechengModel();
					try {
						// Both times are converted before anything else is set, so a bad entry
						// returns early and leaves the stored course untouched.
						k.setTime(toTime(editStart.getText().toString()) + "-" + toTime(editEnd.getText().toString()));
					} catch (RuntimeException e) {
						Toast.makeText(context, "时间格式应如 8:00", Toast.LENGTH_SHORT).show();
						return;
					}
					k.setWeek(week);
					k.setName(editName.getText().toString());
					k.setLocation(editLoca.getText().toString());
					// Count gets the period number, which is the digits after the one-digit day:
					// "312" gives 12.
					k.setCount(Integer.parseInt(week.substring(1)));
					// isClass reports whether a row already exists for this code, which chooses
					// update over insert.
					if (util.isClass(week))
						util.upKecheng(k);
					else
						util.addKecheng(k);
				}
				// Reloads from the database so that the grid shows what was actually stored,
				// including a delete.
				dataInit();
				upTableView();
			}
		};
		// The title comes from the code: "312" gives index 2 of WEEK and period "12".
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(WEEK[week.charAt(0) - '1'] + " 第" + week.substring(1) + "节")
				.setView(view)
				.setPositiveButton("保存", listener);
		// Delete is offered only for a cell that already holds a course.
		if (old != null)
			builder.setNegativeButton("删除", listener);
		builder.show();
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.classtable_btn_back:
				finish();
				break;
			default:
				// 课程格子没有 id，以课程编号为 tag
				showKechengDialog((String) v.getTag());
				break;
			}
		}
	};
}
