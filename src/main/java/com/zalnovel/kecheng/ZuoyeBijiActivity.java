/*
 * Lists the notes or homework entries of one type, chosen by the "state" extra, and opens, adds or
 * deletes them. The same listData object backs the adapter, so upListView clears and refills it in
 * place from YeSqliteUtil and then notifies the adapter. The first load happens in onResume, after
 * onCreate has built the adapter, and it runs again on every return from the content screen.
 * Entries are handed to the content screen by state and list position, and they are deleted by
 * their time string.
 */
package com.zalnovel.kecheng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovel.kecheng.data.YeSqliteUtil;
import com.zalnovel.kecheng.model.ZuoyeBijiModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 作业 / 笔记列表页面：state 为 0 时是笔记，其他为作业
 */
public class ZuoyeBijiActivity extends ActionBarActivity
{
	private Context context;
	private int state;
	private ArrayList<ZuoyeBijiModel> listData;
	private ArrayAdapter<ZuoyeBijiModel> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuoyebiji);
		context = this;
		dataInit();
		viewInit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 从内容页返回时显示修改后的标题
		upListView();
	}

	public void dataInit()
	{
		// Defaults to 0, the notes list, when the extra is missing.
		state = getIntent().getIntExtra("state", 0);
		// This list object is never replaced, because the adapter holds it.
		listData = new ArrayList<ZuoyeBijiModel>();
	}

	public void viewInit()
	{
		findViewById(R.id.zuoyebiji_btn_back).setOnClickListener(onClick);
		findViewById(R.id.zuoyebiji_btn_add).setOnClickListener(onClick);
		TextView tvTitle = (TextView) findViewById(R.id.zuoyebiji_text_title);
		if (state == 0)
			tvTitle.setBackgroundResource(R.drawable.biji_title);
		else
			tvTitle.setBackgroundResource(R.drawable.zuoye_title);

		ListView list = (ListView) findViewById(R.id.zuoyebiji_list);
		adapter = new ArrayAdapter<ZuoyeBijiModel>(context, android.R.layout.simple_list_item_2,
				android.R.id.text1, listData)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// super.getView fills text1 from the item's toString; both lines are then
				// overwritten with the title and the time.
				View item = super.getView(position, convertView, parent);
				((TextView) item.findViewById(android.R.id.text1)).setText(listData.get(position).getTitle());
				((TextView) item.findViewById(android.R.id.text2)).setText(listData.get(position).getTime());
				return item;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				openContent(position);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Deleting by time removes the row with that key; returning true consumes the
				// press so that no item click follows.
				YeSqliteUtil.getInstance(context).deleteZuoyeBiji(listData.get(position).getTime());
				upListView();
				return true;
			}
		});
	}

	public void upListView()
	{
		listData.clear();
		listData.addAll(YeSqliteUtil.getInstance(context).getZuoyeBiji(state));
		adapter.notifyDataSetChanged();
	}

	public void openContent(int index)
	{
		Intent intent = new Intent(context, ZuoyeBijiContentActivity.class);
		intent.putExtra("state", state);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	/**
	 * 添加一条空的作业 / 笔记并打开它；添加的时刻是更新和删除时的键
	 */
	public void addZuoyeBiji()
	{
		ZuoyeBijiModel model = new ZuoyeBijiModel();
		model.setType(state);
		// Times are kept to the second, and the same string is shown under each title in the list.
		model.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
		model.setTitle("");
		model.setContent("");
		model.setVoicePath("");
		YeSqliteUtil.getInstance(context).addZuoyeBiji(model);
		upListView();
		// Opens the last position of the reloaded list as the new entry.
		openContent(listData.size() - 1);
	}

	View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.zuoyebiji_btn_back:
				finish();
				break;
			case R.id.zuoyebiji_btn_add:
				addZuoyeBiji();
				break;
			}
		}
	};
}
