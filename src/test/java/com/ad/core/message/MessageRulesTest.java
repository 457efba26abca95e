/*
 * Checks the byte and URL formats of the message classes directly, with no server. answer builds a
 * response in little-endian order with length-prefixed strings, so parse can be checked field by
 * field and also fed a cut stream. The other tests cover request bytes, the URL encoding of
 * reports and records, the reflective clone, equals and toString, and time spans in whole seconds.
 */
package com.ad.core.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.ad.core.ClickAction;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules of the message calls that callers use directly.
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
	private static AdResponseMessage parse(final byte... bytes) {
		AdResponseMessage message = new AdResponseMessage();
		message.parse(new ByteArrayInputStream(bytes));
		return message;
	}

	private static void putString(final ByteBuffer buffer, final String text) {
		// The length is a 4-byte int followed by the bytes in the platform charset. The length
		// counts chars, so the two only agree for ASCII texts.
		buffer.putInt(text.length()).put(text.getBytes());
	}

	private static byte[] answer(final int version) {
		ByteBuffer buffer = ByteBuffer.allocate(200).order(
				ByteOrder.LITTLE_ENDIAN);
		// The version byte comes from the argument, then status 1, ad id 258 and ad type 2, in the
		// order parse reads them.
		buffer.put((byte) version).put((byte) 1).putInt(258).put((byte) 2);
		putString(buffer, "<p>ad</p>");
		// Click type 3, then the click HTML and an empty string.
		buffer.put((byte) 3);
		putString(buffer, "tel://10086");
		putString(buffer, "");
		// The tests never read these values back, but they must be present so the later fields
		// line up.
		buffer.putInt(320).putInt(50).putInt(160).putInt(2).put(new byte[2]);
		// Refresh rate 30, display duration 5 and anchor mode 4, then one more int that is not
		// checked.
		buffer.putInt(30).putInt(5).putInt(4).putInt(0);
		putString(buffer, "logo");
		// Trimmed to the bytes written, so the stream ends right after the logo string.
		return Arrays.copyOf(buffer.array(), buffer.position());
	}

	@Test
	public void requestBytesAreLittleEndianWithNullStringsEmpty() {
		AdRequestMessage request = new AdRequestMessage();
		request.setSlotId(258);
		request.setClientInfo(ClickAction.DIAL);
		request.setAppId("ab");
		request.setPlatform((byte) 1);
		assertArrayEquals(new byte[] { 0, 2, 1, 0, 0, 3, 2, 0, 0, 0, 'a',
				'b', 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				request.toBytes());
	}

	@Test
	public void parseReadsEveryFieldInOrder() {
		AdResponseMessage message = parse(answer(0));
		assertEquals(1, message.getStatus());
		assertEquals(258, message.getAdId());
		assertEquals(2, message.getAdType());
		assertEquals("<p>ad</p>", message.getDefaultHtml());
		assertEquals(3, message.getClickType().getValue());
		assertEquals("tel://10086", message.getClickHtml());
		assertEquals(30, message.getRefreshRate());
		assertEquals(5, message.getDisplayDuration());
		assertEquals(4, message.getAnchorMode());
		assertEquals("logo", message.getLogoUrls());
	}

	@Test
	public void parseStopsAtWrongVersionStatusZeroBadLengthOrShortStream() {
		// Version 1 stops parse at once, leaving status and ad id at 0.
		AdResponseMessage wrongVersion = parse(answer(1));
		assertEquals(0, wrongVersion.getStatus());
		assertEquals(0, wrongVersion.getAdId());

		// Each array below stops parse at one of the points the test name lists; fields not
		// reached stay 0, empty or null.
		assertEquals(0, parse(new byte[] { 0, 0, 5, 0, 0, 0 }).getAdId());

		AdResponseMessage negative = parse(new byte[] { 0, 1, 7, 0, 0, 0, 1,
				-1, -1, -1, -1, 'a', 3 });
		assertEquals(0, negative.getStatus());
		assertEquals(0, negative.getAdId());
		assertEquals("", negative.getDefaultHtml());
		assertNull(negative.getClickType());

		AdResponseMessage shortStream = parse(new byte[] { 0, 1, 7, 0, 0, 0,
				1, 10, 0, 0, 0, 'a', 'b', 'c' });
		assertEquals(0, shortStream.getStatus());
		assertEquals("", shortStream.getDefaultHtml());
		assertNull(shortStream.getClickType());
		byte[] full = answer(0);
		// Dropping the last byte fails only the final read, yet status and ad id come back 0
		// although they were read first, so a short stream resets what was already read.
		AdResponseMessage cut = parse(Arrays.copyOf(full, full.length - 1));
		assertEquals(0, cut.getStatus());
		assertEquals(0, cut.getAdId());
	}

	@Test
	public void urlsEncodeTheirValues() {
		ImpressionUrl impression = new ImpressionUrl();
		impression.setSequence(5);
		impression.setDeviceId("dev");
		impression.setPublisherId("pub");
		impression.setMetadata("a b&c");
		// A space becomes + and & becomes %26, as in form encoding; the default channel gives the
		// leading 1, and the sequence sits between the device and publisher.
		assertEquals("1-dev-5-pub-x.gif?m=a+b%26c", impression.toUrl());
		ImpressionUrl bare = new ImpressionUrl();
		bare.setChannel(ByteCode.TYPE_TWO);
		// Unset fields print as an empty device id, sequence 0 and the text null for the
		// publisher.
		assertEquals("2--0-null-x.gif?m=", bare.toUrl());

		RequestTrackingMessage record = new RequestTrackingMessage();
		record.setMd("m d");
		// Unset string parameters come out as + and numeric ones as 0.
		assertEquals("http://trc.adtrack.example/trc/M4/x.gif?md=m+d&pid=+"
				+ "&muid=+&nS=+&nSr=+&aV=1.1.0.0&eID=+&eB=+&sE=0&st=0&et=+"
				+ "&scr=+&OL=0&sV=+&sL=+&cv=1.0.0&ib=0&tm=+", record.toString());
		// A null publisher ends the record right after pid=, dropping every later parameter.
		record.setPublisherIdParam(null);
		assertEquals("http://trc.adtrack.example/trc/M4/x.gif?md=m+d&pid=",
				record.toString());
	}

	@Test
	public void reflectiveBeanCopiesAndComparesThroughGetters() {
		AdResponseMessage message = parse(answer(0));
		message.setProtocolVersion((byte) 4);
		// The clone keeps protocolVersion but returns adId 0, so not every getter value is carried
		// over.
		AdResponseMessage copy = (AdResponseMessage) message.clone();
		assertEquals(4, copy.getProtocolVersion());
		assertEquals(0, copy.getAdId());
		// toString writes each property as a tab, name = value, and CRLF.
		assertTrue(message.toString().contains("\tadId = 258\r\n"));

		AdResponseMessage empty = new AdResponseMessage();
		// Two fresh messages are equal and hash alike, as the HashSet lookup shows; null and
		// another class are not equal.
		assertTrue(empty.equals(new AdResponseMessage()));
		assertTrue(new HashSet<Object>(Arrays.asList(empty))
				.contains(new AdResponseMessage()));
		assertFalse(empty.equals(copy));
		assertFalse(empty.equals(null));
		assertFalse(empty.equals(new AdRequestMessage()));
	}

	@Test
	public void timeSpaceIsInWholeSeconds() {
		Time start = new Time();
		// Time.set takes milliseconds: 1000 to 91500 is 90500 ms, which comes out as 90, so the
		// part below a whole second is dropped.
		start.set(1000L);
		Time end = new Time();
		end.set(91500L);
		TimeTrackingMessage time = new TimeTrackingMessage();
		time.setTimeType(2);
		time.setStartTime(start);
		time.setEndTime(end);
		time.computeTimeSpace();
		assertEquals(90, time.getTimeSpace());
		// The type and the span are appended as query parameters to the fixed tracking address.
		assertEquals("http://mobi.adtrack.example/tracktime/Default.aspx"
				+ "?TimeType=2&TimeSpace=90", time.toString());
	}
}
