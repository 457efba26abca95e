/*
 * Holds the protocol version byte that requests write first and responses compare with
 * defaultVersion, which starts at 0.
 */
package com.ad.core.message;

public abstract class BaseMessage extends ReflectiveBean {

	protected static byte defaultVersion = 0;

	private byte protocolVersion = 0;

	public final void setProtocolVersion(byte protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public final byte getProtocolVersion() {
		return this.protocolVersion;
	}

}
