/*
 * Drives the library seat jobs from the app's start: openSeats() logs in to the portal and taps
 * grid cell 9, and each test then logs in to the seat service and works through rooms, seats or
 * booking records, following the activities started on the way. The helpers build on each other:
 * firstRoom() on openSeats() and login(), waitingRecords() on login() and the records tab,
 * status() on the records' status popup. TOMORROW is computed once when the class loads, and the
 * expected booking times and range messages are built from it and formatLastDate, so they follow
 * the current date. Some tests stop CampusServer to reach the error toasts and popups.
 */
package com.lanveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.activity.LibRoomOrderActivity;
import com.lanveria.activity.LibRoomSeatMapActivity;
import com.lanveria.activity.LibrarySeatLoadActivity;
import com.lanveria.activity.MainActivity;
import com.lanveria.activity.RoomHelpActivity;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.utils.AppUtil;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.CampusServer;

/** Library study-room seats, each job from the app's start: "my school", portal login, grid cell 9. */
public class SeatJobsTest extends CampusTestCase {
	/**
	 * Computed once when the class loads and used in every expected booking time and range
	 * message.
	 */
	private static final String TOMORROW = AppUtil.getInstance().formatLastDate(1);
	/**
	 * The MainActivity built by the latest openSeats(); cell9() taps its grid again.
	 */
	private MainActivity main;

