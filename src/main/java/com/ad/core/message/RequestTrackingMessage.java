/*
 * Collects tracking values for one event, and toString renders them as a GET URL: a fixed prefix,
 * then name=value pairs joined by &, each value URL-encoded as UTF-8. The constructor fills every
 * text field with DebugLog.blank or a fixed version, so a message that has not been touched still
 * encodes without nulls. Setters replace single values. clone gives a shallow copy whose fields
 * can be reassigned without touching the original.
 */
package com.ad.core.message;

import java.net.URLEncoder;

/**
 * <p>
 * <b>RequestTrackingMessage</b> RequestTracking.
 * </p>
 */
public final class RequestTrackingMessage implements Cloneable {

	/**
	 * 设备唯一标识
	 */
	private String md;

	/**
	 * 设备muid
	 */
	private String muid;

	/**
	 * 发布者ID
	 */
	private String publisherIdParam;

	/**
	 * 当前事件ID
	 */
	private String eventId;

	/**
	 * 当前事件的内容
	 */
	private String eventBody;

	/**
	 * 当前的网络的状态
	 */
	private String networkStatus;

	/**
	 * Sent as nSr; if it is null when toString runs, it is reset to the blank default.
	 */
	private String networkStatusRef;

	/**
	 * 应用版本
	 */
	private String appVersion;

	/**
	 * sessionStart
	 */
	private int startTime;

	/**
	 * sessionEnd
	 */
	private String endTime;

	/**
	 * 事件类型
	 */
	private int sessionEvent;

	/**
	 * 当前客户端的版本, 比如：1.0.0
	 */
	private String clientVersion;

	/**
	 * 手机屏幕大小
	 */
	private String screenSize;

	/**
	 * 是否在线
	 */
	private Boolean online;

	/**
	 * 会话版本信息
	 */
	private String sessionVersion;

	/**
	 * 语言地区
	 */
	private String sessionLanguage;

	/**
	 * 创建报文的时间
	 */
	private String timestamp;

	/**
	 * 来源
	 */
	private Byte inBrowser;

	/**
	 * 扩展值1
	 */
	private String extra1;

	/**
	 * 扩展值2
	 */
	private String extra2;

	/**
	 * 扩展值3
	 */
	private String extra3;

	/**
	 * sdk 版本，固定为:1.1.0.0
	 */
	private final String sdkVersion = "1.1.0.0";

	/**
	 * A single space encodes as +, so an unset field shows up as, for example, pid=+ rather than
	 * an empty value; numbers start at 0, online at false and inBrowser at 0.
	 */
	public RequestTrackingMessage() {
		this.publisherIdParam = DebugLog.blank;
		this.muid = DebugLog.blank;
		this.md = DebugLog.blank;
		this.sessionVersion = DebugLog.blank;
		this.networkStatus = DebugLog.blank;
		this.networkStatusRef = DebugLog.blank;
		this.appVersion = "1.1.0.0";
		this.eventId = DebugLog.blank;
		this.eventBody = DebugLog.blank;
		this.screenSize = DebugLog.blank;
		this.sessionLanguage = DebugLog.blank;
		this.startTime = 0;
		this.online = false;
		this.endTime = DebugLog.blank;
		this.sessionEvent = 0;
		this.clientVersion = "1.0.0";
		this.timestamp = DebugLog.blank;
		this.inBrowser = (byte) 0;
		this.extra1 = DebugLog.blank;
		this.extra2 = DebugLog.blank;
		this.extra3 = DebugLog.blank;
	}

	public final void setPublisherIdParam(String publisherIdParam) {
		this.publisherIdParam = publisherIdParam;
	}

	public final void setMuid(String muid) {
		this.muid = muid;
	}

	public final void setMd(String md) {
		this.md = md;
	}

	/**
	 * super.clone copies each field reference; because the class implements Cloneable, this call
	 * succeeds and the catch branch is not taken.
	 */
	public final Object clone() {
		Object object = null;
		try {
			object = super.clone();
		} catch (CloneNotSupportedException exception) {
			System.out.println("RequestTrackingMessage can't clone");
		}
		return object;
	}

