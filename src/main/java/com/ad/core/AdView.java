/*
 * Shows ads in a WebView and keeps tracking records until they are sent. The constructor opens the
 * record database and creates the AdRefreshController with this view as its host. It then stores a
 * record for this start and posts every stored row through the controller. notifyResult later
 * deletes a row that went out, or marks its session Idle so the row stays for the next start.
 * Touch and visibility events go to the controller, which reads its settings through the getters.
 */
package com.ad.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ad.core.message.RequestTrackingMessage;
import com.ad.core.message.SendState;
import com.ad.core.message.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The view an app puts on screen: it shows the ads that its AdRefreshController fetches and sends
 * the stored tracking records.
 */
public class AdView extends WebView implements AdSessionHost {
	private static final String RECORD_TABLE = "records";
	private final String appId;
	private final String channel;
	private final String serverUrl;
	private final int refreshInterval;
	private final ClickAction clickAction;
	private final MessageDatabase database;
	/**
	 * One entry per stored row posted in this start, matched by row Id; notifyResult removes an
	 * entry once its row is deleted.
	 */
	final List<Session> sessions = new ArrayList<Session>();
	final AdRefreshController controller;

	public AdView(final Context context, final String appId,
			final String channel, final String serverUrl,
			final int refreshInterval, final ClickAction clickAction) {
		super(context);
		this.appId = appId;
		this.channel = channel;
		this.serverUrl = serverUrl;
		this.refreshInterval = refreshInterval;
		this.clickAction = clickAction;
		// The database name is fixed, so every AdView in the app reads and writes the same stored
		// rows.
		database = new MessageDatabase(context, "adrecord.db", RECORD_TABLE);
		controller = new AdRefreshController(this);
		// Runs last because it needs both database and controller set; its database work runs on
		// the thread that builds the view.
		sendRecords();
	}

	// Stores this start's record, then posts every stored one.
	private void sendRecords() {
		RequestTrackingMessage record = new RequestTrackingMessage();
		TelephonyManager telephony = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		record.setMd(telephony.getDeviceId());
		record.setPublisherIdParam(channel);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		record.setScreenSize(metrics.widthPixels + "x" + metrics.heightPixels);
		record.setSessionLanguage(Locale.getDefault().toString());
		SQLiteDatabase db = database.getWritableDatabase();
		// Inserting before the select means this start's record is posted together with any rows
		// left from earlier starts. If the server was down at one start, the next start posts two
		// records.
		db.execSQL("insert into " + RECORD_TABLE + " (MsgString) values (?)",
				new Object[] { record.toString() });
		Cursor cursor = db.rawQuery("select Id, MsgString from "
				+ RECORD_TABLE, null);
		while (cursor.moveToNext()) {
			Session session = new Session(cursor.getInt(0), cursor.getString(1));
			// Set before the post; notifyResult turns it back to Idle when the send fails.
			session.state = SendState.Sending;
			sessions.add(session);
			// The row Id goes with the post so that notifyResult can match the outcome to this
			// session.
			controller.postRecord(session.id, session.address);
		}
		cursor.close();
	}

	/**
	 * On success the row is deleted and the session dropped; on failure only the state goes back
	 * to Idle, so the row is sent again at the next start. An Id with no session does nothing. The
	 * return right after remove stops the loop from going on over the changed list.
	 */
	public final synchronized void notifyResult(final int index,
			final boolean sent) {
		for (Session session : sessions) {
			if (session.id == index) {
				if (sent) {
					database.getWritableDatabase().delete(RECORD_TABLE,
							"Id = ?", new String[] { String.valueOf(index) });
					sessions.remove(session);
				} else {
					session.state = SendState.Idle;
				}
				return;
			}
		}
	}

	public final void showAd(final String html, final byte adType) {
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public boolean onTouchEvent(final MotionEvent event) {
		// A click counts only when the finger lifts, once an ad is shown, and while the controller
		// has clicks enabled. The event still reaches the WebView either way.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& controller.currentAd != null && controller.clickEnabled) {
			controller.handleClick();
		}
		return super.onTouchEvent(event);
	}

	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only VISIBLE keeps refreshing; INVISIBLE and GONE both pause it.
		controller.setActive(visibility == View.VISIBLE);
	}

	public final String getChannel() {
		return channel;
	}

	public final String getAppId() {
		return appId;
	}

	public final ClickAction getClickAction() {
		return clickAction;
	}

	public final int getRefreshInterval() {
		return refreshInterval;
	}

	public final String getServerUrl() {
		return serverUrl;
	}
}
