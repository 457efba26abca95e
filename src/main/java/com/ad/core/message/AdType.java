/*
 * Wraps one byte saying what a click does; the constructor is public, so any byte from a response
 * can be held.
 */
package com.ad.core.message;

public final class AdType {

	private static AdType OPEN_URL = new AdType((byte) 0x01);

	private static AdType DOWNLOAD_APK = new AdType((byte) 0x02);
	
	private static AdType DIAL = new AdType((byte) 0x03);
	
	private byte value;

	public AdType(byte value) {
		this.value = value;
	}

	public final byte getValue() {
		return this.value;
	}
	
	public final String toString() {
		return Byte.toString(this.value);
	}
}
