/*
 * Drives one ad slot. The constructor starts a RequestThread and prepares a RefreshTask for a
 * static Timer shared by all controllers. handleResponse applies each server response: it shows
 * the ad, reports the impression and reschedules the refresh. handleClick turns a user click into
 * a browser, dialer or APK-download action. Requests and reports are built from the host's
 * settings, the device id, the model, the OS release and the current network type. The
 * AdSessionHost supplies the context and settings and receives the result of each record send.
 */
package com.ad.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.ad.core.message.AdRequestMessage;
import com.ad.core.message.ByteCode;
import com.ad.core.message.DebugLog;
import com.ad.core.message.AdResponseMessage;
import com.ad.core.message.ImpressionUrl;
import com.ad.core.message.AdResponse;
import com.ad.core.message.TimeTrackingMessage;
import com.ad.core.stats.StatReporter;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AdRefreshController {
	AdSessionHost host;
	int adId = 0;
	/**
	 * Shared by every controller and by ApkDownloader, so message codes from both arrive at one
	 * handler; this class sends code 1 with a record index and value.
	 */
	public static Handler uiHandler = new UiHandler();
	TimerTask refreshTask;
	TimeTrackingMessage dataStore = new TimeTrackingMessage();
	TimeTrackingMessage pendingRequests = new TimeTrackingMessage();
	private RequestThread requestThread = null;
	private boolean active = true;
	String adMessage = "";
	private StatReporter reporter;
	private boolean networkConnected = true;
	private TelephonyManager telephony;
	private String deviceModel;

	/**
	 * Static, so the five-second click guard covers all controllers in the process.
	 */
	private static int lastClickAdId = 0;
	private static Time lastClickTime = null;
	int adStyle;
	static int requestCount = 0;
	int adFormat;
	private static Timer sTimer;
	boolean clickEnabled = true;
	/**
	 * Holds the last status-1 response with a nonzero ad id; handleClick reads its click type and
	 * target from here.
	 */
	AdResponseMessage currentAd = null;

	/**
	 * The request thread starts at once; the first RefreshTask is created here but only scheduled
	 * by handleResponse or restartRefresh.
	 */
	public AdRefreshController(final AdSessionHost view) {
		host = view;
		deviceModel = Build.MODEL;
		telephony = (TelephonyManager) host.getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		this.refreshTask = new RefreshTask(this);
		reporter = new StatReporter();
		requestThread = new RequestThread(this);
		requestThread.start();
	}

	public static int getRequestCount() {
		return requestCount;
	}

	// Sends a stored record to the given URL and reports the outcome to the host.
	static void sendRecord(final AdRefreshController controller,
			final int index, final String url) {
		// With no server URL, the send is reported as failed without touching the network.
		if (controller.host.getServerUrl() == null) {
			controller.host.notifyResult(index, false);
		} else {
			HttpParams httpParameters = new BasicHttpParams();
			// 800 ms connect and read timeouts limit how long a dead server can hold the calling
			// thread.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 800);
			HttpConnectionParams.setSoTimeout(httpParameters, 800);
			DebugLog.log("Sendmsg before", url);
			HttpClient client = new DefaultHttpClient(httpParameters);
			try {
				HttpResponse response = client.execute(new HttpGet(url));
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					DebugLog.log("GET", "Bad Request!");
					DebugLog.log("Bing", url);
					controller.host.notifyResult(index, false);
				} else {
					DebugLog.log("SendM4", url);
					controller.host.notifyResult(index, true);
				}
			} catch (IOException e) {
				DebugLog.log("send msg Fail:", e.toString());
				controller.host.notifyResult(index, false);
			} finally {
				// A new client is built for every send, so its connections are shut down on every
				// path.
				client.getConnectionManager().shutdown();
			}
		}
	}

	// Applies a server response; type 1 carries a new ad to show.
	static void handleResponse(final AdRefreshController controller,
			final AdResponse message) {
		AdResponseMessage response = (AdResponseMessage) message;
		controller.adStyle = response.getAnchorMode();
		controller.adFormat = response.getAdType();
		// Any status other than 1 keeps the current ad and only reports another impression for a
		// nonzero id; adStyle and adFormat are updated in both cases.
		if (message.getStatus() != 1) {
			if (response.getAdId() != 0) {
				controller.reportImpression();
			}
		} else {
			controller.adId = response.getAdId();
			controller.clickEnabled = true;
			if (response.getAdId() != 0) {
				controller.currentAd = response;
				((AdView) controller.host).showAd(response.getDefaultHtml(),
						response.getAdType());
				controller.adMessage = response.getLogoUrls();
				controller.reportImpression();
				DebugLog.log("MobiSageSDK ", "you get a new ad");
				// A cancelled TimerTask cannot be scheduled again, so a fresh RefreshTask replaces
				// it.
				controller.refreshTask.cancel();
				controller.refreshTask = new RefreshTask(controller);
				DebugLog.log("refresh interval",
						String.valueOf(controller.host.getRefreshInterval())
								+ "s");
				// The host's interval is used as both the first delay and the period, and
				// java.util.Timer reads both as milliseconds.
				getRefreshTimer().schedule(controller.refreshTask,
						controller.host.getRefreshInterval(),
						controller.host.getRefreshInterval());
			}
		}
	}

	final AdRequestMessage buildRequest() {
		// 1 = Wi-Fi, 2 = any other connection
		int networkType = 2;
		// Any failure while querying connectivity is swallowed, which leaves networkType at 2 and
		// networkConnected unchanged.
		try {
			ConnectivityManager mConnMgr = (ConnectivityManager) host
					.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			mConnMgr.getAllNetworkInfo();
			NetworkInfo netInfo = mConnMgr.getActiveNetworkInfo();
			if (netInfo != null) {
				networkConnected = true;
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = 1;
				} else {
					networkType = 2;
				}
			} else {
				// With no active network the controller is marked offline, but a request is still
				// built with type 2.
				networkConnected = false;
				networkType = 2;
			}
		} catch (Exception e) {

		}
		// In order, the setters receive the slot adId, the host click action, the host app id, the
		// device id, the device model, the network type as a byte, the host channel and the OS
		// release.
		AdRequestMessage adRequest = new AdRequestMessage();
		adRequest.setSlotId(adId);
		adRequest.setClientInfo(host.getClickAction());
		adRequest.setCarrier(host.getAppId());
		adRequest.setLocale(telephony.getDeviceId());
		adRequest.setAppId(deviceModel);
		adRequest.setPlatform((byte) networkType);
		adRequest.setUserAgent(host.getChannel());
		adRequest.setUserId(Build.VERSION.RELEASE);

		return adRequest;
	}

	/**
	 * Click reports go out on their own ReportThread so the caller does not wait; impressions go
	 * through StatReporter instead.
	 */
	private void reportClick() {
		ImpressionUrl request = buildReport();
		request.setChannel(ByteCode.TYPE_TWO);
		ReportThread reportThread = new ReportThread(this, request);
		reportThread.start();
	}

	final void reportImpression() {
		ImpressionUrl request = buildReport();
		request.setChannel(ByteCode.TYPE_ONE);
		reporter.report(request);
	}

	/**
	 * Shared body of click and impression reports; each caller sets the channel byte afterwards to
	 * tell the two apart.
	 */
	private ImpressionUrl buildReport() {
		ImpressionUrl request = new ImpressionUrl();
		request.setSequence(adId);
		request.setMetadata(adMessage);
		request.setDeviceId(telephony.getDeviceId());
		request.setPublisherId(host.getChannel());
		return request;
	}

	/**
	 * Runs the same check as sendRecord with shorter 500 ms timeouts and returns the result
	 * instead of notifying the host; only a 200 status gives true.
	 */
	public final Boolean pingUrl(final String urlString) {
		if (host.getServerUrl() == null) {
			return false;
		}
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 500);
		HttpConnectionParams.setSoTimeout(httpParameters, 500);
		DebugLog.log("Sendmsg before", urlString);
		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			HttpGet get = new HttpGet(urlString);
			HttpResponse response = client.execute(get);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				DebugLog.log("SendmsgSuccess", urlString);
				return true;
			}
			return false;
		} catch (IOException e) {
			DebugLog.log("send msg Fail:", e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Packs the index and value into message 1 with this controller as obj, so they are handled on
	 * the handler's thread rather than the caller's.
	 */
	public final void postRecord(final int index, final String value) {
		Message msg = uiHandler.obtainMessage();
		msg.what = 1;
		msg.obj = this;
		Bundle bundle = new Bundle();
		bundle.putInt("RECORDINDEX", index);
		bundle.putString("RECORDVALUE", value);
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Synchronized so that a change made on one thread is seen by other threads calling isActive.
	 */
	public final synchronized void setActive(final boolean value) {
		this.active = value;
	}

	public final int getAdStyle() {
		return adStyle;
	}

	public final synchronized boolean isActive() {
		return active;
	}

	public final int getAdId() {
		return adId;
	}

	/**
	 * A delay of 0 runs the new task at once, then once per refresh interval.
	 */
	public final void restartRefresh() {
		this.refreshTask.cancel();
		this.refreshTask = new RefreshTask(this);
		getRefreshTimer().schedule(refreshTask, 0, host.getRefreshInterval());
	}

	/**
	 * Creates the Timer on first use and shares it among all controllers, so every refresh task
	 * runs on that one timer thread.
	 */
	static Timer getRefreshTimer() {
		if (sTimer == null) {
			sTimer = new Timer();
		}
		return sTimer;
	}

	public final void handleClick() {
		String tel = "tel";
		Time currentTime = new Time("Asia/Chongqing");
		currentTime.setToNow();
		// Ignore repeated clicks on the same ad within five seconds
		if (lastClickAdId == this.adId) {
			// For example, two clicks on the same ad 3000 ms apart drop the second; the stored
			// time is only updated when a click gets through.
			if ((currentTime.toMillis(true) - lastClickTime.toMillis(true)) < 5000) {
				return;
			}
			lastClickTime = new Time(currentTime);
		} else {
			lastClickAdId = this.adId;
			lastClickTime = new Time(currentTime);
		}
		DebugLog.log("IN", currentTime.toString());
		Intent intentUrl;
		String urlClick;
		// Type 1 opens the decoded URL, type 3 dials, and type 2 offers an APK download or falls
		// back to view or dial; any other value does nothing.
		switch (currentAd.getClickType().getValue()) {
		case 1:
			Uri uriUrl = null;
			intentUrl = new Intent();
			try {
				uriUrl = Uri.parse(currentAd.getClickHtml());
				DebugLog.log("url_test", currentAd.getClickHtml());
				urlClick = URLDecoder.decode(uriUrl.toString(), "US-ASCII");
				if (urlClick.contains(tel)) {
					// Drop the "//" after the scheme so the dialer gets a plain number
					StringBuilder sb = new StringBuilder(urlClick);
					int start = sb.toString().indexOf('/');
					if (start != -1) {
						sb.delete(start, start + 2);
					}
					uriUrl = Uri.parse(sb.toString());
					intentUrl = new Intent(Intent.ACTION_DIAL, uriUrl);
				} else {
					intentUrl.setData(uriUrl);
					intentUrl.setAction(Intent.ACTION_VIEW);
				}
				host.getContext().startActivity(intentUrl);
				// The click is reported only after startActivity returns; if parsing or launching
				// throws, the error is logged and no report is sent.
				this.reportClick();
			} catch (Exception e) {
				DebugLog.log("Goto URL Error", currentAd.getClickHtml(), e);
			}
			break;
		case 3:
			// Unlike type 1, the raw click target is used without URL-decoding, and nothing
			// happens if it does not contain tel.
			if (currentAd.getClickHtml().contains(tel)) {
				StringBuilder sb = new StringBuilder(currentAd.getClickHtml());
				int start = sb.toString().indexOf('/');
				if (start != -1) {
					sb.delete(start, start + 2);
				}
				Uri pstnTelSchemeUri = Uri.parse(sb.toString());
				intentUrl = new Intent(Intent.ACTION_DIAL, pstnTelSchemeUri);
				host.getContext().startActivity(intentUrl);
				this.reportClick();
				// Cleared after a dial and after a type-2 action; handleResponse sets it back to
				// true for each new ad.
				clickEnabled = false;
			}
			break;
		case 2:
			Uri downloadurl = null;
			try {
				downloadurl = Uri.parse(currentAd.getClickHtml());
				DebugLog.log("url_test", currentAd.getClickHtml());
				urlClick = URLDecoder.decode(downloadurl.toString(), "US-ASCII");
				// The extension is the text after the last '.', so a target ending in /game.apk
				// gives apk and uses game.apk as the dialog title.
				boolean isApkUrl = "apk".equals(urlClick.substring(urlClick
						.lastIndexOf(".") + 1));
				if (isApkUrl) {
					String appName = urlClick.substring(urlClick
							.lastIndexOf("/") + 1);
					// The download itself is left to ConfirmListener with the decoded URL; the
					// click is reported as soon as the dialog shows, whether or not the user
					// confirms.
					new AlertDialog.Builder(host.getContext())
							.setTitle(appName)
							.setCancelable(true)
							.setMessage("是否要下载该应用程序？")
							.setPositiveButton("确定",
									new ConfirmListener(this, urlClick))
							.setNegativeButton("取消",
									new CancelListener(this)).show();
					reportClick();
				} else {
					Intent intentDownload = null;
					if (urlClick.contains(tel)) {
						StringBuilder sb = new StringBuilder(urlClick);
						int start = sb.toString().indexOf('/');
						if (start != -1) {
							sb.delete(start, start + 2);
						}
						downloadurl = Uri.parse(sb.toString());
						intentDownload = new Intent(Intent.ACTION_DIAL,
								downloadurl);
					} else {
						intentDownload = new Intent(Intent.ACTION_VIEW,
								downloadurl);
					}
					host.getContext().startActivity(intentDownload);
					this.reportClick();
				}
				clickEnabled = false;
			} catch (Exception e) {
				DebugLog.log("Goto URL Error", currentAd.getClickHtml(), e);
			}
			break;
		default:
			break;
		}
	}
}
