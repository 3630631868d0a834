/*
 * Two-page pager with the school introduction and the school history, each shown as HTML in its
 * own WebView, and two tab labels kept in step with the current page. Content is loaded lazily.
 * setupView requests the category in schoolPlate, "0101" for the intro at first. Selecting a page
 * later requests "0102" or "0101" only while that page's content is still null. A worker thread
 * fetches through CuebServices and posts to mHandler, which fills the matching WebView on the main
 * thread or swaps the pager for the error block. tempTv remembers which tab is highlighted.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.adapter.ViewPageAdapter;
import com.lanveria.model.NewsDetailEntity;
import com.lanveria.service.CuebServices;
import com.lanveria.service.SetWebView;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.MyViewPager;
import com.slidingmenu.lib.SlidingMenu;

import java.util.LinkedList;

/**
 * 学校简介
 * 
 * @ClassName: SchoolProfileFragment
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class SchoolProfileFragment extends Fragment implements View.OnClickListener {
	// Message codes for mHandler, which acts on GET_SCHOOL_INFO and GET_INFO_ERR.
	protected static final int GET_SCHOOL_INFO = 0;
	protected static final int GET_INFO_ERR = 1;
	protected static final int GET_SCHOOL_LSYG = 2;
	protected static final int GET_SCHOOL_SCENERY = 3;
	public AppUtil appUtil = AppUtil.getInstance();
	private View view;
	private View schoolInfo, schoolHistoryView;
	private Context context;
	private SlidingMenu menu;
	private TextView school_intro, school_yange, tempTv;
	private WebView mInfoWebView, mlsWebView;
	// Category code of the selected page, "0101" for the intro and "0102" for the history; the
	// starting value matches page 0.
	private String schoolPlate = "0101";
	private NewsDetailEntity newsDetail;
	private String schoolIntroContent;
	private String schoolLSContent;
    private LinkedList<View> viewList = new LinkedList<View>();
	private ViewPageAdapter viewPageAdapter;
    private LayoutInflater inflater;
    private MyViewPager myViewPage;
    private LinearLayout includ_err,context_viewpage;
    private TextView tv_markedWords,tv_click;
	public SchoolProfileFragment(Context context, SlidingMenu menu) {
		this.context = context;
		this.menu = menu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the fetched content and schoolPlate across a rotation,
		// while the views are rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater =inflater;
		context = getActivity(); // 保留的实例在屏幕转动后用新的 Activity
		view = inflater.inflate(R.layout.school_profile, null);
		// findView has to run first, because setOnClickListener and setupView use the views it
		// looks up.
		findView();
		setOnClickListener();
		setupView();
		return view;
	}

	protected void findView() {
		school_intro = (TextView) view.findViewById(R.id.school_intro);
		school_yange = (TextView) view.findViewById(R.id.school_yange);
		myViewPage = (MyViewPager) view.findViewById(R.id.news_viewpage);
		context_viewpage = (LinearLayout) view.findViewById(R.id.content_viewpage);
		tv_markedWords = (TextView) view.findViewById(R.id.tv_markedWords);
		tv_click = (TextView) view.findViewById(R.id.tv_click);
		includ_err = (LinearLayout) view.findViewById(R.id.includ_err);
		// The intro tab starts highlighted to match page 0, and alertTextView later restyles from
		// this reference.
		tempTv = school_intro;
		tempTv.setTextColor(getResources().getColor(R.color.red));
		tempTv.setBackgroundResource(R.drawable.bg_red);
		setOnClickListener();
	}

	protected void setupView() {
		viewList.clear(); // a view rebuilt after a rotation starts its pages anew
		// Both pages inflate the same layout, so each page gets its own WebView under the same id.
		schoolInfo = inflater.inflate(R.layout.activity_intro, null);
		mInfoWebView = (WebView) schoolInfo.findViewById(R.id.intro_webView);
		viewList.add(schoolInfo);
		schoolHistoryView = inflater.inflate(R.layout.activity_intro, null);
		mlsWebView = (WebView) schoolHistoryView.findViewById(R.id.intro_webView);
		viewList.add(schoolHistoryView);
		// The adapter is created and attached on first setup and to a pager rebuilt after a
		// rotation; otherwise it is only notified that the list changed.
		if (viewPageAdapter == null || myViewPage.getAdapter() == null) {
			viewPageAdapter = new ViewPageAdapter(viewList);
			myViewPage.setAdapter(viewPageAdapter);
		} else {
			viewPageAdapter.notifyDataSetChanged();
		}
		getNewsDetail(schoolPlate);
	}

	// Fetches on a worker thread and reports through mHandler, with the detail and whether it is
	// the intro (arg1 1) or the history in the message.
	private void getNewsDetail(final String category) {
		// The dialog shown here is dismissed by mHandler on both the success and the error
		// message.
		DialogUtil.showBufferDialog(context);
		new Thread() {
			public void run() {
				// This local newsDetail shadows the field, which only the handler sets, on the
				// main thread.
				NewsDetailEntity newsDetail = CuebServices.getInstance().getNewsDetail(category, null);
				if (newsDetail != null) {
					mHandler.obtainMessage(GET_SCHOOL_INFO, "0101".equals(category) ? 1 : 0, 0, newsDetail).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(GET_INFO_ERR);
				}
			};
		}.start();
	}

	// The page to fill is the one the request was for, whichever page shows when it arrives.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SCHOOL_INFO:
				newsDetail = (NewsDetailEntity) msg.obj;
				if (msg.arg1 == 1)
					initSchoolInfoView();
				else
					initSchoollsView();
				DialogUtil.dismissBufferDialog();
				break;
			case GET_INFO_ERR:
				DialogUtil.dismissBufferDialog();
				// A failed request hides the whole pager, both pages, and shows the error block in
				// its place.
				context_viewpage.setVisibility(View.GONE);
				includ_err.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

   /**
    * 初始化学校概况界面
    */
	@SuppressWarnings("deprecation")
	private void initSchoolInfoView() {
		// The content is run through appUtil.decoder before it is wrapped in HTML.
		schoolIntroContent = newsDetail.getData().getContent();
		schoolIntroContent = appUtil.decoder(schoolIntroContent);
		// The cast holds because context is reset to the host activity in onCreateView.
		SetWebView.getInstance().configWebViews(mInfoWebView,
				(Activity) context);
		// Wraps the body in one paragraph with a 2em first-line indent and 150% line height.
		schoolIntroContent = "<style>p{margin_left: 5px;display: block;text-indent: 2em;line-height: 150%;font-weight:normal;}</style><p>"
				+ schoolIntroContent + "</p>";
		System.out.println("-----schoolIntroContent---" + schoolIntroContent);
		String baseUrl = "http://www.campus.example";
		// The base URL lets relative links and image paths in the content resolve against that
		// site.
		mInfoWebView.loadDataWithBaseURL(baseUrl, schoolIntroContent,
				"text/html", "utf-8", null);
		mInfoWebView.setFocusable(false);
		mInfoWebView.setFocusableInTouchMode(false);
		WebSettings webSettings = mInfoWebView.getSettings();
		// SINGLE_COLUMN lays the content out in one column as wide as the view, so the text is not
		// scrolled sideways.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	/**
	 * 初始化学校历史沿革
	 */
	@SuppressWarnings("deprecation")
	private void initSchoollsView() {
		// Follows the same steps as initSchoolInfoView, but for the history page and its WebView.
		schoolLSContent = newsDetail.getData().getContent();
		schoolLSContent = appUtil.decoder(schoolLSContent);
		SetWebView.getInstance().configWebViews(mlsWebView,
				(Activity) context);
		schoolLSContent = "<style>p{margin_left: 5px;display: block;text-indent: 2em;line-height: 150%;font-weight:normal;}span{text-indent: 2em; :}</style><p>"
				+ schoolLSContent + "</p>";
		String baseUrl = "http://www.campus.example";
		System.out.println("---------历史沿革------" + schoolLSContent);
		mlsWebView.loadDataWithBaseURL(baseUrl, schoolLSContent, "text/html",
				"utf-8", null);
		mlsWebView.setFocusable(false);
		mlsWebView.setFocusableInTouchMode(false);
		WebSettings webSettings = mlsWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

    protected void setOnClickListener() {
		school_intro.setOnClickListener(this);
		school_yange.setOnClickListener(this);
		// Swipes and tab taps both end up here, because onClick only changes the current item;
		// highlighting and lazy loading are handled in one place.
		myViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				if (page == 0) {
					schoolPlate = "0101";
					alertTextView(school_intro);
					// Load the page content only once, when it is actually visible
					if (schoolIntroContent == null && schoolInfo.isShown()) {
						getNewsDetail(schoolPlate);
					}
				}
				if (page == 1) {
					schoolPlate = "0102";
					alertTextView(school_yange);
					// The content stays null until a response arrives, so selecting the page again
					// before then sends another request.
					if (schoolLSContent == null && schoolHistoryView.isShown()) {
						getNewsDetail(schoolPlate);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_intro:
			// setCurrentItem triggers onPageSelected, which highlights the tab and loads the page
			// if needed.
			myViewPage.setCurrentItem(0);
			break;
		case R.id.school_yange:
			myViewPage.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	// Highlights the given tab and resets the previous one to black on the transparent background;
	// when they are the same tab nothing is restyled, and tempTv always ends as the given tab.
	private void alertTextView(TextView textView) {
		if (tempTv != textView) {
			textView.setTextColor(getResources().getColor(R.color.red));
			textView.setBackgroundResource(R.drawable.bg_red);
			tempTv.setTextColor(getResources().getColor(android.R.color.black));
			tempTv.setBackgroundResource(R.color.lucency);
		}
		tempTv = textView;
	}
}
