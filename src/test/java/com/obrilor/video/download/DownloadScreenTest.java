package com.obrilor.video.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.video.FSApplication;
import com.obrilor.video.Host;
import com.obrilor.video.R;
import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayData;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.http.DataMode;
import com.obrilor.video.movie.MovieActivity;
import com.obrilor.video.start.StartActivity;
import com.obrilor.video.tv.TVActivity;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.ConstantUtils;
import com.obrilor.video.videoplayer.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Downloads as the user sees them: adding from the detail and play-list dialogs, the
 * notifications, the download screen (rows, storage panel, pause and resume, edit mode, download
 * again) and playing a finished download, through the real screens against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadScreenTest.Posted.class)
public class DownloadScreenTest {
	private static final long WAIT = 20000;

	/** Records every notification posted, even one cancelled at once (the "added" ticker). */
	@Implements(NotificationManager.class)
	public static class Posted extends ShadowNotificationManager {
		static final List<Notification> ALL = new ArrayList<Notification>();

		@Implementation
		@Override
		protected void notify(String tag, int id, Notification notification) {
			ALL.add(notification);
			super.notify(tag, id, notification);
		}
	}

	private Application app;
	private DownloadManager manager;
	private ServiceController<DownloadService> service;
	private int startId;

	@Before
	public void setUp() {
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		app = RuntimeEnvironment.getApplication();
		manager = FSApplication.getInstance().getDownloadManager();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Utils fixes the download folder once per JVM: clear what earlier tests left there
		delete(new File(DownloadHelper.getDownloadPath()));
		DownloadActivity.mSizeManager = null;
		Posted.ALL.clear();
	}

