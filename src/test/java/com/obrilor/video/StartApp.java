/*
 * Drives a chain of activity controllers. Each shown activity runs until it starts another or
 * QUIET_MS passes; it is then pictured and handed over to the next intent it started within the
 * app's own package, in the lifecycle order a device uses. draw produces the pictures: it lays out
 * views that were never measured and paints the nearest background under them. findScroll finds a
 * scrolling page for the second picture.
 */
package com.obrilor.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.obrilor.video.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (not a test; surefire's default includes leave it out): runs the app in
 * Robolectric as its host. The device is on Wi-Fi with the stand-in server behind the network;
 * StartActivity is launched, the main looper runs as a device would, each activity the app starts
 * is started in turn, and a picture of each screen reached is written to target/screens (with a
 * second picture of the whole page where the screen scrolls). It ends when no activity has been
 * started for a few seconds.
 *
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/** How long a screen stays with nothing new started before the run ends. */
	private static final long QUIET_MS = 6000;
	private static final int MAX_SCREENS = 20;

	@Test
	public void start() throws Exception {
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		// the device's decoder: every source plays for ten minutes
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 300));
		File dir = new File("target/screens");
		dir.mkdirs();
		// as the launcher starts it
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// setup runs the activity through create, start, resume and visible, so the first screen
		// is on display before the loop begins.
		ActivityController<? extends Activity> current = Robolectric.buildActivity(StartActivity.class, intent).setup();
		// MAX_SCREENS bounds the run even if the app keeps starting new screens.
		for (int n = 1; n <= MAX_SCREENS; n++) {
			final Activity shown = current.get();
			// The wait's result is not checked. A timeout simply means the current screen is
			// pictured, and the loop ends if nothing was started.
			Host.runUntil(() -> shadowOf(shown).peekNextStartedActivity() != null, QUIET_MS);
			// The number keeps the pictures in order; for example, a third screen of MovieActivity
			// gives 03-MovieActivity.png.
			String name = String.format("%02d-%s", n, shown.getClass().getSimpleName());
			View decor = shown.getWindow().getDecorView();
			write(draw(decor, decor), new File(dir, name + ".png"), "screen " + n + ": " + shown.getClass().getSimpleName());
			ScrollView page = findScroll(decor);
			// The page picture is taken only when the ScrollView's content is taller than the
			// ScrollView itself.
			if (page != null && page.getChildCount() > 0 && page.getChildAt(0).getHeight() > page.getHeight()) {
				write(draw(page.getChildAt(0), page), new File(dir, name + "-page.png"),
						"screen " + n + ", the whole scrolling page");
			}
			Intent next = nextActivity(shown);
			if (next == null) {
				break;
			}
			// The old screen is paused before the new one is set up and stopped after it, as on a
			// device. It is destroyed only if it called finish; otherwise it stays stopped behind
			// the new screen.
			current.pause();
			ActivityController<? extends Activity> started = Robolectric
					.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup();
			if (shown.isFinishing()) {
				current.stop().destroy();
			} else {
				current.stop();
			}
			current = started;
		}
	}

	/** The next started activity of this app; other intents (settings, installer) are named and passed over. */
	private static Intent nextActivity(Activity from) {
		Intent next;
		// Drains the started intents in order, so anything started ahead of the app's next screen
		// is printed and skipped. An intent with no component counts as outside the app.
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (next.getComponent() != null
					&& next.getComponent().getPackageName().equals(from.getPackageName())) {
				return next;
			}
			System.out.println("started outside the app: " + next);
		}
		return null;
	}

	/** Draws view over the background that the screen shows behind it. */
	private static Bitmap draw(View view, View behind) {
		// A view that has not been laid out is measured and laid out at the full display size, so
		// the bitmap gets a real size.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			int w = view.getResources().getDisplayMetrics().widthPixels;
			int h = view.getResources().getDisplayMetrics().heightPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Walks up from behind to the first background that is not the view's own, since view.draw
		// paints that one itself. The background is stretched to the bitmap, and its original
		// bounds are restored afterwards.
		for (View v = behind; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			Drawable bg = v.getBackground();
			if (bg != null && v != view) {
				Rect bounds = bg.copyBounds();
				bg.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				bg.draw(canvas);
				bg.setBounds(bounds);
				break;
			}
		}
		view.draw(canvas);
		return bitmap;
	}

	private static ScrollView findScroll(View view) {
		// The search is depth-first, and the first shown ScrollView wins.
		if (view instanceof ScrollView && view.isShown()) {
			return (ScrollView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ScrollView found = findScroll(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void write(Bitmap bitmap, File png, String what) throws Exception {
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(what + " -> " + png.getPath());
	}
}
