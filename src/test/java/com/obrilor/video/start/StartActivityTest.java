/*
 * Tests StartActivity launched as the launcher would start it, under three network states. The
 * test server's request log shows whether and when the upgrade check ran. On Wi-Fi the check runs
 * at once, and FeaturedActivity starts at least a second later and sends a btype 1 boot report. On
 * a mobile network a warning holds the check back until OK is pressed. With no network a dialog
 * offers DownloadActivity. launch builds the splash, and started waits for the activity it asked
 * for and consumes that start.
 */
package com.obrilor.video.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.obrilor.video.Host;
import com.obrilor.video.R;
import com.obrilor.video.download.DownloadActivity;
import com.obrilor.video.featured.FeaturedActivity;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;

/**
 * The splash as the launcher starts it: the upgrade check on Wi-Fi, the 3G warning on a mobile
 * network, the network dialog with no network, and the bootstrap report the featured page sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * Prefix of the upgrade check request; counting it in the server's request log before and
	 * after a launch shows how many checks were new.
	 */
	private static final String UPGRADE_CHECK = "http://update.example/update/check_android.php?";
	private StandInServer server;

	@Before
	public void setUp() {
		server = Host.server();
		// No upgrade is offered, so the splash goes on to the featured page.
		server.setUpgrade("none", null);
		// screens of earlier tests stay in the process-wide list; closeWindow reopens the last one
		ActivityHolder.getInstance().finishAllActivity();
		// Closes any waiting dialog an earlier test left, so it cannot linger into this test.
		Utils.closeWaitingDialog();
	}

	private StartActivity launch() {
		// The same action, category and flags a launcher start carries.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	private int count(List<String> lines, String part) {
		int n = 0;
		for (String line : lines) {
			if (line.contains(part)) {
				n++;
			}
		}
		return n;
	}

	private String started(StartActivity splash) {
		// peek waits without consuming; get then consumes, so a later read does not see this start
		// again.
		assertTrue("nothing started", Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void onWifiTheUpgradeCheckSaysNoneAndTheFeaturedPageOpensASecondLaterAndSendsTheBootReport() {
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Baseline count, since the request log also holds earlier requests.
		int checks = count(server.requests(), UPGRADE_CHECK);
		StartActivity splash = launch();
		long[] asked = {0};
		// asked records the clock when the first new upgrade check appears; polling goes on until
		// the splash starts its next screen.
		assertTrue(Host.runUntil(() -> {
			if (asked[0] == 0 && count(server.requests(), UPGRADE_CHECK) > checks) {
				asked[0] = SystemClock.uptimeMillis();
			}
			return shadowOf(splash).peekNextStartedActivity() != null;
		}, 20000));
		// The gap between the first new check and the start of the next screen must be at least
		// 1000 ms.
		assertTrue("the featured page waits about a second after the answer",
				SystemClock.uptimeMillis() - asked[0] >= 1000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FeaturedActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself and asks for fade as the enter transition and hold as the
		// exit transition.
		assertTrue(splash.isFinishing());
		assertEquals(R.anim.fade, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.hold, shadowOf(splash).getPendingTransitionExitAnimationResourceId());

		// Reports sent before this point are skipped, so only the featured page's own report can
		// match.
		int reports = server.reports().size();
		Robolectric.buildActivity(FeaturedActivity.class, next).setup();
		// the launcher's start is a shortcut boot (btype 1), timed and successful
		assertTrue(Host.runUntil(() -> {
			List<String> sent = server.reports();
			for (String line : sent.subList(reports, sent.size())) {
				// The report must be btype 1 with ok=1 and a btime other than -1.
				if (line.contains("/ecom_mobile/bootstrap?") && line.contains("&btype=1&") && line.contains("&ok=1&")
						&& !line.contains("&btime=-1&")) {
					return true;
				}
			}
			return false;
		}, 20000));
	}

	@Test
	public void onAMobileNetworkTheWarningComesFirstAndOkGoesOnToTheUpgradeCheck() {
		Host.network(ConnectivityManager.TYPE_MOBILE);
		int checks = count(server.requests(), UPGRADE_CHECK);
		StartActivity splash = launch();
		// On a mobile network the warning shows at launch, before any check.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertTrue(((TextView) warning.findViewById(R.id.message)).getText().toString().contains("3g"));
		assertEquals("设置网络", ((Button) warning.findViewById(R.id.positiveButton)).getText().toString());
		Button ok = (Button) warning.findViewById(R.id.negativeButton);
		assertEquals("确定", ok.getText().toString());
		// Half a second passes and the check count is unchanged.
		Host.run(500);
		assertEquals("no upgrade check on a mobile network before the user agrees", checks,
				count(server.requests(), UPGRADE_CHECK));

		// OK closes the warning, and then exactly one check runs and the featured page starts.
		ok.performClick();
		assertFalse(warning.isShowing());
		assertEquals(FeaturedActivity.class.getName(), started(splash));
		assertEquals(checks + 1, count(server.requests(), UPGRADE_CHECK));
	}

	@Test
	public void withNoNetworkTheDialogOffersTheLocalDownloads() {
		Host.network(-1);
		// With network type -1 the splash shows the no-network dialog.
		StartActivity splash = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络不可用，请检查网络连接或访问本地文件",
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		Button local = (Button) dialog.findViewById(R.id.negativeButton);
		assertEquals("访问本地", local.getText().toString());

		// The local button closes the dialog and opens DownloadActivity.
		local.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(DownloadActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
