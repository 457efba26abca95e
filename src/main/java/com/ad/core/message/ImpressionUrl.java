/*
 * Builds an impression path from channel, device id, sequence and publisher id joined by dashes,
 * ending in x.gif with the metadata URL-encoded as the m value; a null device id is stored back as
 * "".
 */
package com.ad.core.message;

import java.net.URLEncoder;

/**
 * <p>
 * <b>ImpressionUrl</b> Impression.
 * </p>
 */
public final class ImpressionUrl extends BaseMessage implements UrlProvider {
	/**
	 * channel 投放渠道：byte型
	 */
	private ByteCode channel = ByteCode.TYPE_ONE;

	/**
	 * 设备ID
	 */
	private String deviceId;

	/**
	 * Sequence Number 序号
	 */
	private int sequence;

	/**
	 * publisherId
	 */
	private String publisherId;

	/**
	 * metadata url信息
	 */
	private String metadata;

	public final String toUrl() {
		StringBuilder stringBuilder = new StringBuilder();
		// Example: channel TYPE_ONE, device "d1", sequence 7, publisher "p" and metadata "a b"
		// give 1-d1-7-p-x.gif?m=a+b.
		stringBuilder.append(this.channel.getValue()).append("-");
		if (this.deviceId == null) {
			this.deviceId = "";
		}
		stringBuilder.append(this.deviceId).append("-")
				.append(this.sequence).append("-").append(this.publisherId)
				.append("-x.gif?m=");
		// If encoding throws, the string is still returned and ends with an empty m=.
		try {
			stringBuilder.append(URLEncoder.encode(this.metadata, "US-ASCII"));
		} catch (Exception ex) {
		}
		return stringBuilder.toString();
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public final void setChannel(ByteCode channel) {
		this.channel = channel;
	}

	public final void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public final void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
