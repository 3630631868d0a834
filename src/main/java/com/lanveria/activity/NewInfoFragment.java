/*
 * Shows four news tabs in a ViewPager, one XListView per category code "0001" to "0004". Each
 * tab's rows, current page, total pages, adapter and list view are held in maps keyed by that
 * code. initNews fetches one page on a worker thread, fetching the banner gallery first for the
 * first tab, and posts the tab code and the result to mHandler. The GET_NEWS branch then runs
 * UpdateContent, which appends the rows and refreshes that tab's list. Refresh and retry reset the
 * tab's page counter to 1, which makes UpdateContent drop the old rows; load-more advances the
 * counter and stops at the tab's total page count. Selecting a tab, by swiping or by tapping its
 * title, sets category, highlights the title, scrolls the title strip and loads the tab if it has
 * no rows yet.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.ListViewAdapter;
import com.lanveria.adapter.ViewPageAdapter;
import com.lanveria.model.NewsDataEntity;
import com.lanveria.model.NewsEntity;
import com.lanveria.model.NewsListEntity;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.MyViewPager;
import com.lanveria.utils.ScreenUtil;
import com.lanveria.widget.listview.XListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class NewInfoFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	// Codes that mHandler switches on: GET_NEWS carries an Object[] holding the tab code and the
	// NewsListEntity, while GET_INFO_ERR carries nothing.
	protected static final int GET_NEWS = 1;
	protected static final int GET_Notice = 2;
	protected static final int GET_INFO_ERR = 0;
	private SlidingMenu menu;
	private View view;

	private ArrayList<HashMap<String, String>> bannerList;
	private ViewPageAdapter viewPageAdapter;
	private MyViewPager viewPage;
	private BannerView bannerView;

	// Per-tab state keyed by category code. setupView puts entries for all four codes into
	// newsLists, currPages and adapters before any load, but a tab's totalPages entry exists only
	// after that tab's first successful load.
	private HashMap<String, ArrayList<HashMap<String, String>>> newsLists = new HashMap<String, ArrayList<HashMap<String, String>>>();
	private HashMap<String, Integer> currPages = new HashMap<String, Integer>();
	private HashMap<String, Integer> totalPages = new HashMap<String, Integer>();
	private HashMap<String, LinkedList<View>> viewPages = new HashMap<String, LinkedList<View>>();
	private LinkedList<View> viewList = new LinkedList<View>();
	private HashMap<String, ListViewAdapter> adapters = new HashMap<String, ListViewAdapter>();
	// Code of the selected tab. A background load carries the tab it was started for to the
	// handler, which applies the result there.
	private String category = "0001";
	// The latest fetched response. The handler sets it just before UpdateContent, and initList
	// reads it from here.
	private NewsListEntity newsList;
	private ListViewAdapter mAdapter;
	private int nowPage = 1;
	private int page = 1;
	private XListView xlistView;
	private TextView tv_markedWords, tv_click;
	private LinearLayout ll_title, 
						includ_err,
						groupView;
	private LinearLayout context_viewpage;
	private TextView 	school_news,
						school_dynamic,
						school_notice,
						lecture_notice,
						tempTv;
	private int textWidth;
	private Context context;
	private int totalPage;
	private AppUtil appUtil = AppUtil.getInstance();

	// Switches the SlidingMenu to margin touch mode when the fragment is built. onCreateView later
	// replaces the context passed in with the host activity.
	public NewInfoFragment(Context context,SlidingMenu menu) {
		super();
		this.menu = menu;
		this.context = context;
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance and its fields survive configuration changes, but onCreateView rebuilds the
		// views and setupView resets the per-tab data, so the tabs load again from page 1.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity(); // 保留的实例在屏幕转动后用新的 Activity
		view = inflater.inflate(R.layout.news_content, null);
		findView();
		setOnClickListener();
		setupView();
		return view;
	}

	protected void findView() {

		groupView = (LinearLayout) view.findViewById(R.id.ll_news);
		school_news = (TextView) view.findViewById(R.id.school_news);
		school_dynamic = (TextView) view.findViewById(R.id.school_dynamic);
		school_notice = (TextView) view.findViewById(R.id.school_notice);
		lecture_notice = (TextView) view.findViewById(R.id.lecture_notice);

		viewPage = (MyViewPager) view.findViewById(R.id.news_viewpage);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		context_viewpage = (LinearLayout) view
				.findViewById(R.id.content_viewpage);
		tv_markedWords = (TextView) view.findViewById(R.id.tv_markedWords);
		tv_click = (TextView) view.findViewById(R.id.tv_click);
		includ_err = (LinearLayout) view.findViewById(R.id.includ_err);
	}

	protected void setupView() {
		tempTv = school_news;
		textWidth = school_news.getLayoutParams().width;
		
		tempTv.setTextColor(getResources().getColor(R.color.red));
		tempTv.setBackgroundResource(R.drawable.bg_red);
		newsLists.put("0001", new ArrayList<HashMap<String, String>>());
		newsLists.put("0002", new ArrayList<HashMap<String, String>>());
		newsLists.put("0003", new ArrayList<HashMap<String, String>>());
		newsLists.put("0004", new ArrayList<HashMap<String, String>>());

		currPages.put("0001", 1);
		currPages.put("0002", 1);
		currPages.put("0003", 1);
		currPages.put("0004", 1);

		// Null adapters make UpdateContent create a fresh ListViewAdapter for each tab on that
		// tab's first load.
		adapters.put("0001", null);
		adapters.put("0002", null);
		adapters.put("0003", null);
		adapters.put("0004", null);
		viewList.clear(); // a view rebuilt after a rotation starts its pages anew

		// Builds four identical pages, one per tab in pager order. Each XListView reports refresh
		// and load-more to this fragment, which acts on whichever tab category currently names.
		View v = LayoutInflater.from(context).inflate(R.layout.viewlist, null);
		xlistView = (XListView) v.findViewById(R.id.xlv_newsList);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(true);
		listViews.put("0001", xlistView);
		viewList.add(v);

		v = LayoutInflater.from(context).inflate(R.layout.viewlist, null);
		xlistView = (XListView) v.findViewById(R.id.xlv_newsList);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(true);
		listViews.put("0002", xlistView);
		viewList.add(v);

		v = LayoutInflater.from(context).inflate(R.layout.viewlist, null);
		xlistView = (XListView) v.findViewById(R.id.xlv_newsList);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(true);
		listViews.put("0003", xlistView);
		viewList.add(v);

		v = LayoutInflater.from(context).inflate(R.layout.viewlist, null);
		xlistView = (XListView) v.findViewById(R.id.xlv_newsList);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(true);
		listViews.put("0004", xlistView);
		viewList.add(v);

		// A retained fragment keeps viewPageAdapter across a rotation, but the newly inflated
		// pager has no adapter. The second check therefore attaches a new adapter over the rebuilt
		// page list.
		if (viewPageAdapter == null || viewPage.getAdapter() == null) {
			viewPageAdapter = new ViewPageAdapter(viewList);
			viewPage.setAdapter(viewPageAdapter);
		} else {
			viewPageAdapter.notifyDataSetChanged();
		}
		// Loads the first page of the default tab, with the blocking dialog.
		initNews(true, 1);
	}

	// Fetches on a worker thread and reports back through mHandler with GET_NEWS or GET_INFO_ERR,
	// handing over the tab and the result. Load-more passes isShow false, so no blocking dialog
	// appears.
	private void initNews(final boolean isShow, final int page) {
		if (isShow) {
			DialogUtil.showBufferDialog(context);
		}
		final String category = this.category; // the tab this request is for
		new Thread() {

			public void run() {
				try {
					// The reference comparison matches because every category value in this class
					// comes from the same string literals, which Java interns. The banner is
					// fetched before the list, so bannerList is filled before the GET_NEWS message
					// reaches UpdateContent.
					if (category=="0001") {
						receiveBanner();
					}
					NewsListEntity newsList = CuebServices.getInstance().getNewsList(category, page);
					// A list response counts as success only with code "0". A null response, any
					// other code, or a JSONException (including one thrown by receiveBanner) ends
					// in GET_INFO_ERR.
					if (newsList != null && newsList.getCode().equals("0")) {
						mHandler.obtainMessage(GET_NEWS, new Object[] {category, newsList}).sendToTarget();

					} else {
						mHandler.sendEmptyMessage(GET_INFO_ERR);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_INFO_ERR);
				}
			}
		}.start();
	}

	// Created along with the fragment. handleMessage applies the results sent from the worker
	// thread, and receiveBanner posts its toasts through this handler.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NEWS:

				DialogUtil.dismissBufferDialog();
				// The tab code comes from the message, not from the category field, so a load that
				// finishes after the user has switched tabs still updates the tab it was started
				// for.
				String category = (String) ((Object[]) msg.obj)[0];
				newsList = (NewsListEntity) ((Object[]) msg.obj)[1];
				// Recovers from an earlier GET_INFO_ERR, which hid the whole pager content and
				// showed the error panel.
				if (!listViews.get(category).isShown()) {
					listViews.get(category).setVisibility(View.VISIBLE);
					context_viewpage.setVisibility(View.VISIBLE);
					includ_err.setVisibility(View.GONE);
				}
				UpdateContent(category);
				DialogUtil.dismissBufferDialog();
				break;

			case GET_INFO_ERR:
				DialogUtil.dismissBufferDialog();
				// The error carries no tab code, so the whole content area is hidden and the error
				// panel, with its retry text tv_click, is shown.
				context_viewpage.setVisibility(View.GONE);
				includ_err.setVisibility(View.VISIBLE);

				break;

			default:
				break;
			}

		};

	};

	// Runs on the worker thread and replaces bannerList only when the response code is not "1". On
	// failure the previous bannerList stays and a toast is posted. A missing "code" key throws the
	// JSONException up to initNews.
	public void receiveBanner() throws JSONException {
		JSONObject jsonObjectBanner= CuebServices.getInstance().getBanner();
		
		if (jsonObjectBanner!=null&&!jsonObjectBanner.getString("code").equals("1")) {

			try {
				bannerList = new ArrayList<HashMap<String,String>>();
				JSONObject jsonObject = jsonObjectBanner.getJSONObject("data");
				
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				if (jsonArray != null) {
					int length;
					// Keeps at most five banner entries: with eight in the array, only indices 0
					// to 4 are read.
					if (jsonArray.length() > 5) {
						length = 5;
					} else {
						length = jsonArray.length();
					}
					for (int i = 0; i < length; i++) {
						JSONObject detail = jsonArray.getJSONObject(i);

						HashMap<String, String> map = new HashMap<String, String>();
						StringBuffer temp = new StringBuffer(appUtil.decoder(detail.getString("pictitle")));
						// Titles of 18 or more characters are cut to the first 18 plus "...". A
						// 20-character title becomes 21 characters, and a title of exactly 18
						// still gets the ellipsis.
						if (temp.length() >= 18) {
							temp = new StringBuffer(temp.subSequence(0,18).toString() + "...");
						}
						map.put("pictitle",temp.toString());
						
						String picPath = detail.getString("piclink").trim();
						map.put("piclink", picPath);
						map.put("picurl", detail.getString("picurl").trim());
						bannerList.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The toast goes to the main thread; this worker goes on to fetch the list.
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "获取画廊数据异常", Toast.LENGTH_SHORT).show();
					}
				});
			}

		} else {
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "获取画廊数据异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// Runs on the handler's thread for the tab named by the message.
	private void UpdateContent(String category) {
		
		// A page counter of 1 means a first load, a refresh or a retry. The old rows are dropped,
		// and the first tab stops its previous banner and gets a new one. Later pages are appended
		// to the existing rows.
		if (currPages.get(category) == 1) {
			if (newsLists.get(category) != null) {
				newsLists.get(category).clear();
			}
			if (category=="0001") {
				if (bannerView!=null) {
					bannerView.onStop();
				}
				
				bannerView = new	BannerView(context, bannerList);
				listViews.get(category).addBanner(bannerView);
			}
		}
		setOnItemClickListener(category);
		initList(category);
		listViews.get(category).setPullLoadEnable(true);
		// The adapter is built once per tab over that tab's row list, the same list initList
		// appends to, so later loads only need notifyDataSetChanged.
		if (adapters.get(category) == null) {

			mAdapter = new ListViewAdapter(context, newsLists.get(category),
					category);
			adapters.put(category, mAdapter);
			listViews.get(category).setAdapter(adapters.get(category));

		} else {
			adapters.get(category).notifyDataSetChanged();
		}
		// With a single page, pull-to-load is switched off again after being enabled above.
		if (totalPages.get(category) == 1) {
			listViews.get(category).setPullLoadEnable(false);
		}
		onLoad(category);
	}

	// Turns the fetched entities into row maps appended to the tab's list, decoding titles through
	// appUtil; only the first two tabs keep a picture field. Also records the tab's total page
	// count, which UpdateContent and onLoadMore read.
	private void initList(String category) {
		NewsDataEntity newsData = newsList.getData();
		totalPages.put(category, newsData.getTotalPage());
		if (newsData != null && newsData.getList().length > 0) {
			NewsEntity[] entitys = newsData.getList();
			for (int j = 0; j < entitys.length; j++) {

				NewsEntity entity = entitys[j];
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("news_title", appUtil.decoder(entity.getNews_title()));
				map.put("news_ctime", entity.getNews_ctime());
				if (category=="0001"||category=="0002") {
					map.put("news_fist_pic", entity.getNews_fist_pic());
				}
				map.put("news_listurl", entity.getNews_listurl());
				newsLists.get(category).add(map);

			}
		}
	}

	// Declared down here but initialized with the other fields when the fragment is constructed,
	// so the map exists before setupView fills it.
	private HashMap<String, XListView> listViews = new HashMap<String, XListView>();

	// Ends both the refresh and load-more indicators, since one result can answer either, and
	// stamps the refresh time.
	private void onLoad(String category) {
		listViews.get(category).stopRefresh();
		listViews.get(category).stopLoadMore();
		listViews.get(category).setRefreshTime(AppUtil.NewTime());
	}

	protected void setOnClickListener() {
		school_news.setOnClickListener(this);
		school_dynamic.setOnClickListener(this);
		school_notice.setOnClickListener(this);
		lecture_notice.setOnClickListener(this);
		tv_click.setOnClickListener(this);
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {

				// Each branch sets category before any load, so the request and any later refresh
				// or load-more target the selected tab.
				moveTitleLabel(page);
				if (page == 0) {
					category = "0001";
					alertTextView(school_news);
					if (newsLists.get(category).size() == 0) {
						initNews(true, 1);
					}
				}
				if (page == 1) {
					category = "0002";
					alertTextView(school_dynamic);
					if (newsLists.get(category).size() == 0) {
						initNews(true, 1);
					}
				}
				if (page == 2) {
					category = "0003";
					alertTextView(school_notice);
					// The last two tabs load on selection only if their list is also currently
					// shown; the first two need only an empty list.
					if (newsLists.get(category).size() == 0
							&& listViews.get(category).isShown()) {
						initNews(true, 1);
					}
				}
				if (page == 3) {
					category = "0004";
					alertTextView(lecture_notice);
					if (newsLists.get(category).size() == 0
							&& listViews.get(category).isShown()) {
						initNews(true, 1);
					}
				}
				NewInfoFragment.this.page = page;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	@Override
	public void onRefresh() {
		// Re-enables load-more in case an earlier last-page or single-page result turned it off.
		listViews.get(category).setPullLoadEnable(true);
		// Refreshing starts over from the first page
		currPages.put(category, 1);
		initNews(true, 1);
	}

	@Override
	public void onLoadMore() {
		// Advances the counter before checking it. With 3 total pages, a counter of 2 becomes 3
		// and page 3 is fetched without the dialog. At 3 it becomes 4, which exceeds the total, so
		// loading is switched off and a last-page toast shows; the counter stays at 4 until a
		// refresh or retry resets it.
		int nowpage = currPages.get(category);
		currPages.put(category, nowpage + 1);
		if (totalPages.get(category) >= currPages.get(category)) {
			initNews(false, currPages.get(category));
		} else {
			listViews.get(category).setPullLoadEnable(false);
			Toast.makeText(context, R.string.last_page, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping a title only moves the pager; the page-change listener then does the tab switch
		// and any load.
		switch (v.getId()) {
		case R.id.school_news:
			viewPage.setCurrentItem(0);
			break;
		case R.id.school_dynamic:
			viewPage.setCurrentItem(1);
			break;
		case R.id.school_notice:
			viewPage.setCurrentItem(2);
			break;
		case R.id.lecture_notice:
			viewPage.setCurrentItem(3);
			break;
		case R.id.tv_click:
			currPages.put(category, 1); // a retry loads page 1 afresh, even after a failed load-more
			initNews(true, 1);
			break;
		default:
			break;
		}

	}

	// tempTv holds the highlighted title. Re-selecting it keeps the highlight, and only a
	// different title swaps the colours.
	private void alertTextView(TextView textView) {
		if (tempTv!= textView) {
			textView.setTextColor(getResources().getColor(R.color.red));
			textView.setBackgroundResource(R.drawable.bg_red);
			tempTv.setTextColor(getResources().getColor(android.R.color.black));
			tempTv.setBackgroundResource(R.color.lucency);
		}
		tempTv = textView;
	}

	// Set again on every UpdateContent for the tab. A click hands the detail screen the tab's
	// whole row list, the clicked position and the tab code.
	protected void setOnItemClickListener(final String category) {
		listViews.get(category)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent(context,
								NewsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("newsList",
								(ArrayList) newsLists.get(category));
						bundle.putString("CATEGPRY", category);
						bundle.putInt("POSITION", position);
						bundle.putInt("TOTALPAGE", totalPage);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
	}

	// Tab position the title strip was last scrolled for. moveTitleLabel only scrolls when the new
	// position differs from it.
	private int mPreSelectItem = 0;

	// Scrolls the title strip so the selected tab stays visible. visibleWidth is the total width of
	// the tabs to its left, and scrollViewWidth is the width of all tabs. Example: 200 px tabs on a
	// 720 px screen, moving to tab 3, gives 600 + 200 >= 720, so it scrolls to 600 - (720 - 200) =
	// 80.
	private void moveTitleLabel(int position) {

		TextView tab;
		int width;
		int visibleWidth = 0;
		int scrollViewWidth = 0;

		for (int i = 0; i < ll_title.getChildCount(); i++) {
			tab = (TextView) ll_title.getChildAt(i);
			width = tab.getMeasuredWidth();

			if (i < position) {
				visibleWidth += width;
			}
			scrollViewWidth += width;

			if (i == ll_title.getChildCount()) {
				break;
			}
		}

		if (position != mPreSelectItem) {
			int btnWidth = ll_title.getChildAt(position).getMeasuredWidth();
			int screenWidth = ScreenUtil.getInstance().getScreenWidth(context);
			int move = visibleWidth - (screenWidth - btnWidth);
			if (mPreSelectItem < position) {
				if ((visibleWidth + btnWidth) >= screenWidth) {
					((View) ll_title.getParent()).scrollTo(
							move, 0);
				}
			} else {
				// Moving left scrolls so the selected tab sits at the left edge, but only if the
				// tabs from it to the end fill a screen. With four 200 px tabs on 720 px, going
				// back to tab 0 gives 800 >= 720 and scrolls to 0; going back to tab 1 gives 600
				// and the strip stays.
				if (scrollViewWidth - visibleWidth >= screenWidth) {
					((View) ll_title.getParent()).scrollTo(
							visibleWidth, 0);
				}
			}
			mPreSelectItem = position;
		}
	}
}
