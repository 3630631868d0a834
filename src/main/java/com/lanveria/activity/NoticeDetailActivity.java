/*
 * Shows a swipeable set of notice details, one page per entry of the list passed in the starting
 * intent. setupView reads the extras, inflates a page for every entry and fetches the starting
 * page. Each fetch runs on a worker thread and posts its result to mHandler, which fills that
 * page's time, title and web view. Fetched content is cached by page index in newsListsContent so
 * a page is fetched once, and a page counter popup appears after each page change once the message
 * queue goes idle.
 */
package com.lanveria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.adapter.ViewPageAdapter;
import com.lanveria.model.NewsDetailEntity;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.service.CuebServices;
import com.lanveria.service.SetWebView;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NoticeDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Message codes posted from the worker thread in getData to mHandler; a success message
	 * carries the page index in arg1 and the parsed entity in obj.
	 */
	protected static final int GET_INFO_ERR = 1;
	protected static final int GET_INFO_SUCCESS = 0;
	private WebView mWebView;
	private NewsDetailEntity newsData;
	private String category;
	private MyViewPager myViewPage;
	/**
	 * Entries received from the intent; each map supplies news_title for the page header and
	 * news_listurl for the detail fetch.
	 */
	private List<HashMap<String, String>> newsList;
	private LinkedList<View> contentViews = new LinkedList<View>();
	private ArrayList<TextView> titles = new ArrayList<TextView>();
	private ArrayList<TextView> times = new ArrayList<TextView>();
	private ArrayList<View> listViews = new ArrayList<View>();
	/**
	 * Zero-based index of the page currently shown; the retry link refetches this page.
	 */
	private int position;
	private AppUtil appUtil = AppUtil.getInstance();
	private PopupWindow popupPage;
	private String myNews_content = null;
	private ImageView cancel;
	private TextView mTitle, mCtime, head_text;
	private ViewPageAdapter viewPageAdapter;
	private ScrollView sv_viewpage;
	private LinearLayout content_viewpage;
	/**
	 * Decoded content keyed by page index as a string, such as "2" for the third page; a missing
	 * key makes onPageSelected fetch that page.
	 */
	private HashMap<String, String> newsListsContent = new HashMap<String, String>();
	private boolean isfirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass onCreate runs, so the views already exist for
		// whatever it does next.
		setContentView(R.layout.banner_news_details);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		head_text = (TextView) findViewById(R.id.head_text);
		cancel = (ImageView) findViewById(R.id.cancel);
		myViewPage = (MyViewPager) findViewById(R.id.banner_viewPage);
		content_viewpage = (LinearLayout) findViewById(R.id.content_viewpage);
		tv_markedWords = (TextView) findViewById(R.id.tv_markedWords);
		tv_click = (TextView) findViewById(R.id.tv_click);
		includ_err = (LinearLayout) findViewById(R.id.includ_err);
	}

	@Override
	protected void setupView() {
		getExtra();
		initViewPage();
		// The starting page is fetched here; other pages are fetched when they are selected.
		getData(position);
	}

	@Override
	protected void setOnClickListener() {
		tv_click.setOnClickListener(this);
		cancel.setOnClickListener(this);
		myViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int page) {
				// Only pages without cached content trigger a fetch, so swiping back to a loaded
				// page does not reload it.
				if (newsListsContent.get(page + "") == null) {
					getData(page);
				}
				position = page;
				// The counter is shown once the queue is idle, after the swipe has been handled;
				// returning false removes the idle handler after its single run.
				Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

					@Override
					public boolean queueIdle() {
						showPopupPage(page);
						return false;
					}
				});
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int page) {
				// Any change in scroll state hides the counter; onPageSelected brings it back for
				// the new page.
				if (popupPage != null) {
					popupPage.dismiss();
				}
			}
		});
	}

	private void getExtra() {
		newsList = (ArrayList) getIntent().getExtras().getParcelableArrayList("newsList");
		// The incoming POSITION is one-based: a value of 3 opens page index 2.
		position = getIntent().getExtras().getInt("POSITION") - 1;
		category = getIntent().getExtras().getString("CATEGPRY");
		// Two category codes pick the header text; any other code leaves the header as the layout
		// sets it.
		if (category.equals("0701")) {
			head_text.setText(R.string.ZHSW);
		} else if (category.equals("0702")) {
			head_text.setText(R.string.KYGG);
		}
	}

	protected void showPopupPage(int page) {
		if (isFinishing()) {
			return;
		}
		// Counter text is one-based: page index 2 in a list of 5 entries shows 3/5.
		final String str = (page + 1) + "/" + newsList.size();
		// The popup is created once and then reused. Nothing is shown while finishing.
		if (popupPage == null && !isFinishing()) {
			// Created on the first call only; later calls just change the text and show it again.
			popupPage = CreatePopupWindow.pagePopup(this, myViewPage);
			popupPage.update(0, 100, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		CreatePopupWindow.tv_page.setText(str);
		popupPage.showAtLocation(myViewPage, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 100);
	}

	/**
	 * Created on the main thread, so its messages run there and may touch views; the worker
	 * threads only post to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_INFO_SUCCESS:
				DialogUtil.dismissBufferDialog();
				// A previous failure hid the content and showed the error panel; success swaps
				// them back.
				if (!content_viewpage.isShown()) {
					content_viewpage.setVisibility(View.VISIBLE);
					includ_err.setVisibility(View.GONE);
				}
				newsData = (NewsDetailEntity) msg.obj;
				// arg1 is the page index the fetch was made for, so the result lands on that page
				// even if the user has swiped away meanwhile.
				initWebView(msg.arg1);
				break;
			case GET_INFO_ERR:
				DialogUtil.dismissBufferDialog();
				// The error message has no page index, so the whole content area is hidden instead
				// of a single page.
				tv_markedWords.setText(R.string.load_err);
				content_viewpage.setVisibility(View.GONE);
				includ_err.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.tv_click:
			getData(position);
			break;
		}
	}

	/**
	 * The fetch runs on a new thread and posts its result with its page index; the handler
	 * renders it into that page.
	 */
	private void getData(final int index) {
		DialogUtil.showBufferDialog(this);
		if (position < newsList.size()) {
			// The detail URL comes from the entry's news_listurl; the request itself runs off the
			// main thread.
			final String url = newsList.get(index).get("news_listurl");
			new Thread() {
				public void run() {
					NewsDetailEntity newsData = CuebServices.getInstance().getNewsDetail(
							category, url);
					// Only a non-null entity with code "0" counts as success; anything else posts
					// the error message.
					if (newsData != null && newsData.getCode().equals("0")) {
						mHandler.obtainMessage(GET_INFO_SUCCESS, index, 0, newsData).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(GET_INFO_ERR);
					}
				};
			}.start();
		}
	}

	/**
	 * Fills the page at the given index, which shadows the position field, from the newsData the
	 * handler has just stored.
	 */
	private void initWebView(int position) {
		String content = appUtil.decoder(newsData.getData().getNews_content());
		String title = appUtil.decoder(newsData.getData().getNews_title());
		String time = appUtil.decoder(newsData.getData().getNews_ctime());
		titles.get(position).setText(title);
		times.get(position).setText(time);
		System.out.println("-------内容---content---------" + content);
		// Caching the decoded content marks the page as loaded for onPageSelected.
		newsListsContent.put(position + "", content);
		final WebView web = (WebView) listViews.get(position);
		web.setFocusable(false);
		web.setFocusableInTouchMode(false);
		// The web view setup follows the markup: content with "src" gets configWebView even if it
		// also has "href", content with only "href" gets configWebViewNoDown, and anything else
		// gets configWebViews.
		if (content.indexOf("src") > -1) {
			SetWebView.getInstance().configWebView(web, this);
		} else if (content.indexOf("href") > -1) {
			SetWebView.getInstance().configWebViewNoDown(web, this);
			System.out.println("--------href--");
		} else
			SetWebView.getInstance().configWebViews(web, this);
		// Downloads started inside the page are handed to another app through a view intent for
		// their URL.
		web.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// Put before the content: a script defining setHeight, which gives the element with id
		// table plus its argument automatic height, and a paragraph style with a 2em indent and
		// 150% line height.
		String news_content = "<script>function setHeight(a){ document.getElementById(\"table\"+a).style.height = \"auto\"};</script>"
				+ "<style>p{display: block;text-indent: 2em;line-height: 150%;font-weight:normal;}</style>"
				+ content.trim();
		System.out.println("--news_content---" + content.trim());
		// Relative links and images in the content resolve against this base.
		String baseUrl = "http://www.cueb.edu.cn";
		web.loadDataWithBaseURL(baseUrl, news_content, "text/html", "utf-8",
				null);
	}

	/**
	 * titles, times, listViews and contentViews share indices with newsList. List titles, which
	 * the list has already decoded, are shown before the detail arrives.
	 */
	private void initViewPage() {
		for (int i = 0; i < newsList.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_banner_content, null);
			mWebView = (WebView) view.findViewById(R.id.wv_detail);
			mTitle = (TextView) view.findViewById(R.id.tv_title);
			mCtime = (TextView) view.findViewById(R.id.tv_ctime);
			titles.add(mTitle);
			// Time fields stay empty until the detail for that page arrives.
			times.add(mCtime);
			mTitle.setText(newsList.get(i).get("news_title")); // 列表已解码过标题
			listViews.add(mWebView);
			contentViews.add(view);
		}
		viewPageAdapter = new ViewPageAdapter(contentViews);
		myViewPage.setAdapter(viewPageAdapter);
		myViewPage.setCurrentItem(position);
	}

	@Override
	protected void onDestroy() {
		// The popup and the loading dialog are closed here so neither outlives the activity's
		// window.
		if (popupPage != null) {
			popupPage.dismiss();
		}
		DialogUtil.dismissBufferDialog();
		super.onDestroy();
	}
}
