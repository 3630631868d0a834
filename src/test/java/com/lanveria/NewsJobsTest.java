/*
 * Walks each left-menu section of MainActivity against the running server: news, admissions,
 * school profile, cooperation and scenery. It covers paging, pull-down refresh, tab switches while
 * requests are still out, detail pagers, the image browser and the error panels. Every helper
 * polls through pump, which advances the main looper's clock as well as idling it, so carousels,
 * layouts and delayed posts run. list, html and web find the shown XListView or WebView by its
 * content rather than by id. Server state is shared: tests stop and restart CampusServer mid-run
 * and swap, then restore, entries of CuebServices' static URL table, and most sections end with
 * rotate.
 */
package com.lanveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanveria.activity.BannerNewsDetailsActivity;
import com.lanveria.activity.ImageBrowserActivity;
import com.lanveria.activity.MainActivity;
import com.lanveria.activity.NewsDetailActivity;
import com.lanveria.activity.NoticeDetailActivity;
import com.lanveria.activity.SceneryDetailActivity;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.service.CuebServices;
import com.lanveria.service.JavascriptInterface;
import com.lanveria.widget.listview.XListView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CampusServer;

public class NewsJobsTest extends CampusTestCase {

	@Test
	public void campusNewsTabsPagingBannerAndDetails() throws Exception {
		MainActivity main = open(R.id.news_information);
		// The news page starts with ten rows, so list waits for an adapter count of 12, including
		// header and footer.
		XListView news = list(main, "学校召开夏季学期工作部署会", 10);
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp);
		assertEquals(5, banner.getAdapter().getCount());
		TextView caption = (TextView) main.findViewById(R.id.banner_text);
		// Pumping with the clock lets the carousel's timer advance to this caption, which the main
		// screen shortens with dots.
		pump(() -> caption.getText().toString().equals("第十二届校园科技文化节开幕式在体育馆..."));
		// The child laid out exactly one banner width from the left is page 1, and the detail
		// pager opening at item 1 ties the tapped image to its article.
		find(banner, View.class, v -> v.getLeft() == banner.getWidth()).performClick();
		BannerNewsDetailsActivity bannerNews = follow(main, BannerNewsDetailsActivity.class);
		ViewPager bannerPages = (ViewPager) bannerNews.findViewById(R.id.banner_viewPage);
		pump(() -> bannerPages.getAdapter() != null && bannerPages.getAdapter().getCount() == 5);
		assertEquals(1, bannerPages.getCurrentItem());
		web(bannerNews, "第十二届校园科技文化节开幕式在体育馆隆重举行");
		// Page 4 is the last of five, so the next automatic step wraps round to the first caption.
		banner.setCurrentItem(4); // from the last image the carousel goes on to the first
		pump(() -> caption.getText().toString().equals("学校举行2014届毕业典礼暨学位授予..."));

