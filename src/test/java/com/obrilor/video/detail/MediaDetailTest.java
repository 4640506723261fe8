/*
 * Robolectric tests that drive the media detail dialog through the app's real screens. Each test
 * builds a screen with screen(), waits in loaded() until its poster grid has laid-out cells, and
 * opens a dialog with open(), which taps a cell and polls until the latest dialog shows the
 * expected media name. Results are read back from Robolectric shadows: started services carry the
 * DownloadEntity and started activities carry the player intent. Play history is seeded through
 * PlayHistoryDao before a dialog opens, and every wait goes through Host.runUntil with the shared
 * WAIT limit.
 */
package com.obrilor.video.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrilor.video.FSApplication;
import com.obrilor.video.Host;
import com.obrilor.video.R;
import com.obrilor.video.animation.AnimationActivity;
import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.FlowItem;
import com.obrilor.video.domain.Item;
import com.obrilor.video.domain.Media;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.download.AddDownloadBroadcastReceiver;
import com.obrilor.video.download.DownloadEntity;
import com.obrilor.video.download.DownloadHelper;
import com.obrilor.video.download.DownloadJob;
import com.obrilor.video.featured.FeaturedActivity;
import com.obrilor.video.movie.MovieActivity;
import com.obrilor.video.tv.TVActivity;
import com.obrilor.video.util.MediaShowUtil;
import com.obrilor.video.variety.VarietyActivity;
import com.obrilor.video.videoplayer.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The media detail dialog (util.MediaShowUtil) as the screens open it: a poster tap asks the
 * stand-in for media/?mid= (task 23) and the dialog shows it; play starts the player, download
 * hands the episode to the download service.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailTest {
	/**
	 * The limit handed to every Host.runUntil call, so one value bounds all polling in these
	 * tests.
	 */
	private static final long WAIT = 20000;
	private FSApplication app;

	@Before
	public void setUp() {
		// Runs before any test builds a screen; Host.server() is later queried again for the
		// request log in the entry-point test.
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Cast to FSApplication so the tests can reach getDownloadManager() and shadow the
		// application's started services and registered receivers.
		app = (FSApplication) RuntimeEnvironment.getApplication();
	}

	private static <T extends Activity> T screen(Class<T> type) {
		// setup() takes the activity through create, start and resume, so its first page load is
		// already under way when the activity is returned.
		return Robolectric.buildActivity(type).setup().get();
	}

	/** The screen's poster grid once its first page is laid out. */
	private static AdapterView<?> loaded(Activity screen, int id) {
		AdapterView<?> list = screen.findViewById(id);
		// Both a non-empty adapter and laid-out children are needed, because tap() clicks a child
		// view, not an adapter row.
		assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& list.getChildCount() > 0, WAIT));
		return list;
	}

	private static void tap(AdapterView<?> list, int position) {
		// Child views are indexed from the first visible position; for example, with first visible
		// 2, position 3 is child 1, so a scrolled-off position yields null.
		View cell = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("cell " + position, cell);
		// Passing the adapter's id makes the listener receive the same arguments as a real touch.
		list.performItemClick(cell, position, list.getItemIdAtPosition(position));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Taps a cell and waits for the detail dialog of the media it asked for. */
	private static Dialog open(AdapterView<?> list, int position, String name, int root) {
		tap(list, position);
		// Matching the name keeps an older dialog that is still the latest from satisfying the
		// wait; the root id tells the movie layout from the other layout.
		assertTrue(name, Host.runUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(root) != null
					&& name.equals(text(d, R.id.linearLayVideoName));
		}, WAIT));
		Dialog d = ShadowDialog.getLatestDialog();
		// Waiting for layout gives the dialog's lists real child views before a test taps them.
		assertTrue(Host.runUntil(() -> d.getWindow().getDecorView().isLaidOut(), WAIT));
		return d;
	}

	/** Presses a mode or language button and waits for the list to show the adapter it set. */
	private static void press(Dialog d, int button, AdapterView<?> list) {
		// The first child is captured so the wait below passes only after the list has rebuilt its
		// views for the new adapter.
		View before = list.getChildAt(0);
		d.findViewById(button).performClick();
		assertTrue(Host.runUntil(() -> list.getChildCount() > 0 && list.getChildAt(0) != before, WAIT));
	}

	private static Dialog openPoster(AdapterView<?> list, int position, int root) {
		// The expected name is read from the grid's own item, so this works without knowing the
		// server's data.
		return open(list, position, ((Item) list.getAdapter().getItem(position)).getName(), root);
	}

	private static int background(View v) {
		// Returns the drawable resource the background was inflated from, so assertions compare
		// against R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The download the dialog handed to DownloadService. */
	private DownloadEntity startedDownload() {
		// getNextStartedService removes the intent it returns, so two downloads in a row each read
		// their own intent.
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		assertEquals("add_to_download", service.getAction());
		return (DownloadEntity) service.getSerializableExtra("mediaItem");
	}

	private Intent startedPlayer(Activity screen) {
		// The dialog starts the player through the screen it was opened from, so the screen's
		// shadow holds the intent.
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertNotNull(player);
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		return player;
	}

	/** A play history record, as the player saves it. */
	private static void history(String mid, String language, int episode, int position) {
		PlayHistoryInfo h = new PlayHistoryInfo();
		h.setMid(mid);
		h.setLanguage(language);
		// The episode is a list index: passing 4 marks the fifth cell, as the series test checks.
		h.setMovie_position(episode);
		h.setPosition(position);
		PlayHistoryDao.getInstance().save(h);
	}

	@Test
	public void everyEntryPointAsksForTheMediaAndOpensItsDialog() {
		FeaturedActivity featured = screen(FeaturedActivity.class);
		AdapterView<?> tv = loaded(featured, R.id.featured_tv_gridview);
		// The featured grid uses the shared non-movie layout; dismissing first keeps this dialog
		// from being the latest when the banner opens its own.
		openPoster(tv, 0, R.id.video_detail_other).dismiss();
		AdapterView<?> banner = loaded(featured, R.id.newImageGallery);
		// The banner is tapped at its selected position, since that cell is sure to have a view.
		int centre = banner.getSelectedItemPosition();
		String mid = ((FlowItem) banner.getAdapter().getItem(centre)).getMid();
		tap(banner, centre);
		// No name is matched here; the request log below is what ties the dialog to the banner's
		// mid.
		assertTrue(Host.runUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.linearLayVideoName) != null;
		}, WAIT));
		// The request must contain the media path and end with exactly this mid, so a request for
		// another mid with the same prefix does not match.
		assertTrue(Host.server().requests().stream().anyMatch(r -> r.contains("/media/?") && r.endsWith("mid=" + mid)));
		ShadowDialog.getLatestDialog().dismiss();
		// Finishing the featured screen before building the others leaves their dialogs as the
		// only new ones.
		featured.finish();

		// Only movies use the movie layout; TV, animation and variety screens all open the other
		// layout.
		openPoster(loaded(screen(MovieActivity.class), R.id.movie_gridview), 0, R.id.video_detail_movie);
		openPoster(loaded(screen(TVActivity.class), R.id.movie_gridview), 0, R.id.video_detail_other);
		openPoster(loaded(screen(AnimationActivity.class), R.id.movie_gridview), 0, R.id.video_detail_other);
		openPoster(loaded(screen(VarietyActivity.class), R.id.movie_gridview), 0, R.id.video_detail_other);
	}

	@Test
	public void movieShowsItsDetailsDownloadsAndPlays() {
		MovieActivity movies = screen(MovieActivity.class);
		AdapterView<?> posters = loaded(movies, R.id.movie_gridview);
		Dialog d = open(posters, 3, "烈火边境", R.id.video_detail_movie);
		assertEquals("7.0", text(d, R.id.videoScore));
		// The rating bar holds half the score: 7.0 becomes 3.5.
		assertEquals(3.5f, ((RatingBar) d.findViewById(R.id.videoRatingbar)).getRating(), 0.01f);
		// Only the form of the vote count is checked, so any count of digits passes.
		assertTrue(text(d, R.id.videoVotenum).matches("\\d+"));
		assertEquals("林天宇  高若曦", text(d, R.id.videoActorContent).trim());
		assertEquals("陈建华", text(d, R.id.videoDirectorContent).trim());
		assertEquals("喜剧 爱情", text(d, R.id.videoTypeContent).trim());
		assertEquals("2011", text(d, R.id.videoYearContent));
		assertEquals(View.GONE, d.findViewById(R.id.videoArea).getVisibility());
		assertEquals("烈火边境：一段关于成长与重逢的故事。", text(d, R.id.linearLayViedoDesContent));
		ImageView cover = d.findViewById(R.id.videoCover);
		// The cover loads asynchronously; the wait ends once a drawable of intrinsic width 120 is
		// set.
		assertTrue("cover", Host.runUntil(() -> cover.getDrawable() != null
				&& cover.getDrawable().getIntrinsicWidth() == 120, WAIT));

		// download: the entity goes to the service, the "added" broadcast greys the button
		Button download = d.findViewById(R.id.viedoDownload);
		download.performClick();
		DownloadEntity entity = startedDownload();
		assertEquals("m1004", entity.getMid());
		// The download URL is built from the entity's own hashid.
		assertTrue(entity.getPurl().endsWith("down/?hashid=" + entity.getHashid()));
		// The button turns grey only after the added broadcast arrives, so it must be polled
		// rather than checked at once.
		assertTrue(Host.runUntil(() -> download.getCurrentTextColor() == 0xffa5a5a5, WAIT));
		assertFalse(download.isEnabled());
		assertEquals("已下载", download.getText().toString());
		d.dismiss();

		// once on the download list (waiting), the dialog opens with download disabled
		DownloadJob job = new DownloadJob(entity, DownloadHelper.getDownloadPath(), 1);
		// The job is queued before its status is set, and the dialog is reopened afterwards so it
		// sees a job already on the list.
		assertTrue(app.getDownloadManager().getProvider().queueDownload(job));
		job.setStatus(4);
		d = open(posters, 3, "烈火边境", R.id.video_detail_movie);
		assertFalse(d.findViewById(R.id.viedoDownload).isEnabled());

		// play: downloads pause, the player gets the movie and its saved history record
		history("m1004", "gylang", 0, 65000);
		d.findViewById(R.id.viedoPlay).performClick();
		// Pressing play moves the queued job from status 4 to status 3.
		assertEquals(3, job.getStatus());
		Intent player = startedPlayer(movies);
		assertEquals("m1004", ((Media) player.getSerializableExtra("media_key")).getMid());
		PlayHistoryInfo played = (PlayHistoryInfo) player.getSerializableExtra("play_history_info_key");
		assertEquals(65000, played.getPosition());
		// The history handed to the player points at the same item the download used.
		assertEquals(entity.getHashid(), played.getHashid());
		assertFalse(played.getMpurl().isEmpty());
		assertFalse(d.isShowing());
		// Once the dialog closes, no AddDownloadBroadcastReceiver may stay registered on the
		// application.
		assertTrue("receiver left registered", Host.runUntil(() -> shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof AddDownloadBroadcastReceiver), WAIT));
	}

	@Test
	public void seriesSwitchesLanguagesAndPlaysOrDownloadsEpisodes() {
		// t2002 lists yylang (粤语) first; its history is episode 5 in yylang
		history("t2002", "yylang", 4, 0);
		TVActivity series = screen(TVActivity.class);
		AdapterView<?> posters = loaded(series, R.id.movie_gridview);
		Dialog d = open(posters, 1, "港城密探", R.id.video_detail_other);
		// The language buttons are filled in list order, so the guoyu button shows the first
		// language and the yueyu button the second.
		assertEquals("粤语", text(d, R.id.guoyu));
		assertEquals("国语", text(d, R.id.yueyu));
		assertEquals("更新至8集", text(d, R.id.media_updata_messge));
		GridView grid = d.findViewById(R.id.gridview);
		// Eight cells, one per episode in the update text.
		assertEquals(8, grid.getChildCount());
		// Cell 4 is highlighted because the seeded history names index 4 in the first language;
		// cell 0 keeps the plain background.
		assertEquals(R.drawable.media_list_selector_bg, background(grid.getChildAt(4)));
		assertEquals(R.drawable.media_list_bg, background(grid.getChildAt(0)));
		String yueyu = ((MediaItem) grid.getAdapter().getItem(0)).getHashid();

		// 国语: another list, no history highlight at episode 5
		press(d, R.id.yueyu, grid);
		// A different first hashid shows the grid now holds the second language's list, where the
		// index-4 history does not apply.
		assertFalse(yueyu.equals(((MediaItem) grid.getAdapter().getItem(0)).getHashid()));
		assertEquals(R.drawable.media_list_bg, background(grid.getChildAt(4)));

		// download mode: the tapped episode goes to the service and its cell turns grey
		press(d, R.id.featured_popupwindow_download, grid);
		tap(grid, 2);
		MediaItem third = (MediaItem) grid.getAdapter().getItem(2);
		assertEquals(third.getHashid(), startedDownload().getHashid());
		View cell = grid.getChildAt(2);
		assertFalse(cell.isEnabled());
		// The grey press background appears only after the broadcast, hence the wait, while the
		// cell is disabled at once.
		assertTrue(Host.runUntil(() -> background(cell) == R.drawable.btn_left_episode_press_new, WAIT));
		// the update text downloads the latest episode
		d.findViewById(R.id.media_updata_messge).performClick();
		// In download mode the update text downloads index 7, the last of the eight episodes.
		assertEquals(((MediaItem) grid.getAdapter().getItem(7)).getHashid(), startedDownload().getHashid());

		// play mode: the tapped episode starts in the chosen language
		press(d, R.id.featured_popupwindow_player, grid);
		tap(grid, 5);
		Intent player = startedPlayer(series);
		assertEquals("gylang", player.getStringExtra("isLanguage"));
		// The position extra is the tapped index, and the history hashid is the item at that index
		// in the chosen language.
		assertEquals(5, player.getIntExtra("position", -1));
		Media media = (Media) player.getSerializableExtra("media_key");
		assertEquals(media.getGylang().get(5).getHashid(),
				((PlayHistoryInfo) player.getSerializableExtra("play_history_info_key")).getHashid());
		assertFalse(d.isShowing());

		// the update text plays the latest episode of the first language
		d = open(posters, 1, "港城密探", R.id.video_detail_other);
		d.findViewById(R.id.media_updata_messge).performClick();
		player = startedPlayer(series);
		assertEquals("yylang", player.getStringExtra("isLanguage"));
		assertEquals(7, player.getIntExtra("position", -1));
		// The Media from the earlier player intent serves as the reference list for the first
		// language.
		assertEquals(media.getYylang().get(7).getHashid(),
				((PlayHistoryInfo) player.getSerializableExtra("play_history_info_key")).getHashid());
	}

	@Test
	public void varietyListsIssuesToPlayOrDownload() {
		VarietyActivity variety = screen(VarietyActivity.class);
		Dialog d = open(loaded(variety, R.id.movie_gridview), 0, "周末夜话", R.id.video_detail_other);
		assertEquals("主持：", text(d, R.id.videoActorTag));
		// Variety media hide the language row and list issues in itemListView instead of the
		// episode grid.
		assertEquals(View.GONE, d.findViewById(R.id.linearLanguage).getVisibility());
		assertEquals("更新至第8期", text(d, R.id.media_updata_messge));
		AdapterView<?> issues = d.findViewById(R.id.itemListView);
		assertTrue(Host.runUntil(() -> issues.getChildCount() > 2, WAIT));
		assertEquals(8, issues.getAdapter().getCount());
		assertEquals("第1期", ((TextView) issues.getChildAt(0)).getText().toString());

		press(d, R.id.featured_popupwindow_download, issues);
		tap(issues, 1);
		assertEquals(((MediaItem) issues.getAdapter().getItem(1)).getHashid(), startedDownload().getHashid());
		View row = issues.getChildAt(1);
		assertFalse(row.isEnabled());
		// Downloaded issue rows get the played background instead of the grey episode cell.
		assertTrue(Host.runUntil(() -> background(row) == R.drawable.listitem_played, WAIT));

		press(d, R.id.featured_popupwindow_player, issues);
		tap(issues, 2);
		Intent player = startedPlayer(variety);
		// The position extra again equals the tapped row index.
		assertEquals(2, player.getIntExtra("position", -1));
		assertEquals(((MediaItem) issues.getAdapter().getItem(2)).getHashid(),
				((PlayHistoryInfo) player.getSerializableExtra("play_history_info_key")).getHashid());
	}

	@Test
	public void aMovieWithNoItemSkipsTheDialogAndASeriesWithNoLanguageOpensIt() {
		MovieActivity movies = screen(MovieActivity.class);
		MediaShowUtil util = new MediaShowUtil();
		// Counting the dialogs already shown lets the next assertion prove that no new dialog
		// appeared.
		int shown = ShadowDialog.getShownDialogs().size();
		Media movie = new Media();
		movie.setMid("m1999");
		movie.setMtype("movie");
		movie.setName("空片");
		// A movie whose item list is empty opens no dialog and registers no download receiver.
		movie.setGylang(new ArrayList<MediaItem>());
		util.openMediaDialog(movies, movie);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof AddDownloadBroadcastReceiver));

		Media series = new Media();
		series.setMid("t2999");
		series.setMtype("tv");
		series.setName("无语种");
		// An empty language order still opens the dialog, which shows the series name.
		series.setYuYanSort(new String[0]);
		util.openMediaDialog(movies, series);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("无语种", text(d, R.id.linearLayVideoName));
	}

	@Test
	public void aLanguageAgentKeepsReadingItsOwnMedia() {
		Media first = new Media();
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		first.setGylang(items);
		Media.LangAgent agent = first.getLangAgent("gylang");
		// A second Media asking for the same language must not change the list the first agent
		// returns.
		new Media().getLangAgent("gylang");
		assertSame(items, agent.getMediaItems());
	}
}
