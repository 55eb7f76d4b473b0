/*
 * Parses one score-history entry from JSON into public fields, and builds a Calendar from the
 * millisecond time so callers can read date parts directly.
 */
package com.brinotro.chocolateime.account;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 积分事件
 * 
 */
public class ScoreEvent {
	public String event;// 事件名称
	public long datetime;// 时间（毫秒）
	public Calendar calendar;
	public String message;// 消息
	public String score;// 分数
	public int currentScore;//当前总积分

	public static ScoreEvent fromJson(JSONObject obj) {
		ScoreEvent e = new ScoreEvent();
		e.event = obj.optString("event");
		e.datetime = obj.optLong("datetime");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(e.datetime);
		e.calendar = cal;
		e.message = obj.optString("msg");
		// score stays text and defaults to "0"; a missing datetime gives a Calendar at the epoch
		// in the default time zone.
		e.score = obj.optString("score", "0");
		e.currentScore = obj.optInt("currentScore");
		return e;
	}

}
