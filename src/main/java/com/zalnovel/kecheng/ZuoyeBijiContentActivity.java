/*
 * Shows one entry at a time from a list of ZuoyeBijiModel records loaded from SQLite, lets the
 * user edit its title and content, and saves the edits back. It also attaches a voice recording
 * made in VoiceActivity, plays it with a progress bar, or clears it. The handlers share listData,
 * currentIndex and mRecordPath, and a single MediaPlayer whose mode is tracked by mPlayState.
 * onCreate must run dataInit, then viewInit, then setContentView. viewInit reads state to pick the
 * title background, and setContentView needs both the views and the loaded list.
 */
package com.zalnovel.kecheng;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dk.animation.SwitchAnimationUtil;
import com.umeng.analytics.MobclickAgent;
import com.zalnovel.kecheng.data.YeSqliteUtil;
import com.zalnovel.kecheng.model.ZuoyeBijiModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 作业笔记内容页面
 */
public class ZuoyeBijiContentActivity extends ActionBarActivity
{
	private EditText editTitle;
	private EditText editContent;
	private TextView tvTitle;
	private ImageButton btnClear;
	private ImageButton btnLuyin;
	/**
	 * Position in listData of the entry on screen. Previous and next keep it within 0 to size-1,
	 * but the starting value comes straight from the "index" extra.
	 */
	private int currentIndex;
	/**
	 * Read from the "state" extra, defaulting to 0. It selects which list getZuoyeBiji returns and
	 * which title background is used.
	 */
	private int state;
	private ArrayList<ZuoyeBijiModel> listData;
	private Context context;

