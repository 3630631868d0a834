/*
 * Drives the portal jobs of MainActivity end to end under Robolectric: each test logs in with
 * portal(), taps a cell of the service grid with cell(), follows the activity it starts with
 * next() or follow(), and reads that activity's views. The session ids and login flags in
 * Constants are static and shared by every activity, so loggedOut() clears them before each test
 * and every test begins logged out. The view helpers do the position work: rows(), row() and tap()
 * step past ListView headers and footers, and html() joins the HTML loaded into every WebView with
 * a given id. Some tests stop and restart CampusServer to reach the error paths.
 */
package com.lanveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.activity.AddressBookActivity;
import com.lanveria.activity.AddressBookDetailActivity;
import com.lanveria.activity.EduSystemActivity;
import com.lanveria.activity.JiuYeDetailActivity;
import com.lanveria.activity.LoginJWActivity;
import com.lanveria.activity.MainActivity;
import com.lanveria.activity.NoticeActivity;
import com.lanveria.activity.WeekMeetingActivity;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.utils.Constants;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CampusServer;
import server.PortalApi;

/** The "my school" jobs, each from MainActivity's left menu entry, on the stand-in server's seed data. */
public class PortalJobsTest extends CampusTestCase {
	/**
	 * The MainActivity built by the latest open(); cell() and most assertions read from it, so a
	 * second open() replaces it.
	 */
	private MainActivity main;

	@Before
	public void loggedOut() {
		// Static fields outlive a single test, so without this a login from an earlier test would
		// carry into the next one.
		Constants.SESSION_ID_LOGIN = Constants.SESSION_ID_JY = Constants.SESSION_ID_EDU = null;
		Constants.LOGINSTATE = Constants.LOADJWSTATE = false;
	}

	@Test
	public void portalLoginShowsTheGridAndRemembersThePair() throws Exception {
		ViewGroup grid = portal("teacher01", "campus123");
		waitFor(() -> grid.isShown() && ((AbsListView) grid).getAdapter() != null);
		ListAdapter cells = ((AbsListView) grid).getAdapter();
		// The grid has eleven cells, so the cell indexes the tests use, 0 to 10, all fall inside
		// it.
		assertEquals(11, cells.getCount());
		// Cell 0's view is later passed as convertView for position 2, so the adapter must rebind
		// a reused view and show position 2's name, not the one left from cell 0.
		View first = cells.getView(0, null, grid);
		cells.getView(1, null, grid);
		assertEquals(app().getString(R.string.jwtz), text(cells.getView(2, first, grid), R.id.grid_item_name)); // a recycled cell
		// After a good login the form is hidden while the grid shows.
		assertFalse(main.findViewById(R.id.ll_login).isShown());
		// the next start fills the saved pair in and logs in again
		open();
		AutoCompleteTextView name = (AutoCompleteTextView) main.findViewById(R.id.mUserNameAuto);
		assertEquals("teacher01", name.getText().toString());
		assertEquals("teacher01", name.getAdapter().getItem(0));
		assertEquals("campus123", text(main, R.id.et_userPwd));
		waitFor(() -> ((AbsListView) main.findViewById(R.id.myschool_gridview)).getAdapter() != null);
	}

	@Test
	public void portalLoginRefusesEmptyOrWrongCredentials() throws Exception {
		// Empty fields get the same failure toast as a wrong password; portal() skips its grid
		// wait here because that wait needs a non-empty user and the password campus123.
		View grid = portal("", "");
		toast("登陆失败，请重试");
		// Clearing the latest toast keeps the next toast() wait from passing on the first message.
		ShadowToast.reset();
		type(main, R.id.mUserNameAuto, "teacher01");
		type(main, R.id.et_userPwd, "campus124");
		main.findViewById(R.id.iv_loginBtn).performClick();
		toast("登陆失败，请重试");
		assertFalse(grid.isShown());
		assertTrue(main.findViewById(R.id.ll_login).isShown());
	}