		more(news);
		list(main, "学校召开夏季学期工作部署会", 20);
		// Back at the top, so that the drag starts as a pull-down on the header.
		news.setSelection(0);
		drag(news, 100, 10, 100, 400);
		list(main, "学校召开夏季学期工作部署会", 10);
		more(news);
		list(main, "学校召开夏季学期工作部署会", 20);
		more(news);
		// Pages hold ten rows and the third holds five, giving 10, 20 and then 25 rows; one more
		// tap finds no further page.
		list(main, "学校召开夏季学期工作部署会", 25);
		more(news);
		assertEquals(app().getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
		assertNull(find(news, TextView.class, t -> t.isShown() && "查看更多".contentEquals(t.getText())));

		// Position 3 is the third article because position 0 is the header; the detail pager keeps
		// page index i for adapter row i + 1.
		news.performItemClick(null, 3, 3);
		NewsDetailActivity detail = follow(main, NewsDetailActivity.class);
		web(detail, "我校学子在全国大学生数学建模竞赛中获佳绩");
		// A leftward drag turns the pager to the next article.
		drag(detail.findViewById(R.id.banner_viewPage), 300, 100, 20, 100);
		web(detail, "图书馆新馆正式对外开放");
		// The counter is read from CreatePopupWindow's static field and shows page index plus one
		// over all 25 loaded rows, so page 3 reads 4/25.
		pump(() -> "4/25".contentEquals(CreatePopupWindow.tv_page.getText()));
		ViewPager pages = (ViewPager) detail.findViewById(R.id.banner_viewPage);
		// Page 4 shows row 5 and page 5 shows row 6, so the expected titles come straight from the
		// list adapter.
		pages.setCurrentItem(4);
		pages.setCurrentItem(5); // before the fifth article has come
		web(detail, (String) ((Map<?, ?>) news.getAdapter().getItem(5)).get("news_title"));
		web(detail, (String) ((Map<?, ?>) news.getAdapter().getItem(6)).get("news_title"));
		news.performItemClick(null, 1, 1);
		ViewPager other = (ViewPager) follow(main, NewsDetailActivity.class).findViewById(R.id.banner_viewPage);
		other.setCurrentItem(1);
		((Activity) other.getContext()).finish(); // back at once, before the page counter shows
		// One clock step delivers any pending answer to the finished screen; the test needs this
		// to pass without an exception.
		pump(() -> true);

		main.findViewById(R.id.school_dynamic).performClick();
		main.findViewById(R.id.school_notice).performClick(); // on to the next tab before this one has answered
		// The notice tab shows its own rows, and the dynamic tab's late answer fills its own list
		// rather than the notice one.
		list(main, "关于2014年暑假放假安排的通知", 10);
		list(main, "教务处发布暑期课程安排", 10);
		// A leftward drag on the tab pager moves to the next tab, whose list holds eight rows.
		drag(main.findViewById(R.id.news_viewpage), 300, 100, 20, 100);
		list(main, "讲座：宏观经济形势与政策展望", 8);
		rotate(R.id.news_information);
	}

