package com.ad.core.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * <b>AdResponseMessage</b> AD class.
 * </p>
 */
public final class AdResponseMessage extends BaseMessage implements AdResponse {

	// 状态信息
	private byte status;

	/**
	 * 广告ID
	 */
	private int adId;

	/**
	 * 广告的类型
	 */
	private byte adType;

	/**
	 * 默认HTML
	 */
	private String defaultHtml;

	/**
	 * 刷新频率
	 */
	private int refreshRate;

	/**
	 * 点击广告后的操作类型
	 */
	private AdType clickType;

	/**
	 * Web广告对应的广告的详细描述。
	 */
	private String clickHtml;

	/**
	 * 图片广告对应的Model
	 */
	private String imageHtml;

	/**
	 * Banner广告的宽度
	 */
	private int bannerWidth;

	/**
	 * Banner广告的高度
	 */
	private int bannerHeight;

	/**
	 * Banner的密度
	 */
	private int bannerDensity;

	/**
	 * 广告的停留时间
	 */
	private int displayDuration;

	/**
	 * 广告显示的位置
	 */
	private int anchorMode;

	/**
	 * 广告自动消失的时间
	 */
	private int dismissDelay;

	/**
	 * 图标地址
	 */
	private String logoUrls;

	public final byte getStatus() {
		return this.status;
	}

	/**
	 * Fields are read in a fixed order, and every length-prefixed field must be consumed even if
	 * unused, or later fields shift. A read error, such as a stream that ends inside the ad body,
	 * sets status and ad id back to 0, so the answer counts as no ad. The stream is closed either
	 * way.
	 */
	public final void parse(InputStream inputStream) {
		DataInputStream inStream = null;
		try {
			DebugLog.log("ResponseAD:", "begion-------------------");
			// Reset first, so a wrong version or a failed read leaves status 0.
			this.status = 0;
			inStream = new DataInputStream(inputStream);
			this.setProtocolVersion(inStream.readByte());
			if (this.getProtocolVersion() == BaseMessage.defaultVersion) {
				DebugLog.log("ResponseAD", "ProtocolVersion: "
						+ this.getProtocolVersion());
				this.status = inStream.readByte();
				// Status 0 ends the message with no ad body.
				if (this.status != 0) {
					DebugLog.log("ResponseAD", "StatusID: " + this.status);
					// Uint32 AdID
					this.adId = readInt(inStream);
					DebugLog.log("ResponseAD", "AdID: " + this.adId);
					// Uint8 AdType
					this.adType = inStream.readByte();
					DebugLog.log("ResponseAdMsg", "AdType: " + this.adType);
					// Uint32 DefaultHTMLLen;
					int defaultHtmlLen = readInt(inStream);
					// byte[] DefaultHTML;
					byte[] defaultHtmlArr = readBytes(inStream, defaultHtmlLen);
					this.defaultHtml = new String(defaultHtmlArr, "US-ASCII");
					DebugLog.log("ResponseAD", "defaultHTML: "
							+ this.getDefaultHtml());
					// Uint8 ClickType;
					this.clickType = new AdType(inStream.readByte());
					// Uint32 ClickHTMLLen;
					int clickHTMLLen = readInt(inStream);
					// byte[] ClickHTML
					byte[] clickHTMLArr = readBytes(inStream, clickHTMLLen);
					this.clickHtml = new String(clickHTMLArr, "US-ASCII");
					DebugLog.log("ResponseAD", "clickHTML: "
							+ this.getClickHtml());
					// Uint32 ImageHTMLLen;
					int imageHTMLLen = readInt(inStream);
					// byte[] ImageHTML;
					byte[] imageHTMLArr = readBytes(inStream, imageHTMLLen);
					this.imageHtml = new String(imageHTMLArr, "US-ASCII");
					// Uint32 BannerWidth
					this.bannerWidth = readInt(inStream);
					// Uint32 BannerHeight
					this.bannerHeight = readInt(inStream);
					// Uint32 BannerDensity
					this.bannerDensity = readInt(inStream);
					// Uint32 BridgeDataLen
					int bridgeLen = readInt(inStream);
					// Bridge data is read only to keep the stream aligned; its text is not kept.
					if (bridgeLen != 0) {
						// byte[] BridgeData
						readBytes(inStream, bridgeLen);
					}
					this.refreshRate = readInt(inStream);
					this.displayDuration = readInt(inStream);
					this.anchorMode = readInt(inStream);
					this.dismissDelay = readInt(inStream);
					int logoLen = readInt(inStream);
					byte[] logoArr = readBytes(inStream, logoLen);
					this.logoUrls = new String(logoArr, "US-ASCII");
					DebugLog.log("ResponseAD", "logoURLArr: "
							+ this.getLogoUrls());
					DebugLog.log("ResponseAD:", "end-------------------");
				}
			}
		} catch (Throwable ex) {
			this.status = 0;
			this.adId = 0;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					DebugLog.log("inStream Close Error", e.getMessage());
				}
			}
		}
	}

	public final int getRefreshRate() {
		return this.refreshRate;
	}

	/**
	 * <p>
	 * <b>readInt</b> read int.
	 * </p>
	 * 
	 * @param inputStream
	 *            the input stream
	 * @return a int
	 * @throws IOException
	 *             DataInputStream
	 */
	private static int readInt(DataInputStream inputStream) throws IOException {
		// Little-endian: the first byte read is the lowest. Bytes 01 00 00 00 give 1; a value with
		// the top bit set comes out negative.
		int[] array = new int[4];
		for (int i = 0; i < array.length; i++) {
			array[i] = inputStream.readByte();
		}
		return (array[3] & 0xff) << 24 | (array[2] & 0xff) << 16
				| (array[1] & 0xff) << 8 | (array[0] & 0xff);
	}

	private static byte[] readBytes(DataInputStream inputStream, int length)
			throws IOException {
		// A negative length, such as a Uint32 with the top bit set, is rejected before anything is
		// allocated.
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		// Reading in chunks of at most 8192 bytes keeps a huge declared length from being
		// allocated all at once.
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
			// A stream that ends before length bytes is a read error.
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public final int getAdId() {
		return this.adId;
	}

	/**
	 * These getters return an empty string instead of null, also when parse never reached the
	 * field.
	 */
	public final String getDefaultHtml() {
		if (this.defaultHtml == null) {
			this.defaultHtml = "";
		}
		return this.defaultHtml;
	}

	public final AdType getClickType() {
		return this.clickType;
	}

	public final String getClickHtml() {
		if (this.clickHtml == null) {
			this.clickHtml = "";
		}
		return this.clickHtml;
	}

	public final String getImageHtml() {
		if (this.imageHtml == null) {
			this.imageHtml = "";
		}
		return this.imageHtml;
	}

	public final String getLogoUrls() {
		if (this.logoUrls == null) {
			this.logoUrls = "";
		}
		return this.logoUrls;
	}

	public final int getDisplayDuration() {
		return this.displayDuration;
	}

	public final byte getAdType() {
		return this.adType;
	}

	public final int getAnchorMode() {
		return this.anchorMode;
	}
}