	@After
	public void tearDown() {
		// no task or file of this test may reach the next one
		Host.runUntil(() -> manager.downloading_num <= 0, WAIT);
		delete(new File(DownloadHelper.getDownloadPath()));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void addingFromDetailAndPlayListTickersAndCountsOnTheBadge() {
		card(false); // the jobs stop at once with the SD card tip and stay queued: the count only grows
		MovieActivity movie = Robolectric.buildActivity(MovieActivity.class).setup().get();
		Dialog detail = openDetail(movie, 0);
		String film = text(detail.getWindow().getDecorView(), R.id.linearLayVideoName);
		detail.findViewById(R.id.viedoDownload).performClick();
		runStartedService();
		assertTrue(Host.runUntil(() -> "1".equals(badge(movie)), WAIT));
		assertTrue(tickers().contains(film + "已加入下载列表"));
		detail.dismiss();

		movie.findViewById(R.id.main_btn_tv).performClick();
		TVActivity tv = Robolectric.buildActivity(TVActivity.class, shadowOf(movie).getNextStartedActivity()).setup().get();
		assertEquals("1", badge(tv));
		detail = openDetail(tv, 0);
		String series = text(detail.getWindow().getDecorView(), R.id.linearLayVideoName);
		detail.findViewById(R.id.featured_popupwindow_download).performClick();
		GridView episodes = detail.findViewById(R.id.gridview);
		assertTrue(Host.runUntil(() -> episodes.getChildCount() > 2, WAIT));
		episodes.performItemClick(episodes.getChildAt(1), 1, 1);
		episodes.performItemClick(episodes.getChildAt(2), 2, 2);
		runStartedService();
		runStartedService();
		assertTrue(Host.runUntil(() -> "3".equals(badge(tv)), WAIT));
		assertTrue(tickers().contains(series + "第2集已加入下载列表"));
		assertTrue(tickers().contains(series + "第3集已加入下载列表"));

		// the player's play list, in download mode
		detail.findViewById(R.id.featured_popupwindow_player).performClick();
		assertTrue(Host.runUntil(() -> episodes.getChildCount() > 0, WAIT));
		episodes.performItemClick(episodes.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(tv).getNextStartedActivity()).setup().get();
		View playList = player.getPlayerMediaController().findViewById(R.id.mediacontroller_play_list_button);
		assertTrue(Host.runUntil(playList::isEnabled, WAIT));
		playList.performClick();
		Dialog list = dialogWith(R.id.gridview);
		list.findViewById(R.id.featured_popupwindow_download).performClick();
		GridView cells = list.findViewById(R.id.gridview);
		assertTrue(Host.runUntil(() -> cells.getChildCount() > 3, WAIT));
		cells.performItemClick(cells.getChildAt(3), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cells.getChildAt(3).isEnabled());
		runStartedService();
		assertTrue(tickers().contains(series + "第4集已加入下载列表"));
		assertTrue(Host.runUntil(() -> "4".equals(badge(tv)), WAIT));
		DownloadJob fromList = manager.getQueuedDownloads().get(manager.getQueuedDownloads().size() - 1);
		assertEquals("第4集", fromList.getEntity().getTaskname());
		assertNotNull("the row's cover", fromList.getEntity().getPicture());

		tv.findViewById(R.id.main_btn_download).performClick();
		assertEquals(DownloadActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void progressNotificationThenToastAndCompletionNotificationThatPlaysTheFile() {
		DownloadJob job = add(item("m1002", 0));
		assertTrue(Host.runUntil(() -> job.getStatus() == 5, WAIT));
		Notification progress = null;
		for (Notification posted : Posted.ALL) {
			if (progress == null && posted.contentView.getLayoutId() == R.layout.item_download_notify) {
				progress = posted;
			}
		}
		View shown = progress.contentView.apply(app, new FrameLayout(app));
		assertEquals("山海迷踪", text(shown, R.id.lblVideoName));
		assertTrue(text(shown, R.id.tv_already_download).matches("\\d+M"));
		assertTrue(text(shown, R.id.tv_total_download).matches("/\\d+MB - "));
		assertEquals("正在下载", text(shown, R.id.tv_download_speed));
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.ProgressBarDown)).getMax());
		assertEquals(Notification.FLAG_NO_CLEAR, progress.flags);
		assertEquals(DownloadActivity.class.getName(),
				shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());

		ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals("山海迷踪 已下载完成", ShadowToast.getTextOfLatestToast());
		assertNull(bar.getNotification(job.getNotifyIdByHashId()));
		Notification done = bar.getNotification((int) job.getmTotalSize());
		assertEquals("山海迷踪下载完成", done.tickerText);
		shown = done.contentView.apply(app, new FrameLayout(app));
		assertEquals("山海迷踪", text(shown, R.id.lblVideoName));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.tv_complete_download).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.linearLayProcess).getVisibility());
		Intent play = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		PlayData data = (PlayData) play.getSerializableExtra("download_key");
		assertEquals("file://" + file(job), data.getUrl());
		assertEquals(job.getmTotalSize(), file(job).length());
		assertTrue(data.isLocalFiel());
		assertEquals(1.0, data.getWatchablePercent(), 0);
	}

	@Test
	public void offlineSplashOpensScreenWithEachRowAndTheStoragePanel() throws IOException {
		pausedWithoutCard(item("t2002", 0));
		card(true);
		DownloadJob done = downloaded(item("m1003", 0));
		try (RandomAccessFile older = new RandomAccessFile(new File(DownloadHelper.getDownloadPath(), "旧片.mp4"), "rw")) {
			older.setLength(1L << 28); // 0.25G, sparse
		}
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8388608, 2621440, 2621440); // 32G, 10G free
		Host.network(-1);
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		Dialog offline = dialogWith(R.id.negativeButton);
		assertEquals("访问本地", text(offline.getWindow().getDecorView(), R.id.negativeButton));
		offline.findViewById(R.id.negativeButton).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
		assertTrue(Host.runUntil(() -> rows(screen) == 2 && "32.00G".equals(text(screen, R.id.sdcard_size))
				&& cover(row(screen, 0)) == 120 && cover(row(screen, 1)) == 120, WAIT));

		assertEquals("下载", text(screen, R.id.toppart_title));
		assertEquals("编辑", text(screen, R.id.toppart_delete));
		View edit = screen.findViewById(R.id.toppart_delete); // it covers the hidden history button's label
		ViewGroup bar = (ViewGroup) edit.getParent();
		View label = bar.getChildAt(bar.indexOfChild(edit) - 1);
		assertEquals("历史", ((TextView) label).getText().toString());
		assertTrue(label.getLeft() >= edit.getLeft() && label.getRight() <= edit.getRight()
				&& label.getTop() >= edit.getTop() && label.getBottom() <= edit.getBottom());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.download_tip).getVisibility());
		View row = row(screen, 0);
		assertEquals(done.getEntity().getDisplayName(), text(row, R.id.lblVideoName));
		assertTrue(text(row, R.id.tv_already_download).matches("\\d(\\.\\d\\d?)?MB"));
		assertEquals("/" + text(row, R.id.tv_already_download), text(row, R.id.tv_total_download));
		assertEquals("已完成", text(row, R.id.tv_download_speed));
		assertShown(row, R.id.btnPlay, R.id.btnControl, R.id.btnDelete, R.id.ProgressBarDown);
		row = row(screen, 1);
		assertEquals("港城密探第1集", text(row, R.id.lblVideoName));
		assertEquals("0MB/", text(row, R.id.tv_already_download));
		assertTrue(text(row, R.id.tv_total_download).matches("\\d(\\.\\d\\d?)?MB"));
		assertEquals("未检测到SD卡", text(row, R.id.tv_download_speed));
		assertEquals(0, ((ProgressBar) row.findViewById(R.id.ProgressBarDown)).getProgress());
		assertShown(row, R.id.btnControl, R.id.btnPlay, R.id.btnDelete);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ProgressBarDown).getVisibility());
		assertEquals(R.drawable.download_down_btn, shadowOf(row.findViewById(R.id.btnControl).getBackground()).getCreatedFromResId());

		assertEquals("21.75G", text(screen, R.id.other_size));
		assertEquals("0.25G", text(screen, R.id.obrilor_size));
		assertEquals("10.00G", text(screen, R.id.free_size));
		ProgressBar storage = screen.findViewById(R.id.contain_bar);
		assertEquals(3200, storage.getMax());
		assertEquals(2175, storage.getProgress());
		assertEquals(2200, storage.getSecondaryProgress());

		assertEquals(screen, ActivityHolder.getInstance().getLastActivity());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing()); // back to where it was opened from, no exit question
	}

	@Test
	public void storagePanelCountsUnderACommaDecimalLocale() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8388608, 2621440, 2621440); // 32G, 10G free
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
			assertTrue(Host.runUntil(() -> "32.00G".equals(text(screen, R.id.sdcard_size)), WAIT));
			assertEquals("22.00G", text(screen, R.id.other_size));
			assertEquals("10.00G", text(screen, R.id.free_size));
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void pauseAndResumeARowAskingFirstOnAMobileNetwork() {
		DownloadJob job = pausedWithoutCard(item("t2003", 0));
		DownloadActivity screen = openScreen();
		View control = row(screen, 0).findViewById(R.id.btnControl);
		TextView state = row(screen, 0).findViewById(R.id.tv_download_speed);
		assertEquals("未检测到SD卡", state.getText().toString());
		control.performClick(); // on wifi it starts at once
		assertEquals(4, job.getStatus());
		assertEquals("0.0kb/s", state.getText().toString());
		assertEquals(R.drawable.download_pause_btn, shadowOf(control.getBackground()).getCreatedFromResId());
		control.performClick();
		assertEquals(3, job.getStatus());
		assertEquals("暂停中...", state.getText().toString());
		assertEquals(R.drawable.download_down_btn, shadowOf(control.getBackground()).getCreatedFromResId());
		assertTrue(Host.runUntil(() -> manager.downloading_num == 0, WAIT));
		assertEquals("暂停中...", text(row(screen, 0), R.id.tv_download_speed));

		card(true);
		Host.network(ConnectivityManager.TYPE_MOBILE);
		row(screen, 0).findViewById(R.id.btnControl).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.wireless_tip), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 暂停下载
		assertTrue(Host.runUntil(() -> manager.downloading_num == 0 && job.getStatus() == 3, WAIT));
		assertFalse(file(job).exists());
		assertEquals("暂停中...", text(row(screen, 0), R.id.tv_download_speed));

		row(screen, 0).findViewById(R.id.btnControl).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 继续下载
		assertTrue(Host.runUntil(() -> job.getStatus() == 5
				&& row(screen, 0).findViewById(R.id.btnPlay).getVisibility() == View.VISIBLE, WAIT));
		assertEquals(job.getmTotalSize(), file(job).length());
	}

	@Test
	public void editModeDeletesAJobAndItsFileAndAMissingFileOffersToDownloadAgain() {
		DownloadJob missing = downloaded(item("m1004", 0));
		DownloadJob deleted = downloaded(item("m1005", 0));
		assertTrue(file(missing).delete()); // removed outside the app
		DownloadActivity screen = openScreen();
		assertEquals("该文件被人为删除是否重新下载", text(row(screen, 0), R.id.tv_total_download));
		assertShown(row(screen, 0), R.id.btnControl, R.id.btnPlay, R.id.btnDelete);

		TextView edit = screen.findViewById(R.id.toppart_delete);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertTrue(Host.runUntil(() -> row(screen, 1).findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE, WAIT));
		assertShown(row(screen, 1), R.id.btnDelete, R.id.btnPlay, R.id.btnControl);
		tap(row(screen, 1).findViewById(R.id.btnDelete));
		assertTrue(Host.runUntil(() -> rows(screen) == 1, WAIT));
		assertFalse(file(deleted).exists());
		assertFalse(manager.getProvider().IsOnDownloadList(deleted.getEntity().getHashid()));
		assertEquals(1, new DownloadDaoImplWithoutContext("download.db").getAllDownloadJobs().size());
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());

		// download again; the card is out at that moment, so the row waits with its tip
		shadowOf(Looper.getMainLooper()).idle();
		tap(row(screen, 0).findViewById(R.id.btnControl));
		card(false);
		runStartedService();
		DownloadJob again = manager.getQueuedDownloads().get(0);
		assertTrue(Host.runUntil(() -> again.getmExceptionType() == 3
				&& "未检测到SD卡".equals(text(row(screen, 0), R.id.tv_download_speed)), WAIT));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.download_tip).getVisibility());
		card(true);
		tap(row(screen, 0).findViewById(R.id.btnControl));
		assertTrue(Host.runUntil(() -> again.getStatus() == 5, WAIT));
		assertEquals(again.getmTotalSize(), file(again).length());
	}

	@Test
	public void playingAFinishedRowOpensTheLocalFileResumingOnlyTheSameEpisode() {
		MediaItem second = item("t2004", 1);
		DownloadJob job = downloaded(second);
		PlayHistoryInfo history = new PlayHistoryInfo();
		history.setMid("t2004");
		history.setHashid(second.getHashid());
		history.setPosition(42000);
		PlayHistoryDao.getInstance().save(history);
		DownloadActivity screen = openScreen();
		List<DataSource> opened = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			opened.add(source);
			return new ShadowMediaPlayer.MediaInfo(600000, 10);
		});

		tap(row(screen, 0).findViewById(R.id.btnPlay));
		Intent play = shadowOf(screen).getNextStartedActivity();
		PlayData data = (PlayData) play.getSerializableExtra("download_key");
		assertEquals("file://" + file(job), data.getUrl());
		assertEquals(42000, ((PlayHistoryInfo) play.getSerializableExtra("play_history_info_key")).getPosition());
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		assertTrue(Host.runUntil(() -> player.getCurrentPosition() >= 42000, WAIT));
		assertEquals(DataSource.toDataSource(app, Uri.parse(data.getUrl())), opened.get(0));

		history.setHashid(item("t2004", 0).getHashid()); // the history is of another episode
		PlayHistoryDao.getInstance().save(history);
		tap(row(screen, 0).findViewById(R.id.btnPlay));
		play = shadowOf(screen).getNextStartedActivity();
		assertEquals(0, ((PlayHistoryInfo) play.getSerializableExtra("play_history_info_key")).getPosition());
	}

	// ---------------------------------------------------------------- helpers

	/** The host's part: the one DownloadService runs each start the app asked for. */
	private void runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no DownloadService start", intent);
		if (service == null) {
			service = Robolectric.buildService(DownloadService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, ++startId);
	}

	/** An episode (or the film) as the detail dialog hands it to the download manager. */
	private MediaItem item(String mid, int index) {
		Media media = new Media();
		assertTrue(new DataMode(app).getMediaData(ConstantUtils.GET_MEDIA_DATA_URL + mid, media,
				new Handler(Looper.getMainLooper())));
		MediaItem item = media.getGylang().get(index);
		item.setPicture(media.getPicture());
		return item;
	}

	private DownloadJob add(MediaItem item) {
		manager.download(item, app);
		runStartedService();
		for (DownloadJob job : manager.getProvider().getAllDownloads()) {
			if (item.getHashid().equals(job.getEntity().getHashid())) {
				return job;
			}
		}
		throw new AssertionError("not queued: " + item.getHashid());
	}

	private DownloadJob downloaded(MediaItem item) {
		DownloadJob job = add(item);
		assertTrue(Host.runUntil(() -> job.getStatus() == 5, WAIT));
		return job;
	}

	/** Added while the card's folder cannot be written: the job stops with the SD card tip. */
	private DownloadJob pausedWithoutCard(MediaItem item) {
		card(false);
		DownloadJob job = add(item);
		assertTrue(Host.runUntil(() -> job.getStatus() == 3 && job.getmExceptionType() == 3, WAIT));
		return job;
	}

	/** false: a plain file stands where the download folder should be, so nothing can be written. */
	private static void card(boolean writable) {
		File dir = new File(DownloadHelper.getDownloadPath());
		try {
			if (writable) {
				assertTrue(!dir.isFile() || dir.delete());
			} else {
				delete(dir);
				dir.getParentFile().mkdirs();
				assertTrue(dir.createNewFile());
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static File file(DownloadJob job) {
		return new File(DownloadHelper.getAbsolutePath(job.getEntity(), DownloadHelper.getDownloadPath()));
	}

	private DownloadActivity openScreen() {
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertTrue(Host.runUntil(() -> rows(screen) > 0, WAIT));
		return screen;
	}

	private static int rows(Activity screen) {
		GridView grid = screen.findViewById(R.id.gv_download);
		return grid.getChildCount() == grid.getCount() ? grid.getCount() : -1;
	}

	private static View row(Activity screen, int index) {
		return ((GridView) screen.findViewById(R.id.gv_download)).getChildAt(index);
	}

	/** Width of the row's cover bitmap (the stand-in's posters are 120 wide), 0 without one. */
	private static int cover(View row) {
		ImageView picture = row.findViewById(R.id.iv_picture);
		return picture.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() : 0;
	}

	/** The first view is shown, the others are gone. */
	private static void assertShown(View row, int shown, int... gone) {
		assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
		for (int id : gone) {
			assertEquals(View.GONE, row.findViewById(id).getVisibility());
		}
	}

	/** A finger's tap: the row buttons act on touch events. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a poster of a channel screen and waits for its detail dialog. */
	private static Dialog openDetail(Activity screen, int cell) {
		GridView grid = screen.findViewById(R.id.movie_gridview);
		assertTrue(Host.runUntil(() -> grid.getChildCount() > cell, WAIT));
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		assertTrue(Host.runUntil(() -> dialogWith(R.id.linearLayVideoName) != null, WAIT));
		return dialogWith(R.id.linearLayVideoName);
	}

	private static Dialog dialogWith(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** The count on the 下载 tab, "" while hidden. */
	private static String badge(Activity screen) {
		TextView tip = screen.findViewById(R.id.download_tip);
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
	}

	private static List<String> tickers() {
		List<String> texts = new ArrayList<String>();
		for (Notification notification : Posted.ALL) {
			if (notification.tickerText != null) {
				texts.add(notification.tickerText.toString());
			}
		}
		return texts;
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