	@Test
	public void gridTapWithoutSessionShowsTheLoginFormAgain() throws Exception {
		View grid = portal("teacher01", "campus123");
		waitFor(() -> ((AbsListView) grid).getAdapter() != null);
		// Logging out goes through the right menu and the popup's static ok button, which ends the
		// portal session before the grid is tapped.
		main.findViewById(R.id.sys_exit).performClick(); // right menu: log out, confirm
		CreatePopupWindow.btn_ok.performClick();
		// With no session, tapping cell 0 brings the login form back in place;
		// getNextStartedActivity returning null shows no activity was started.
		cell(0);
		assertTrue(main.findViewById(R.id.ll_login).isShown());
		assertFalse(grid.isShown());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void portalNoticesListAndOpenArticles() throws Exception {
		portal("teacher01", "campus123");
		// Cells 0, 1 and 6 each open a NoticeActivity list, and first[i] is the top title expected
		// for cells[i].
		String[] first = {"关于召开全校中层干部会议的通知", "关于2014年横向课题结题的通知", "一卡通系统升级公告"};
		int[] cells = {0, 1, 6};
		for (int i = 0; i < 3; i++) {
			NoticeActivity notices = next(cell(cells[i]), NoticeActivity.class);
			ListView list = (ListView) notices.findViewById(R.id.xlv_newsList);
			waitFor(() -> rows(list) > 0);
			assertEquals(first[i], text(row(list, 0), R.id.tv_title));
			// Only the first list is checked in depth: its six rows and the detail page opened
			// from row 0.
			if (i == 0) {
				assertEquals(6, rows(list));
				tap(list, 0); // the second title holds a per cent sign
				JiuYeDetailActivity detail = follow(notices, JiuYeDetailActivity.class);
				waitFor(() -> html(detail, R.id.wv_detail).contains(first[0]));
				// The header line holds the department and section joined by a tab.
				assertEquals("校长办公室\t秘书科", text(detail, R.id.tv_ctime));
				ViewPager pages = (ViewPager) detail.findViewById(R.id.banner_viewPage);
				// Moving to page 1 and straight on to page 2 makes two article loads overlap;
				// html() joins every wv_detail WebView in the pager, so one condition can require
				// text from both pages.
				pages.setCurrentItem(1);
				pages.setCurrentItem(2); // before the second page's article has come
				waitFor(() -> html(detail, R.id.wv_detail).contains("到岗率100%") && html(detail, R.id.wv_detail).contains("关于报送年度预算的通知"));
			}
		}
		CampusServer.stop(); // a notices list that fails, then loads on retry
		// Cell 6 reopens while the server is down, so the list shows the includ_err panel; after
		// the restart, tv_click retries, the list fills with three rows and the panel hides.
		NoticeActivity notices = next(cell(6), NoticeActivity.class);
		View err = notices.findViewById(R.id.includ_err);
		waitFor(err::isShown);
		CampusServer.start(CampusServer.DEFAULT_PORT);
		notices.findViewById(R.id.tv_click).performClick();
		ListView list = (ListView) notices.findViewById(R.id.xlv_newsList);
		waitFor(() -> rows(list) == 3);
		assertFalse(err.isShown());
	}

	@Test
	public void academicLoginWithCaptchaOpensTheNotices() throws Exception {
		portal("teacher01", "campus123");
		LoginJWActivity login = next(cell(2), LoginJWActivity.class);
		// The captcha image is loaded for the academic session held in SESSION_ID_EDU.
		ImageView captcha = (ImageView) login.findViewById(R.id.iv_authCode);
		waitFor(() -> captcha.getDrawable() != null);
		// A click on the image must fetch a new code for the same session, shown by PortalApi's
		// code changing from the one read before the click.
		String code = PortalApi.captchaOf(Constants.SESSION_ID_EDU);
		captcha.performClick();
		waitFor(() -> !code.equals(PortalApi.captchaOf(Constants.SESSION_ID_EDU)));
		// Role 0 leaves the role buttons untouched; the code "x" cannot match, so the captcha
		// error toast follows.
		jwLogin(login, 0, "teacher01", "campus123", "x");
		toast("验证码错误");
		waitFor(() -> PortalApi.captchaOf(Constants.SESSION_ID_EDU) != null); // reloaded
		// The second try reads the current code from PortalApi and lands on the five academic
		// notices.
		jwLogin(login, 0, "teacher01", "campus123", PortalApi.captchaOf(Constants.SESSION_ID_EDU));
		NoticeActivity notices = next(login, NoticeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.xlv_newsList);
		waitFor(() -> rows(list) == 5);
		assertEquals("教务通知", text(notices, R.id.head_text));
		cell(5); // scores: a teacher is no student
		toast("您不是学生身份");
	}

	@Test
	public void timetableAndScoresForTheChosenYearAndTerm() throws Exception {
		portal("teacher01", "campus123");
		// Cell 4 also goes through LoginJWActivity, and clicking the ataaw2 role button before
		// filling the form logs in with the student account.
		LoginJWActivity login = next(cell(4), LoginJWActivity.class);
		waitFor(() -> PortalApi.captchaOf(Constants.SESSION_ID_EDU) != null);
		jwLogin(login, R.id.ataaw2, "2012010101", "stu0101", PortalApi.captchaOf(Constants.SESSION_ID_EDU));
		EduSystemActivity table = next(login, EduSystemActivity.class);
		// For the current year y the default filter label begins "y-(y+1)", so the test follows
		// the clock instead of a fixed year.
		int y = Calendar.getInstance().get(Calendar.YEAR);
		assertTrue(text(table, R.id.tv_sift).startsWith(y + "-" + (y + 1)));
		waitFor(() -> html(table, R.id.wv_edu).contains("课表"));
		assertTrue(html(table, R.id.wv_edu).contains("李明") && html(table, R.id.wv_edu).contains("高等数学A"));
		// The sift dialog lists years and terms; choosing year row 1 and term row 0, then
		// confirming, must relabel the filter and reload the table for that year's first term.
		table.findViewById(R.id.selected).performClick();
		Dialog sift = ShadowDialog.getLatestDialog();
		ListView years = (ListView) sift.findViewById(R.id.lv_year), terms = (ListView) sift.findViewById(R.id.lv_month);
		tap(years, 1);
		tap(terms, 0);
		sift.findViewById(R.id.iv_confirm).performClick();
		// The year is read back from the dialog's adapter so the expected label and heading need
		// no fixed year.
		String year = (String) years.getAdapter().getItem(1);
		assertEquals(year + "上学期", text(table, R.id.tv_sift));
		waitFor(() -> html(table, R.id.wv_edu).contains(year + "学年 第1学期"));
		assertTrue(html(table, R.id.wv_edu).contains("大学英语"));
		// Cell 5 reuses the academic session from the timetable login and goes straight to
		// EduSystemActivity, which starts again at the current year and not at the year picked
		// above.
		EduSystemActivity scores = next(cell(5), EduSystemActivity.class);
		assertTrue(text(scores, R.id.tv_sift).startsWith(y + "-" + (y + 1)));
		waitFor(() -> html(scores, R.id.wv_edu).contains("成绩"));
		assertTrue(html(scores, R.id.wv_edu).contains("高等数学A"));
		Constants.LOADJWSTATE = false; // as the next portal login leaves it: the login form again
		LoginJWActivity again = next(cell(4), LoginJWActivity.class);
		// The student number saved by the earlier academic login is filled in again.
		assertEquals("2012010101", text(again, R.id.mUserNameAuto));
		assertEquals("", text(again, R.id.et_userPwd)); // the password is not kept
	}

	@Test
	public void employmentNoticesWithTheCompanyRole() throws Exception {
		portal("teacher01", "campus123");
		// Cell 8 opens the same login screen under the employment header, with its own session and
		// captcha in SESSION_ID_JY.
		LoginJWActivity login = next(cell(8), LoginJWActivity.class);
		assertEquals("就业资讯", text(login, R.id.head_text));
		waitFor(() -> PortalApi.captchaOf(Constants.SESSION_ID_JY) != null);
		jwLogin(login, R.id.ataaw3, "hr_tianyuan", "hire2014", PortalApi.captchaOf(Constants.SESSION_ID_JY));
		NoticeActivity notices = next(login, NoticeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.xlv_newsList);
		// The first page holds ten notices.
		waitFor(() -> rows(list) == 10);
		// The last adapter item is the footer, and its first child loads more: one click brings
		// the count to 12, a second page of two, and a further click has no page left and shows
		// the last_page toast.
		View more = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		more.performClick();
		waitFor(() -> rows(list) == 12);
		more.performClick();
		toast(app().getString(R.string.last_page));
		// Each pair is a touch action and a y coordinate: down at 10, moves to 200 and 400, and up
		// at 400, a drag of 390 pixels passed straight to onTouchEvent; the refresh reloads the
		// first page, so the count drops back to ten.
		int[][] pull = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
		for (int[] move : pull) { // pull down to refresh
			list.onTouchEvent(MotionEvent.obtain(0, 0, move[0], 10, move[1], 0));
		}
		waitFor(() -> rows(list) == 10);
		// Row 1 opens a detail page whose HTML must carry that notice's title.
		tap(list, 1);
		JiuYeDetailActivity detail = follow(notices, JiuYeDetailActivity.class);
		waitFor(() -> html(detail, R.id.wv_detail).contains("天元科技2014校园招聘宣讲会"));
	}

	@Test
	public void weeklyMeetingShownOrNetworkError() throws Exception {
		portal("teacher01", "campus123");
		// Cell 3 opens the weekly meeting page, which loads HTML into meeting_content.
		WeekMeetingActivity meeting = next(cell(3), WeekMeetingActivity.class);
		waitFor(() -> html(meeting, R.id.meeting_content).contains("本周会议安排"));
		assertTrue(html(meeting, R.id.meeting_content).contains("校长办公会"));
		// With no active network the next open shows the network-error toast and loads no HTML, so
		// html() returns the empty string.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WeekMeetingActivity offline = follow(cell(3), WeekMeetingActivity.class);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals("", html(offline, R.id.meeting_content));
	}

	@Test
	public void addressBookSearchDetailAndCall() throws Exception {
		portal("teacher01", "campus123");
		// Cell 10 opens the address book, which lists six entries.
		AddressBookActivity book = next(cell(10), AddressBookActivity.class);
		ListView list = (ListView) book.findViewById(R.id.adbook_listView);
		waitFor(() -> rows(list) == 6);
		// Each pair is a keyword and the number of rows it must leave: a department, an office and
		// digits of a phone number; the count is checked right after setText, with no wait.
		String[][] searches = {{"教务处", "2"}, {"学院办公室", "2"}, {"68903032", "1"}};
		for (String[] s : searches) {
			type(book, R.id.et_search_keyword, s[0]);
			assertEquals(Integer.parseInt(s[1]), rows(list));
		}
		// After the number search only the entry that owns that number is left.
		assertEquals("考务科", text(row(list, 0), R.id.adbook_office));
		// Clearing the keyword brings all six rows back.
		book.findViewById(R.id.ib_clear_text).performClick();
		assertEquals(6, rows(list));
		tap(list, 3);
		AddressBookDetailActivity detail = follow(book, AddressBookDetailActivity.class);
		assertEquals("考务科", text(detail, R.id.adbook_detail_name));
		assertEquals("教务处", text(detail, R.id.adbook_detail_gw));
		ViewGroup phones = (ViewGroup) detail.findViewById(R.id.adbook_tele_group);
		// The entry has two phone rows; clicking the second starts ACTION_CALL with the digits
		// only, so 010-68903032 becomes tel:01068903032.
		assertEquals(2, phones.getChildCount());
		assertEquals("010-68903032", text(phones.getChildAt(1), R.id.adbook_detail_tele));
		phones.getChildAt(1).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01068903032", call.getDataString());
	}

	// ---- helpers ----

	/** Opens "my school" in a new MainActivity. */
	private void open() throws Exception {
		// setup() takes the activity through create, start and resume, so its views can be found
		// at once.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myschool).performClick();
		// The portal page is built after the myschool click, so the wait holds until its login
		// button exists.
		waitFor(() -> main.findViewById(R.id.iv_loginBtn) != null);
	}

	/** Logs in to the portal; returns the service grid. */
	private ViewGroup portal(String user, String password) throws Exception {
		open();
		type(main, R.id.mUserNameAuto, user);
		type(main, R.id.et_userPwd, password);
		main.findViewById(R.id.iv_loginBtn).performClick();
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.myschool_gridview);
		// Only the known good pair waits for the grid adapter; any other pair returns the grid at
		// once, so the caller can check the failure.
		if (!user.isEmpty() && password.equals("campus123")) {
			waitFor(() -> ((AbsListView) grid).getAdapter() != null);
		}
		return grid;
	}