	@Test
	public void admissionsSixTabsPagingAndDetail() throws Exception {
		MainActivity main = open(R.id.admissions_information);
		XListView notices = list(main, "2014年本科招生计划公布", 10);
		more(notices);
		list(main, "2014年本科招生计划公布", 12);
		more(notices);
		assertEquals(app().getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
		// The three arrays run in parallel: tab i should show a list whose first title is
		// firsts[i], with rows[i] rows.
		int[] tabs = {R.id.zszszc, R.id.yzzsdt, R.id.yzzsjz, R.id.boshi, R.id.mbazsdt};
		String[] firsts = {"2014年本科招生章程", "2015年推免生接收办法", "2015年硕士研究生招生简章", "2014年博士研究生拟录取名单", "2015年MBA招生说明会"};
		int[] rows = {3, 4, 2, 2, 3};
		// Tab 1 is left at once for tab 2, yet its list must still come out with its own first
		// title and four rows.
		main.findViewById(tabs[1]).performClick();
		main.findViewById(tabs[2]).performClick(); // before the first of the two has answered
		list(main, firsts[1], rows[1]);
		XListView mba = null;
		// Visiting every tab in order leaves mba holding the last tab's list, which is three rows
		// long.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			mba = list(main, firsts[i], rows[i]);
		}
		// An effectively final copy, because the lambdas below cannot capture the reassigned mba.
		XListView pulled = mba;
		// Clears earlier toasts, so the null check below shows that the refresh raised no
		// last-page toast.
		ShadowToast.reset();
		drag(pulled, 100, 10, 100, 400); // a pull-down on a one-page list reloads that page only
		pump(() -> find(pulled, TextView.class, t -> "正在刷新...".contentEquals(t.getText())) == null);
		// Three rows plus header and footer; a refresh that appended instead of replacing would
		// count more.
		assertEquals(5, pulled.getAdapter().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Position 2 is the second MBA row after the header.
		mba.performItemClick(null, 2, 2);
		NewsDetailActivity detail = follow(main, NewsDetailActivity.class);
		web(detail, "2015年MBA提前面试安排");
		// The detail header carries the section name of the tab the row came from.
		assertEquals(app().getString(R.string.MBAZSDT), ((TextView) detail.findViewById(R.id.head_text)).getText().toString());
		rotate(R.id.admissions_information);
	}

	@Test
	public void schoolProfileTwoTabs() throws Exception {
		MainActivity main = open(R.id.school_profile);
		html(main, "全日制在校生一万余人");
		main.findViewById(R.id.school_yange).performClick();
		main.findViewById(R.id.school_intro).performClick(); // back before the history has come
		WebView history = html(main, "1956年，学校前身经济干部学校成立。");
		// A reference comparison: the introduction and the history live in two separate WebViews.
		assertTrue(html(main, "全日制在校生一万余人") != history);
		rotate(R.id.school_profile);
	}

	@Test
	public void cooperationTabsOpenNoticeDetail() throws Exception {
		MainActivity main = open(R.id.hzjl);
		list(main, "我校与海外三所大学签署合作协议", 6);
		main.findViewById(R.id.kygg).performClick();
		main.findViewById(R.id.zhsw).performClick(); // back before the second tab has answered
		XListView research = list(main, "2014年度国家自然科学基金申报通知", 4);
		list(main, "我校与海外三所大学签署合作协议", 6);
		main.findViewById(R.id.kygg).performClick();
		research.performItemClick(null, 2, 2);
		NoticeDetailActivity detail = follow(main, NoticeDetailActivity.class);
		WebView page = web(detail, "校级科研项目结项安排");
		// The time label sits beside the WebView in the same page layout, so it is looked up
		// through the page's parent.
		assertEquals("2014-06-13", ((TextView) ((View) page.getParent()).findViewById(R.id.tv_ctime)).getText().toString());
		ViewPager pages = (ViewPager) detail.findViewById(R.id.banner_viewPage);
		pages.setCurrentItem(2);
		// With four rows, page 2 maps to row 3 and page 3 to row 4, and each must still end up
		// with its own title.
		pages.setCurrentItem(3); // before the third notice has come
		web(detail, "横向科研经费管理办法");
		web(detail, "学术期刊论文奖励办法");
		research.performItemClick(null, 1, 1);
		ViewPager other = (ViewPager) follow(main, NoticeDetailActivity.class).findViewById(R.id.banner_viewPage);
		other.setCurrentItem(1);
		((Activity) other.getContext()).finish(); // back at once, before the page counter shows
		pump(() -> true);
		rotate(R.id.hzjl);
	}

	@Test
	public void sceneryGridOpensPhotoAtTappedIndex() throws Exception {
		MainActivity main = open(R.id.school_scenery);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.sight_index_gridView);
		pump(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		// Position 2 is the third photo, so the counter reads 3/8, and one swipe moves it to 4/8.
		grid.performItemClick(null, 2, 2);
		SceneryDetailActivity detail = follow(main, SceneryDetailActivity.class);
		TextView counter = (TextView) detail.findViewById(R.id.media_item_page);
		pump(() -> "3/8".contentEquals(counter.getText()));
		swipe((Gallery) detail.findViewById(R.id.web_grallery));
		pump(() -> "4/8".contentEquals(counter.getText()));
	}

	@Test
	public void articleImageOpensBrowserThatDownloads() throws Exception {
		MainActivity main = open(R.id.news_information);
		list(main, "学校召开夏季学期工作部署会", 10).performItemClick(null, 1, 1);
		NewsDetailActivity detail = follow(main, NewsDetailActivity.class);
		WebView page = web(detail, "学校召开夏季学期工作部署会");
		// The image sources are read in document order from the HTML the page was given.
		Matcher src = Pattern.compile("<img src=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		java.util.List<String> imgs = new java.util.ArrayList<>();
		while (src.find()) {
			imgs.add("undefined" + src.group(1)); // arr[i] += src, as the page's script builds it
		}
		assertEquals(2, imgs.size());
		((JavascriptInterface) shadowOf(page).getJavascriptInterface("imagelisener")).openImage(imgs.toArray(new String[0]));
		ImageBrowserActivity browser = follow(detail, ImageBrowserActivity.class);
		ViewGroup dots = (ViewGroup) browser.findViewById(R.id.ll_dots);
		// One indicator dot per image.
		assertEquals(2, dots.getChildCount());
		Gallery gallery = (Gallery) browser.findViewById(R.id.web_grallery);
		assertEquals(CampusServer.baseUrl() + "/app/img/news-1.png", gallery.getItemAtPosition(0));
		swipe(gallery);
		pump(() -> gallery.getSelectedItemPosition() == 1);
		// After the swipe the second dot carries the white drawable, marking the selected image.
		assertEquals(R.drawable.white_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card is in
		browser.findViewById(R.id.iv_download).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "library.png");
		pump(() -> ShadowToast.getTextOfLatestToast().startsWith("文件已保存到"));
		assertTrue(saved.length() > 0);
	}

	@Test
	public void listErrorPanelRetriesAndSceneryFailureToasts() throws Exception {
		MainActivity main = open(R.id.news_information);
		XListView news = list(main, "学校召开夏季学期工作部署会", 10);
		CampusServer.stop();
		((ViewGroup) main.findViewById(R.id.vp)).getChildAt(0).performClick(); // banner news that cannot load
		follow(main, BannerNewsDetailsActivity.class);
		pump(() -> app().getString(R.string.load_err).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// retry restarts the server and taps the panel's retry control, after which the list holds
		// page 1's ten rows and not a failed page 2 on top.
		retry(main, () -> more(news)); // a failed load-more, then a retry loads page 1 alone
		list(main, "学校召开夏季学期工作部署会", 10);
		CampusServer.stop();
		// The same panel serves the tab switch, and after the retry it must be hidden again.
		View err = retry(main, () -> main.findViewById(R.id.school_dynamic).performClick());
		list(main, "教务处发布暑期课程安排", 10);
		assertFalse(err.isShown());

		CampusServer.stop();
		// Opening a whole menu section with the server down raises the panel as well.
		retry(main, () -> menu(main, R.id.admissions_information));
		list(main, "2014年本科招生计划公布", 10);

		CampusServer.stop();
		// The scenery section has no panel, so its failure shows only as a toast.
		menu(main, R.id.school_scenery);
		pump(() -> "亲 ！请求失败！".equals(ShadowToast.getTextOfLatestToast()));

		// The server is back, but the banner address now points to a missing path, so only the
		// banner request fails.
		CampusServer.start(CampusServer.DEFAULT_PORT); // the banner cannot load: the news list still does
		Field field = CuebServices.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties urls = (Properties) field.get(null);
		String bannerUrl = urls.getProperty("url_banner");
		urls.setProperty("url_banner", bannerUrl.replace("banner", "no-banner"));
		try {
			MainActivity fresh = open(R.id.news_information);
			pump(() -> "获取画廊数据异常".equals(ShadowToast.getTextOfLatestToast()));
			list(fresh, "学校召开夏季学期工作部署会", 10);
		} finally {
			// Restored even on failure, because later screens share the static table.
			urls.setProperty("url_banner", bannerUrl);
		}
	}

	// ---- helpers ----

	/** Opens a menu row in a new MainActivity, turns the device, and checks that no dialog went to the destroyed activity. */
	private static void rotate(int menuRow) throws Exception {
		// A separate activity, so recreating it leaves the test's own screens alone.
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
		menu(turned.get(), menuRow);
		// Only dialogs shown after this count are checked, which are those raised during or after
		// the recreate.
		int shown = ShadowDialog.getShownDialogs().size();
		turned.recreate();
		pump(() -> true);
		// A dialog's context may wrap its activity, so the chain of base contexts is unwrapped
		// until the activity is reached.
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
			Context c = d.getContext();
			while (!(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			assertFalse(((Activity) c).isDestroyed());
		}
	}

	/** With the server stopped, runs the step, waits for the error panel, then starts the server and taps retry. */
	private static View retry(MainActivity main, Runnable step) throws Exception {
		// The server must already be stopped, so this step's request fails and raises the error
		// panel.
		step.run();
		View err = main.findViewById(R.id.includ_err);
		pump(err::isShown);
		// Restarted before the tap, so the retried request succeeds.
		CampusServer.start(CampusServer.DEFAULT_PORT);
		main.findViewById(R.id.tv_click).performClick();
		return err;
	}

	private static MainActivity open(int menuRow) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, menuRow);
		return main;
	}

	/** Taps a row of the left menu and lets the fragment it picks come up. */
	private static void menu(MainActivity main, int row) {
		main.findViewById(row).performClick();
		// A plain idle runs the posted fragment work without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps the main looper (with its clock, so layout passes and animations run) until the condition holds. */
	private static void pump(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Advancing the clock 20 ms per round lets delayed posts and animations run; waitFor
			// adds its own idle and a real sleep around it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		});
	}

	/** The shown list whose first row has this title, once it holds that many rows. */
	private static XListView list(Activity a, String first, int rows) throws Exception {
		XListView[] found = new XListView[1];
		// A one-element array carries the match out of the lambda. A count of rows + 2 allows for
		// header and footer, and row 1 is the first article.
		pump(() -> (found[0] = find(a.getWindow().getDecorView(), XListView.class, l -> {
			ListAdapter ad = l.getAdapter();
			return l.isShown() && ad != null && ad.getCount() == rows + 2 && first.equals(((Map<?, ?>) ad.getItem(1)).get("news_title"));
		})) != null);
		return found[0];
	}

	/** Scrolls the list to its end and taps the load-more footer. */
	private static void more(XListView list) {
		// Scrolls half a list height at a time until the footer is visible, so the load-more text
		// is laid out and shown before it is tapped.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight() / 2);
		}
		find(list, TextView.class, t -> t.isShown() && "查看更多".contentEquals(t.getText())).performClick();
	}

	/** The WebView that was handed content containing the text. */
	private static WebView html(Activity a, String text) throws Exception {
		WebView[] found = new WebView[1];
		// Matches only the last data passed to loadDataWithBaseURL, so content loaded any other
		// way is not found.
		pump(() -> (found[0] = find(a.getWindow().getDecorView(), WebView.class, w -> shadowOf(w).getLastLoadDataWithBaseURL() != null
				&& shadowOf(w).getLastLoadDataWithBaseURL().data.contains(text))) != null);
		return found[0];
	}

	/** The detail page showing this title above a WebView whose content names it. */
	private static WebView web(Activity a, String title) throws Exception {
		WebView page = html(a, title);
		TextView shown = (TextView) ((View) page.getParent()).findViewById(R.id.tv_title);
		// The title label lives in the same page layout as the WebView and may be set later than
		// the content.
		pump(() -> title.contentEquals(shown.getText()));
		return page;
	}

	/**
	 * A leftward swipe on a Gallery, once its images have arrived (an item sizes itself to its image).
	 * The fling runs with no animation time, since the test clock stands still while it runs.
	 */
	private static void swipe(Gallery gallery) throws Exception {
		pump(() -> {
			for (int i = 0; i < gallery.getChildCount(); i++) {
				Drawable image = ((ImageView) gallery.getChildAt(i)).getDrawable();
				// A missing image or a zero width means the item has not sized itself yet, so a
				// fling could fall short.
				if (image == null || image.getIntrinsicWidth() <= 0) {
					return false;
				}
			}
			return !gallery.isLayoutRequested();
		});
		gallery.setAnimationDuration(0);
		// A drag from x 300 to x 20 moves right to left, which selects the next item.
		drag(gallery, 300, 100, 20, 100);
	}

	/**
	 * Depth-first: checks the view itself before its children and returns the first match, or null
	 * when nothing matches.
	 */
	private static <T extends View> T find(View v, Class<T> type, Predicate<T> p) {
		if (type.isInstance(v) && p.test(type.cast(v))) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type, p);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
