/*
 * Static helpers that tests call before and during a run. server starts the HTTP server, and
 * network sets the shadow ConnectivityManager's active network. runUntil and run advance
 * Robolectric's paused main looper in step with real time, so background network threads and
 * delayed messages make progress together.
 */
package com.obrilor.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part under Robolectric, shared by the tests and the start command: the device's
 * network, the stand-in server, and the main looper run as a device would run it.
 */
public final class Host {
	private static final long STEP_MS = 20;

	private Host() {
	}

	/** Starts the stand-in (once per JVM); every HttpURLConnection then goes to it. */
	public static StandInServer server() {
		return StandInServer.start();
	}

	/** ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; any other value means no network. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (type != ConnectivityManager.TYPE_WIFI && type != ConnectivityManager.TYPE_MOBILE) {
			shadowOf(cm).setActiveNetworkInfo(null);
			return;
		}
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper, its clock keeping pace with real time, until done or the timeout. */
	public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// idle runs everything already due. The check, the real-time limit and a real 20 ms
			// sleep then give background threads time to finish, and idleFor moves the looper
			// clock the same 20 ms so delayed posts fire on schedule.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if it had timed out.
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		}
	}

	/** Runs the main looper for ms of device time, at the pace of real time. */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The extra second of timeout ensures that the real-time condition, not the limit, ends
		// the run.
		runUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
	}
}
