/*
 * Checks taps on the example app's ad against the StandIn server. Each test launches the app with
 * an ad of a given click type, taps it, and reads the next Intent that Robolectric recorded as
 * started. A tap that counts also sends a click report, which appears in the server's printed
 * lines with prefix 2, where impressions use 1.
 */
package com.ad.core;

import static com.ad.core.StandIn.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Taps on the example app's ad.
@RunWith(RobolectricTestRunner.class)
public class ClickTest {
	private AdView view;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// Clears the remembered tapped ad id, so an earlier test's tap on the same id cannot
		// silence this one.
		StandIn.forgetTaps();
	}

	@After
	public void tearDown() {
		StandIn.finish(view);
	}

	private static Intent nextStarted() {
		Application application = RuntimeEnvironment.getApplication();
		return shadowOf(application).getNextStartedActivity();
	}

	private void assertTapStarts(final String action, final String data) {
		// Only lines printed after this point count, so an earlier test's report cannot satisfy
		// the await.
		int from = StandIn.printed.size();
		StandIn.tap(view);
		Intent intent = nextStarted();
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
		// The report path carries the device id, the shown ad's id and the publisher; its m= value
		// is not checked.
		StandIn.await(from, "GET /trc/2-" + DEVICE_ID + "-"
				+ view.controller.getAdId() + "-example-x.gif?m=");
	}

	@Test
	public void tapOpensThePageAndReportsTheClick() throws Exception {
		view = StandIn.showAd(1, "http://localhost/page.html");
		assertTapStarts(Intent.ACTION_VIEW, "http://localhost/page.html");
	}

	@Test
	public void tapOnTelUrlDials() throws Exception {
		// Click type 3 dials, and the dialer gets the tel URL without the slashes; clicks stay
		// disabled after the tap.
		view = StandIn.showAd(3, "tel://10086");
		assertTapStarts(Intent.ACTION_DIAL, "tel:10086");
		assertFalse(view.controller.clickEnabled);
		StandIn.finish(view);

		// A tel URL also dials with click type 1, so the URL scheme decides and not only the type.
		view = StandIn.showAd(1, "tel://10010");
		assertTapStarts(Intent.ACTION_DIAL, "tel:10010");
	}

	@Test
	public void repeatedTapAndTapBeforeAnAdDoNothing() throws Exception {
		view = StandIn.showAd(1, "http://localhost/page.html");
		StandIn.tap(view);
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		// A second tap on the same ad within the ignore window starts nothing.
		StandIn.tap(view);
		assertNull(nextStarted());
		StandIn.finish(view);

		// With no ad served, currentAd stays null and the tap is ignored. Waiting for the POST
		// makes sure the request went out before the tap.
		StandIn.serveNothing();
		int from = StandIn.printed.size();
		view = StandIn.launch(30000).adView;
		StandIn.await(from, "POST /ad ");
		StandIn.tap(view);
		assertNull(nextStarted());
	}
}
