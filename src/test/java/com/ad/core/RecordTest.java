/*
 * Checks the tracking records that every AdView start stores and posts. It counts rows of the
 * records table directly through SQLite and waits for the server to print the record GET. The
 * second test stops the server to show that a failed record is kept for the next start. tearDown
 * restarts the server because that test can leave it stopped.
 */
package com.ad.core;

import static com.ad.core.StandIn.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ad.core.message.SendState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Each start of the example app stores its tracking record and sends every stored one.
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	/**
	 * Prefix that every record line shares: the record path, the device id, and the publisher from
	 * the example app.
	 */
	private static final String RECORD = "GET /trc/M4/x.gif?md=" + DEVICE_ID
			+ "&pid=example&";
	private AdView view;

	@After
	public void tearDown() throws Exception {
		StandIn.finish(view);
		StandIn.start();
	}

	private static long storedRows() {
		Context context = RuntimeEnvironment.getApplication();
		// Opens the same file AdView writes, by path, so the count does not go through
		// MessageDatabase.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context
				.getDatabasePath("adrecord.db").getPath(), null, 0);
		try {
			return DatabaseUtils.queryNumEntries(db, "records");
		} finally {
			db.close();
		}
	}

	@Test
	public void startSendsItsRecordAndDeletesIt() throws Exception {
		StandIn.start();
		int from = StandIn.printed.size();
		view = StandIn.launch(30000).adView;
		String record = StandIn.await(from, RECORD);
		// The row is deleted only after notifyResult hears the record was sent, so polling the
		// count waits for the whole round trip.
		StandIn.waitFor(() -> storedRows() == 0);
		// Screen size and language come from the test device's display metrics and default locale.
		assertTrue(record.contains("&scr=320x470&"));
		assertTrue(record.contains("&sL=en_US&"));
	}

	@Test
	public void recordStaysWhileTheServerIsDownAndGoesAtTheNextStart()
			throws Exception {
		StandIn.start();
		StandIn.stop();
		view = StandIn.launch(30000).adView;
		// With the server stopped the post fails, so the session turns Idle and its row stays.
		StandIn.waitFor(() -> view.sessions.get(0).state == SendState.Idle);
		assertEquals(1, storedRows());

		StandIn.start();
		int from = StandIn.printed.size();
		view = StandIn.launch(30000).adView;
		StandIn.waitFor(() -> storedRows() == 0);
		// The second start posts its own record plus the kept one, so two record lines arrive.
		assertEquals(2, StandIn.printed.subList(from, StandIn.printed.size())
				.stream().filter(line -> line.startsWith(RECORD)).count());
	}
}
