/*
 * Records one timed event. The caller sets the start and end Time values, then computeTimeSpace
 * turns the gap between them into whole seconds. toString renders the time type and the seconds as
 * a GET URL under a fixed address. timeSpace stays 0 until it is computed or set directly.
 */
package com.ad.core.message;

import android.text.format.Time;

import java.net.URLEncoder;

/**
 * <p>
 * <b>TimeTrackingMessage</b> RequestTrackingTime.
 * </p>
 */
public final class TimeTrackingMessage implements Cloneable {


	/**
	 * 时间类型
	 */
	private int timeType;

	/**
	 * 开始时间
	 */
	private Time startTime;

	/**
	 * 结束时间
	 */
	private Time endTime;

	/**
	 * 间隔时间（秒）。
	 */
	private int timeSpace = 0;

	public final int getTimeSpace() {
		return this.timeSpace;
	}

	public final void setTimeSpace(int timeSpace) {
		this.timeSpace = timeSpace;
	}


	public final void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	/**
	 * Both times have to be set first; toMillis(true) lets Time work out daylight saving itself.
	 * The difference is cut to whole seconds: 10:00:00.000 to 10:01:30.500 is 90500 ms, giving 90.
	 */
	public final void computeTimeSpace() {
		this.timeSpace = (int) ((this.endTime.toMillis(true)-this.startTime.toMillis(true)) / 1000);
	}

	public final void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public final void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	/**
	 * Shallow copy: the clone shares the same mutable Time objects as the original.
	 */
	public final Object clone() {
		Object object = null;
		try {
			object = super.clone();
		} catch (CloneNotSupportedException exception) {
			System.out.println("TimeTrackingMessage can't clone");
		}
		return object;
	}

	/**
	 * With type 2 and 90 seconds, the query part is TimeType=2&TimeSpace=90.
	 */
	public final String toString() {
		StringBuilder strBuilder = new StringBuilder();
		try {
			strBuilder.append("TimeType=");
			strBuilder.append(URLEncoder.encode(Integer.toString(this.timeType), "UTF-8"));
			strBuilder.append("&TimeSpace=");
			strBuilder.append(URLEncoder.encode(Integer.toString(this.timeSpace), "UTF-8"));
		} catch (Exception e) {
		}
		return "http://mobi.adtrack.example/tracktime/Default.aspx?" + strBuilder.toString();
	}

}
