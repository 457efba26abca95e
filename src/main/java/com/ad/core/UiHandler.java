/*
 * Bound to the main looper, so handleMessage runs on the UI thread whatever thread sent the
 * message. Code 1 has two uses, told apart by obj. A controller means a stored record to send;
 * anything else is download progress as an Integer. Codes 3, 5 and 6 end a download and dismiss
 * the tracked dialog.
 */
package com.ad.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

// Runs on the UI thread: stored records (what 1 with a controller) and the APK download (1, 3, 5, 6).
final class UiHandler extends Handler {
	UiHandler() {
		super(Looper.getMainLooper());
	}

	public final void handleMessage(final Message msg) {
		// The download cases need DownloadTracker.start to have set this dialog, since they call
		// it directly.
		ProgressDialog dialog = DownloadTracker.dialog;
		switch (msg.what) {
		case 1:
			if (msg.obj instanceof AdRefreshController) {
				final AdRefreshController controller = (AdRefreshController) msg.obj;
				final int index = msg.getData().getInt("RECORDINDEX");
				final String url = msg.getData().getString("RECORDVALUE");
				// The send moves to a new thread because it does network work, which Android does
				// not allow on the main thread.
				new Thread() {
					public void run() {
						AdRefreshController.sendRecord(controller, index, url);
					}
				}.start();
			} else {
				// Progress is the Integer in obj; on a successful download it reaches 100.
				dialog.setProgress((Integer) msg.obj);
			}
			break;
		case 3:
			// Shown when external storage has too little room; DownloadTest reaches it by
			// reporting zero free blocks.
			Toast.makeText(dialog.getContext(), "存储空间不足，无法下载",
					Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			break;
		case 5:
			dialog.dismiss();
			// Hands the downloaded file to the system installer through the package-archive MIME
			// type.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile((File) msg.obj),
					"application/vnd.android.package-archive");
			dialog.getContext().startActivity(intent);
			break;
		case 6:
			Toast.makeText(dialog.getContext(), "下载失败", Toast.LENGTH_SHORT)
					.show();
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
