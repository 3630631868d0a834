/*
 * Robolectric tests that drive MainActivity through its menus and tabs against a local
 * CampusServer. They check what the app showed (toasts, popups, dialogs, started intents) and what
 * AppApi recorded as received. Login state lives in static Constants fields and popup widgets in
 * static CreatePopupWindow fields, and both outlive a single test. So openMain resets the login
 * fields first, and assertions read the popup widgets straight from those statics. Background work
 * is awaited with waitFor conditions, and main-looper work is flushed with idle() before
 * asserting.
 */
package com.lanveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.lanveria.activity.FeedBackActivity;
import com.lanveria.activity.MainActivity;
import com.lanveria.activity.MapIndexActivity;
import com.lanveria.activity.MapRoadActivity;
import com.lanveria.activity.WelcomeAcivity;
import com.lanveria.bitmapcache.DownloadImageView;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.AppApi;
import server.CampusServer;

/** App-wide jobs run from MainActivity: feedback, right menu, exit prompt, statistics, push, images, map. */
public class AppJobsTest extends CampusTestCase {
	private MainActivity main;

	@Before
	public void openMain() {
		// Without this reset, static session state left by an earlier test would start this one
		// logged in.
		Constants.SESSION_ID_LOGIN = null;
		Constants.LOGINSTATE = false;
		// Reports external storage as mounted, so app code that checks the storage state treats it
		// as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Operator code 46001 makes the launch statistics report network_unicom, which
		// startAndMenuPicksAreRecordedByTheStatisticsServer expects.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		// setup() runs create, start and resume and makes the window visible, so clicks reach
		// laid-out views.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void click(int id) {
		// performClick runs the listener synchronously on the test thread, so effects that need no
		// network can be asserted right after it.
		main.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static PopupWindow popup() {
		// Returns the most recent popup window shown anywhere in the application, whichever
		// activity created it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void feedbackSendsTheFormWithTheChosenType() throws Exception {
		click(R.id.feedback);
		FeedBackActivity fb = follow(main, FeedBackActivity.class);
		Spinner types = (Spinner) fb.findViewById(R.id.feedback_type);
		// Three entries mean the question types have arrived from the server; position 1 is the
		// type chosen further down.
		waitFor(() -> types.getCount() == 3);
		assertEquals("内容纠错", types.getItemAtPosition(1));
		fb.findViewById(R.id.feedback_submit).performClick();
		// A submission without title or content is refused before any request is made.
		assertEquals("标题和内容为必填项！", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.feedback_theme, "新闻日期有误");
		type(fb, R.id.feedback_email, "li.ming@campus");
		fb.findViewById(R.id.feedback_submit).performClick();
		assertEquals("您输入的邮箱有误！", ShadowToast.getTextOfLatestToast());
		// Neither refused submission reached the server.
		assertTrue(AppApi.feedback().isEmpty());

		type(fb, R.id.feedback_email, "li.ming@campus.edu.cn");
		type(fb, R.id.feedback_name, "李明");
		type(fb, R.id.feedback_phoneNum, "13812345678");
		type(fb, R.id.feedback_content, "第三条新闻的日期应为6月26日");
		types.setSelection(1);
		// Flushes the selection callback that Spinner posts to the main looper, so the form sees
		// type 1 when it submits.
		shadowOf(Looper.getMainLooper()).idle();
		fb.findViewById(R.id.feedback_submit).performClick();
		// Submission runs in the background, and the activity finishes only after the server has
		// accepted it.
		waitFor(fb::isFinishing);
		assertEquals("已收到您对「内容纠错」的反馈「新闻日期有误」，谢谢！", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = AppApi.feedback().get(0);
		// Joining the recorded fields checks all five in one assertion; clientType is supplied by
		// the app, not typed in.
		assertEquals("李明|13812345678|li.ming@campus.edu.cn|第三条新闻的日期应为6月26日|android",
				String.join("|", sent.get("name"), sent.get("mobile"), sent.get("email"), sent.get("content"), sent.get("clientType")));

		CampusServer.stop(); // the question types cannot load: a submit says so
		click(R.id.feedback);
		FeedBackActivity offline = follow(main, FeedBackActivity.class);
		// With the server down, loading the types fails on opening and shows load_err. The toast
		// is then reset, so the next assertion sees only what the submit shows.
		waitFor(() -> app().getString(R.string.load_err).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		type(offline, R.id.feedback_theme, "新闻日期有误");
		offline.findViewById(R.id.feedback_submit).performClick();
		assertEquals(app().getString(R.string.load_err), ShadowToast.getTextOfLatestToast());
		// The form stays open after the refused submit.
		assertFalse(offline.isFinishing());
	}

	@Test
	public void versionUpdateDownloadsAndInstallsANewVersionOrSaysUpToDate() throws Exception {
		click(R.id.right_menuimg);
		click(R.id.sys_update);
		// The popup appears once the version check has answered; its text is the server's release
		// notes.
		waitFor(() -> popup() != null && popup().isShowing());
		assertEquals("1.1 版更新：新增校园地图路线查询，修复若干问题。", CreatePopupWindow.tv_content.getText().toString());
		CreatePopupWindow.btn_ok.performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Confirming starts the download under a progress dialog that is already showing.
		assertTrue(progress.isShowing());
		// The install intent is started only after the download completes.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file is non-empty and its length equals the final progress, so progress is counted
		// in bytes.
		assertTrue(apk.length() > 0 && apk.length() == progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals(0, app().getSharedPreferences("help", Context.MODE_PRIVATE).getInt("helpfalg", 1));

		// Setting the installed versionName to the server's 1.1 makes the next check report that
		// the app is up to date.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1";
		click(R.id.sys_update);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("版本号为：1.1当前已经是最新版本已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheDeletesTheImageCacheAndAppFolders() throws Exception {
		File images = new File(Constants.STORAGE_ROOT + "com.lanveria.edu.bitmapcache/cache");
		File data = new File(Constants.STORAGE_ROOT + "cueb");
		// Each folder gets a child, so clearing has to delete non-empty directories.
		assertTrue(new File(images, "a").mkdirs() && new File(data, "b").mkdirs());
		click(R.id.right_menuimg);
		click(R.id.sys_clear);
		assertEquals("确定要清除缓存吗？", CreatePopupWindow.tv_content.getText().toString());
		CreatePopupWindow.btn_ok.performClick();
		assertFalse(images.exists() || data.exists());
		// Confirming also dismisses the dialog popup.
		assertFalse(popup().isShowing());
	}

	@Test
	public void logoutNeedsALoginAndClearsEverySession() throws Exception {
		click(R.id.right_menuimg);
		click(R.id.sys_exit);
		// Logout is refused while no one is logged in.
		assertEquals("您尚未登陆！", ShadowToast.getTextOfLatestToast());
		click(R.id.myschool);
		// Flushes main-looper work from the tab switch before the login form is filled.
		shadowOf(Looper.getMainLooper()).idle();
		type(main, R.id.mUserNameAuto, "teacher01");
		type(main, R.id.et_userPwd, "campus123");
		click(R.id.iv_loginBtn);
		// Login finishes in the background; both the state flag and the portal cookie must be set.
		waitFor(() -> Constants.LOGINSTATE && Constants.SESSION_ID_LOGIN != null);
		// The other three sessions get a sample cookie, so that clearing each of them shows below.
		Constants.SESSION_ID_JY = Constants.SESSION_ID_EDU = Constants.SESSION_ID_ECARD = "JSESSIONID=1";
		Constants.LOADJWSTATE = true;
		click(R.id.sys_exit);
		assertEquals("确定要退出当前用户吗？", CreatePopupWindow.tv_content.getText().toString());
		CreatePopupWindow.btn_ok.performClick();
		// String concatenation turns each null into the text null, so this checks all four
		// sessions at once.
		assertEquals("nullnullnullnull", Constants.SESSION_ID_LOGIN + Constants.SESSION_ID_JY + Constants.SESSION_ID_EDU + Constants.SESSION_ID_ECARD);
		assertFalse(Constants.LOGINSTATE || Constants.LOADJWSTATE);
	}

	@Test
	public void backKeyShowsTheExitPromptAndCancelKeepsTheApp() {
		// On the main screen the back key opens an exit prompt instead of finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PopupWindow prompt = popup();
		assertTrue(prompt.isShowing());
		assertEquals("提示 确定要退出程序吗？", CreatePopupWindow.tv_title.getText() + " " + CreatePopupWindow.tv_content.getText());
		CreatePopupWindow.btn_cancel.performClick();
		// Cancel closes the prompt and leaves MainActivity running.
		assertFalse(prompt.isShowing() || main.isFinishing());
	}

	@Test
	public void startAndMenuPicksAreRecordedByTheStatisticsServer() throws Exception {
		// Event times are in seconds, so the current time is taken in seconds too, and each event
		// must lie within a minute of it.
		long now = System.currentTimeMillis() / 1000;
		click(R.id.school_profile);
		click(R.id.hzjl);
		// Launch events (network type and start) plus module events; containsAll allows other
		// events in the list.
		List<String> expected = List.of("network_unicom", "start_android", "module_compus_news", "module_general_sit", "module_cooper_exch");
		waitFor(() -> names().containsAll(expected));
		for (AppApi.Event e : AppApi.events()) {
			// The event itself is the assertion message, so a failure shows which event was off.
			assertTrue(e + "", "android".equals(e.clientType()) && Math.abs(e.time() - now) < 60);
		}
	}

	private static List<String> names() {
		return AppApi.events().stream().map(AppApi.Event::name).collect(Collectors.toList());
	}

	@Test
	public void pushMessageReachesTheSplashReceiver() {
		app().getSharedPreferences("help", Context.MODE_PRIVATE).edit().putInt("helpfalg", 1).commit();
		ActivityController<WelcomeAcivity> splash = Robolectric.buildActivity(WelcomeAcivity.class).setup();
		Intent message = new Intent(WelcomeAcivity.MESSAGE_RECEIVED_ACTION)
				.putExtra(WelcomeAcivity.KEY_TITLE, "停课通知").putExtra(WelcomeAcivity.KEY_MESSAGE, "明天上午停课")
				.putExtra(WelcomeAcivity.KEY_EXTRAS, "{\"room\":\"A101\"}");
		// The receiver the splash activity registered logs the message and its extras under the
		// JPush tag once the main looper runs.
		app().sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("content : 明天上午停课\nextras : {\"room\":\"A101\"}\n", ShadowLog.getLogsForTag("JPush").get(0).msg);
		// After destroy the receiver is gone, so a second broadcast adds no log entry.
		splash.destroy();
		app().sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("JPush").size());
	}

	@Test
	public void newsImagesAreDownloadedOnceThenTakenFromTheCache() throws Exception {
		// The loader is app-wide, so the first showing may already come from an earlier test's download.
		View news = main.findViewById(R.id.xlv_newsList);
		// More than five views, all showing bitmaps, means the first list has finished loading.
		waitFor(() -> imagesShown() > 5);
		// Records both counters before the list is rebuilt.
		int requests = CampusServer.IMAGE_REQUESTS.get(), shown = imagesShown();
		click(R.id.news_information);
		// The news tab replaces the list view; waiting for the same image count means every image
		// is showing again.
		waitFor(() -> main.findViewById(R.id.xlv_newsList) != news && imagesShown() == shown);
		// No new image request reached the server, so every image came from the cache.
		assertEquals(requests, CampusServer.IMAGE_REQUESTS.get());
	}

	/** How many DownloadImageViews show a bitmap; -1 while one still waits for its image. */
	private int imagesShown() {
		List<DownloadImageView> found = new ArrayList<>();
		collect(main.getWindow().getDecorView(), found);
		for (DownloadImageView v : found) {
			// A drawable that is not a bitmap, or one without a bitmap, means an image is still
			// loading, so the count is -1. For example, six loaded views give 6, while five loaded
			// and one pending give -1.
			if (!(v.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) v.getDrawable()).getBitmap() == null) {
				return -1;
			}
		}
		return found.size();
	}

	private static void collect(View v, List<DownloadImageView> found) {
		if (v instanceof DownloadImageView) {
			found.add((DownloadImageView) v);
		}
		// Walks the view tree depth-first, so images nested inside list rows are found too.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), found);
		}
	}

	@Test
	public void campusMapShowsTheCampusAndDrawsTheRouteAsked() throws Exception {
		click(R.id.school_map);
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.local_school);
		MapIndexActivity map = follow(main, MapIndexActivity.class);
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		// E6 values are degrees times a million: 39848533 is 39.848533, the same latitude as the
		// location overlay below.
		assertEquals(39848533, view.getMapCenter().getLatitudeE6());
		assertEquals(116324821, view.getMapCenter().getLongitudeE6());
		assertEquals(39.848533, ((MyLocationOverlay) view.getOverlays().get(0)).getMyLocation().latitude, 0);

		map.findViewById(R.id.road).performClick();
		MapRoadActivity road = follow(map, MapRoadActivity.class);
		String campus = ((TextView) road.findViewById(R.id.cipe_car_start)).getText().toString();
		// The start field comes prefilled, so only a destination is missing.
		assertFalse(campus.isEmpty());
		road.findViewById(R.id.cipe_car_transit).performClick();
		// A transit search without a destination is refused with a toast.
		assertEquals("请输入出发地或目的地", ShadowToast.getTextOfLatestToast());
		type(road, R.id.cipe_car_end, "北京西站");
		road.findViewById(R.id.cipe_car_transit).performClick();
		// Robolectric does not deliver a finished activity's result on its own, so the road
		// screen's result is passed to the map activity by hand.
		shadowOf(map).receiveResult(road.getIntent(), shadowOf(road).getResultCode(), shadowOf(road).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		ListView plans = (ListView) popup().getContentView().findViewById(R.id.line_pop_listview);
		// Choosing the first plan draws it, and its transit overlay then sits first in the overlay
		// list.
		plans.performItemClick(null, 0, 0);
		assertTrue(view.getOverlays().get(0) instanceof TransitOverlay);

		map.findViewById(R.id.road).performClick();
		road = follow(map, MapRoadActivity.class);
		type(road, R.id.cipe_car_end, "北京西站");
		road.findViewById(R.id.cipe_car_drive).performClick();
		shadowOf(map).receiveResult(road.getIntent(), shadowOf(road).getResultCode(), shadowOf(road).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The driving route replaces the earlier transit overlay rather than being added beside
		// it.
		assertTrue(view.getOverlays().size() == 1 && view.getOverlays().get(0) instanceof RouteOverlay);
	}
}
