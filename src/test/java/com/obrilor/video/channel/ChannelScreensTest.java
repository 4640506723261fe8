/*
 * Tests each channel activity under Robolectric against the server from Host.server, which the app
 * reaches through the http.proxyPort system property. open builds a screen and runs the looper
 * until its filter rows and first grid page exist. Tests then act on the screen with real touch
 * events and check the views, the requests the server recorded (lastList, attempts) or the URLs
 * noted by between. between puts a test server in front by switching proxyPort, so a test can
 * rewrite an answer or hold it back with held and a latch; back switches the port back. Pointing
 * proxyPort at a closed port makes requests fail.
 */
package com.obrilor.video.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.Host;
import com.obrilor.video.R;
import com.obrilor.video.animation.AnimationActivity;
import com.obrilor.video.domain.Item;
import com.obrilor.video.entertainment.EntertainmentActivity;
import com.obrilor.video.movie.MovieActivity;
import com.obrilor.video.sports.SportsActivity;
import com.obrilor.video.tv.TVActivity;
import com.obrilor.video.util.Utils;
import com.obrilor.video.variety.VarietyActivity;
import com.obrilor.video.widgets.CustomDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import standin.StandInServer;

/**
 * The six channel screens against the stand-in: each opens with its tab, title, filter rows and
 * first page; a filter choice reloads page 1 with every chosen key; scrolling pages on (and
 * retries a failed page); the filter panel's arrow is kept per screen; leaving and coming back
 * while the index or a page is on its way, or after it failed, asks again without doubling
 * anything; a poster's detail that comes back empty closes the waiting dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {
	/**
	 * The text that List.toString prints for the titles of screens with three filter rows.
	 */
	private static final String LIST_ROWS = "[类型, 地区, 年份]";
	/** screen, tab, tab icon, its pressed art, title, filter rows, first page size, first poster's three lines */
	private static final Object[][] SCREENS = {
			{ MovieActivity.class, R.id.main_btn_film, R.id.btn_film, R.drawable.button_movie_press,
					R.string.navi_text_film, LIST_ROWS, 40, "铁血往事", "2005 内地", "8.5分" },
			{ TVActivity.class, R.id.main_btn_tv, R.id.btn_tv, R.drawable.button_tv_press, R.string.navi_text_tv,
					LIST_ROWS, 5, "青岚往事", "更新至12集", "8.5分" },
			{ AnimationActivity.class, R.id.main_btn_animation, R.id.btn_animation, R.drawable.button_animation_press,
					R.string.navi_text_catton, LIST_ROWS, 3, "森林小勇士", "更新至10集", "8.5分" },
			{ VarietyActivity.class, R.id.main_btn_variety, R.id.btn_variety, R.drawable.button_variety_press,
					R.string.navi_text_variety, LIST_ROWS, 3, "周末夜话", "更新至第8期", "7.9分" },
			{ SportsActivity.class, R.id.main_btn_sports, R.id.btn_sports, R.drawable.button_sport_press,
					R.string.navi_text_sports, "[类型]", 40, "联赛第十轮集锦", "足球", "" },
			{ EntertainmentActivity.class, R.id.main_btn_entertainment, R.id.btn_entertainment,
					R.drawable.button_entertainment_press, R.string.navi_text_entertainment, "[类型]", 6, "新片发布会现场",
					"资讯", "" } };

	private StandInServer server;

	@Before
	public void setUp() {
		// Every test starts on Wi-Fi with the server running. The server is started only once per
		// JVM.
		server = Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void everyChannelOpensWithItsTabTitleFilterRowsAndFirstPage() {
		for (Object[] s : SCREENS) {
			// Each screen is opened, checked and destroyed before the next one, so only one screen
			// is alive at a time.
			ActivityController<? extends Activity> c = open((Class<? extends Activity>) s[0]);
			Activity a = c.get();
			String name = a.getClass().getSimpleName();
			// The tab must show the pressed background and its icon the screen's pressed art. Both
			// are compared by the resource each drawable was created from.
			assertEquals(name, R.drawable.main_button_bg_press, resId(a.findViewById((Integer) s[1]).getBackground()));
			assertEquals(name, s[3], resId(a.findViewById((Integer) s[2]).getBackground()));
			assertEquals(name, a.getString((Integer) s[4]), ((TextView) a.findViewById(R.id.toppart_title)).getText());
			List<String> titles = new ArrayList<String>();
			// Every row must start with its first button marked.
			for (GridView row : rows(a, titles)) {
				assertMarked(row, 0);
			}
			assertEquals(name, s[5], titles.toString());

			GridView grid = a.findViewById(R.id.movie_gridview);
			assertEquals(name, s[6], grid.getAdapter().getCount());
			View cell = grid.getChildAt(0);
			TextView[] lines = lines(cell);
			// A hidden third line counts as empty text, which is what the two short-clip rows of
			// SCREENS expect.
			assertEquals(name, Arrays.asList(s[7], s[8], s[9]), Arrays.asList(lines[0].getText().toString(),
					lines[1].getText().toString(), lines[2].isShown() ? lines[2].getText().toString() : ""));
			ImageView picture = cell.findViewById(R.id.i_video_land_image) != null
					? (ImageView) cell.findViewById(R.id.i_video_land_image)
					: (ImageView) cell.findViewById(R.id.i_video_land_image1);
			// the stand-in's posters are 120x160; the stub shown while loading is not
			assertTrue(name, Host.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120, 10000));
			assertEquals(name, View.GONE, a.findViewById(R.id.data_is_null).getVisibility());
			c.pause().stop().destroy();
		}
	}

	@Test
	public void aFilterChoiceReloadsPageOneWithEveryChosenKey() {
		Activity movie = open(MovieActivity.class).get();
		choose(movie, 0, "战争");
		assertPosters(movie, "山海彼岸", "烈火风暴", "远航人间");
		// Only the chosen key changes. The other keys stay all, and the request is for page 1.
		assertTrue(lastList("/list/?").endsWith("&type=movie&cate=war&area=all&year=all&pagesize=40&page=1"));

		choose(movie, 1, "内地");
		View empty = movie.findViewById(R.id.data_is_null);
		assertTrue(Host.runUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
		assertEquals(0, ((GridView) movie.findViewById(R.id.movie_gridview)).getAdapter().getCount());
		// The second choice keeps the first: cate stays war while area becomes cn. The empty
		// answer leaves no cells, and only the empty-data view shows.
		assertTrue(lastList("/list/?").endsWith("&type=movie&cate=war&area=cn&year=all&pagesize=40&page=1"));

		// the short-clip screens ask video/ and show their own cells
		Activity sports = open(SportsActivity.class).get();
		choose(sports, 0, "篮球");
		assertPosters(sports, "篮球全明星赛精彩回顾", "三分大赛");
		assertTrue(lastList("/video/?").endsWith("&videotype=sport&cate=basketball&pagesize=40&page=1"));
	}

	@Test
	public void scrollingToTheBottomAppendsTheNextPageRetriesAFailedOneAndStopsAtTheLast() throws Exception {
		Activity a = open(SportsActivity.class).get();
		GridView grid = a.findViewById(R.id.movie_gridview);
		String page2 = "&videotype=sport&cate=all&pagesize=40&page=2";

		// page 2 fails: the server cannot be reached
		String port = System.getProperty("http.proxyPort");
		// Binding a ServerSocket to port 0 gets a free port, and the try block closes it at once.
		// The proxy port then points at nothing, so every connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			scrollToBottom(grid);
			assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
					&& ShadowDialog.getLatestDialog().isShowing(), 10000));
			// Any request made during these 500 ms still meets the closed port.
			Host.run(500);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The negative button leaves the 40 loaded items alone. The server has seen no request for
		// page 2, because every attempt went to the closed port.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals(40, grid.getAdapter().getCount());
		assertEquals(0, attempts(page2));

		// the next scroll asks for page 2 again and appends it
		scrollToBottom(grid);
		// Page 2 holds one item, appended after page 1's 40 items at index 40.
		assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() == 41, 10000));
		assertEquals(1, attempts(page2));
		assertEquals("体育快讯41", ((Item) grid.getAdapter().getItem(40)).getName());

		// The toast is reset so the check below sees only what this last scroll produces. Page 2
		// is not asked for again.
		ShadowToast.reset();
		scrollToBottom(grid);
		Host.run(500);
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, attempts(page2));
	}

	@Test
	public void theFilterPanelArrowIsKeptPerScreen() {
		ActivityController<MovieActivity> c = open(MovieActivity.class);
		View panel = c.get().findViewById(R.id.layout_index);
		View arrow = c.get().findViewById(R.id.toppart_search_flexible);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The arrow's art follows the panel: the plain arrow while the panel shows, and the back
		// arrow once it is hidden.
		assertEquals(R.drawable.channel_arrow_bg, resId(arrow.getBackground()));
		arrow.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.channel_arrow_back_bg, resId(arrow.getBackground()));
		c.pause().stop().destroy();

		Activity tv = open(TVActivity.class).get();
		// Hiding the panel on the movie screen does not hide it on the TV screen.
		assertEquals(View.VISIBLE, tv.findViewById(R.id.layout_index).getVisibility());

		// A new movie screen starts with the panel hidden again, so the choice outlives the
		// destroyed instance. It is kept in the preferences checked below, under the screen's own
		// key.
		Activity again = open(MovieActivity.class).get();
		View panel2 = again.findViewById(R.id.layout_index);
		assertEquals(View.GONE, panel2.getVisibility());
		assertEquals(R.drawable.channel_arrow_back_bg, resId(again.findViewById(R.id.toppart_search_flexible).getBackground()));
		again.findViewById(R.id.toppart_search_flexible).performClick();
		assertEquals(View.VISIBLE, panel2.getVisibility());
		assertTrue(again.getSharedPreferences("indexBackBtnFlag", Context.MODE_PRIVATE).getBoolean("movie", false));
	}

	@Test
	public void theFirstPageAsksForTheDefaultKeysURLEncoded() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		// The index answer is rewritten so every default key becomes "all time", a value that
		// contains a space.
		HttpServer s = between(asked, url -> url.contains("/tags?")
				? new String(standIn(url), StandardCharsets.UTF_8).replace("\"key\":\"all\"", "\"key\":\"all time\"") : null);
		try {
			// Built directly instead of with open, because only the first list request is awaited
			// here.
			Robolectric.buildActivity(MovieActivity.class).setup();
			assertTrue(Host.runUntil(() -> asked.stream().anyMatch(u -> u.contains("/list/?")), 10000));
			// URL encoding turns the space into +, giving for example cate=all+time, for each of
			// the three keys.
			assertTrue(asked.stream().anyMatch(u -> u.endsWith("&type=movie&cate=all+time&area=all+time&year=all+time&pagesize=40&page=1")));
		} finally {
			back(s);
		}
	}

	@Test
	public void anIndexWithoutFilterRowsLeavesEveryScreenStandingWhenItComesBack() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		// The index reports success but contains no rows at all.
		HttpServer s = between(asked, url -> url.contains("/tags?") ? "{\"return\":\"succ\",\"data\":{}}" : null);
		try {
			for (Object[] screen : SCREENS) {
				asked.clear();
				// The test passes if no screen throws. Each screen is built, run for a second
				// after its index request, paused and resumed so it asks again, run a little
				// longer and destroyed.
				ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup();
				assertTrue(Host.runUntil(() -> asked.stream().anyMatch(u -> u.contains("/tags?")), 10000));
				Host.run(1000);
				c.pause().resume();
				Host.run(300);
				c.pause().stop().destroy();
			}
		} finally {
			back(s);
			// Closes any waiting dialog still held by Utils, so it cannot carry over into later
			// tests.
			Utils.closeWaitingDialog();
		}
	}

	@Test
	public void comingBackBeforeTheIndexArrivesBuildsTheFilterRowsAndFirstPageOnce() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		CountDownLatch hold = new CountDownLatch(1);
		// held keeps the first index answer back until the latch is released.
		HttpServer s = between(asked, url -> url.contains("/tags?") ? held(hold) : null);
		try {
			ActivityController<MovieActivity> c = Robolectric.buildActivity(MovieActivity.class).setup();
			assertTrue(Host.runUntil(() -> asked.stream().anyMatch(u -> u.contains("/tags?")), 10000));
			// the second index request goes out once the first is answered
			c.pause().resume();
			hold.countDown();
			// Exactly two index requests must arrive: one from the start and one from the resume.
			assertTrue(Host.runUntil(() -> asked.stream().filter(u -> u.contains("/tags?")).count() == 2, 10000));
			GridView grid = c.get().findViewById(R.id.movie_gridview);
			assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() > 0, 10000));
			Host.run(1000);
			List<String> titles = new ArrayList<String>();
			rows(c.get(), titles);
			// One set of three row titles and 40 items, rather than two of each, shows that the
			// answers were applied only once.
			assertEquals(LIST_ROWS, titles.toString());
			assertEquals(40, grid.getAdapter().getCount());
		} finally {
			hold.countDown();
			back(s);
		}
	}

	@Test
	public void comingBackWhileTheFirstPageLoadsShowsItOnce() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		CountDownLatch hold = new CountDownLatch(1);
		// Here the first list page is held back instead of the index.
		HttpServer s = between(asked, url -> url.contains("/list/?") ? held(hold) : null);
		try {
			ActivityController<TVActivity> c = Robolectric.buildActivity(TVActivity.class).setup();
			assertTrue(Host.runUntil(() -> asked.stream().anyMatch(u -> u.contains("/list/?")), 10000));
			c.pause().resume();
			Host.run(500);
			hold.countDown();
			GridView grid = c.get().findViewById(R.id.movie_gridview);
			assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() > 0, 10000));
			Host.run(1000);
			// Five items, which is one TV page, means the page was not shown twice.
			assertEquals(5, grid.getAdapter().getCount());
		} finally {
			hold.countDown();
			back(s);
		}
	}

	@Test
	public void aFilterReloadThatFailedIsAskedAgainWithTheChosenKeysWhenTheScreenComesBack() throws Exception {
		ActivityController<VarietyActivity> c = open(VarietyActivity.class);
		String port = System.getProperty("http.proxyPort");
		// The same closed-port setup as in the scrolling test, used here to make the filter reload
		// fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			choose(c.get(), 0, "访谈");
			assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
					&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		// Resuming after the failure must repeat the reload with cate=talk rather than fall back
		// to the default keys.
		c.pause().resume();
		assertPosters(c.get(), "周末夜话");
		assertTrue(lastList("/list/?").endsWith("&type=variety&cate=talk&area=all&year=all&pagesize=40&page=1"));
	}

	@Test
	public void noFurtherPageIsAskedForWhileTheLastOneIsOnItsWay() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		CountDownLatch hold = new CountDownLatch(1);
		// three pages of 40, so that a second scroll could ask for page 3
		HttpServer s = between(asked, url -> url.endsWith("&page=1")
				? new String(standIn(url), StandardCharsets.UTF_8).replace("\"pagenum\":2", "\"pagenum\":3")
				: url.endsWith("&page=2") ? held(hold) : null);
		try {
			// Page 1 comes back with the rewritten page count, while the latch holds page 2 back.
			MovieActivity a = open(MovieActivity.class).get();
			GridView grid = a.findViewById(R.id.movie_gridview);
			scrollToBottom(grid);
			assertTrue(Host.runUntil(() -> asked.stream().anyMatch(u -> u.endsWith("&page=2")), 10000));
			// Calling the scroll listener directly, with the grid at its bottom, acts as a second
			// scroll ending while page 2 is still pending.
			a.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			hold.countDown();
			// 46 is page 1's 40 items plus page 2's 6.
			assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() == 46, 10000));
			Host.run(1000);
			// No page 3 request is made, even though the rewritten count allows one, because the
			// idle event came while page 2 was pending.
			assertEquals(0, asked.stream().filter(u -> u.endsWith("&page=3")).count());
		} finally {
			hold.countDown();
			back(s);
		}
	}

	@Test
	public void aFilterButtonShownAgainAtAnotherPositionIsPlain() {
		Activity a = open(MovieActivity.class).get();
		GridView row = rows(a, new ArrayList<String>()).get(0);
		// getView for position 0 returns the marked first button. Passing it back as the recycled
		// view for position 1 must clear the marking.
		View first = row.getAdapter().getView(0, null, row);
		Button reused = (Button) row.getAdapter().getView(1, first, row);
		assertEquals(a.getColor(R.color.indexitem), reused.getCurrentTextColor());
		assertNotEquals(R.drawable.main_index_btn_bg, resId(reused.getBackground()));
	}

	@Test
	public void aDetailThatComesBackEmptyClosesTheWaitingDialog() throws Exception {
		for (Class<? extends Activity> type : Arrays.asList(MovieActivity.class, TVActivity.class,
				AnimationActivity.class, VarietyActivity.class)) {
			// The screen is opened before between is installed, so its index and first page come
			// from the server directly.
			GridView grid = open(type).get().findViewById(R.id.movie_gridview);
			List<String> asked = new CopyOnWriteArrayList<String>();
			// The detail request is answered with an empty body.
			HttpServer s = between(asked, url -> url.contains("/media/?") ? "" : null);
			try {
				grid.performItemClick(grid.getChildAt(0), 0, 0);
				// The click shows the waiting dialog at once, before any answer arrives.
				Dialog waiting = ShadowDialog.getLatestDialog();
				assertTrue(waiting.isShowing());
				assertTrue(type.getSimpleName(), Host.runUntil(() -> !waiting.isShowing(), 10000));
				// Exactly one detail request: the empty answer is not asked for again.
				assertEquals(1, asked.stream().filter(u -> u.contains("/media/?")).count());
			} finally {
				back(s);
			}
		}
	}

	// ---------------- helpers ----------------

	/** Starts the screen and waits for its filter rows (laid out unless hidden) and first page. */
	private static <T extends Activity> ActivityController<T> open(Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		Activity a = c.get();
		GridView grid = a.findViewById(R.id.movie_gridview);
		// Waits up to 20 s for at least one row, laid-out children in every shown row and a cell
		// in the grid. A row that is not shown, for example while the panel is hidden, may stay
		// empty.
		assertTrue(type.getSimpleName(), Host.runUntil(() -> {
			List<GridView> rows = rows(a, new ArrayList<String>());
			for (GridView row : rows) {
				if (row.getChildCount() == 0 && row.isShown()) {
					return false;
				}
			}
			return !rows.isEmpty() && grid.getChildCount() > 0;
		}, 20000));
		return c;
	}

	/** The filter rows in the panel; their titles go to titles. */
	private static List<GridView> rows(Activity a, List<String> titles) {
		LinearLayout panel = a.findViewById(R.id.addviewlayout);
		List<GridView> rows = new ArrayList<GridView>();
		// Children are sorted by type, GridViews as rows and other TextViews as titles, in panel
		// order.
		for (int i = 0; i < panel.getChildCount(); i++) {
			View v = panel.getChildAt(i);
			if (v instanceof GridView) {
				rows.add((GridView) v);
			} else if (v instanceof TextView) {
				titles.add(((TextView) v).getText().toString());
			}
		}
		return rows;
	}

	/** Taps the button titled title in filter row index, as a finger would, and checks the marking. */
	private static void choose(Activity a, int index, String title) {
		GridView row = rows(a, new ArrayList<String>()).get(index);
		for (int i = 0; i < row.getChildCount(); i++) {
			View b = row.getChildAt(i);
			if (title.equals(((Button) b).getText().toString())) {
				long t = SystemClock.uptimeMillis();
				float x = b.getLeft() + b.getWidth() / 2f, y = b.getTop() + b.getHeight() / 2f;
				// The touch goes to the row's GridView rather than to the button, so the grid's
				// own item-click handling runs. The 300 ms run then lets that click's posted work
				// finish before the marking is checked.
				row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				Host.run(300);
				assertMarked(row, i);
				return;
			}
		}
		// Only the row's current children are searched, and a title not among them fails the test.
		throw new AssertionError("no filter " + title);
	}

	/** Button position is marked (white on the marked art), every other one plain. */
	private static void assertMarked(GridView row, int position) {
		int plain = row.getContext().getColor(R.color.indexitem);
		for (int i = 0; i < row.getChildCount(); i++) {
			Button b = (Button) row.getChildAt(i);
			if (i == position) {
				// 0xFFFFFFFF is opaque white.
				assertEquals(b.getText() + " marked", 0xFFFFFFFF, b.getCurrentTextColor());
				assertEquals(b.getText() + " marked", R.drawable.main_index_btn_bg, resId(b.getBackground()));
			} else {
				assertEquals(b.getText() + " plain", plain, b.getCurrentTextColor());
				assertNotEquals(b.getText() + " plain", R.drawable.main_index_btn_bg, resId(b.getBackground()));
			}
		}
	}

	private static void assertPosters(Activity a, String... names) {
		GridView grid = a.findViewById(R.id.movie_gridview);
		List<String> want = Arrays.asList(names);
		// The wait's result is ignored. If the titles never matched, the assertEquals after it
		// reports the difference.
		Host.runUntil(() -> shown(grid).equals(want), 10000);
		assertEquals(want, shown(grid));
	}

	/** The titles in the grid's cells. */
	private static List<String> shown(GridView grid) {
		List<String> names = new ArrayList<String>();
		// Only the cells that are laid out count, not every item in the adapter.
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(lines(grid.getChildAt(i))[0].getText().toString());
		}
		return names;
	}

	/** A poster cell's title and two info lines (item_video or wei_item_video). */
	private static TextView[] lines(View cell) {
		// The cell's layout is recognised by which title id it contains.
		int[] ids = cell.findViewById(R.id.i_video_title) != null
				? new int[] { R.id.i_video_title, R.id.i_video_text, R.id.i_video_text2 }
				: new int[] { R.id.i_video_title1_wei, R.id.i_video_text_wei, R.id.i_video_text2_wei };
		return new TextView[] { cell.findViewById(ids[0]), cell.findViewById(ids[1]), cell.findViewById(ids[2]) };
	}

	/** Drags the grid up until its last cell shows (at least once), lifting the finger at rest. */
	private static void scrollToBottom(GridView grid) {
		// Up to 30 drags, each moving from 90% to 10% of the grid's height in ten steps 10 ms
		// apart.
		for (int n = 0; n < 30; n++) {
			long t0 = SystemClock.uptimeMillis(), t = t0;
			float x = grid.getWidth() / 2f, y0 = grid.getHeight() * 0.9f, y1 = grid.getHeight() * 0.1f;
			grid.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, x, y0, 0));
			for (int i = 1; i <= 10; i++) {
				grid.dispatchTouchEvent(MotionEvent.obtain(t0, t += 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
			}
			// held still before lifting: no fling
			grid.dispatchTouchEvent(MotionEvent.obtain(t0, t += 500, MotionEvent.ACTION_MOVE, x, y1, 0));
			grid.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, x, y1, 0));
			Host.run(100);
			// The scrolling is done when the last adapter position is on screen.
			if (grid.getLastVisiblePosition() == grid.getAdapter().getCount() - 1) {
				return;
			}
		}
		throw new AssertionError("the grid did not reach its bottom");
	}

	private String lastList(String path) {
		String last = null;
		for (String r : server.requests()) {
			// Requests are recorded as the method followed by the full URL. The last match wins,
			// and null is returned when there is none.
			if (r.startsWith("GET http://jsonfe.videoapp.example" + path)) {
				last = r;
			}
		}
		return last;
	}

	/**
	 * Puts a server of the test's own between the app and the stand-in: it notes each URL asked,
	 * answers it with answer's text where that gives one, and passes the rest on. back() undoes it.
	 */
	private HttpServer between(List<String> asked, Function<String, String> answer) throws IOException {
		// Port 0 gets a free port. Cached daemon threads let a held request wait without blocking
		// other requests or keeping the JVM alive.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "between");
			t.setDaemon(true);
			return t;
		}));
		s.createContext("/", ex -> {
			try {
				String url = ex.getRequestURI().toString();
				asked.add(url);
				String text = answer.apply(url);
				// When answer gives no text, the request is fetched from the first server, so URLs
				// that are not rewritten behave as they would without between.
				byte[] body = text != null ? text.getBytes(StandardCharsets.UTF_8) : standIn(url);
				// A length of -1 tells HttpServer to send no body, which is how an empty answer is
				// sent.
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
			} finally {
				ex.close();
			}
		});
		s.start();
		// Redirecting proxyPort routes every later app request through this server.
		System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
		return s;
	}

	private void back(HttpServer s) {
		// stop(0) does not wait for exchanges still in progress.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		s.stop(0);
	}

	/** What the stand-in answers to url. */
	private byte[] standIn(String url) {
		// An explicit proxy to the first server ignores the http.proxyPort property, which may
		// point at between itself, so the fetch cannot loop back.
		try (InputStream in = new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress("127.0.0.1", server.port()))).getInputStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Waits (at most 20 s) until hold is released, then lets the stand-in answer. */
	private static String held(CountDownLatch hold) {
		try {
			// Runs on a between thread, so only that one request waits. After 20 s it goes on
			// regardless, and returning null makes between pass the request on.
			hold.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}

	private int attempts(String query) {
		int n = 0;
		for (String r : server.requests()) {
			// Counts the recorded requests whose text ends with query, such as the page-2 suffix.
			n += r.endsWith(query) ? 1 : 0;
		}
		return n;
	}

	private static int resId(Drawable d) {
		// The resource id that Robolectric recorded when the drawable was created, or 0 when there
		// is no drawable.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}
}
