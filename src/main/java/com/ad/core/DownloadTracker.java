/*
 * start and release act as a claim: start fails while a claim is held, and release ends the claim
 * without touching dialog.
 */
package com.ad.core;

import android.app.ProgressDialog;

// Keeps the one running download's progress dialog, so that UiHandler reaches it.
final class DownloadTracker {
	/**
	 * release does not clear this field, so UiHandler still reaches the last dialog after the
	 * claim ends.
	 */
	static ProgressDialog dialog;
	private static boolean running = false;

	static synchronized boolean start(final ProgressDialog progress) {
		if (running) {
			return false;
		}
		running = true;
		dialog = progress;
		return true;
	}

	static synchronized void release() {
		running = false;
	}
}
