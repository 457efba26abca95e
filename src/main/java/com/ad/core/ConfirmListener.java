/*
 * Answers the positive button of the download confirm dialog. It claims DownloadTracker with a new
 * progress dialog and builds an ApkDownloader that writes to external storage under the last URL
 * segment. It then shows the dialog and starts the download, whose cancel button stops the
 * downloader.
 */
package com.ad.core;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.ad.core.message.DebugLog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

// Starts the APK download with a progress dialog, unless one is running.
final class ConfirmListener implements DialogInterface.OnClickListener {
	private final AdRefreshController controller;
	private final String url;

	ConfirmListener(final AdRefreshController controller, final String url) {
		this.controller = controller;
		this.url = url;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// Takes everything after the last slash, so a path ending in /files/app.apk gives app.apk;
		// a URL that ends in a slash gives an empty name.
		String appName = url.substring(url.lastIndexOf("/") + 1);
		ProgressDialog progress = new ProgressDialog(controller.host
				.getContext());
		// Returns false while another download holds the tracker, and this tap is then dropped
		// without a dialog.
		if (!DownloadTracker.start(progress)) {
			return;
		}
		try {
			final ApkDownloader downloader = new ApkDownloader(new URL(url),
					new File(Environment.getExternalStorageDirectory(), appName));
			progress.setTitle(appName);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int w) {
							downloader.cancel();
						}
					});
			progress.show();
			downloader.start();
		} catch (MalformedURLException e) {
			// The tracker was claimed above, so it has to be released here; otherwise no later
			// download could start.
			DownloadTracker.release();
			DebugLog.log("Download URL Error", url, e);
		}
	}
}