	public final void setSessionVersion(String sessionVersion) {
		this.sessionVersion = sessionVersion;
	}

	public final void setNetworkStatusRef(String networkStatusRef) {
		this.networkStatusRef = networkStatusRef;
	}

	public final void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public final void setSessionLanguage(String sessionLanguage) {
		this.sessionLanguage = sessionLanguage;
	}

	public final void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * Pairs follow a fixed order: md, pid, muid, nS, nSr, aV, eID, eB, sE, st, et, scr, OL, sV,
	 * sL, cv, ib, tm. If any encode call throws, for example on a null passed to a setter, the
	 * query stops at that field.
	 */
	public final String toString() {
		StringBuilder strBuilder = new StringBuilder();
		try {
			strBuilder.append("md=");
			strBuilder.append(URLEncoder.encode(this.md, "UTF-8"));
			strBuilder.append("&pid=");
			strBuilder.append(URLEncoder.encode(this.publisherIdParam, "UTF-8"));
			strBuilder.append("&muid=");
			strBuilder.append(URLEncoder.encode(this.muid, "UTF-8"));
			strBuilder.append("&nS=");
			// A null network status is replaced by the blank default and stored back on the
			// object, not just used for this string.
			if (this.networkStatus == null) {
				this.networkStatus = DebugLog.blank;
			}
			strBuilder.append(URLEncoder.encode(this.networkStatus, "UTF-8"));
			strBuilder.append("&nSr=");
			if (this.networkStatusRef == null) {
				this.networkStatusRef = DebugLog.blank;
			}
			strBuilder.append(URLEncoder
					.encode(this.networkStatusRef, "UTF-8"));
			strBuilder.append("&aV=");
			strBuilder.append(URLEncoder.encode(this.appVersion, "UTF-8"));
			strBuilder.append("&eID=");
			strBuilder.append(URLEncoder.encode(this.eventId, "UTF-8"));
			strBuilder.append("&eB=");
			strBuilder.append(URLEncoder.encode(this.eventBody, "UTF-8"));
			strBuilder.append("&sE=");
			strBuilder.append(URLEncoder.encode(
					Integer.toString(this.sessionEvent), "UTF-8"));
			strBuilder.append("&st=");
			strBuilder.append(URLEncoder.encode(
					Integer.toString(this.startTime), "UTF-8"));
			strBuilder.append("&et=");
			strBuilder.append(URLEncoder.encode(this.endTime, "UTF-8"));
			strBuilder.append("&scr=");
			strBuilder.append(URLEncoder.encode(this.screenSize, "UTF-8"));
			strBuilder.append("&OL=");
			// The Boolean online is sent as 1 for true and 0 for false.
			strBuilder.append(URLEncoder.encode(Integer
					.toString(this.online ? 1 : 0), "UTF-8"));
			strBuilder.append("&sV=");
			strBuilder.append(URLEncoder
					.encode(this.sessionVersion, "UTF-8"));
			strBuilder.append("&sL=");
			strBuilder.append(URLEncoder.encode(this.sessionLanguage, "UTF-8"));
			strBuilder.append("&cv=");
			strBuilder
					.append(URLEncoder.encode(this.clientVersion, "UTF-8"));
			strBuilder.append("&ib=");
			// inBrowser is a Byte and is sent as decimal text, "0" by default.
			strBuilder.append(URLEncoder.encode(
					Byte.toString(this.inBrowser), "UTF-8"));
			strBuilder.append("&tm=");
			strBuilder
					.append(URLEncoder.encode(this.timestamp, "UTF-8"));
		} catch (Exception ex) {
			System.out.print(ex.toString());
		}
		// The query is appended to the fixed tracking address even when encoding stopped early.
		return "http://trc.adtrack.example/trc/M4/x.gif?" + strBuilder.toString();
	}

}
