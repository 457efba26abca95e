/*
 * Test helper that runs the ad server as a child Java process and drives the example app against
 * it. start launches the process once, copies its output into printed on a daemon thread, and
 * waits for its listening line. serve and serveNothing rewrite the ads file the server answers
 * from. launch builds ExampleActivity with a fixed device id and phone-state permission. await and
 * waitFor poll printed, or any condition, while idling the main looper, and fail after 15 seconds.
 */
package com.ad.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.ad.core.example.ExampleActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs stubs/AdServer.java on port 80 for the tests (trc.adtrack.example and localhost reach it
 * through src/test/resources/hosts) and starts the example app against it.
 */
final class StandIn {
	/**
	 * launch sets this on the shadow TelephonyManager, so records and reports carry it.
	 */
	static final String DEVICE_ID = "860000000000001";
	static final File FILES = new File("target/stand-in");
	private static final File ADS = new File(FILES, "ads.txt");
	/**
	 * Synchronized because the reader thread appends while tests read; await also locks it while
	 * iterating a sublist.
	 */
	static final List<String> printed = Collections
			.synchronizedList(new ArrayList<String>());
	private static Process process;

	static synchronized void start() throws Exception {
		// One process serves all tests; a second start does nothing until stop clears process.
		if (process != null) {
			return;
		}
		// Marks where this start's output begins, so an older listening line cannot end the wait.
		int from = printed.size();
		FILES.mkdirs();
		// Gives the server an ad to answer with on a first run.
		if (!ADS.exists()) {
			serve(1, "http://localhost/page.html", "<p>ad</p>");
		}
		process = new ProcessBuilder(System.getProperty("java.home")
				+ "/bin/java", "stubs/AdServer.java", "80", ADS.getPath(),
				FILES.getPath()).redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		Thread thread = new Thread(() -> {
			try {
				for (String line; (line = reader.readLine()) != null;) {
					System.out.println("[AdServer] " + line);
					printed.add(line);
				}
			} catch (Exception e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		// Kills the server when the JVM exits, even if no test calls stop.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		await(from, "listening");
	}

	static synchronized void stop() throws Exception {
		// Waiting for the exit makes sure the port is free before a later start.
		process.destroy();
		process.waitFor();
		process = null;
	}

	// The next answer of the stand-in is this ad.
	static void serve(final int clickType, final String url, final String html)
			throws Exception {
		// Overwrites the file with one tab-separated line of click type, URL and HTML; US-ASCII
		// turns any other character into '?'.
		Files.write(ADS.toPath(), (clickType + "\t" + url + "\t" + html + "\n")
				.getBytes("US-ASCII"));
	}

	// The stand-in answers with no ad.
	static void serveNothing() throws Exception {
		Files.write(ADS.toPath(), new byte[0]);
	}

	// A tap starts five seconds of ignored taps on the same ad id; ids start again at 1 whenever
	// the stand-in does, so a test that taps starts with none remembered.
	static void forgetTaps() throws Exception {
		// Reflection is needed because lastClickAdId is a private static field of
		// AdRefreshController.
		java.lang.reflect.Field field = AdRefreshController.class
				.getDeclaredField("lastClickAdId");
		field.setAccessible(true);
		field.setInt(null, 0);
	}

	static void tap(final AdView view) {
		// A down, then an up 50 ms later at the same point; AdView acts only on the up.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50,
				MotionEvent.ACTION_UP, 10, 10, 0));
	}

	// Launches the example app and waits until it shows the stand-in's ad.
	static AdView showAd(final int clickType, final String url) throws Exception {
		serve(clickType, url, "<p>" + url + "</p>");
		final AdView view = launch(30000).adView;
		waitFor(() -> view.controller.currentAd != null);
		return view;
	}

	// Stops the refresh that the view's ads started; the timer is static.
	static void finish(final AdView view) {
		// Inactive first, so a tick already queued does nothing, then the task is cancelled.
		view.controller.setActive(false);
		view.controller.refreshTask.cancel();
	}

	static ExampleActivity launch(final int interval) {
		Context context = RuntimeEnvironment.getApplication();
		// The permission lets the device id set below be read through getDeviceId.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(DEVICE_ID);
		Intent intent = new Intent(context, ExampleActivity.class)
				.putExtra("interval", interval);
		// setup runs create, start and resume, so the AdView exists and is on screen.
		return Robolectric.buildActivity(ExampleActivity.class, intent)
				.setup().get();
	}

	// The first line that the stand-in printed after 'from' and that holds every text.
	static String await(final int from, final String... texts) {
		final String[] found = new String[1];
		waitFor(() -> {
			synchronized (printed) {
				// Each poll scans from 'from', so a match counts even if it was printed before
				// await was called.
				for (String line : printed.subList(from, printed.size())) {
					boolean all = true;
					for (String text : texts) {
						// A line matches only if it holds every text; with no texts, the first
						// line after 'from' matches.
						all &= line.contains(text);
					}
					if (all) {
						found[0] = line;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	static String await(final String... texts) {
		return await(0, texts);
	}

	// Runs the main looper until the condition holds, as the UI thread would.
	static void waitFor(final BooleanSupplier condition) {
		// On timeout the failure message lists everything the server printed.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out; the stand-in printed " + printed);
			}
			// Idling the main looper runs work that other threads posted to it, such as
			// uiHandler's, which the test thread would otherwise never run.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait without checking the condition again.
				return;
			}
		}
	}
}