	private MediaPlayer mMediaPlayer;
	private ImageView mDisplayVoicePlay;
	private TextView mDisplayVoiceTime;
	private LinearLayout mDisplayVoiceLayout;
	private ProgressBar mDisplayVoiceProgressBar;
	/**
	 * True from a successful play click until completion, a stop click, or a clear made while the
	 * player is playing.
	 */
	private boolean mPlayState;
	/**
	 * Playback position in whole seconds, the same unit as the progress bar's maximum.
	 */
	private int mPlayCurrentPosition;
	/**
	 * An empty string means the entry has no recording. setContentView and deleteLuyin rely on
	 * this, and upZuoyeBiji stores the value in the model.
	 */
	private String mRecordPath = "";
	private SwitchAnimationUtil mSwitchAnimationUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuoyebijicontent);

		// Assigned before dataInit, because the SQLite helper and the toasts use it.
		context = this;
		dataInit();
		viewInit();
		setContentView();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A player still playing is left alone: the progress thread keeps polling it.
		if (mMediaPlayer != null && !mPlayState)
			mMediaPlayer.release();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(context);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// The null check makes the scale animation run only on the first focus change. Later focus
		// gains or losses do nothing.
		if (mSwitchAnimationUtil == null)
		{
			mSwitchAnimationUtil = new SwitchAnimationUtil(60, 600, false);

			mSwitchAnimationUtil
					.startAnimation(getWindow().getDecorView(), SwitchAnimationUtil.AnimationType.SCALE);
		}
	}

	public void dataInit()
	{
		state = getIntent().getIntExtra("state", 0);
		currentIndex = getIntent().getIntExtra("index", 0);

		// The list may be empty. setContentView then returns early, and upZuoyeBiji needs at least
		// one entry.
		listData = YeSqliteUtil.getInstance(context).getZuoyeBiji(state);

	}

	public void viewInit()
	{

		mDisplayVoiceLayout = (LinearLayout) findViewById(R.id.zuoyebijicontent_voice_display_voice_layout);
		mDisplayVoicePlay = (ImageView) findViewById(R.id.zuoyebijicontent_voice_display_voice_play);
		mDisplayVoiceTime = (TextView) findViewById(R.id.zuoyebijicontent_voice_display_voice_time);
		mDisplayVoiceProgressBar = (ProgressBar) findViewById(R.id.zuoyebijicontent_voice_display_voice_progressbar);
		mDisplayVoicePlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// mPlayState switches the button between modes: false releases the last player,
				// builds a new one and starts it, true stops playback and resets the progress.
				if (!mPlayState)
				{
					if (mMediaPlayer != null)
						mMediaPlayer.release();
					mMediaPlayer = new MediaPlayer();
					try
					{
						mMediaPlayer.setDataSource(mRecordPath);

						mMediaPlayer.prepare();
						mMediaPlayer.start();
						new Thread(new Runnable()
						{

							@Override
							public void run()
							{
								// Both values are in seconds; for example, a 65400 ms clip gives a
								// maximum of 65. The loop keeps polling until isPlaying turns
								// false, whether through completion or a stop click.
								mDisplayVoiceProgressBar.setMax(mMediaPlayer.getDuration() / 1000);
								mPlayCurrentPosition = 0;
								while (mMediaPlayer.isPlaying())
								{
									mPlayCurrentPosition = mMediaPlayer.getCurrentPosition() / 1000;
									mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
								}
							}
						}).start();
						mPlayState = true;
						mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_stop);
						// On completion the player is stopped but not released. The next play
						// click releases it before building a new one, and onDestroy releases it
						// once mPlayState is false.
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer mp)
							{
								mMediaPlayer.stop();
								mPlayState = false;
								mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);

								mPlayCurrentPosition = 0;
								mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
							}
						});

					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// Only an IOException shows a toast. Every listed exception leaves
						// mPlayState false, so the next click tries to play again.
						Toast.makeText(context, "无法播放录音", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// Stop mode keeps the player object so the next play click can release it. The
					// button and progress bar go back to the idle state.
					if (mMediaPlayer != null)
					{
						if (mMediaPlayer.isPlaying())
						{
							mMediaPlayer.stop();
						}
						mPlayState = false;
						mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
						mPlayCurrentPosition = 0;
						mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
					}
				}

			}
		});


		findViewById(R.id.zuoyebijicontent_btn_back).setOnClickListener(onClick);
		findViewById(R.id.zuoyebijicontent_btn_next).setOnClickListener(onClick);
		findViewById(R.id.zuoyebijicontent_btn_enter).setOnClickListener(onClick);
		findViewById(R.id.zuoyebijicontent_btn_pre).setOnClickListener(onClick);

		btnLuyin = (ImageButton) findViewById(R.id.zuoyebijicontent_btn_lvyin);
		btnLuyin.setOnClickListener(onClick);
		btnClear = (ImageButton) findViewById(R.id.zuoyebijicontent_btn_qingchu);
		btnClear.setOnClickListener(onClick);

		tvTitle = (TextView) findViewById(R.id.zuoyebijicontent_text_title);
		if (state == 0)
			tvTitle.setBackgroundResource(R.drawable.biji_title);
		else
			tvTitle.setBackgroundResource(R.drawable.zuoye_title);

		editTitle = (EditText) findViewById(R.id.zuoyebijicontent_edit_title);
		editContent = (EditText) findViewById(R.id.zuoyebijicontent_edit_content);
	}

	public void setContentView()
	{
		// With no entries the fields stay as laid out, and mRecordPath keeps its previous value.
		if (listData.size() == 0)
			return;
		// currentIndex must be in range here. An "index" extra past the end of the list makes get
		// throw.
		mRecordPath = listData.get(currentIndex).getVoicePath();

		editTitle.setText(listData.get(currentIndex).getTitle());
		editContent.setText(listData.get(currentIndex).getContent());

		if (mRecordPath.equals(""))
		{
			mDisplayVoiceLayout.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
			btnLuyin.setVisibility(View.VISIBLE);
		}
		else
		{
			mDisplayVoiceLayout.setVisibility(View.VISIBLE);
			btnClear.setVisibility(View.VISIBLE);
			btnLuyin.setVisibility(View.GONE);

			// 设置录音时间
			// This temporary player is used only to read the duration. For example, 65400 ms
			// shows as 65".
			MediaPlayer m = new MediaPlayer();
			try
			{
				m.setDataSource(mRecordPath);
				m.prepare();
				mDisplayVoiceTime.setText((m.getDuration() / 1000) + "\"");
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The temporary player is released even when prepare fails. In that case the
				// duration text keeps whatever it showed before.
				m.release();
			}
		}

	}

	/**
	 * 更新当前作业笔记信息
	 */
	public void upZuoyeBiji()
	{
		// Needs a non-empty list and an in-range currentIndex. The edits are written into the
		// cached model first, so moving between entries afterwards shows the saved text.
		ZuoyeBijiModel zuoyeBijiModel = listData.get(currentIndex);

		zuoyeBijiModel.setContent(editContent.getText().toString()); // 内容
		zuoyeBijiModel.setTitle(editTitle.getText().toString());
		zuoyeBijiModel.setVoicePath(mRecordPath); // 录音路径
		YeSqliteUtil.getInstance(context).upZuoyeBiji(zuoyeBijiModel);
		Toast.makeText(context, "更新成功!", Toast.LENGTH_SHORT).show();

	}

	/**
	 * 清除当前作业笔记信息的录音信息
	 */
	public void deleteLuyin()
	{
		// Only the in-memory path is cleared. The stored entry keeps its old recording until
		// upZuoyeBiji saves the empty path.
		mRecordPath = "";
		mDisplayVoiceLayout.setVisibility(View.GONE);
		btnClear.setVisibility(View.GONE);
		btnLuyin.setVisibility(View.VISIBLE);

		// The player is stopped and released only while it is playing. An idle player is left for
		// the next play click to release.
		if (mMediaPlayer != null)
		{
			if (mMediaPlayer.isPlaying())
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mPlayState = false;
				mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
			}
		}

	}

	View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.zuoyebijicontent_btn_back: // 返回
				finish();
				break;
			case R.id.zuoyebijicontent_btn_lvyin: // 录音
				// VoiceActivity is started with request code 100. Its answer arrives in
				// onActivityResult.
				Intent intent = new Intent(context, VoiceActivity.class);
				startActivityForResult(intent, 100);
				break;
			case R.id.zuoyebijicontent_btn_qingchu:
				deleteLuyin();
				break;
			case R.id.zuoyebijicontent_btn_enter:
				upZuoyeBiji();
				break;
			// At the first entry the index stays at 0, but the view still reloads from listData,
			// which replaces unsaved title and content edits.
			case R.id.zuoyebijicontent_btn_pre: // 上一条
				if (currentIndex > 0)
					currentIndex--;
				setContentView();
				break;
			case R.id.zuoyebijicontent_btn_next: // 下一条
				// With an empty list, size-1 is -1, so the index never moves and setContentView
				// returns at once.
				if (currentIndex < listData.size() - 1)
					currentIndex++;
				setContentView();
				break;

			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The branch depends only on resultCode 100 from the recording screen. That result is
		// expected to carry a "recordpath" extra.
		if (resultCode == 100)
		{
			Toast.makeText(context, "录音完成", Toast.LENGTH_SHORT).show();

			// The new path replaces any earlier one in memory. It reaches the database only when
			// the entry is saved.
			mRecordPath = data.getStringExtra("recordpath");

			btnLuyin.setVisibility(View.GONE);
			btnClear.setVisibility(View.VISIBLE);
			mDisplayVoiceLayout.setVisibility(View.VISIBLE);

			// 设置录音时间
			MediaPlayer m = new MediaPlayer();
			try
			{
				m.setDataSource(mRecordPath);
				m.prepare();
				mDisplayVoiceTime.setText((m.getDuration() / 1000) + "\"");
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				m.release();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// Returning true consumes the Menu key, so pressing it has no effect. Every other key goes
		// to the default handling.
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
