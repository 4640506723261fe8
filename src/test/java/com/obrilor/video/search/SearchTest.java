/*
 * Tests search through the title bar box and SearchActivity under Robolectric, against the test
 * server. The box offers hot keywords that are kept for the process, and the start-search button
 * opens SearchActivity with the typed keyword. SearchActivity fills its ListView page by page and
 * opens a detail dialog for a row. The search helper chains screens, each built from the start the
 * previous one recorded, and scrollToEnd asks for the next page the way a finished scroll would.
 * The score test builds a SearchAdapter directly over two made-up items.
 */
package com.obrilor.video.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.video.Host;
import com.obrilor.video.IPageList;
import com.obrilor.video.R;
import com.obrilor.video.SearchActivity;
import com.obrilor.video.SearchAdapter;
import com.obrilor.video.domain.SearchItem;
import com.obrilor.video.movie.MovieActivity;
import com.obrilor.video.util.SearchKeytHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Search: the title bar's box with the hot keywords of search/tip, and the search screen's pages
 * of results from search/ on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Upper bound, in milliseconds, for each wait on server answers, images and layout.
	 */
	private static final long WAIT = 20000;
	/**
	 * The MovieActivity whose title bar holds the search box.
	 */
	private Activity screen;

	@Before
	public void setUp() {
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		// the hot keywords are kept for the process; each test fetches them again
		SearchKeytHolder.getInstance().removeSearchKeyList();
		// setup() brings MovieActivity to resumed, so its title bar and search box exist.
		screen = Robolectric.buildActivity(MovieActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// the typed keyword is kept for the process too (BaseActivity.msearchText)
		box(screen).setText("");
	}

	private static AutoCompleteTextView box(Activity screen) {
		return screen.findViewById(R.id.main_toppart_searchbox);
	}

	/** Types the keyword into the screen's search box and starts the search screen it asks for. */
	private static SearchActivity search(Activity from, String key) {
		// The button only records the start; SearchActivity is built from that intent, so the
		// keyword arrives exactly as the app packed it.
		box(from).setText(key);
		from.findViewById(R.id.main_start_search).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.toppart_title)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().trim();
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	private static void scrollToEnd(SearchActivity search, ListView list) {
		// setSelection alone does not report a scroll state. Once the last row is on screen, the
		// idle state is delivered by hand, and that is when the screen decides whether to load
		// more.
		int last = list.getAdapter().getCount() - 1;
		list.setSelection(last);
		assertTrue(Host.runUntil(() -> list.getLastVisiblePosition() == last, WAIT));
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void searchBoxOffersHotKeywordsAndOpensTheSearchScreen() {
		AutoCompleteTextView box = box(screen);
		// Waits until the box's adapter holds all 8 hot keywords.
		assertTrue(Host.runUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() == 8, WAIT));
		assertEquals("旧梦风暴", box.getAdapter().getItem(0));

		// An empty box only shows a toast and starts nothing.
		box.setText("");
		screen.findViewById(R.id.main_start_search).performClick();
		assertEquals("请输入影片名称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Focus shows the drop-down; completing with its first entry starts SearchActivity without
		// the button being pressed.
		box.requestFocus();
		assertTrue(Host.runUntil(box::isPopupShowing, WAIT));
		box.setListSelection(0);
		box.performCompletion();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		// The keyword travels in the bundle extra bd under searchKey.
		assertEquals("旧梦风暴", intent.getBundleExtra("bd").getString("searchKey"));
	}

	@Test
	public void searchScreenPagesThroughResultsAndOpensOne() {
		// A search with no results shows a count of 0 in the title and makes the empty-data view
		// visible.
		SearchActivity none = search(screen, "zzzz");
		assertTrue(Host.runUntil(() -> "搜索“zzzz”共0个结果".equals(title(none)), WAIT));
		assertEquals(View.VISIBLE, none.findViewById(R.id.data_is_null).getVisibility());

		// The next search starts from the results screen's own title bar.
		SearchActivity search = search(none, "g");
		ListView list = search.findViewById(R.id.lv_search_view);
		assertTrue(Host.runUntil(() -> list.getChildCount() > 0, WAIT));
		// There are 19 results in all, but the first page holds 16 rows, leaving 3 for page 2.
		assertEquals("搜索“g”共19个结果", title(search));
		assertEquals(16, list.getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.data_is_null).getVisibility());
		View row = list.getChildAt(0);
		assertEquals("长夜追光", text(row, R.id.video_cname));
		assertEquals("Night Light", text(row, R.id.video_ename));
		assertEquals("长夜之光  The Night Light", text(row, R.id.oname));
		// Row 1 has no other name, so that line is hidden.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.other_name).getVisibility());
		assertEquals("(2006)", text(row, R.id.video_year));
		assertEquals("导演：", text(row, R.id.tv_director));
		assertEquals("杨婉清", text(row, R.id.director));
		assertEquals("黄静怡  王梦瑶", text(row, R.id.actor));
		assertEquals("长夜追光：一段关于成长与重逢的故事。", text(row, R.id.video_description));
		assertEquals("台湾", text(row, R.id.country));
		// The score is split across two views; here "6." and "5".
		assertEquals("6.", text(row, R.id.video_score_left));
		assertEquals("5", text(row, R.id.video_score_right));
		assertEquals("电影", text(row, R.id.tv_type));
		ImageView poster = row.findViewById(R.id.video_picture);
		// The poster loads asynchronously, so this waits for a drawable with intrinsic width 120.
		assertTrue(Host.runUntil(() -> poster.getDrawable() != null && poster.getDrawable().getIntrinsicWidth() == 120, WAIT));

		// the last row asks for page 2 of the same search
		scrollToEnd(search, list);
		// Page 2 appends the remaining rows: 16 + 3 = 19.
		assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 19, WAIT));
		// Scrolling to the end again finds no further page and toasts that there is no more data.
		scrollToEnd(search, list);
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
		// getChildAt counts only visible rows, so row 17 sits at 17 minus the first visible
		// position; with first visible 12 it is child 5.
		View variety = list.getChildAt(17 - list.getFirstVisiblePosition());
		assertEquals("唱响星光", text(variety, R.id.video_cname));
		// In this row the director label and field show the hosts, and the actor line is hidden.
		assertEquals("主持：", text(variety, R.id.tv_director));
		assertEquals("胡浩然  何文博", text(variety, R.id.director));
		assertEquals(View.GONE, variety.findViewById(R.id.actor).getVisibility());

		// a row opens its detail dialog
		list.performItemClick(variety, 17, 17);
		// Waits for a showing dialog whose name field holds the clicked row's title.
		assertTrue(Host.runUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.video_detail_other) != null
					&& "唱响星光".equals(((TextView) d.findViewById(R.id.linearLayVideoName)).getText().toString());
		}, WAIT));
	}

	@Test
	public void aWholeOrEmptyScoreShowsWithItsTenths() {
		SearchActivity search = search(screen, "zzzz");
		ListView list = search.findViewById(R.id.lv_search_view);
		ArrayList<IPageList> results = new ArrayList<IPageList>();
		// Two items whose karma is a whole number, "9", and an empty string.
		for (String karma : new String[] { "9", "" }) {
			SearchItem item = new SearchItem();
			item.setCname("整数评分");
			item.setKarma(karma);
			item.setPlots("");
			results.add(item);
		}
		// A fresh adapter over these items, with the search screen as its context and its list as
		// the parent.
		SearchAdapter adapter = new SearchAdapter(search, results);
		View whole = adapter.getView(0, null, list);
		// "9" shows as "9." and "0", and an empty karma shows as "0." and "0", so the tenths view
		// is never blank.
		assertEquals("9.", text(whole, R.id.video_score_left));
		assertEquals("0", text(whole, R.id.video_score_right));
		View empty = adapter.getView(1, null, list);
		assertEquals("0.", text(empty, R.id.video_score_left));
		assertEquals("0", text(empty, R.id.video_score_right));
	}
}
