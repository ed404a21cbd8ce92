/*
 * Plain holder for one homework or note entry, with no checks of its own. addZuoyeBiji creates
 * each entry with an empty title, content and voicePath, and an empty voicePath is also what a
 * cleared recording saves as.
 */
package com.zalnovel.kecheng.model;

/**
 * 作业 / 笔记：type 0 为笔记，1 为作业；time 为添加时刻，也是更新和删除的键
 */
public class ZuoyeBijiModel {

	private String title;
	private String content;
	private String time;
	private String voicePath;
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
