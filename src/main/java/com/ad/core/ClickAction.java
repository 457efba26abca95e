/*
 * A fixed set of click actions, each tied to a byte code (0, 1, 2, 3, 7); the private constructor
 * means only these instances exist, so they can be compared by reference.
 */
package com.ad.core;

public final class ClickAction {
	public static final ClickAction NONE;
	public static final ClickAction OPEN_URL;
	@SuppressWarnings("unused")
	private static ClickAction DOWNLOAD_APK;
	public static final ClickAction DIAL;
	public static final ClickAction CLOSE;

	static {
		NONE = new ClickAction((byte) 0);
		OPEN_URL = new ClickAction((byte) 1);
		DOWNLOAD_APK = new ClickAction((byte) 2);
		DIAL = new ClickAction((byte) 3);
		CLOSE = new ClickAction((byte) 7);
	}

	private final byte code;

	private ClickAction(final byte code) {
		this.code = code;
	}

	public final byte getCode() {
		return this.code;
	}
}
