/*
 * Reports one impression off the UI thread by pinging STAT_URL followed by the impression's path
 * through the controller; the result of pingUrl is not used.
 */
package com.ad.core;

import com.ad.core.message.ImpressionUrl;
import com.ad.core.stats.StatReporter;

final class ReportThread extends Thread {
	private final AdRefreshController controller;
	private final ImpressionUrl request;

	ReportThread(final AdRefreshController controller,
			final ImpressionUrl request) {
		this.controller = controller;
		this.request = request;
	}

	public final void run() {
		controller.pingUrl(StatReporter.STAT_URL + request.toUrl());
	}
}