	private LibrarySeatLoadActivity openSeats() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myschool).performClick();
		// The portal login form is built after the myschool click, so the wait holds until its
		// name field exists.
		waitFor(() -> main.findViewById(R.id.mUserNameAuto) != null);
		text(main, R.id.mUserNameAuto, "teacher01");
		text(main, R.id.et_userPwd, "campus123");
		main.findViewById(R.id.iv_loginBtn).performClick();
		// A filled grid adapter means the portal login went through.
		waitFor(() -> ((GridView) main.findViewById(R.id.myschool_gridview)).getAdapter() != null);
		return cell9();
	}

	/** Logs in to the seats and opens the seat list of the first room. */
	private LibRoomOrderActivity firstRoom() throws Exception {
		LibrarySeatLoadActivity a = openSeats();
		// Row 0 is the first room; its order button starts LibRoomOrderActivity from the seat
		// activity a.
		row(login(a, "s2012002", "study888"), 0).findViewById(R.id.btn_order).performClick();
		return follow(a, LibRoomOrderActivity.class);
	}

	private LibrarySeatLoadActivity cell9() {
		((GridView) main.findViewById(R.id.myschool_gridview)).performItemClick(null, 9, 0);
		return follow(main, LibrarySeatLoadActivity.class);
	}

	private static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view finds views anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	private static ListView login(LibrarySeatLoadActivity a, String user, String password) throws Exception {
		text(a, R.id.login_username, user);
		text(a, R.id.login_password, password);
		a.findViewById(R.id.login_btn).performClick();
		ListView rooms = (ListView) a.findViewById(R.id.lib_room_list_listview);
		// The room list gets an adapter once the seat login has succeeded.
		waitFor(() -> rooms.getAdapter() != null);
		return rooms;
	}

	private static View row(ListView list, int i) {
		// The lists read here are indexed without a header shift.
		return list.getAdapter().getView(i, null, list);
	}

	private static ListView seats(LibRoomOrderActivity o) throws Exception {
		ListView seats = (ListView) o.findViewById(R.id.lib_room_orders_listview);
		waitFor(() -> seats.getAdapter() != null);
		return seats;
	}

	/** Booking rows of a record list (XListView wraps them between its header and footer). */
	private static int records(ListView list) {
		// The cast needs an adapter wrapped by HeaderViewListAdapter; the wrapped count leaves out
		// header and footer, so 20 means exactly twenty bookings.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Logs in the reader with 21 waiting bookings and opens the records (the waiting status comes first, a page of 20). */
	private static ListView waitingRecords(LibrarySeatLoadActivity a) throws Exception {
		// Item 1 of the bottom menu opens the records, and the first page shows 20 of the 21
		// waiting bookings.
		login(a, "s2012001", "read2014");
		((GridView) a.findViewById(R.id.information_bottom_menu)).performItemClick(null, 1, 0);
		ListView wait = (ListView) a.findViewById(R.id.xlv_wait);
		waitFor(() -> records(wait) == 20);
		return wait;
	}

	private static PopupWindow popup() {
		// The latest PopupWindow shown anywhere in the app, which covers the status list, the date
		// picker and the booking result popups.
		return shadowOf((android.app.Application) app()).getLatestPopupWindow();
	}

	/** Picks a status in the records' status popup. */
	private static void status(LibrarySeatLoadActivity a, int position) {
		// btn_pno opens the status popup, and the item click on its lv_start list selects the
		// status at that position.
		a.findViewById(R.id.btn_pno).performClick();
		((ListView) popup().getContentView().findViewById(R.id.lv_start)).performItemClick(null, position, 0);
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginChecksFieldsShowsServerMessageThenRoomsAndRemembersAccount() throws Exception {
		LibrarySeatLoadActivity a = openSeats();
		// With both fields empty the toast is there right after the click, with no wait, while a
		// wrong password waits for the server's message.
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("用户名或密码错误 请重新输入", ShadowToast.getTextOfLatestToast());
		text(a, R.id.login_username, "s2012001");
		text(a, R.id.login_password, "wrong");
		a.findViewById(R.id.login_btn).performClick();
		waitToast("用户名或密码错误");

		// A good login shows three rooms, hides the login panel and shows the date button set to
		// AppUtil.newTime().
		ListView rooms = login(a, "s2012001", "read2014");
		assertEquals(3, rooms.getAdapter().getCount());
		assertFalse(a.findViewById(R.id.ll_login).isShown());
		assertTrue(a.findViewById(R.id.btn_date).isShown());
		assertEquals(AppUtil.newTime(), text(a, R.id.btn_date));

		LibrarySeatLoadActivity again = cell9(); // the name is remembered, the password is not kept
		assertEquals("s2012001", text(again, R.id.login_username));
		assertEquals("", text(again, R.id.login_password));
	}

	@Test
	public void roomsShowLibrariesFullRoomIsOffAndOnlyTheServersDaysCanBeBooked() throws Exception {
		LibrarySeatLoadActivity a = openSeats();
		ListView rooms = login(a, "s2012002", "study888");
		assertEquals("总馆", text(row(rooms, 0), R.id.tv_ulib));
		assertEquals("一层东自习室", text(row(rooms, 0), R.id.tv_room));
		assertEquals("东区分馆", text(row(rooms, 2), R.id.tv_ulib));
		// The full room's order button is disabled, so it cannot be booked.
		assertTrue(row(rooms, 0).findViewById(R.id.btn_order).isEnabled());
		assertFalse(row(rooms, 2).findViewById(R.id.btn_order).isEnabled());

		a.findViewById(R.id.btn_date).performClick();
		PopupWindow picker = popup();
		Calendar day = Calendar.getInstance();
		// Today plus four is one day past the last bookable day, today plus three.
		day.add(Calendar.DAY_OF_MONTH, 4); // the server's Day is 3: tomorrow and the two days after
		((DatePicker) picker.getContentView().findViewById(R.id.datepicker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// btn_cancel is the button that checks the picked date: out of range it toasts the span
		// from tomorrow to three days on and leaves the picker open.
		picker.getContentView().findViewById(R.id.btn_cancel).performClick();
		String range = TOMORROW + "－" + AppUtil.getInstance().formatLastDate(3) + "的日期。";
		assertEquals("不在预约范围，只能预约" + range, ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isShowing());
		ShadowToast.reset();
		row(rooms, 0).findViewById(R.id.btn_order).performClick();
		// The order button's message uses a plain hyphen where the picker's uses a full-width
		// dash, so the expected text swaps one for the other; no activity starts.
		assertEquals("不在预约范围，只能预约" + range.replace('－', '-'), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// One day back is today plus three, the last bookable day: the picker closes and the order
		// starts with rrid 1001 for room 0.
		day.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) picker.getContentView().findViewById(R.id.datepicker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(picker.isShowing());
		row(rooms, 0).findViewById(R.id.btn_order).performClick();
		assertEquals("1001", shadowOf(a).getNextStartedActivity().getStringExtra("rrid"));
	}

	@Test
	public void seatListShowsTakenSeatsFiltersByNumberAndOpensTheRoomImage() throws Exception {
		LibRoomOrderActivity o = firstRoom();
		ListView seats = seats(o);
		assertEquals("一层东自习室", text(o, R.id.tv_room));
		// Twelve seats are listed; seat 005 is taken, so its order button is disabled.
		assertEquals(12, seats.getAdapter().getCount());
		assertEquals("001", text(row(seats, 0), R.id.seat_no));
		assertTrue(row(seats, 0).findViewById(R.id.btn_order).isEnabled());
		assertEquals("005", text(row(seats, 4), R.id.seat_no));
		assertFalse(row(seats, 4).findViewById(R.id.btn_order).isEnabled());

		// The filter applies on setText with no wait: three seat rows remain, and 011 is the
		// second.
		text(o, R.id.et_search, "01");
		assertEquals(3, seats.getAdapter().getCount());
		assertEquals("011", text(row(seats, 1), R.id.seat_no));

		o.findViewById(R.id.btn_room).performClick();
		LibRoomSeatMapActivity map = follow(o, LibRoomSeatMapActivity.class);
		// The seat map URL is built from the server's base URL and the room id 1001.
		assertEquals(CampusServer.baseUrl() + "/app/img/seat-1001.png", shadowOf((WebView) map.findViewById(R.id.lib_webview)).getLastLoadedUrl());
	}

	@Test
	public void bookingConfirmsShowsServerResultAndSeatTurnsTaken() throws Exception {
		LibRoomOrderActivity o = firstRoom();
		ListView seats = seats(o);
		// Searching 002 leaves one row, and its order click fills CreatePopupWindow's confirm text
		// with the room, the seat and TOMORROW at 8:30.
		text(o, R.id.et_search, "002");
		row(seats, 0).findViewById(R.id.btn_order).performClick();
		assertEquals("您选择了「一层东自习室」的「002」座位，时间是:「" + TOMORROW + " 8:30」",
				CreatePopupWindow.tv_content.getText().toString());
		// The ok click sends the booking; the popup title turns to success and the content gives
		// the full seat code A01002.
		CreatePopupWindow.btn_ok.performClick();
		waitFor(() -> "预约成功".equals(CreatePopupWindow.tv_title.getText().toString()));
		assertEquals("一层东自习室 A01002号座位，" + TOMORROW + " 8:30前到馆确认", CreatePopupWindow.tv_content.getText().toString());
		// The booked seat's button turns disabled, and the 002 filter still leaves one row.
		waitFor(() -> !row(seats, 0).findViewById(R.id.btn_order).isEnabled());
		assertEquals(1, seats.getAdapter().getCount());

		text(o, R.id.et_search, ""); // the network drops during a booking, then a second try gets the server's answer
		CampusServer.stop();
		// With the filter cleared, row 2 is another seat for the booking made while the server is
		// down.
		row(seats, 2).findViewById(R.id.btn_order).performClick();
		CreatePopupWindow.btn_ok.performClick();
		// The failure text is read from the latest popup's tv_content, not from
		// CreatePopupWindow's static fields.
		waitFor(() -> "未知异常".equals(text(popup().getContentView(), R.id.tv_content)));
		popup().dismiss();
		CampusServer.start(CampusServer.DEFAULT_PORT);
		row(seats, 3).findViewById(R.id.btn_order).performClick();
		CreatePopupWindow.btn_ok.performClick();
		// After the restart the booking reaches the server, which asks for a login again; the
		// popup shows that answer and stays open.
		waitFor(() -> "请先登录".equals(text(popup().getContentView(), R.id.tv_content)) && popup().isShowing());
	}

	@Test
	public void recordsByStatusWithPagingAndServerMessageForNone() throws Exception {
		LibrarySeatLoadActivity a = openSeats();
		ListView wait = waitingRecords(a);
		// Row 1 holds the room, the seat code, the time and a visible cancel button.
		View booking = row(wait, 1);
		assertEquals("一层东自习室", text(booking, R.id.tv_office));
		assertEquals("座位号：A01005", text(booking, R.id.tv_seatNo));
		assertEquals("时  间" + TOMORROW + " 8:30", text(booking, R.id.tv_cTime));
		assertEquals(View.VISIBLE, booking.findViewById(R.id.btn_cancel).getVisibility());
		((ViewGroup) row(wait, wait.getAdapter().getCount() - 1)).getChildAt(0).performClick(); // its next page, before any status pick
		waitFor(() -> records(wait) == 21);

		// Status 3 fills the xlv_time list, 20 rows on its first page.
		status(a, 3);
		ListView timedOut = (ListView) a.findViewById(R.id.xlv_time);
		waitFor(() -> records(timedOut) == 20);
		assertEquals("三层西自习室", text(row(timedOut, 1), R.id.tv_office));
		ViewGroup footer = (ViewGroup) row(timedOut, timedOut.getAdapter().getCount() - 1);
		footer.getChildAt(0).performClick();
		// The second page adds three: 20 plus 3 gives 23.
		waitFor(() -> records(timedOut) == 23);

		// Status 1 has no bookings, so the prompt shows the no-record message.
		status(a, 1);
		TextView prompt = (TextView) a.findViewById(R.id.tv_prompt);
		waitFor(() -> prompt.isShown() && "没有相关的预约记录".equals(prompt.getText().toString()));
		status(a, 3); // back to a paged status: it starts again at page 1, and its later pages can be reached again
		waitFor(() -> records(timedOut) == 20 && timedOut.isShown());
		// The footer found earlier is clicked again on the same list and still loads page two.
		footer.getChildAt(0).performClick();
		waitFor(() -> records(timedOut) == 23);
	}

	@Test
	public void cancelRemovesTheWaitingBookingOnTheServer() throws Exception {
		LibrarySeatLoadActivity a = openSeats();
		ListView wait = waitingRecords(a);
		// Cancelling the booking in row 1 must leave the waiting list empty with the no-record
		// prompt.
		row(wait, 1).findViewById(R.id.btn_cancel).performClick();
		TextView prompt = (TextView) a.findViewById(R.id.tv_prompt);
		waitFor(() -> records(wait) == 0 && "没有相关的预约记录".equals(prompt.getText().toString()));
	}

	@Test
	public void helpShowsTheServersHelpPage() throws Exception {
		LibrarySeatLoadActivity a = openSeats();
		a.findViewById(R.id.help_btn).performClick();
		// The help page loads a fixed URL, not one built from CampusServer's base URL.
		RoomHelpActivity help = follow(a, RoomHelpActivity.class);
		assertEquals("使用帮助", text(help, R.id.html_head_title));
		assertEquals("http://m.cueb.edu.cn:8088/cueb/seat/helpbook.html", shadowOf((WebView) help.findViewById(R.id.html_content_view)).getLastLoadedUrl());
	}

	@Test
	public void serverGoneShowsLoginErrorAndSeatLoadError() throws Exception {
		LibrarySeatLoadActivity a = openSeats();
		// With the server down, the seat login shows the login_error_label toast.
		CampusServer.stop();
		text(a, R.id.login_username, "s2012002");
		text(a, R.id.login_password, "study888");
		a.findViewById(R.id.login_btn).performClick();
		waitToast(app().getString(R.string.login_error_label));

		CampusServer.start(CampusServer.DEFAULT_PORT);
		// After the restart the login lists the rooms; the server is then stopped again, so the
		// seat list screen still opens but shows the load_err toast.
		ListView rooms = login(a, "s2012002", "study888");
		CampusServer.stop();
		row(rooms, 0).findViewById(R.id.btn_order).performClick();
		follow(a, LibRoomOrderActivity.class);
		waitToast(app().getString(R.string.load_err));
	}
}
