package com.obrilor.video.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import com.obrilor.video.variety.VarietyActivity;
import com.obrilor.video.widgets.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The six channel screens against the stand-in: each opens with its tab, title, filter rows and
 * first page; a filter choice reloads page 1 with every chosen key; scrolling pages on (and
 * retries a failed page); the filter panel's arrow is kept per screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {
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
		server = Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void everyChannelOpensWithItsTabTitleFilterRowsAndFirstPage() {
		for (Object[] s : SCREENS) {
			ActivityController<? extends Activity> c = open((Class<? extends Activity>) s[0]);
			Activity a = c.get();
			String name = a.getClass().getSimpleName();
			assertEquals(name, R.drawable.main_button_bg_press, resId(a.findViewById((Integer) s[1]).getBackground()));
			assertEquals(name, s[3], resId(a.findViewById((Integer) s[2]).getBackground()));
			assertEquals(name, a.getString((Integer) s[4]), ((TextView) a.findViewById(R.id.toppart_title)).getText());
			List<String> titles = new ArrayList<String>();
			for (GridView row : rows(a, titles)) {
				assertMarked(row, 0);
			}
			assertEquals(name, s[5], titles.toString());

			GridView grid = a.findViewById(R.id.movie_gridview);
			assertEquals(name, s[6], grid.getAdapter().getCount());
			View cell = grid.getChildAt(0);
			TextView[] lines = lines(cell);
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
		assertTrue(lastList("/list/?").endsWith("&type=movie&cate=war&area=all&year=all&pagesize=40&page=1"));

		choose(movie, 1, "内地");
		View empty = movie.findViewById(R.id.data_is_null);
		assertTrue(Host.runUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
		assertEquals(0, ((GridView) movie.findViewById(R.id.movie_gridview)).getAdapter().getCount());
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
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			scrollToBottom(grid);
			assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
					&& ShadowDialog.getLatestDialog().isShowing(), 10000));
			Host.run(500);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals(40, grid.getAdapter().getCount());
		assertEquals(0, attempts(page2));

		// the next scroll asks for page 2 again and appends it
		scrollToBottom(grid);
		assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() == 41, 10000));
		assertEquals(1, attempts(page2));
		assertEquals("体育快讯41", ((Item) grid.getAdapter().getItem(40)).getName());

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
		assertEquals(R.drawable.channel_arrow_bg, resId(arrow.getBackground()));
		arrow.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.channel_arrow_back_bg, resId(arrow.getBackground()));
		c.pause().stop().destroy();

		Activity tv = open(TVActivity.class).get();
		assertEquals(View.VISIBLE, tv.findViewById(R.id.layout_index).getVisibility());

		Activity again = open(MovieActivity.class).get();
		View panel2 = again.findViewById(R.id.layout_index);
		assertEquals(View.GONE, panel2.getVisibility());
		assertEquals(R.drawable.channel_arrow_back_bg, resId(again.findViewById(R.id.toppart_search_flexible).getBackground()));
		again.findViewById(R.id.toppart_search_flexible).performClick();
		assertEquals(View.VISIBLE, panel2.getVisibility());
		assertTrue(again.getSharedPreferences("indexBackBtnFlag", Context.MODE_PRIVATE).getBoolean("movie", false));
	}

	// ---------------- helpers ----------------

	/** Starts the screen and waits for its filter rows (laid out unless hidden) and first page. */
	private static <T extends Activity> ActivityController<T> open(Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		Activity a = c.get();
		GridView grid = a.findViewById(R.id.movie_gridview);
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
				row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				Host.run(300);
				assertMarked(row, i);
				return;
			}
		}
		throw new AssertionError("no filter " + title);
	}

	/** Button position is marked (white on the marked art), every other one plain. */
	private static void assertMarked(GridView row, int position) {
		int plain = row.getContext().getColor(R.color.indexitem);
		for (int i = 0; i < row.getChildCount(); i++) {
			Button b = (Button) row.getChildAt(i);
			if (i == position) {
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
		Host.runUntil(() -> shown(grid).equals(want), 10000);
		assertEquals(want, shown(grid));
	}

	/** The titles in the grid's cells. */
	private static List<String> shown(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(lines(grid.getChildAt(i))[0].getText().toString());
		}
		return names;
	}

	/** A poster cell's title and two info lines (item_video or wei_item_video). */
	private static TextView[] lines(View cell) {
		int[] ids = cell.findViewById(R.id.i_video_title) != null
				? new int[] { R.id.i_video_title, R.id.i_video_text, R.id.i_video_text2 }
				: new int[] { R.id.i_video_title1_wei, R.id.i_video_text_wei, R.id.i_video_text2_wei };
		return new TextView[] { cell.findViewById(ids[0]), cell.findViewById(ids[1]), cell.findViewById(ids[2]) };
	}

	/** Drags the grid up until its last cell shows (at least once), lifting the finger at rest. */
	private static void scrollToBottom(GridView grid) {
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
			if (grid.getLastVisiblePosition() == grid.getAdapter().getCount() - 1) {
				return;
			}
		}
		throw new AssertionError("the grid did not reach its bottom");
	}

	private String lastList(String path) {
		String last = null;
		for (String r : server.requests()) {
			if (r.startsWith("GET http://jsonfe.videoapp.example" + path)) {
				last = r;
			}
		}
		return last;
	}

	private int attempts(String query) {
		int n = 0;
		for (String r : server.requests()) {
			n += r.endsWith(query) ? 1 : 0;
		}
		return n;
	}

	private static int resId(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}
}
