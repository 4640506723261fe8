/*
 * Tests MovieActivity's play-history popup and resuming playback from it. Records are saved
 * straight through PlayHistoryDao, and the popup is opened by clicking the title bar's history
 * button. A clicked row's start intent is fed to VideoPlayerActivity, where the shadow MediaPlayer
 * plays every source. The default time zone is swapped for each test and restored afterwards.
 */
package com.obrilor.video.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrilor.video.Host;
import com.obrilor.video.R;
import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.movie.MovieActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/**
 * The title bar's play history (issue 8): the newest 25 records with their ages, a row resuming
 * its media at the saved position, and clearing after the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {
	/**
	 * One minute in milliseconds.
	 */
	private static final long MINUTE = 60 * 1000L;
	/**
	 * The zone in force before the test, put back in tearDown.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Every source is 600000 ms long and ready after 300 ms, so a saved position of 120000 ms
		// lies inside it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 300));
		// a zone half an hour off GMT: ages are lengths of time, not clock times
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	private static PopupWindow open(MovieActivity screen) {
		screen.findViewById(R.id.toppart_history).performClick();
		// Idling the main looper runs the click's posted work, so the popup exists before the
		// latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen.getApplication()).getLatestPopupWindow();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsTheNewestResumesARowAndClears() {
		long now = System.currentTimeMillis();
		// Rows 0 to 3 are 5 seconds, 5 minutes, 2 hours and 3 days old; the rest are i + 1 days
		// old, so row 26 is 27 days old and age grows with i.
		long[] ages = { 5000, 5 * MINUTE, 2 * 60 * MINUTE, 3 * 24 * 60 * MINUTE };
		for (int i = 0; i < 27; i++) {
			PlayHistoryInfo record = new PlayHistoryInfo();
			// The mids run from m1020 for row 0 to m1046 for row 26.
			record.setMid(String.format("m10%02d", 20 + i));
			record.setMedianame("影片" + i);
			record.setMediatype("movie");
			record.setPurl("http://video.videoapp.example/v/" + i + ".mp4");
			record.setPosition(120000);
			record.setPlayedtime(now - (i < ages.length ? ages[i] : (i + 1) * 24 * 60 * MINUTE));
			PlayHistoryDao.getInstance().save(record);
		}
		MovieActivity screen = Robolectric.buildActivity(MovieActivity.class).setup().get();
		PopupWindow popup = open(screen);
		View content = popup.getContentView();
		ListView rows = content.findViewById(R.id.lv_history);
		assertTrue(popup.isShowing());
		// 27 records were saved but only 25 are shown; the two oldest are left out.
		assertEquals("共25条记录", text(content, R.id.tv_total_record));
		assertEquals(25, rows.getAdapter().getCount());
		// Seconds are matched by pattern because time passes between saving and drawing; the
		// three-day-old record shows a date and time instead of an age.
		String[] expected = { "\\d+秒前", "5分钟前", "2小时前", "\\d\\d-\\d\\d \\d\\d:\\d\\d" };
		for (int i = 0; i < expected.length; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals("影片" + i, text(row, R.id.lblVideoName));
			assertTrue(text(row, R.id.lblHistoryDate), text(row, R.id.lblHistoryDate).matches(expected[i]));
		}

		// Row 0 is the newest record, m1020.
		rows.performItemClick(null, 0, 0);
		assertTrue(Host.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
		Intent resume = shadowOf(screen).getNextStartedActivity();
		assertEquals("m1020", ((PlayHistoryInfo) resume.getSerializableExtra(StartVideoPlayerUtils.PLAY_HISTORY_KEY)).getMid());
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, resume).setup().get();
		// The player reports that it is seeking to the saved spot, then plays from at least the
		// saved 120000 ms.
		assertEquals(player.getString(R.string.play_seekto_history), player.mediacontrollerLoadingHistory.getText().toString());
		assertTrue(Host.runUntil(player::isPlaying, 10000));
		assertTrue(player.getCurrentPosition() >= 120000);

		popup = open(screen);
		content = popup.getContentView();
		// The clear button only shows a tip; the count stays at 25 until confirm is pressed.
		content.findViewById(R.id.btn_clear_history).performClick();
		assertEquals(View.VISIBLE, content.findViewById(R.id.tv_clear_tip).getVisibility());
		assertEquals(25, PlayHistoryDao.getInstance().findTota());
		content.findViewById(R.id.btn_confirm).performClick();
		// After confirm, the store, the list and the total all read zero.
		assertEquals(0, PlayHistoryDao.getInstance().findTota());
		assertEquals(0, ((ListView) content.findViewById(R.id.lv_history)).getAdapter().getCount());
		assertEquals("共0条记录", text(content, R.id.tv_total_record));
	}

	@Test
	public void aRecordWithNoLanguagePastTheEndOfTheEpisodesSaysItCannotPlay() {
		// t2005 has six episodes, all in gylang
		PlayHistoryInfo record = new PlayHistoryInfo();
		record.setMid("t2005");
		record.setMedianame("边城故事");
		record.setMediatype("tv");
		// Episode position 8 lies past the six episodes, and the record sets no language.
		record.setMovie_position(8);
		record.setPlayedtime(System.currentTimeMillis());
		PlayHistoryDao.getInstance().save(record);
		MovieActivity screen = Robolectric.buildActivity(MovieActivity.class).setup().get();
		((ListView) open(screen).getContentView().findViewById(R.id.lv_history)).performItemClick(null, 0, 0);
		// Instead of starting the player, the screen shows the default player error toast.
		String cannot = screen.getString(R.string.player_error_default_text);
		assertTrue(Host.runUntil(() -> cannot.equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
