/*
 * Opens screens under Robolectric and drives their options menu by item id (1 feedback, 2 about, 3
 * clear cache, 5 decoder switch) and the back key's exit confirm. It checks the dialog message
 * shown, the requests the server logged, the files left on disk, toasts and started services.
 * setUp sets the server's upgrade answer to "none" and finishes every held activity, so screens
 * from earlier tests don't interfere. UpgradeTest also uses shownMessage and waitForMessage;
 * waiting matches by substring until the Host.runUntil limit runs out.
 */
package com.obrilor.video.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrilor.video.Host;
import com.obrilor.video.R;
import com.obrilor.video.SearchActivity;
import com.obrilor.video.domain.SearchKey;
import com.obrilor.video.download.DownloadActivity;
import com.obrilor.video.movie.MovieActivity;
import com.obrilor.video.report.UploadLogService;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.SearchKeytHolder;
import com.obrilor.video.util.Utils;
import com.obrilor.video.videoplayer.PlayerDecoderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/**
 * The options menu of a screen (反馈, 关于, 清理缓存, 切换解码, 退出) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = Host.server();
		server.setUpgrade("none", null);
		Host.network(ConnectivityManager.TYPE_WIFI);
		ActivityHolder.getInstance().finishAllActivity();
	}

	/** The message of the dialog on top, "" when none shows. */
	static String shownMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that is gone or hidden, or that has no R.id.message view, gives "".
		View v = d == null || !d.isShowing() ? null : d.findViewById(R.id.message);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	static boolean waitForMessage(String text) {
		return Host.runUntil(() -> shownMessage().contains(text), 30000);
	}

	private static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	/** The Intent of the last UploadLogService start, null when none. */
	static Intent startedUpload() {
		Intent found = null;
		// Drains every queued service start, so a second call finds nothing from before; the last
		// UploadLogService intent is the one returned.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			found = UploadLogService.class.getName().equals(i.getComponent().getClassName()) ? i : found;
		}
		return found;
	}

	private static DownloadActivity screen() {
		return Robolectric.buildActivity(DownloadActivity.class).setup().get();
	}

	@Test
	public void feedbackPostsTheFormAndClosesOnlyOnSuccess() {
		// The count is taken first so feedback POSTs from other tests are not counted.
		long posts = server.requests().stream().filter(r -> r.startsWith("POST http://api.example/api/zeus_feedback")).count();
		shadowOf(screen()).clickMenuItem(1);
		Dialog form = ShadowDialog.getLatestDialog();
		RadioGroup first = (RadioGroup) form.findViewById(R.id.rg_first);
		RadioGroup second = (RadioGroup) form.findViewById(R.id.rg_second);
		assertEquals(R.id.rb_askfeedback, first.getCheckedRadioButtonId());
		form.findViewById(R.id.rb_others).performClick();
		// Clicking rb_others clears the choice in rg_first and rb_suggest clears rg_second, so the
		// two groups act as one choice.
		assertEquals(-1, first.getCheckedRadioButtonId());
		form.findViewById(R.id.rb_suggest).performClick();
		assertEquals(-1, second.getCheckedRadioButtonId());

		type(form, R.id.et_askdescription, "播放时画面卡顿");
		type(form, R.id.et_email, "user@");
		form.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitForMessage("无效的邮箱，请重新输入！"));
		// The invalid-email answer leaves the form open for another try.
		assertTrue(form.isShowing());

		type(form, R.id.et_email, "user@example.com");
		type(form, R.id.et_qq, "123456");
		type(form, R.id.et_phone, "13800000000");
		form.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitForMessage("您提交的意见我们会尽快处理，谢谢。"));
		assertFalse(form.isShowing());
		// There are two more POSTs, so the submit answered with the invalid-email message also
		// reached the server.
		assertEquals(posts + 2, server.requests().stream().filter(r -> r.startsWith("POST http://api.example/api/zeus_feedback")).count());
	}

	@Test
	public void aboutShowsTheVersionAndChecksForAnUpgrade() {
		shadowOf(screen()).clickMenuItem(2);
		Dialog about = ShadowDialog.getLatestDialog();
		// The About text ends with the app's version.
		assertTrue(((TextView) about.findViewById(R.id.tv_one)).getText().toString().endsWith("V1.0.0"));

		about.findViewById(R.id.btn_update).performClick();
		assertTrue(waitForMessage("您已安装最新版本，不需要更新。"));

		// The server now announces 2.0.0, so the same button leads to an upgrade offer naming that
		// version.
		server.setUpgrade("prompt", "2.0.0");
		about.findViewById(R.id.btn_update).performClick();
		assertTrue(waitForMessage("检测到新版本2.0.0，建议立即更新！"));
	}

	@Test
	public void clearCacheEmptiesTheImageFoldersAndDecoderSwitchToasts() throws Exception {
		// Mounted external storage makes the imgfiles folder under Utils.SAVE_FILE_PATH_DIRECTORY
		// one of the places that get cleared.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = screen();
		File data = new File(a.getFilesDir(), "imgfiles/a.png");
		File sd = new File(Utils.SAVE_FILE_PATH_DIRECTORY, "imgfiles/b.png");
		// The non-short-circuit | still calls mkdirs() and passes when the folder already existed.
		assertTrue(data.getParentFile().mkdirs() | data.getParentFile().isDirectory());
		assertTrue(sd.getParentFile().mkdirs() | sd.getParentFile().isDirectory());
		assertTrue(data.createNewFile() && sd.createNewFile());

		shadowOf(a).clickMenuItem(3);
		assertTrue(waitForMessage("已经清除了程序产生的临时图片文件！"));
		assertFalse(data.exists() || sd.exists());
		// Only the files are removed; both imgfiles folders remain.
		assertTrue(data.getParentFile().isDirectory() && sd.getParentFile().isDirectory());

		boolean system = PlayerDecoderManager.getPlayerdecoding(a);
		shadowOf(a).clickMenuItem(5);
		assertEquals(!system, PlayerDecoderManager.getPlayerdecoding(a));
		// Each switch flips the stored flag and toasts the player now in use; starting from true,
		// the first toast names ffmpeg and the second the system player.
		assertEquals(system ? "当前为ffmpeg播放器" : "当前为系统播放器", ShadowToast.getTextOfLatestToast());
		shadowOf(a).clickMenuItem(5);
		assertEquals(system, PlayerDecoderManager.getPlayerdecoding(a));
		assertEquals(system ? "当前为系统播放器" : "当前为ffmpeg播放器", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAndYesReportsExitUploadsLogsAndClosesEveryScreen() {
		SearchKey key = new SearchKey();
		key.setKey("甲");
		// A stored search key lets the test see the exit empty SearchKeytHolder.
		SearchKeytHolder.getInstance().addSearchKey(key);
		// the search screen is not in ActivityHolder: only the exit broadcast closes it
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		MovieActivity movie = Robolectric.buildActivity(MovieActivity.class).setup().get();

		// onKeyDown is called directly, and that opens the confirm dialog.
		movie.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shownMessage());
		confirm.findViewById(R.id.positiveButton).performClick();

		// The exit report reaches the server asynchronously, so it is polled.
		assertTrue(Host.runUntil(() -> server.reports().stream().anyMatch(r -> r.contains("/ecom_mobile/exit?")), 30000));
		assertEquals("com.obrilor.video.mobile.report.UploadLogService", startedUpload().getAction());
		assertTrue(movie.isFinishing());
		assertTrue(search.isFinishing());
		assertTrue(SearchKeytHolder.getInstance().getSearchKeyList().isEmpty());
		assertFalse(confirm.isShowing());
	}
}
