/*
 * Plain holder for one course, with no checks of its own. ClassTableActivity fills it with count
 * set to the period number taken from week, so week "312" has count 12, and with a time such as
 * "8-0-9-40".
 */
package com.zalnovel.kecheng.model;

/**
 * 课程：week 为 "<星期><节次>"，time 为 "startH-startM-endH-endM"
 */
public class KechengModel {

	private String week;
	private String name;
	private String location;
	private String time;
	private int count;

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
