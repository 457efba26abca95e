/*
 * Fixed byte codes: the constructor is private, so TYPE_ONE (1) and TYPE_TWO (2) are the only
 * instances and can be compared by identity.
 */
package com.ad.core.message;

public final class ByteCode {

	// Byte数据类型，TYPE_ONE和TYPE_TWO
	public static final ByteCode TYPE_ONE = new ByteCode((byte) 1);

	public static final ByteCode TYPE_TWO = new ByteCode((byte) 2);

	private final byte value;

	private ByteCode(byte value) {
		this.value = value;
	}

	public final byte getValue() {
		return this.value;
	}

	public final String toString() {
		return Byte.toString(this.value);
	}
}
