/*
 * Fires one impression report per call. The URL is built on the caller's thread, then a new thread
 * sends a GET to STAT_URL plus the impression's path and logs the status line. Failures are only
 * logged, and the caller gets no result.
 */
package com.ad.core.stats;

import com.ad.core.message.DebugLog;
import com.ad.core.message.ImpressionUrl;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends impressions to the tracking host, off the UI thread.
 */
public final class StatReporter {
	/**
	 * Public so that ReportThread builds its URLs on the same prefix.
	 */
	public static final String STAT_URL = "http://trc.adtrack.example/trc/";

	public final void report(final ImpressionUrl request) {
		final String url = STAT_URL + request.toUrl();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(new HttpGet(url));
					DebugLog.log("StatReporter", response.getStatusLine()
							.toString());
				} catch (IOException e) {
					DebugLog.log("StatReporter Fail:", e.toString());
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
}
