/*
 * Runs the upgrade flow at the splash (StartActivity, which asks about an upgrade when it starts)
 * and from the About dialog of DownloadActivity. The server announces 2.0.0 as a "prompt" unless a
 * test changes it. Tests wait for the offer text and then follow accepting, cancelling, back
 * presses, a "force" offer, a missing APK and an APK with another MD5. They check the progress
 * dialog, the started intents and the saved APK's bytes. tearDown puts the server back to "none"
 * with whole APKs, because other test classes share the server.
 */
package com.obrilor.video.menu;

import static com.obrilor.video.menu.OptionsMenuTest.shownMessage;
import static com.obrilor.video.menu.OptionsMenuTest.waitForMessage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.obrilor.video.Host;
import com.obrilor.video.R;
import com.obrilor.video.download.DownloadActivity;
import com.obrilor.video.featured.FeaturedActivity;
import com.obrilor.video.start.StartActivity;
import com.obrilor.video.util.ActivityHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * "prompt" and "force" upgrades at the splash and from About: the offer, the APK download with its
 * progress dialog and MD5 check, the package installer, a failed download.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = Host.server();
		server.setUpgrade("prompt", "2.0.0");
		Host.network(ConnectivityManager.TYPE_WIFI);
		ActivityHolder.getInstance().finishAllActivity();
	}

	@After
	public void tearDown() {
		server.setUpgrade("none", null);
		server.setApkCut(false);
	}

	/**
	 * Waits for the text to appear in the top dialog and returns that dialog, failing if the text
	 * never shows.
	 */
	private static Dialog offer(String text) {
		assertTrue(waitForMessage(text));
		return ShadowDialog.getLatestDialog();
	}

	private static StartActivity splash() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	private void assertInstallerOpensTheApk(Activity a) throws Exception {
		Intent[] seen = new Intent[1];
		// A one-element array carries the intent out of the lambda, which can only use effectively
		// final locals; polling stops at the first started activity.
		assertTrue(Host.runUntil(() -> (seen[0] = shadowOf(a).getNextStartedActivity()) != null, 30000));
		assertEquals(Intent.ACTION_VIEW, seen[0].getAction());
		assertEquals("application/vnd.android.package-archive", seen[0].getType());
		assertTrue(seen[0].getData().getPath().endsWith("obrilor-video-2.0.0.apk"));
		// The file the intent points to must hold exactly the server's APK bytes.
		assertArrayEquals(server.apkBytes(), Files.readAllBytes(new File(seen[0].getData().getPath()).toPath()));
	}

	@Test
	public void splashPromptDownloadsWithProgressAndOpensTheInstaller() throws Exception {
		StartActivity a = splash();
		offer("检测到新版本2.0.0，建议立即更新！").findViewById(R.id.positiveButton).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		assertInstallerOpensTheApk(a);
		// The progress dialog reached 100 and closed before the installer opened, and the splash
		// itself finished.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void splashPromptCancelGoesOnToTheFeaturedScreen() {
		StartActivity a = splash();
		offer("建议立即更新").findViewById(R.id.negativeButton).performClick();
		Intent[] next = new Intent[1];
		assertTrue(Host.runUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 10000));
		assertEquals(FeaturedActivity.class.getName(), next[0].getComponent().getClassName());
	}

	/** A back press, down and up, on a splash dialog: the screens started in the next second. */
	private static List<String> back(StartActivity a, Dialog d) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Waiting a second gives time for a start caused by either of the two key events to
		// appear.
		Host.run(1000);
		List<String> started = new ArrayList<String>();
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			// Intents without a component are recorded by their action.
			started.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
		}
		return started;
	}

	@Test
	public void splashPromptBackGoesOnOnce() {
		StartActivity a = splash();
		// A single start means the down and up presses together lead on to FeaturedActivity only
		// once.
		assertEquals(Collections.singletonList(FeaturedActivity.class.getName()), back(a, offer("建议立即更新")));
	}

	@Test
	public void splashDownloadBackGoesOnToTheFeaturedScreen() {
		StartActivity a = splash();
		offer("建议立即更新").findViewById(R.id.positiveButton).performClick();
		// contains is used, so other starts within that second are allowed.
		assertTrue(back(a, ShadowDialog.getLatestDialog()).contains(FeaturedActivity.class.getName()));
	}

	@Test
	public void splashForceOffersOnlyTheUpdateAndBackExits() {
		server.setUpgrade("force", "2.0.0");
		StartActivity a = splash();
		Dialog force = offer("检测到新版本2.0.0，需要更新后才能继续使用!");
		// The force offer hides the cancel button.
		assertEquals(View.GONE, force.findViewById(R.id.negativeButton).getVisibility());

		// A back press down alone sends the exit report and finishes the splash without starting
		// any screen.
		force.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Host.runUntil(() -> server.reports().stream().anyMatch(r -> r.contains("/ecom_mobile/exit?")), 30000));
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedDownloadSaysSoAndOpensNoInstaller() {
		StartActivity a = splash();
		Dialog prompt = offer("建议立即更新");
		server.setUpgrade("prompt", "3.0.0"); // the announced 2.0.0 APK is gone
		prompt.findViewById(R.id.positiveButton).performClick();
		assertTrue(waitForMessage("下载失败了！"));
		assertNull(shadowOf(a).getNextStartedActivity());
		// After the wait, the failure message is still the one shown.
		assertEquals("下载失败了！", shownMessage());
	}

	@Test
	public void aboutDownloadWithAnotherMd5SaysSoAndOpensNoInstaller() {
		// With a cut APK the downloaded file fails the MD5 check, so the progress dialog closes
		// and no installer starts.
		server.setApkCut(true);
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		shadowOf(a).clickMenuItem(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
		offer("建议立即更新").findViewById(R.id.positiveButton).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(waitForMessage("下载失败了！"));
		assertFalse(progress.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aboutPromptDownloadsAndOpensTheInstaller() throws Exception {
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		shadowOf(a).clickMenuItem(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
		offer("检测到新版本2.0.0，建议立即更新！").findViewById(R.id.positiveButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		assertInstallerOpensTheApk(a);
		// Installing from About also finishes DownloadActivity.
		assertTrue(a.isFinishing());
	}
}
