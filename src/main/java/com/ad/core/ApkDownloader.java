/*
 * Downloads a URL to a file on its own thread, checking free space before it writes anything. It
 * reports to AdRefreshController.uiHandler with code 1 for percent progress, 3 for too little
 * space, 5 for done (file as obj) and 6 for an I/O failure. cancel may be called from another
 * thread: the loop checks the volatile flag before each read, and a cancelled download deletes the
 * partial file. DownloadTracker.release runs on every exit.
 */
package com.ad.core;

import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.ad.core.message.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloader extends Thread {
	private URL url;
	private File file;
	private HttpURLConnection httpConn;

	private InputStream is;
	private FileOutputStream os;
	private volatile boolean isCancel;
	private int totalSize;
	private int downloadedSize;
	private Handler handler;

	public ApkDownloader(final URL url, final File file) {
		this.url = url;
		this.file = file;
		this.handler = AdRefreshController.uiHandler;
	}

	public final void cancel() {
		isCancel = true;
	}

	public final HttpURLConnection getHttpConn() {
		return httpConn;
	}

	public final InputStream getIs() {
		return is;
	}

	public final FileOutputStream getOs() {
		return os;
	}

	public final void run() {
		try {
			httpConn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; reads use the connection's default.
			httpConn.setConnectTimeout(4000);
			httpConn.connect();
			totalSize = httpConn.getContentLength();
			int fileSize = httpConn.getContentLength() / (1024 * 1024);

			DebugLog.log("availableBlocks", file.getAbsolutePath());
			StatFs fs = new StatFs(file.getParentFile().getAbsolutePath());

			// Free space in MB; falls back to KB when less than one MB is free
			int availableSpace = fs.getBlockSize() / 1024
					* fs.getAvailableBlocks() / 1024;
			// Example: 4096-byte blocks with 200 free gives 4 * 200 / 1024 = 0 MB, so both sides
			// switch to KB and compare 800 KB free against the file length in KB.
			if (availableSpace <= 0) {
				availableSpace = fs.getBlockSize() * fs.getAvailableBlocks()
						/ 1024;
				fileSize = httpConn.getContentLength() / 1024;
			}
			DebugLog.log("availableBlocks", String.valueOf(availableSpace));
			if (fileSize >= availableSpace) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
				// This generic Exception lands in the second catch, which only logs, so a space
				// failure sends code 3 but never code 6.
				throw new Exception("not enought space");
			}

			is = httpConn.getInputStream();

			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			os = new FileOutputStream(file);

			byte[] buffer = new byte[4096];
			int bytesRead = 0;
			while (!isCancel && (bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
				DebugLog.log("buff", buffer.toString());
				downloadedSize += bytesRead;
				// Widening to long stops downloadedSize * 100 from overflowing an int on files
				// above about 21 MB.
				int progress = (int) ((downloadedSize * 100L) / totalSize);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = progress;
				handler.sendMessage(msg);
				DebugLog.log("downLoadIndex", String.valueOf(progress));
			}
			if (isCancel) {
				if (file.exists()) {
					file.delete();
				}
				throw new Exception("interrupt download");
			}

			Message msg = handler.obtainMessage();
			msg.what = 5;
			msg.obj = file;
			handler.sendMessage(msg);
		} catch (IOException e) {
			Message msg = handler.obtainMessage();
			msg.what = 6;
			handler.sendMessage(msg);
			DebugLog.log("downloadException", e.toString());
		} catch (Exception e) {
			DebugLog.log("downloadException", e.toString());
		} finally {
			DownloadTracker.release();
		}
	}
}
