/*
 * Builds FeaturedActivity under Robolectric against the server that Host provides, then checks
 * what the page shows: the banner's dot row, the five titled section grids, the screen each tab
 * starts, and two of its adapters used on their own. Expected values come from fetching the same
 * "focus" and "media" JSON that the page loads, so the tests hold for whatever data the server
 * returns. Banner timing is driven by idling the main looper. Image fetches are checked against
 * the server's request log, read from a count taken before the page was built.
 */
package com.obrilor.video.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrilor.video.Host;
import com.obrilor.video.IPageList;
import com.obrilor.video.R;
import com.obrilor.video.animation.AnimationActivity;
import com.obrilor.video.domain.FlowItem;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.download.DownloadActivity;
import com.obrilor.video.entertainment.EntertainmentActivity;
import com.obrilor.video.movie.MovieActivity;
import com.obrilor.video.sports.SportsActivity;
import com.obrilor.video.tv.TVActivity;
import com.obrilor.video.util.Utils;
import com.obrilor.video.variety.VarietyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The featured page against the stand-in: the banner with its page dots, the five sections, and
 * the tab bar of the common frame.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedActivityTest {
	/**
	 * Slot i of the dot row is the pair BUTTONS[i] and DOTS[i], so both arrays must keep the same
	 * length and the same order.
	 */
	private static final int[] BUTTONS = {R.id.image_button1, R.id.image_button2, R.id.image_button3,
			R.id.image_button4, R.id.image_button5, R.id.image_button6, R.id.image_button7, R.id.image_button8};
	private static final int[] DOTS = {R.id.image_view1, R.id.image_view2, R.id.image_view3, R.id.image_view4,
			R.id.image_view5, R.id.image_view6, R.id.image_view7, R.id.image_view8};
	/**
	 * TITLES[s] and GRIDS[s] are matched with the s-th entry of the "media" data, so their order
	 * must follow the server's section order.
	 */
	private static final int[] TITLES = {R.id.featured_network_premiere, R.id.featured_movie, R.id.featured_tv,
			R.id.featured_animation, R.id.featured_variety};
	private static final int[] GRIDS = {R.id.featured_network_premiere_gridview, R.id.featured_movie_gridview,
			R.id.featured_tv_gridview, R.id.featured_animation_gridview, R.id.featured_variety_gridview};
	private StandInServer server;

	@Before
	public void setUp() {
		server = Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Closes any waiting dialog left by an earlier test, so the spinner read after setup
		// belongs to the new page.
		Utils.closeWaitingDialog();
		// the image loader and its caches live as long as the process
		if (ImageLoader.getInstance().isInited()) {
			// The caches are emptied so every poster and banner image has to be requested again,
			// which the first test looks for in the server's request log.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
		}
	}

	private static JSONArray standIn(String src) throws Exception {
		// Reads the "data" array of the same feed the page requests; a body without "data" throws
		// JSONException.
		try (InputStream in = new URL("http://jsonfe.videoapp.example/?src=" + src).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
		}
	}

	/** The marked dot's index, or -1; each slot shows either its marked button or its plain dot. */
	private static int marked(FeaturedActivity page, int items) {
		int at = -1;
		for (int i = 0; i < BUTTONS.length; i++) {
			boolean button = page.findViewById(BUTTONS[i]).getVisibility() == View.VISIBLE;
			boolean dot = page.findViewById(DOTS[i]).getVisibility() == View.VISIBLE;
			// Slots past the item count must show neither view, and slots within it must show
			// exactly one, so both shown or both hidden gives -1. With 3 items, slot 3 showing its
			// dot fails the check.
			if (i >= items ? button || dot : button == dot) {
				return -1;
			}
			// Keeps the index of a visible button; the method returns -1 when no slot shows one.
			at = button ? i : at;
		}
		return at;
	}

	@Test
	public void theBannerShowsOneDotPerFocusItemMovingEverySixSecondsAndTheFiveSectionsFill() throws Exception {
		// Requests logged before the page exists are skipped later through subList(asked, ...), so
		// images fetched by earlier tests don't count.
		int asked = server.requests().size();
		FeaturedActivity page = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
		// Read right after setup, this is the waiting dialog the page opens while it loads.
		Dialog spinner = ShadowDialog.getLatestDialog();
		JSONArray focus = standIn("focus");
		JSONArray sections = standIn("media");
		int items = focus.length();
		// The dot row appears once the focus data has arrived, with the first item marked.
		assertTrue(Host.runUntil(() -> page.findViewById(R.id.icon_linear_text).getVisibility() == View.VISIBLE
				&& marked(page, items) == 0, 20000));
		assertFalse("the spinner closes once both parts have loaded", spinner.isShowing());
		assertEquals(5, sections.length());
		List<String> pictures = new ArrayList<String>();
		for (int s = 0; s < TITLES.length; s++) {
			JSONObject section = sections.getJSONObject(s);
			assertEquals(section.getString("type_title"), ((TextView) page.findViewById(TITLES[s])).getText().toString());
			JSONArray list = section.getJSONArray("media_list");
			assertEquals(list.length(), ((GridView) page.findViewById(GRIDS[s])).getAdapter().getCount());
			for (int i = 0; i < list.length(); i++) {
				pictures.add(list.getJSONObject(i).getString("pic"));
			}
		}

		// From the moment slot 1 is marked, 5900 ms of idling keeps it marked and 200 ms more
		// reaches slot 2, so each step comes about six seconds after the last.
		assertTrue(Host.runUntil(() -> marked(page, items) == 1, 20000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
		assertEquals(1, marked(page, items));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(2, marked(page, items));

		// Banner items 0 to 2 are the only ones shown so far, so only their images must have been
		// fetched; this needs at least three focus items.
		for (int i = 0; i <= 2; i++) {
			pictures.add(focus.getJSONObject(i).getString("image"));
		}
		assertTrue("the banner's current images and every poster are fetched", Host.runUntil(() -> {
			List<String> sent = server.requests();
			String all = String.join("\n", sent.subList(asked, sent.size()));
			// The log records each request as its method followed by its URL, hence the "GET "
			// prefix.
			return pictures.stream().allMatch(p -> all.contains("GET " + p));
		}, 20000));
	}

	@Test
	public void eachTabOpensItsChannelAndTheFeaturedPageFinishes() {
		FeaturedActivity page = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
		// the download list opens over the page, which stays
		page.findViewById(R.id.main_btn_download).performClick();
		// getNextStartedActivity removes the intent it returns, so each later check sees only the
		// start caused by its own click.
		assertEquals(DownloadActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertFalse(page.isFinishing());

		int[] tabs = {R.id.main_btn_film, R.id.main_btn_tv, R.id.main_btn_animation, R.id.main_btn_variety,
				R.id.main_btn_entertainment, R.id.main_btn_sports};
		Class<?>[] screens = {MovieActivity.class, TVActivity.class, AnimationActivity.class, VarietyActivity.class,
				EntertainmentActivity.class, SportsActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			page.findViewById(tabs[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void aBannerAdapterMadeWithTheContextAloneDrawsTheListItIsGiven() {
		FeaturedActivity page = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
		FlowItem focus = new FlowItem();
		focus.setImage("http://img.videoapp.example/focus/m1001.png");
		ArrayList<IPageList> items = new ArrayList<IPageList>();
		items.add(focus);
		// Only the context is passed here; the list arrives later through setList, before the
		// gallery asks for a view.
		GalleryImageAdapter adapter = new GalleryImageAdapter(page);
		adapter.setList(items);
		Gallery gallery = new Gallery(page);
		gallery.setAdapter(adapter);
		// The row returned is the adapter's ViewHolder itself, not a separate inflated view.
		assertTrue(adapter.getView(0, null, gallery) instanceof GalleryImageAdapter.ViewHolder);
	}

	@Test
	public void theEpisodeListInDownloadModeDrawsAnEmptyEntry() {
		FeaturedActivity page = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
		ArrayList<MediaItem> episodes = new ArrayList<MediaItem>();
		// Even for a null entry, the adapter in download mode returns an enabled row with empty
		// text.
		episodes.add(null);
		ItemListViewAdapter adapter = new ItemListViewAdapter(page, episodes, 1);
		adapter.setDownload(true);
		View row = adapter.getView(0, null, new ListView(page));
		assertTrue(row.isEnabled());
		assertEquals("", ((TextView) row).getText().toString());
	}
}
