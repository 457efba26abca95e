/*
 * Builds the binary ad request. Setters fill the fields, then toBytes writes them in a fixed order
 * into a new byte array. Integers go through writeInt as four bytes, low byte first. Each string
 * is written as a four-byte length followed by its US-ASCII bytes. A null string is stored back on
 * the object as "" before writing, so calling toBytes changes the object and sends that field as
 * an empty one with length 0.
 */
package com.ad.core.message;

import com.ad.core.ClickAction;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>
 * <b>AdRequestMessage</b> Ad request.
 * </p>
 */
public final class AdRequestMessage extends BaseMessage implements
		BinaryMessage {

	/**
	 * sessionId
	 */
	private int slotId;

	/**
	 * 广告点击后的操作
	 */
	private ClickAction clientInfo;

	/**
	 * appID
	 */
	private String appId;

	/**
	 * 用户ID，可以为空
	 */
	private String userId;

	/**
	 * 手机操作系统
	 */
	private byte platform;

	/**
	 * userAgent
	 */
	private String userAgent;

	/**
	 * 手机语言
	 */
	private String locale;

	/**
	 * 运营商信息
	 */
	private String carrier;

	/**
	 * Layout: version byte, slotId, click code byte, appId, userId, platform byte, userAgent,
	 * locale, carrier; a reader has to take them in exactly this order.
	 */
	public final byte[] toBytes() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = null;
		try {
			dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.writeByte(getProtocolVersion());
			writeInt(dataOutputStream, this.slotId);
			// clientInfo has to be set before this call; only its code goes on the wire, as one
			// byte.
			dataOutputStream.writeByte(this.clientInfo.getCode());
			if (this.appId == null) {
				this.appId = "";
			}
			// String.getBytes replaces characters outside US-ASCII with '?', so the length prefix
			// equals the character count, one byte each.
			byte[] buffer = this.appId.getBytes("US-ASCII");
			writeInt(dataOutputStream, buffer.length);
			dataOutputStream.write(buffer);
			if (this.userId == null) {
				this.userId = "";
			}
			buffer = this.userId.getBytes("US-ASCII");
			writeInt(dataOutputStream, buffer.length);
			dataOutputStream.write(buffer);
			dataOutputStream.writeByte(this.platform);
			if (this.userAgent == null) {
				this.userAgent = "";
			}
			buffer = this.userAgent.getBytes("US-ASCII");
			writeInt(dataOutputStream, buffer.length);
			dataOutputStream.write(buffer);
			if (this.locale == null) {
				this.locale = "";
			}
			buffer = this.locale.getBytes("US-ASCII");
			writeInt(dataOutputStream, buffer.length);
			dataOutputStream.write(buffer);
			if (this.carrier == null) {
				this.carrier = "";
			}
			buffer = this.carrier.getBytes("US-ASCII");
			writeInt(dataOutputStream, buffer.length);
			dataOutputStream.write(buffer);
			dataOutputStream.flush();
		} catch (IOException e) {
		} finally {
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (Exception e) {
				}
			}
		}
		// Closing the DataOutputStream does not empty the ByteArrayOutputStream, so its bytes can
		// still be read here.
		return outputStream.toByteArray();
	}

	/**
	 * Little-endian: 258 (0x102) becomes the bytes 02 01 00 00, the order
	 * AdResponseMessage.readInt puts back together; >>> keeps all 32 bits of a negative value.
	 */
	private static void writeInt(DataOutputStream dataOutputStream, int data) {
		byte buffer[] = new byte[4];
		buffer[0] = (byte) data;
		buffer[1] = (byte) (data >>> 8);
		buffer[2] = (byte) (data >>> 16);
		buffer[3] = (byte) (data >>> 24);
		try {
			dataOutputStream.writeByte(buffer[0]);
			dataOutputStream.writeByte(buffer[1]);
			dataOutputStream.writeByte(buffer[2]);
			dataOutputStream.writeByte(buffer[3]);
		} catch (IOException e) {
		}
	}

	public final void setSlotId(int slotId) {
		this.slotId = slotId;
	}

	public final void setClientInfo(ClickAction clientInfo) {
		this.clientInfo = clientInfo;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final void setPlatform(byte platform) {
		this.platform = platform;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public final void setLocale(String locale) {
		this.locale = locale;
	}

	public final void setCarrier(String carrier) {
		this.carrier = carrier;
	}
}
