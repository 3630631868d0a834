/*
 * Drives the campus card flow against the running server. A teacher login on the main screen fills
 * the my-school grid, cell 7 opens the card login, and a captcha read back from the server lets
 * the card login pass. The private helpers chain in that order (openCardLogin, then submit with
 * captcha(), then follow), and openQuery and reportLoss build on a logged-in card screen. Each
 * helper returns the activity its last tap started, and waitFor covers every server round trip.
 */
package com.lanveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.activity.BalanceEnquiryActivity;
import com.lanveria.activity.BalanceEnquiryDtailsActivity;
import com.lanveria.activity.CardLoginActivity;
import com.lanveria.activity.MainActivity;
import com.lanveria.activity.OneCardActivity;
import com.lanveria.utils.Constants;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CampusServer;
import server.CardApi;

/** Campus card jobs from "my school" grid cell 7, on the "ecard" seed data. */
public class CardJobsTest extends CampusTestCase {
	/**
	 * The card account the seed data accepts. The login test reuses it to check that the account,
	 * but not the password, is filled in again.
	 */
	private static final String ACCOUNT = "2011010123", PASSWORD = "852741";

	@Test
	public void loginNeedsEveryFieldAndTheRightPasswordAndCaptcha() throws Exception {
		CardLoginActivity login = openCardLogin();
		// An empty captcha field is refused before any request, so this toast is asserted without
		// waiting.
		submit(login, ACCOUNT, PASSWORD, "");
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		submit(login, ACCOUNT, "000000", captcha()); // the server answers code "1"
		waitFor(() -> "登陆失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		login.findViewById(R.id.iv_authCode).performClick(); // the used captcha is gone: load a new one
		submit(login, ACCOUNT, PASSWORD, captcha());
		waitFor(() -> "哈喽，登陆成功了！".equals(ShadowToast.getTextOfLatestToast()));
		// Following checks that the success toast came with a start of the card screen.
		follow(login, OneCardActivity.class);
		CardLoginActivity again = openCardLogin();
		assertEquals(ACCOUNT, text(again, R.id.mUserNameAuto));
		assertEquals("", text(again, R.id.et_userPwd)); // the password is not kept
	}

	@Test
	public void cardDetailsShowTheServersCard() throws Exception {
		OneCardActivity card = loginCard();
		// The fields fill only after the details request answers, so the test waits for the card
		// number first.
		waitFor(() -> text(card, R.id.card_num).length() > 0);
		// All five fields are joined with spaces, so one assertion shows which of them differs.
		assertEquals("100368 李晓明 2018-06-30 50.00 200.00", text(card, R.id.card_num) + " " + text(card, R.id.card_name)
				+ " " + text(card, R.id.card_enddate) + " " + text(card, R.id.card_limit) + " " + text(card, R.id.card_limits));
		loginCard("2012020456", "369258"); // an end date with no time: the details cannot be read, the loading dialog closes
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void queryListsTheCardsRecordsPageByPageOrNoData() throws Exception {
		BalanceEnquiryActivity query = openQuery();
		// date() taps the field first, because the screen's single picker is then set for that
		// field.
		date(query, R.id.ll_StartTime, "2014-06-01");
		date(query, R.id.ll_EndTime, "2014-06-30");
		BalanceEnquiryDtailsActivity details = runQuery(query);
		ListView list = (ListView) details.findViewById(R.id.lv_blanceenquiry);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("消费查询", text(details, R.id.new_cate));
		// The adapter wraps the records in a header and a footer row, so a first page of five
		// records counts seven.
		assertEquals(5, list.getAdapter().getCount() - 2); // header and footer rows
		// Position 1 is the first record after the header, the newest trade in the range.
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("清真餐厅 2014-06-26 11:58:13 12.00", text(newest, R.id.trade_address) + " "
				+ text(newest, R.id.trade_time) + " " + text(newest, R.id.trade_jine));
		ListAdapter rows = list.getAdapter();
		// The footer row's first child is the load-more control, kept here and tapped again below.
		View more = ((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
		more.performClick();
		// The second page adds two records, 5 + 2 = 7, so any record outside the filter would show
		// up as a larger count.
		waitFor(() -> rows.getCount() - 2 == 7); // June's consumption only, of this card only
		more.performClick();
		// Asserted without waiting, so this tap must raise its toast without a server round trip.
		assertEquals("沒有更多数据", ShadowToast.getTextOfLatestToast());
		// A downward drag from near the list's top refreshes, which drops the count back to one
		// page of five.
		drag(list, 100, 10, 100, 400); // a pull-down reloads page 1, and the later pages load again
		waitFor(() -> rows.getCount() - 2 == 5);
		more.performClick();
		waitFor(() -> rows.getCount() - 2 == 7);

		// Switches the query type on the same screen; the dates picked above stay, and the details
		// heading shows the new type.
		query.findViewById(R.id.balance_recharge).performClick();
		BalanceEnquiryDtailsActivity none = runQuery(query);
		waitFor(() -> none.findViewById(R.id.tv_notData).getVisibility() == View.VISIBLE);
		assertEquals("充值查询", text(none, R.id.new_cate));
	}

	@Test
	public void queryRefusesSpansOverAMonthAndStartAfterEnd() throws Exception {
		BalanceEnquiryActivity query = openQuery();
		date(query, R.id.ll_StartTime, "2014-05-01");
		date(query, R.id.ll_EndTime, "2014-06-30");
		// The span check runs before any screen is started, which the null next-activity assertion
		// at the end confirms.
		query.findViewById(R.id.iv_queryBtn).performClick();
		assertEquals("亲 ，请确认时间段为一个月", ShadowToast.getTextOfLatestToast());
		// With the start now after the end, the order message is the one shown.
		date(query, R.id.ll_StartTime, "2014-07-01");
		query.findViewById(R.id.iv_queryBtn).performClick();
		assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	@Test
	public void queryWithoutServerOrNetworkShowsTheErrorPanel() throws Exception {
		BalanceEnquiryActivity query = openQuery();
		// With the server down the details request fails, so the screen must show its error panel
		// and close the loading dialog.
		CampusServer.stop();
		BalanceEnquiryDtailsActivity failed = runQuery(query);
		waitFor(() -> failed.findViewById(R.id.includ_err).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With no active network the details screen shows its error panel at once, without a
		// request, so the assertions below need no wait.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BalanceEnquiryDtailsActivity details = runQuery(query);
		assertEquals(View.VISIBLE, details.findViewById(R.id.includ_err).getVisibility());
		assertEquals(app().getString(R.string.networkanom), text(details, R.id.tv_markedWords));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lossReportMarksTheCardLost() throws Exception {
		OneCardActivity card = loginCard();
		// The first report succeeds; the server then holds the card as lost and refuses the
		// repeat.
		reportLoss(card);
		waitFor(() -> "挂失成功".equals(ShadowToast.getTextOfLatestToast()));
		reportLoss(card); // the card is already lost now
		waitFor(() -> "挂失失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void captchaThatFailsToLoadShowsItsToast() throws Exception {
		// The URL table is a static field, read with a null receiver, so changing it here changes
		// what the next login screen requests.
		Field field = CardLoginActivity.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties urls = (Properties) field.get(null);
		String captchaUrl = urls.getProperty("ecard_code");
		// The base-info address answers, but not with an image, so the load fails at decoding
		// rather than on the network.
		urls.setProperty("ecard_code", urls.getProperty("ecard_base_info")); // answers, but no image
		ShadowBitmapFactory.setAllowInvalidImageData(false); // decode like a device: no image, no bitmap
		try {
			openCardLogin();
			waitFor(() -> "验证码加载失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The address is put back whatever the outcome, since the static table would otherwise
			// keep the swapped one.
			urls.setProperty("ecard_code", captchaUrl);
		}
	}

	private static CardLoginActivity openCardLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myschool).performClick();
		// The teacher login form appears only after the tap, so its fields are looked up once it
		// is there.
		waitFor(() -> main.findViewById(R.id.ll_login) != null);
		((EditText) main.findViewById(R.id.mUserNameAuto)).setText("teacher01");
		((EditText) main.findViewById(R.id.et_userPwd)).setText("campus123");
		main.findViewById(R.id.iv_loginBtn).performClick();
		GridView grid = (GridView) main.findViewById(R.id.myschool_gridview);
		waitFor(() -> grid.getAdapter() != null);
		// Position and id 7 pick the card cell; the item view is taken from the adapter rather
		// than from the grid's children.
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
		return follow(main, CardLoginActivity.class);
	}

	private static OneCardActivity loginCard() throws Exception {
		return loginCard(ACCOUNT, PASSWORD);
	}

	private static OneCardActivity loginCard(String account, String password) throws Exception {
		CardLoginActivity login = openCardLogin();
		submit(login, account, password, captcha());
		// The login screen finishes itself on success, which marks the point where the card screen
		// has been started.
		waitFor(login::isFinishing);
		return follow(login, OneCardActivity.class);
	}

	private static BalanceEnquiryActivity openQuery() throws Exception {
		OneCardActivity card = loginCard();
		card.findViewById(R.id.BalanceEnquiry).performClick();
		return follow(card, BalanceEnquiryActivity.class);
	}

	/** The code the server keeps for the captcha the screen loaded last. */
	private static String captcha() throws Exception {
		// The server has a code only once the screen's captcha request has reached it, so this
		// polls under the ecard session id.
		waitFor(() -> CardApi.captcha(Constants.SESSION_ID_ECARD) != null);
		return CardApi.captcha(Constants.SESSION_ID_ECARD);
	}

	private static void submit(Activity login, String user, String password, String code) {
		((EditText) login.findViewById(R.id.mUserNameAuto)).setText(user);
		((EditText) login.findViewById(R.id.et_userPwd)).setText(password);
		((EditText) login.findViewById(R.id.et_authCode)).setText(code);
		login.findViewById(R.id.iv_loginBtn).performClick();
	}

	/** Picks the start or end field, then the date on the screen's picker. */
	private static void date(Activity query, int field, String date) {
		query.findViewById(field).performClick();
		LocalDate d = LocalDate.parse(date);
		((DatePicker) query.findViewById(R.id.datepicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
	}

	private static BalanceEnquiryDtailsActivity runQuery(Activity query) {
		query.findViewById(R.id.iv_queryBtn).performClick();
		return follow(query, BalanceEnquiryDtailsActivity.class);
	}

	private static void reportLoss(Activity card) {
		card.findViewById(R.id.CardReported).performClick();
		// The confirmation is a PopupWindow rather than a dialog, so it is taken from the
		// application shadow's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.Btn_ok).performClick();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view covers every view in the window, not only the content
		// layout.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
