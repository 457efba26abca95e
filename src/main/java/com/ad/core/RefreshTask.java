/*
 * Timer job for the periodic refresh. Each run starts a new RequestThread, but only while the
 * controller is active, so a hidden view skips ticks and the timer keeps running.
 */
package com.ad.core;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private final AdRefreshController controller;

	RefreshTask(final AdRefreshController controller) {
		this.controller = controller;
	}

	public final void run() {
		if (controller.isActive()) {
			new RequestThread(controller).start();
		}
	}
}