	/** Taps a grid cell; returns the activity that starts what it opens. */
	private Activity cell(int position) {
		AbsListView grid = (AbsListView) main.findViewById(R.id.myschool_gridview);
		// The click gets a freshly built cell view, the position and id 0; main is returned
		// because it is the activity that starts what the cell opens, for next() or follow() to
		// inspect.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return main;
	}

	private static void jwLogin(Activity login, int role, String user, String password, String code) {
		// Role 0 keeps whichever role is already selected; any other value is the id of a role
		// button clicked first.
		if (role != 0) {
			login.findViewById(role).performClick();
		}
		type(login, R.id.mUserNameAuto, user);
		type(login, R.id.et_userPwd, password);
		type(login, R.id.et_authCode, code);
		login.findViewById(R.id.iv_loginBtn).performClick();
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		// peekNextStartedActivity leaves the recorded start in place, so follow() can still take
		// it once the wait is over.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, expected);
	}

	private static void toast(String text) throws Exception {
		// Waits until the latest toast has exactly this text, whatever toasts came before it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** HTML handed so far to the WebViews with that id (e.g. each page of a pager), "" if none. */
	private static String html(Activity a, int id) {
		// Searching from the decor view covers the whole window, pager pages included.
		return html(a.getWindow().getDecorView(), id);
	}

	private static String html(View v, int id) {
		StringBuilder s = new StringBuilder();
		// A view adds text only when its id matches and it has had a loadDataWithBaseURL call; the
		// cast runs only on a matching id, so that id must belong to WebViews.
		if (v.getId() == id && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
			s.append(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
		}
		// Children are visited depth first in order, so the HTML is joined in view-tree order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(html(((ViewGroup) v).getChildAt(i), id));
		}
		return s.toString();
	}

	private static int rows(ListView list) {
		// The wrapping adapter counts header and footer views too: one header, six items and one
		// footer give 8 - 1 - 1 = 6; a list with no adapter yet counts 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int index) {
		// Adapter positions start after the headers, so index 0 is the first data row.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static void tap(ListView list, int index) {
		// performItemClick takes the same header-shifted position that row() uses.
		list.performItemClick(row(list, index), index + list.getHeaderViewsCount(), 0);
	}
}
