/*
 * Drives VideoPlayerActivity under Robolectric through the same start Intents the app's screens
 * build, then checks playback, the controller, history records, behaviour reports, episode
 * switching, the play-list dialog, short clips, error dialogs and the decoder switch.
 * ShadowMediaPlayer's media-info provider is pointed at info(), so every data source gets the
 * per-test duration and preparation delay unless it sits in failing or failingOnce, which refuses
 * it. setUp clears the report baseline and the static player flags before each test, because
 * static state would otherwise carry from one test to the next. Helpers build the Intent, start
 * the player with window focus, wait for alert dialogs, replay seek-bar drags and key presses, and
 * search the server reports made since the test began.
 */
package com.obrilor.video.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilor.player.widget.FSVideoView;
import com.obrilor.player.widget.MediaController;
import com.obrilor.video.Host;
import com.obrilor.video.R;
import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.Item;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayData;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.download.DownloadEntity;
import com.obrilor.video.download.DownloadService;
import com.obrilor.video.entertainment.EntertainmentActivity;
import com.obrilor.video.http.DataMode;
import com.obrilor.video.movie.MovieActivity;
import com.obrilor.video.sports.SportsActivity;
import com.obrilor.video.util.Constant;
import com.obrilor.video.util.ConstantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The player (issue 8) from the app's own start Intents, against the stand-in: a movie from its
 * detail dialog with its history record and reports, the controller, episodes and the play-list
 * dialog, short clips, the error paths and the decoder switch. The device's decoder is
 * ShadowMediaPlayer: every source lasts {@link #duration} ms, one in {@link #failing} is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * Sources refused on every opening: info() only checks membership here, so a source added
	 * after playback began keeps failing on every later reopening.
	 */
	private final Set<DataSource> failing = new HashSet<DataSource>();
	/**
	 * Sources refused on their next opening only: info() removes the entry as it checks, so a
	 * second attempt at the same source is accepted.
	 */
	private final Set<DataSource> failingOnce = new HashSet<DataSource>();
	/**
	 * Length in ms of every accepted source; 600000 gives the 10:00 the first test reads from the
	 * controller, and a test may lower it before playing anything.
	 */
	private int duration = 600000;
	/**
	 * Preparation delay in ms handed to each MediaInfo; the last-but-one test sets it to -1 so
	 * that newly opened sources never finish preparing.
	 */
	private int preparation = 300;
	/**
	 * Number of server reports already present when the test starts; reported() skips them so that
	 * only reports made during this test count.
	 */
	private int reportsBefore;

	@Before
	public void setUp() {
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		reportsBefore = Host.server().reports().size();
		// Every data source opened in a test gets its MediaInfo from info() unless the test
		// installs its own provider, and those providers all call info() first.
		ShadowMediaPlayer.setMediaInfoProvider(this::info);
		// These are static flags that keep their values between tests run in the same process, so
		// each test starts with all of them false.
		Constant.isBackgroundPlaying = false;
		PlayerConstant.isPlayStuck = PlayerConstant.isDragStuck = PlayerConstant.isDragToStuck = false;
	}

	private MediaInfo info(DataSource source) {
		// The order matters: failingOnce.remove runs first and consumes its entry even if the
		// source is also in failing; a null MediaInfo is how a source is refused.
		return failingOnce.remove(source) || failing.contains(source) ? null : new MediaInfo(duration, preparation);
	}

	/**
	 * Fetches the details through the app's own DataMode from the detail URL plus the mid;
	 * assertTrue stops the test at once if getMediaData returns false, so no caller gets an
	 * unfilled Media.
	 */
	private static Media media(String mid) {
		Media media = new Media();
		assertTrue(new DataMode(RuntimeEnvironment.getApplication()).getMediaData(ConstantUtils.GET_MEDIA_DATA_URL + mid,
				media, null));
		return media;
	}

	/** The Intent MediaShowUtil's play button builds for an episode (a movie's is index 0). */
	private static Intent episode(Media media, String language, int index) {
		// A bare Activity plays the detail screen; the started Intent is taken back rather than
		// launched, so the caller decides when the player is built.
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		// index selects both the MediaItem of that language's list and the position handed over;
		// language must be one getLangAgent knows, such as gylang or yylang.
		StartVideoPlayerUtils.startVideoPlayerFirst(detail, media, media.getLangAgent(language).getMediaItems().get(index),
				language, index);
		return shadowOf(detail).getNextStartedActivity();
	}

	private static VideoPlayerActivity play(Intent intent) {
		// setup() runs the lifecycle up to resume; window focus is then delivered separately
		// because setup() does not deliver it, and the tests expect a focused player.
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		player.windowFocusChanged(true);
		return player.get();
	}

	private static DataSource source(MediaItem item) {
		// Builds the same DataSource key ShadowMediaPlayer passes to info() when the player opens
		// this purl, so failing and failingOnce can name an episode before it plays.
		return DataSource.toDataSource(item.getPurl());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static AlertDialog alert() {
		// Waits under a 10000 limit and returns the latest AlertDialog, or null if none appeared;
		// it can also return a dialog left from earlier, which is why the last-but-one test resets
		// ShadowAlertDialog before waiting again.
		Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper after the click lets anything the button handler posted run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean reported(String behaviour, String mid) {
		// A report counts when its text holds "/" + behaviour + "?" and "mid=" + mid; for stuck
		// and m1001 that means a report containing "/stuck?" and "mid=m1001".
		return Host.server().reports().stream().skip(reportsBefore)
				.anyMatch(r -> r.contains("/" + behaviour + "?") && r.contains("mid=" + mid));
	}

	private static void drag(SeekBar bar, int progress) {
		// Replays a user drag in the order the listener sees one: start tracking, a from-user
		// progress change, stop tracking; setProgress keeps the bar's own value in step. The tests
		// fit a bar of 1000 steps: 500 is 300000 ms of a 600000 ms source, and 495 is 297000.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onProgressChanged(bar, progress, true);
		l.onStopTrackingTouch(bar);
	}

	@Test
	public void movieFromItsDetailDialogPlaysIsRecordedAndReported() {
		// stalls at 2.5 s and just after a drag to 300 s; fails at 303 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo info = info(source);
			if (info != null) {
				info.scheduleBufferUnderrunAtOffset(2500, 500);
				info.scheduleBufferUnderrunAtOffset(301000, 500);
				info.scheduleErrorAtOffset(303000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
			}
			return info;
		});
		// The path starts at the movie list: the first grid item opens the detail dialog, and its
		// viedoPlay button starts the player.
		MovieActivity movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
		GridView grid = movies.findViewById(R.id.movie_gridview);
		assertTrue(Host.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000));
		grid.performItemClick(null, 0, 0);
		assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.viedoPlay) != null, 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.viedoPlay).performClick();
		VideoPlayerActivity player = play(shadowOf(movies).getNextStartedActivity());

		// Before the first frame the loading popup is up with play_loading_text; once isPlaying
		// turns true it must be gone and the controller shown.
		assertTrue(player.mPlayLoadingPopup.isShowing());
		assertEquals("铁血往事", player.mFileName.getText().toString());
		assertEquals(player.getString(R.string.play_loading_text), player.mediacontrollerLoadingHistory.getText().toString());
		assertTrue(Host.runUntil(player::isPlaying, 10000));
		assertFalse(player.mPlayLoadingPopup.isShowing());
		MediaController controller = player.getPlayerMediaController();
		assertTrue(controller.isShowing());
		assertEquals("铁血往事", text(controller, R.id.mediacontroller_media_title));
		// 10:00 is 600000 ms as minutes and seconds; the current time only has to be below ten
		// seconds because playback has just begun.
		assertEquals("10:00", text(controller, R.id.mediacontroller_mDuration));
		assertTrue(text(controller, R.id.mediacontroller_mCurrentTime).matches("00:0\\d"));
		// The history record is found under the key m1001 and must already hold the name and the
		// movie type.
		PlayHistoryInfo record = PlayHistoryDao.getInstance().findByHashid("m1001");
		assertEquals("铁血往事", record.getMedianame());
		assertEquals("movie", record.getMediatype());

		// the source goes away: after its failure at 303 s three silent reopenings fail too
		failing.add(DataSource.toDataSource(player.mCurSurfaceView.getCurrentUri().toString()));
		// The stall scheduled at 2.5 s is the only one before the drag, so it is the one that
		// leads to the awaited stuck report.
		assertTrue(Host.runUntil(() -> reported("stuck", "m1001"), 10000));
		// A drag to 500 lands near 300 s, just before the underrun scheduled at 301 s, and the
		// test then waits for a dbuffer report.
		drag((SeekBar) controller.findViewById(R.id.mediacontroller_seekbar_play), 500);
		assertTrue(Host.runUntil(() -> reported("dbuffer", "m1001"), 10000));
		// The error at 303 s, followed by reopenings that all fail, ends in the playretry dialog;
		// its negative button must finish the player.
		AlertDialog retry = alert();
		assertEquals(player.getString(R.string.playretry), shadowOf(retry).getMessage().toString());
		click(retry, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(player.isFinishing());
		// After finishing, each of these reports must have been made during this test for m1001.
		for (String behaviour : new String[] { "fbuffer", "stuck", "dbuffer", "playfailed", "playtm" }) {
			assertTrue(behaviour, Host.runUntil(() -> reported(behaviour, "m1001"), 10000));
		}
	}

	@Test
	public void controllerPausesSeeksSetsVolumeAndBackSavesThePosition() {
		// Plays the first gylang episode of m1002 through the same Intent a detail screen's play
		// button builds.
		VideoPlayerActivity player = play(episode(media("m1002"), "gylang", 0));
		assertTrue(Host.runUntil(player::isPlaying, 10000));
		MediaController controller = player.getPlayerMediaController();
		View playPause = controller.findViewById(R.id.mediacontroller_play_pause);
		// Each click toggles synchronously: the state is asserted straight after the click, with
		// no looper idle in between.
		playPause.performClick();
		assertFalse(player.isPlaying());
		playPause.performClick();
		assertTrue(player.isPlaying());
		// a media key press (down and up) toggles once, on the shown controller and on the screen
		press(controller::dispatchKeyEvent, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(player.isPlaying());
		// With the controller hidden, the next press goes through the activity, so both key routes
		// are covered by one pause and one resume.
		controller.hide();
		press(player::dispatchKeyEvent, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(player.isPlaying());

		drag((SeekBar) controller.findViewById(R.id.mediacontroller_seekbar_play), 500);
		// The drag to 500 must bring the position to at least 300000 ms of the 600000 ms source
		// within 5000.
		assertTrue(Host.runUntil(() -> player.getCurrentPosition() >= 300000, 5000));
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = controller.findViewById(R.id.mediacontroller_mSeekBar_volume);
		// Only the listener is called, with fromUser true; the music stream volume must follow the
		// progress value one for one, 5 giving 5.
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 5, true);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		View mute = controller.findViewById(R.id.mediacontroller_mVolume_button);
		// The mute button toggles: the first click drops the stream to 0 and the second restores
		// the 5 it had before.
		mute.performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		mute.performClick();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Volume up through the shown controller raises the stream by one step, from 5 to 6.
		press(controller::dispatchKeyEvent, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Host.run(1500) lets playback move on, so the position read next is later than the drag
		// target.
		Host.run(1500);
		int position = player.getCurrentPosition();
		// a touch on the thumb that does not move it leaves the playback where it is
		SeekBar bar = controller.findViewById(R.id.mediacontroller_seekbar_play);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		// The check uses >= because playback keeps running between the read of position and this
		// check.
		assertTrue(player.getCurrentPosition() >= position);
		controller.findViewById(R.id.mediacontroller_back_button).performClick();
		assertTrue(player.isFinishing());
		// The back button must finish the player and store a history position at least as far as
		// the one read before the touch.
		assertTrue(PlayHistoryDao.getInstance().findByHashid("m1002").getPosition() >= position);
	}

	private static void press(Predicate<KeyEvent> target, int key) {
		// Sends a DOWN and then an UP of the same key, as one full press; the boolean each target
		// returns is ignored.
		target.test(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		target.test(new KeyEvent(KeyEvent.ACTION_UP, key));
		// Idling afterwards runs anything the key handlers posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void controllerFromXmlHidesOnATapBetweenItsBars() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The controller is built from an AttributeSet, its layout is inflated into itself, and it
		// is anchored to itself so that show() has a view to attach to.
		MediaController controller = new MediaController(screen, Robolectric.buildAttributeSet().build());
		LayoutInflater.from(screen).inflate(R.layout.video_player_mediacontroller, controller);
		controller.setMediaPlayer(new FSVideoView(screen));
		screen.setContentView(controller);
		controller.setAnchorView(controller);
		controller.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.isShowing());
		// A DOWN at (640, 400) is taken to fall between the bars of this layout; the controller
		// must hide at once, with no looper idle.
		controller.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 640, 400, 0));
		assertFalse(controller.isShowing());
	}

	@Test
	public void systemDecoderDragJustBehindTheBufferedEndShowsNoBufferView() {
		// the decoder reports half of the stream buffered (300 s)
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo info = info(source);
			// info is not null-checked because nothing is refused in this test; at 500 ms the
			// player's own buffering listener, read from the private field by ReflectionHelpers,
			// is called with 50.
			info.scheduleEventAtOffset(500, (mp, shadow) -> ReflectionHelpers
					.<MediaPlayer.OnBufferingUpdateListener>getField(mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 50));
			return info;
		});
		VideoPlayerActivity player = play(episode(media("m1002"), "gylang", 0));
		// 50 percent of the 600000 ms source is a buffered end at 300 s.
		assertTrue(Host.runUntil(() -> player.mCurSurfaceView.getBufferPercentage() == 50, 10000));
		assertTrue(PlayerDecoderManager.isNeedSysDecoder());
		// 495 on the bar is about 297 s, just behind the buffered end, and the system decoder must
		// be the one in use.
		drag((SeekBar) player.getPlayerMediaController().findViewById(R.id.mediacontroller_seekbar_play), 495);
		shadowOf(Looper.getMainLooper()).idle();
		// the buffer view's window is empty until it is shown (230 by 100)
		assertEquals(0, player.mPlayBufferPopup.getWidth());
	}

	@Test
	public void wifiOnADeviceWithoutAMobileRadioCountsAsNetwork() {
		VideoPlayerActivity player = play(episode(media("m1002"), "gylang", 0));
		ConnectivityManager cm = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile entry is removed and the active info is put back as the Wi-Fi entry, so the
		// device has no mobile network at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, cm.getActiveNetworkInfo());
		// The broadcast is sent and the looper idled so that any registered receiver runs before
		// isNetAvailable is read.
		player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isNetAvailable);
	}

	@Test
	public void episodesFollowEachOtherAndThePlayListSwitchesEpisodeLanguageAndDownloads() {
		// 30000 ms episodes let the move to the next episode happen within the looper time
		// advanced below.
		duration = 30000;
		Media tv = media("t2001");
		// Index 10 is the 11th gylang episode of t2001.
		VideoPlayerActivity player = play(episode(tv, "gylang", 10));
		assertTrue(Host.runUntil(player::isPlaying, 10000));
		// 12 s into the 30 s episode the next-video toast must be shown; 20 more seconds take
		// playback past the end, so episode 12 starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("即将播放下一个视频", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(Host.runUntil(player::isPlaying, 5000));
		assertEquals("青岚往事 第12集", player.mCurSurfaceView.getCurrentVideoName());
		MediaController controller = player.getPlayerMediaController();
		View next = controller.findViewById(R.id.mediacontroller_mNextVideo_button);
		View previous = controller.findViewById(R.id.mediacontroller_mPreVideo_button);
		// The next button is disabled and shows the gray drawable on episode 12, which makes it
		// the last gylang episode here; going back to 11 enables it again.
		assertFalse(next.isEnabled());
		assertEquals(R.drawable.mediacontroller_next_button_gray, shadowOf(next.getBackground()).getCreatedFromResId());
		previous.performClick();
		assertTrue(Host.runUntil(player::isPlaying, 5000));
		assertEquals("青岚往事 第11集", player.mCurSurfaceView.getCurrentVideoName());
		assertTrue(next.isEnabled());

		controller.findViewById(R.id.mediacontroller_play_list_button).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		// The yueyu button switches the dialog to the yylang list of 10 episodes; position 3 must
		// play yylang entry 3 and store that language and position in the history record.
		list.findViewById(R.id.yueyu).performClick();
		GridView episodes = list.findViewById(R.id.gridview);
		assertEquals(10, episodes.getAdapter().getCount());
		episodes.performItemClick(null, 3, 3);
		assertTrue(Host.runUntil(player::isPlaying, 5000));
		assertEquals(tv.getYylang().get(3).getPurl(), player.mCurSurfaceView.getCurrentUri().toString());
		PlayHistoryInfo record = PlayHistoryDao.getInstance().findByHashid("t2001");
		assertEquals("yylang", record.getLanguage());
		assertEquals(3, record.getMovie_position());

		controller.findViewById(R.id.mediacontroller_play_list_button).performClick();
		list = ShadowDialog.getLatestDialog();
		// With the download button pressed first, an item click requests a download; unlike the
		// other clicks this one passes a real item view built by the adapter.
		list.findViewById(R.id.featured_popupwindow_download).performClick();
		episodes = list.findViewById(R.id.gridview);
		episodes.performItemClick(episodes.getAdapter().getView(5, null, episodes), 5, 5);
		// Started services are drained in order until the add-to-download Intent comes up, since
		// other services may have been started earlier.
		Intent added = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!DownloadService.ACTION_ADD_TO_DOWNLOAD.equals(added.getAction())) {
			added = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(tv.getYylang().get(5).getHashid(),
				((DownloadEntity) added.getSerializableExtra(DownloadService.EXTRA_MEDIAITEM_ENTRY)).getHashid());
	}

	@Test
	public void shortClipsPlayTheirPurlOrTheirPlayDataOrToast() {
		// The sports and entertainment lists are checked the same way.
		for (Class<? extends Activity> channel : new Class[] { SportsActivity.class, EntertainmentActivity.class }) {
			Activity screen = Robolectric.buildActivity(channel).setup().get();
			GridView grid = screen.findViewById(R.id.movie_gridview);
			assertTrue(Host.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000));
			Item withPurl = null;
			int mpurlOnly = -1;
			// The loop keeps the last item with no purl and clicks the first item with one, whose
			// Intent must carry a PlayData holding that purl as its url.
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				Item item = (Item) grid.getAdapter().getItem(i);
				if (item.getPurl() == null || item.getPurl().isEmpty()) {
					mpurlOnly = i;
				} else if (withPurl == null) {
					withPurl = item;
					grid.performItemClick(null, i, i);
					PlayData data = (PlayData) shadowOf(screen).getNextStartedActivity()
							.getSerializableExtra(StartVideoPlayerUtils.DOWNLOAD_KEY);
					assertEquals(item.getPurl(), data.getUrl());
				}
			}
			// The item without purl must be resolved through its mpurl before the player starts,
			// hence the wait; the server log must show a request for that mpurl.
			Item clip = (Item) grid.getAdapter().getItem(mpurlOnly);
			grid.performItemClick(null, mpurlOnly, mpurlOnly);
			assertTrue(Host.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
			VideoPlayerActivity player = play(shadowOf(screen).getNextStartedActivity());
			assertTrue(Host.runUntil(player::isPlaying, 5000));
			assertEquals(clip.getName(), player.mCurSurfaceView.getCurrentVideoName());
			assertTrue(Host.server().requests().stream().anyMatch(r -> r.contains(clip.getMpurl())));

			// Both URLs are cleared on the adapter's own object, so a click must only toast
			// player_error_default_text and start nothing.
			withPurl.setPurl(null);
			withPurl.setMpurl(null);
			ShadowToast.reset();
			int index = indexOf(grid, withPurl);
			grid.performItemClick(null, index, index);
			assertEquals(screen.getString(R.string.player_error_default_text), ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(screen).getNextStartedActivity());
		}
	}

	/**
	 * Finds the adapter position by identity (==) so the object changed in place is found; -1 when
	 * it is absent.
	 */
	private static int indexOf(GridView grid, Object item) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i) == item) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void failureBeforeFirstBufferSwitchesDecoderThenFallsBackToPlayDataOrErrorDialog() {
		Media movie = media("m1003");
		// The first opening of m1003's purl is refused once; playback must still start, with
		// neither the system surface view nor the system decoder flag, after a request for the
		// episode's mpurl.
		failingOnce.add(source(movie.getGylang().get(0)));
		VideoPlayerActivity player = play(episode(movie, "gylang", 0));
		assertTrue(Host.runUntil(player::isPlaying, 10000));
		assertFalse(player.isUseSystemSurfaceView());
		assertFalse(PlayerDecoderManager.isNeedSysDecoder());
		assertTrue(Host.server().requests().stream().anyMatch(r -> r.contains(movie.getGylang().get(0).getMpurl())));

		Media other = media("m1004");
		// m1004's purl is refused on every opening, so the attempts end in the error dialog with
		// player_error_default_text.
		failing.add(source(other.getGylang().get(0)));
		play(episode(other, "gylang", 0));
		AlertDialog error = alert();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_error_default_text),
				shadowOf(error).getMessage().toString());
	}

	@Test
	public void localFailureOffersRetryAndNoFirstBufferTimesOut() {
		String file = "/sdcard/obrilor/download/片段.mp4";
		Set<DataSource> breaking = new HashSet<DataSource>();
		breaking.add(DataSource.toDataSource(file));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo info = info(source);
			// Only the first opening of the file gets an error 3 s in; remove empties the set, so
			// the reopening after retry plays on.
			if (breaking.remove(source)) {
				info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			return info;
		});
		PlayData local = new PlayData();
		local.setUrl(file);
		local.setName("片段");
		local.setLocalFiel(true);
		Activity downloads = Robolectric.buildActivity(Activity.class).setup().get();
		StartVideoPlayerUtils.startVideoPlayerByPlayData(downloads, local);
		VideoPlayerActivity player = play(shadowOf(downloads).getNextStartedActivity());
		// A failing local file offers playretry; after the positive button the position must be
		// past 1000 ms once isPlaying turns true.
		AlertDialog retry = alert();
		assertEquals(player.getString(R.string.playretry), shadowOf(retry).getMessage().toString());
		assertFalse(player.isPlaying());
		click(retry, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.runUntil(player::isPlaying, 5000));
		assertTrue(player.getCurrentPosition() > 1000);

		// Dropping the earlier retry dialog keeps alert() below from returning it.
		ShadowAlertDialog.reset();
		// From here on new sources never finish preparing, so no first buffer ever arrives.
		preparation = -1;
		VideoPlayerActivity waiting = play(episode(media("m1005"), "gylang", 0));
		Host.run(1500);
		// 1.5 s into the wait no dialog may have appeared yet.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// Moving mFirstStartTime 60000 ms back makes the wait begin a minute earlier without
		// running the clock that long; the bufferovertime dialog must follow.
		waiting.mFirstStartTime -= 60000;
		AlertDialog timeout = alert();
		assertEquals(waiting.getString(R.string.bufferovertime), shadowOf(timeout).getMessage().toString());
		assertTrue(timeout.isShowing());
	}

	@Test
	public void decoderSwitchIsKeptAndUsedAtTheNextPlay() {
		MovieActivity movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
		// Menu item 5 on the movie screen toggles the decoder; getPlayerdecoding then returns
		// false, and the choice holds for players started later.
		shadowOf(movies).clickMenuItem(5);
		assertEquals("当前为ffmpeg播放器", ShadowToast.getTextOfLatestToast());
		assertFalse(PlayerDecoderManager.getPlayerdecoding(movies));
		// the ffmpeg decoder's library is absent here: its failure takes the player's error path
		VideoPlayerActivity player = play(episode(media("m1006"), "gylang", 0));
		// The player shows the OBRILOR_SURFACEVIEW child, and playback must still start without
		// the system surface view.
		assertEquals(PlayerDecoderManager.OBRILOR_SURFACEVIEW, player.mViewFlipper.getDisplayedChild());
		assertTrue(Host.runUntil(player::isPlaying, 10000));
		assertFalse(player.isUseSystemSurfaceView());

		// A second toggle restores the system decoder, so the next player shows SYSTEM_SURFACEVIEW
		// and uses the system surface view.
		shadowOf(movies).clickMenuItem(5);
		assertEquals("当前为系统播放器", ShadowToast.getTextOfLatestToast());
		VideoPlayerActivity next = play(episode(media("m1007"), "gylang", 0));
		assertEquals(PlayerDecoderManager.SYSTEM_SURFACEVIEW, next.mViewFlipper.getDisplayedChild());
		assertTrue(Host.runUntil(next::isPlaying, 10000));
		assertTrue(next.isUseSystemSurfaceView());
	}
}
