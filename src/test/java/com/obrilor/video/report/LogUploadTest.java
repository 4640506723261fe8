/*
 * Tests the app's log reporting end to end under Robolectric. HandlerError writes crashes as
 * crash_ logs, and UploadLogService uploads them at the next StartActivity. Behaviour logs go up
 * only when the server's log flag allows it. A burst of UploadUtils.writeOfflineData loses and
 * duplicates nothing. Boot reports that fail are kept in the "bootstrap" preferences and resent at
 * the next start. Every test starts from the state setUp builds, and the helpers read what the
 * server stored: uploaded unpacks new zips of one type, and bootReports filters the recorded
 * request lines by the bootstrap path.
 */
package com.obrilor.video.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.obrilor.video.HandlerError;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.StandInServer;

/**
 * Crash logs, behaviour logs and boot reports: written on the device, uploaded to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
	/** Intent flags of a start from the launcher (a boot of type 1). */
	private static final int LAUNCHER = 270532608;
	/**
	 * Milliseconds in a day, 24 * 60 * 60 * 1000 = 86400000, used to back-date log files.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Obtained from Host.server(); the tests set its upgrade answer and log flag and read its
	 * upload folder and recorded reports.
	 */
	private StandInServer server;
	private Application app;
	private File logDir;

	@Before
	public void setUp() {
		// The server answers with no upgrade and log flag "0", so neither an upgrade prompt nor a
		// behaviour upload happens unless a test changes them.
		server = Host.server();
		server.setUpgrade("none", null);
		server.setLogFlag("0");
		Host.network(ConnectivityManager.TYPE_WIFI);
		// External storage is reported as mounted because the log folder is the path
		// UploadUtils.LOG_SDCARD_PATH.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Screens from earlier tests stay in ActivityHolder's list; finishing them keeps them from
		// reacting during this test.
		ActivityHolder.getInstance().finishAllActivity();
		app = RuntimeEnvironment.getApplication();
		logDir = new File(UploadUtils.LOG_SDCARD_PATH);
		// listFiles returns null when the folder does not exist yet, so an empty array is used
		// instead.
		File[] old = logDir.listFiles();
		for (File f : old == null ? new File[0] : old) {
			f.delete();
		}
	}

	@After
	public void tearDown() {
		// Puts the flag back after tests that set "10" or "01", so a later test does not inherit
		// it.
		server.setLogFlag("0");
	}

	/** Names of the log files inside the zips the stand-in received since {@code before}. */
	private List<String> uploaded(String type, List<String> before) throws Exception {
		List<String> names = new ArrayList<String>();
		for (File f : server.uploadDir().listFiles()) {
			// Skips files present in the snapshot and keeps only names holding -type-, for example
			// -crash- or -ub-, so zips of another type are not counted.
			if (!before.contains(f.getName()) && f.getName().contains("-" + type + "-")) {
				try (ZipInputStream zip = new ZipInputStream(new FileInputStream(f))) {
					for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
						names.add(e.getName());
					}
				}
			}
		}
		// Sorted so tests can compare against a fixed order, whatever order the folder listing
		// gave.
		Collections.sort(names);
		return names;
	}

	/**
	 * Snapshot of the names in the server's upload folder; tests take it before acting and compare
	 * against it to see only new uploads.
	 */
	private List<String> uploads() {
		return Arrays.asList(server.uploadDir().list());
	}

	/**
	 * Writes a file whose content is its own name and back-dates its modification time by age; for
	 * example, age 8 * DAY makes a log eight days old.
	 */
	private static File log(File dir, String name, long age) throws Exception {
		File f = new File(dir, name);
		try (FileWriter w = new FileWriter(f)) {
			w.write(name);
		}
		f.setLastModified(System.currentTimeMillis() - age);
		return f;
	}

	/**
	 * Drains every recorded service start and keeps the last one aimed at UploadLogService, or
	 * null if there is none; later calls see only newer starts.
	 */
	private Intent startedUpload() {
		Intent found = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			found = UploadLogService.class.getName().equals(i.getComponent().getClassName()) ? i : found;
		}
		return found;
	}

	/**
	 * Robolectric only records startService, so this builds UploadLogService from the recorded
	 * intent and delivers one onStartCommand with flags 0 and start id 1.
	 */
	private static ServiceController<UploadLogService> run(Intent started) {
		assertNotNull(started);
		return Robolectric.buildService(UploadLogService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void crashIsWrittenMarkedAndUploadedAtTheNextStart() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		// the default handler HandlerError chains to is the device's (it ends the process): here a recorder
		AtomicReference<Throwable> chained = new AtomicReference<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.set(e));
		// Order matters: init runs after the recorder is installed, so the recorder is the handler
		// HandlerError chains to.
		HandlerError.getInstance().init(app);
		Throwable crash = new IllegalStateException("boom in the test");
		// A worker thread with its own Looper raises the crash through the default handler, which
		// is now HandlerError.
		Thread t = new Thread(() -> {
			Looper.prepare();
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		});
		t.start();
		// The join is bounded, so a handler that blocks cannot hang the suite.
		t.join(10000);
		// assertSame shows that the very same Throwable reached the previous handler.
		assertSame(crash, chained.get());
		File[] crashLog = new File[1];
		// Polls until exactly one crash_apad_1.0.0_..._0.log exists and the error flag in
		// reported_error is set, which is what the next start looks for.
		assertTrue(Host.runUntil(() -> {
			File[] fs = logDir.listFiles((d, n) -> n.startsWith("crash_apad_1.0.0_") && n.endsWith("_0.log"));
			crashLog[0] = fs != null && fs.length == 1 ? fs[0] : null;
			return crashLog[0] != null && app.getSharedPreferences("reported_error", Context.MODE_PRIVATE).getBoolean("error", false);
		}, 30000));

		List<String> before = uploads();
		Robolectric.buildActivity(StartActivity.class).setup();
		// Gives the second start time to request the upload service before the recorded starts are
		// drained.
		Host.run(100);
		Intent started = startedUpload();
		// The crash upload's intent carries flags 6, the value the folder test below passes by
		// hand.
		assertEquals(6, started.getFlags());
		run(started);
		// the zip is deleted once the stand-in has stored it
		assertTrue(Host.runUntil(() -> logDir.list().length == 0, 30000));
		// Exactly one new crash zip arrived, and it holds only the crash log.
		assertEquals(Collections.singletonList(crashLog[0].getName()), uploaded("crash", before));
	}

	@Test
	public void crashOnAThreadWithoutALooperIsWrittenBeforeTheDefaultHandlerRuns() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		AtomicReference<String[]> atChain = new AtomicReference<String[]>();
		// The recorder captures the folder's listing at the moment HandlerError chains on, so the
		// asserts show the log was already written by then.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> atChain.set(logDir.list()));
		HandlerError.getInstance().init(app);
		// No Looper.prepare here, unlike the previous test.
		Thread t = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler()
				.uncaughtException(Thread.currentThread(), new IllegalStateException("no looper here")));
		t.start();
		t.join(10000);
		assertNotNull(atChain.get());
		assertEquals(1, atChain.get().length);
		assertTrue(atChain.get()[0].startsWith("crash_apad_"));
	}

	@Test
	public void behaviourLogsGoUpOnlyWhenTheSwitchEndsInOne() throws Exception {
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		// mkdirs returns false when the folder already exists, so either result is accepted.
		assertTrue(logDir.mkdirs() || logDir.isDirectory());
		// Today's behaviour log uses the name UploadUtils would write now; the others are one, two
		// and eight days old.
		String today = UploadUtils.logFileName(UploadUtils.UB_BEHAVIOR);
		File current = log(logDir, today, 0);
		File yesterday = log(logDir, "ub_apad_1.0.0_mac_20000102_0.log", DAY);
		File crash = log(logDir, "crash_apad_1.0.0_mac_20000102_0.log", 2 * DAY);
		File expired = log(logDir, "ub_apad_1.0.0_mac_20000101_0.log", 8 * DAY);
		List<String> before = uploads();

		// 退出 starts the upload service; the switch says "10": nothing goes up
		server.setLogFlag("10");
		// The menu item opens a confirmation dialog, and its positive button starts the upload
		// service.
		shadowOf(a).clickMenuItem(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent started = startedUpload();
		UploadLogService service = run(started).get();
		// The service stops itself after reading the flag; an unchanged upload folder shows that
		// nothing was stored.
		assertTrue(Host.runUntil(() -> shadowOf(service).isStoppedBySelf(), 30000));
		assertEquals(before, uploads());
		// Expiry does not depend on the flag: the eight-day-old log is gone even though nothing
		// went up.
		assertFalse(expired.exists());

		server.setLogFlag("01");
		// The same recorded intent is replayed, and a fresh service reads the new flag "01".
		UploadLogService again = run(started).get();
		assertTrue(Host.runUntil(() -> shadowOf(again).isStoppedBySelf() && uploads().size() == before.size() + 2, 30000));
		// The crash log travels under type ub too; after sorting, the crash_ name comes before
		// ub_.
		assertEquals(Arrays.asList(crash.getName(), yesterday.getName()), uploaded("ub", before));
		// Today's log stays on the device, while the uploaded ones are deleted there.
		assertTrue(current.exists());
		assertFalse(yesterday.exists() || crash.exists());
	}

	@Test
	public void logFolderThatCannotBeListedEndsTheCrashUpload() throws Exception {
		// Replaces the folder with an ordinary file at the same path, so listFiles on it returns
		// null.
		logDir.delete();
		logDir.getParentFile().mkdirs();
		assertTrue(logDir.createNewFile()); // it exists, but listing it fails
		try {
			// Starts the service directly with the crash flags 6; the test passes only if the
			// service stops itself instead of hanging.
			UploadLogService service = run(new Intent(app, UploadLogService.class).setFlags(6)).get();
			assertTrue(Host.runUntil(() -> shadowOf(service).isStoppedBySelf(), 30000));
		} finally {
			// Removed so that later tests can create the folder again.
			logDir.delete();
		}
	}

	@Test
	public void behaviourLinesLoggedInABurstAreEachWrittenOnce() throws Exception {
		Robolectric.buildActivity(DownloadActivity.class).setup();
		assertTrue(logDir.mkdirs() || logDir.isDirectory());
		List<String> sent = new ArrayList<String>();
		// 300 lines are written back to back; when checked, some may still be in
		// UploadUtils.mUploadStr rather than in the file.
		for (int i = 0; i < 300; i++) {
			sent.add("burst " + i);
			UploadUtils.writeOfflineData("burst " + i, UploadUtils.UB_BEHAVIOR);
		}
		File today = new File(logDir, UploadUtils.logFileName(UploadUtils.UB_BEHAVIOR));
		assertTrue(Host.runUntil(() -> {
			List<String> kept = new ArrayList<String>();
			synchronized (UploadUtils.class) { // the file and the buffer as no write is under way
				try {
					kept.addAll(today.exists() ? Files.readAllLines(today.toPath()) : Collections.<String>emptyList());
				} catch (IOException e) {
					return false;
				}
				// Buffered lines count as written; a line present in both the file and the buffer
				// appears twice and fails the equality.
				kept.addAll(Arrays.asList(UploadUtils.mUploadStr.toString().split("\n")));
			}
			// Keeps only burst lines and orders them by number, where substring(6) turns "burst
			// 12" into "12". A lost or duplicated line then makes the lists differ.
			kept.removeIf(line -> !line.startsWith("burst "));
			kept.sort(Comparator.comparingInt(line -> Integer.parseInt(line.substring(6))));
			return kept.equals(sent);
		}, 10000));
	}

	@Test
	public void stuckReportSavedAfterTheSavedOnesWereReadHoldsOnlyItself() {
		UploadUtils.saveStuckDada(app, "first");
		assertEquals(Collections.singletonList("first"), UploadUtils.getAndCleanSavedReports(app, "stuckreport"));
		// The first read must have emptied the store, so the second read returns only "second".
		UploadUtils.saveStuckDada(app, "second");
		assertEquals(Collections.singletonList("second"), UploadUtils.getAndCleanSavedReports(app, "stuckreport"));
	}

	@Test
	public void returnFromTheBackgroundSendsAType6Record() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
		ours.topActivity = new ComponentName(app, DownloadActivity.class);
		// The shadow ActivityManager reports a single task topped by DownloadActivity while the
		// screen starts.
		shadowOf(am).setTasks(Collections.singletonList(ours));
		// Counts the type-6 reports already present, so only the return is expected to add one.
		long before = type6();
		ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();

		// An empty task list during stop makes the app appear to be in the background; the task is
		// restored before restart and resume.
		shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		screen.pause().stop();
		shadowOf(am).setTasks(Collections.singletonList(ours));
		screen.restart().resume();
		assertTrue(Host.runUntil(() -> type6() == before + 1, 30000));
	}

	private long type6() {
		// The & on both sides keeps btype=60 or ok=10 from matching.
		return bootReports().stream().filter(r -> r.contains("&btype=6&") && r.contains("&ok=1&")).count();
	}

	private List<String> bootReports() {
		// Reports are request lines recorded by the server; boot reports are those to
		// /ecom_mobile/bootstrap?.
		return server.reports().stream().filter(r -> r.contains("/ecom_mobile/bootstrap?")).collect(Collectors.toList());
	}

	/** The splash, then the featured screen it opens, which sends the boot report. */
	private void start() {
		// Started with the launcher flags so the boot is type 1; Robolectric only records the next
		// start, so the featured screen is built from that recorded intent.
		Activity splash = Robolectric.buildActivity(StartActivity.class, new Intent().setFlags(LAUNCHER)).setup().get();
		Intent[] next = new Intent[1];
		assertTrue(Host.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000));
		Robolectric.buildActivity(FeaturedActivity.class, next[0]).setup();
	}

	@Test
	public void failedBootReportIsKeptAndSentAtTheNextStart() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// The proxy port is pointed at a port that was just opened and then closed, so nothing
		// listens there and the boot report cannot be delivered.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		String[] kept = new String[1];
		try {
			start();
			// The failed report is kept as a JSON array of request strings under the key
			// bootstrap.
			assertTrue(Host.runUntil(() -> (kept[0] = app.getSharedPreferences("bootstrap", Context.MODE_PRIVATE)
					.getString("bootstrap", null)) != null, 30000));
		} finally {
			// Restored in finally so later tests reach the server even if the wait fails.
			System.setProperty("http.proxyPort", port);
		}
		String failed = new org.json.JSONArray(kept[0]).getString(0);
		assertTrue(failed.contains("&btype=1&"));

		int before = bootReports().size();
		start();
		// The second start sends two boot reports: first the kept one resent unchanged, then its
		// own btype 1 report. After that, the kept key is removed.
		assertTrue(Host.runUntil(() -> bootReports().size() == before + 2, 30000));
		assertEquals("GET " + failed, bootReports().get(before));
		assertTrue(bootReports().get(before + 1).contains("&btype=1&"));
		assertFalse(app.getSharedPreferences("bootstrap", Context.MODE_PRIVATE).contains("bootstrap"));
	}
}
