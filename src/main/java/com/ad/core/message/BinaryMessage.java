/*
 * A message that turns itself into bytes, as AdRequestMessage does.
 */
package com.ad.core.message;

public interface BinaryMessage {
	public byte[] toBytes();
}
