/*
 * Checks the click type 2 path, which downloads an APK. setUp writes 20000 seeded random bytes as
 * the served file and reports enough free external storage. Each test taps the ad, answers the
 * confirm dialog through Robolectric's shadows, and then watches the progress dialog, the toasts
 * and the started installer Intent. One test lowers free space to zero and points another ad at a
 * host that does not resolve, to reach both failure messages.
 */
package com.ad.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

// An ad whose tap downloads an APK that the stand-in serves.
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final byte[] apk = new byte[20000];
	private AdView view;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.forgetTaps();
		// A fixed seed gives the same bytes on every run, so the installed file can be compared
		// byte for byte.
		new Random(7).nextBytes(apk);
		Files.write(new File(StandIn.FILES, "app.apk").toPath(), apk);
		// 100000 blocks, 50000 free and 50000 available for the external storage path, so the
		// space check finds room for the file.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
				100000, 50000, 50000);
	}

	@After
	public void tearDown() {
		StandIn.finish(view);
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity();
	}

	// Taps the ad and answers the confirm dialog; returns the progress dialog, if one opened.
	private AlertDialog tapAndAnswer(final int button) {
		StandIn.tap(view);
		// The latest AlertDialog is the confirm dialog the tap opened, titled with the file name.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("app.apk", shadowOf(confirm).getTitle());
		confirm.getButton(button).performClick();
		// Idling the main looper runs the work the click posted, so the progress dialog can
		// appear.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// When no new dialog opened, as after the negative button, the latest one is still the
		// confirm dialog, and null reports that.
		return progress == confirm ? null : progress;
	}

	@Test
	public void confirmedDownloadStartsTheInstaller() throws Exception {
		view = StandIn.showAd(2, "http://localhost/files/app.apk");
		AlertDialog progress = tapAndAnswer(DialogInterface.BUTTON_POSITIVE);
		Intent[] install = new Intent[1];
		// The installer Intent comes from UiHandler only after the download thread finishes, so
		// the test polls for it.
		StandIn.waitFor(() -> (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive",
				install[0].getType());
		File file = new File(install[0].getData().getPath());
		assertEquals("app.apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// On success the dialog is set to 100 and then dismissed.
		assertFalse(progress.isShowing());
		assertEquals(100, ((ProgressDialog) progress).getProgress());
	}

	@Test
	public void tooLittleSpaceOrAFailedDownloadTellsTheUser()
			throws Exception {
		// Zero free and zero available blocks make the download stop with the low-storage toast.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
				100000, 0, 0);
		view = StandIn.showAd(2, "http://localhost/files/app.apk");
		AlertDialog progress = tapAndAnswer(DialogInterface.BUTTON_POSITIVE);
		StandIn.waitFor(() -> !progress.isShowing());
		assertTrue(ShadowToast.showedToast("存储空间不足，无法下载"));
		StandIn.finish(view);

		StandIn.forgetTaps();
		// A host that does not resolve makes the download fail, giving the failure toast and no
		// installer.
		view = StandIn.showAd(2, "http://nosuch.adtrack.example/app.apk");
		StandIn.tap(view);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The progress dialog of this second download; once it closes, the failure message has
		// been handled.
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		StandIn.waitFor(() -> !failed.isShowing());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void cancelLetsTheAdBeTappedAgain() throws Exception {
		view = StandIn.showAd(2, "http://localhost/files/app.apk");
		// The negative button opens no progress dialog and enables clicks again through
		// CancelListener.
		assertNull(tapAndAnswer(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(view.controller.clickEnabled);
	}

	@Test
	public void otherUrlIsOpened() throws Exception {
		// With click type 2, a URL that names no APK is opened as a page instead of downloaded.
		view = StandIn.showAd(2, "http://localhost/page.html");
		StandIn.tap(view);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/page.html", intent.getDataString());
	}
}
