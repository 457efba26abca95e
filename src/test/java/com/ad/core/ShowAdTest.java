/*
 * Checks showing and refreshing ads in the example app against the StandIn server. The served HTML
 * must reach the WebView, and the ad request and impression must appear in the server's printed
 * lines. Refresh must stop while the window is hidden and resume when it is visible, and an answer
 * without a new ad must keep the shown one. The last test covers restartRefresh and both results
 * of pingUrl.
 */
package com.ad.core;

import static com.ad.core.StandIn.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ad.core.message.AdResponseMessage;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The example app shows the stand-in's ads and refreshes them.
@RunWith(RobolectricTestRunner.class)
public class ShowAdTest {
	private AdView view;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.finish(view);
	}

	private String shownHtml() {
		// Robolectric keeps the arguments of the last loadDataWithBaseURL call; data is the HTML
		// that showAd passed.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsTheServedAdAndReportsItsImpression() throws Exception {
		StandIn.serve(1, "http://localhost/page.html", "<p>first ad</p>");
		int from = StandIn.printed.size();
		view = StandIn.launch(30000).adView;
		StandIn.waitFor(() -> view.controller.currentAd != null);
		assertEquals("<p>first ad</p>", shownHtml());
		// All the request fields must appear in one printed line, as the server prints the decoded
		// request.
		StandIn.await(from, "POST /ad ", "slotId=0", "clickAction=1",
				"userAgent=example", "locale=" + DEVICE_ID, "carrier=example-app");
		StandIn.await(from, "GET /trc/1-" + DEVICE_ID + "-"
				+ view.controller.getAdId() + "-example-x.gif?m=");
	}

	@Test
	public void refreshesWhileShownAndNotWhileHidden() throws Exception {
		StandIn.serve(1, "http://localhost/page.html", "<p>first ad</p>");
		// An interval of 300 lets several refreshes happen within the wait timeout.
		view = StandIn.launch(300).adView;
		StandIn.waitFor(() -> view.controller.currentAd != null);
		StandIn.serve(1, "http://localhost/page.html", "<p>next ad</p>");
		StandIn.waitFor(() -> "<p>next ad</p>".equals(shownHtml()));

		view.dispatchWindowVisibilityChanged(View.GONE);
		// The first sleep lets a request already under way finish counting; the second shows that
		// no new request starts while hidden.
		Thread.sleep(600);
		int count = AdRefreshController.getRequestCount();
		Thread.sleep(1000);
		assertEquals(count, AdRefreshController.getRequestCount());

		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Becoming visible calls setActive(true), which resumes the requests.
		StandIn.waitFor(() -> AdRefreshController.getRequestCount() > count);
	}

	@Test
	public void answerWithoutNewAdKeepsTheAdAndReportsItAgain()
			throws Exception {
		view = StandIn.showAd(1, "http://localhost/page.html");
		AdResponseMessage shown = view.controller.currentAd;
		String impression = "GET /trc/1-" + DEVICE_ID + "-"
				+ view.controller.getAdId() + "-example-x.gif";
		StandIn.await(impression);
		int from = StandIn.printed.size();
		AdResponseMessage answer = new AdResponseMessage();
		// version 0, status 2, ad id 99; the rest of the 56-byte body is empty or 0
		byte[] bytes = new byte[56];
		bytes[1] = 2;
		bytes[2] = 99;
		answer.parse(new ByteArrayInputStream(bytes));
		// Called directly on the test thread instead of through uiHandler.
		AdRefreshController.handleResponse(view.controller, answer);
		// Status 2 keeps both the ad object and its HTML, yet the shown ad's impression is
		// reported again.
		assertSame(shown, view.controller.currentAd);
		assertEquals("<p>http://localhost/page.html</p>", shownHtml());
		StandIn.await(from, impression);
	}

	@Test
	public void restartRefreshRequestsAtOnceAndPingUrlTellsTheOutcome()
			throws Exception {
		view = StandIn.showAd(1, "http://localhost/page.html");
		int from = StandIn.printed.size();
		// The request goes out at once instead of after the 30000 interval, and it carries the
		// shown ad's id as slot id.
		view.controller.restartRefresh();
		StandIn.await(from, "POST /ad ", "slotId=" + view.controller.getAdId());

		assertTrue(view.controller.pingUrl("http://localhost/ping"));
		// False for a host that does not resolve.
		assertFalse(view.controller.pingUrl("http://nosuch.adtrack.example/ping"));
		// A view with a null server URL makes pingUrl return false even for a reachable URL.
		AdView noServer = new AdView(view.getContext(), "example-app",
				"example", null, 30000, ClickAction.OPEN_URL);
		assertFalse(noServer.controller.pingUrl("http://localhost/ping"));
	}
}
