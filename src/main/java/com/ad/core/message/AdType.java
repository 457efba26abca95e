package com.ad.core.message;

public final class AdType {

	private static AdType MODE_ONE = new AdType((byte) 0x01);

	private static AdType MODE_TWO = new AdType((byte) 0x02);
	
	private static AdType MODE_THREE = new AdType((byte) 0x03);
	
	private byte value;

	/**
	 * The constructor is public, so any byte read from a response becomes an AdType, not just the
	 * three constants.
	 */
	public AdType(byte v) {
		this.value = v;
	}

	public final byte getValue() {
		return this.value;
	}
	
	public final String toString() {
		return Byte.toString(this.value);
	}
}
