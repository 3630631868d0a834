/*
 * Shows two news categories, "0601" and "0602", as the two pages of a ViewPager, each page holding
 * its own pull-to-refresh XListView. setupView builds one list per category and registers it in
 * maps keyed by category code, then requests page 1 of the selected category. getData fetches on a
 * background thread and posts the result to mHandler, tagged with its category and page. The
 * handler records the page, swaps the error layout for the content and calls initView. initView
 * clears or appends items through getAdmission, binds or refreshes the adapter and ends the list's
 * refresh state. Tab clicks and swipes keep the category field, the highlighted tab and the pager
 * in step, and refresh and load-more act on that category.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.EmploymentAdapter;
import com.lanveria.adapter.ViewPageAdapter;
import com.lanveria.model.NewsEntity;
import com.lanveria.model.NewsListEntity;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.MyViewPager;
import com.lanveria.widget.listview.XListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" }) public class HzjlNoticeFragment extends Fragment implements View.OnTouchListener,
		View.OnClickListener, XListView.IXListViewListener
{
	// GET_ADMISSION carries the loaded page in arg1 and an Object[] of {category, NewsListEntity}
	// in obj; GET_INFO_ERR carries nothing.
	protected static final int GET_ADMISSION = 0;
	protected static final int GET_INFO_ERR = 1;
	private View view;
	private ViewGroup ll_news;
	private TextView zhsw, kygg, tv_markedWords, tv_click;
	private HorizontalScrollView hsv_news;
	private MyViewPager viewPage;
	private LinearLayout context_viewpage, includ_err;
	private XListView xlistView;
	private ViewPageAdapter viewPageAdapter;
	public AppUtil appUtil = AppUtil.getInstance();
	private EmploymentAdapter mAdapter;
	private int nowPage = 1, totalPage, listRows;
	private TextView tempTv;
	private NewsListEntity newsData;
	private List<XListView> listView;
	// Category of the visible page; starts at "0601" to match pager page 0 and the zhsw tab
	// highlighted in findView.
	private String category = "0601";
	// All these maps are keyed by category code; setupView fills every one except totalPages,
	// which is written when a page of results arrives.
	private HashMap<String, ArrayList<HashMap<String, String>>> newsLists = new HashMap<String, ArrayList<HashMap<String, String>>>();
	private HashMap<String, Integer> currPages = new HashMap<String, Integer>();
	private HashMap<String, Integer> totalPages = new HashMap<String, Integer>();
	private HashMap<String, XListView> listViews = new HashMap<String, XListView>();
	private HashMap<String, LinkedList<View>> viewPages = new HashMap<String, LinkedList<View>>();
	private HashMap<String, EmploymentAdapter> adapters = new HashMap<String, EmploymentAdapter>();
	private int page = 1;
	private XListView xListView;
	private MyViewPager viewPager;
	private Context context;
	private LinkedList<View> viewList = new LinkedList<View>();
	@SuppressWarnings("unused") private SlidingMenu menu;

	// The context kept here is replaced by the current Activity in onCreateView.
	public HzjlNoticeFragment(Context context, SlidingMenu menu)
	{
		this.menu = menu;
		this.context = context;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A retained instance keeps its maps across rotation while onCreateView rebuilds every
		// view.
		this.setRetainInstance(true);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = getActivity(); // 保留的实例在屏幕转动后用新的 Activity
		view = inflater.inflate(R.layout.intrane_tnotice, null);
		findView();
		setOnClickListener();
		setupView();
		return view;
	}

	protected void findView()
	{
		ll_news = (ViewGroup) view.findViewById(R.id.ll_news);
		zhsw = (TextView) view.findViewById(R.id.zhsw);
		kygg = (TextView) view.findViewById(R.id.kygg);
		hsv_news = (HorizontalScrollView) view.findViewById(R.id.hsv_news);
		viewPage = (MyViewPager) view.findViewById(R.id.news_viewpage);
		context_viewpage = (LinearLayout) view.findViewById(R.id.content_viewpage);
		tv_markedWords = (TextView) view.findViewById(R.id.tv_markedWords);
		tv_click = (TextView) view.findViewById(R.id.tv_click);
		includ_err = (LinearLayout) view.findViewById(R.id.includ_err);
		// tempTv holds the highlighted tab so alertTextView can restore its old style when another
		// tab is picked.
		tempTv = zhsw;
		tempTv.setTextColor(getResources().getColor(R.color.red));
		tempTv.setBackgroundResource(R.drawable.bg_red);
	}

	protected void setupView()
	{
		String[] categorys = { "0601", "0602" };
		viewList.clear(); // a view rebuilt after a rotation starts its pages anew
		for (int i = 0; i < categorys.length; i++)
		{
			newsLists.put(categorys[i], new ArrayList<HashMap<String, String>>());
			currPages.put(categorys[i], 1);
			// A null adapter makes initView create one and bind it to the newly inflated list
			// view.
			adapters.put(categorys[i], null);
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.viewlist, null);
			xListView = (XListView) v.findViewById(R.id.xlv_newsList);
			xListView.setXListViewListener(HzjlNoticeFragment.this);
			xListView.setPullLoadEnable(true);
			listViews.put(categorys[i], xListView);
			viewList.add(v);
		}
		// A freshly inflated pager has no adapter, so after a rotation a new ViewPageAdapter is
		// built over the new page views.
		if (null == viewPageAdapter || null == viewPage.getAdapter())
		{
			viewPageAdapter = new ViewPageAdapter(viewList);
			viewPage.setAdapter(viewPageAdapter);
		} else
		{
			viewPageAdapter.notifyDataSetChanged();
		}
		getData(true, 1);
	}

	private void getData(final boolean isShow, final int page)
	{
		if (isShow)
		{
			DialogUtil.showBufferDialog(context);
		}
		// The network call runs off the UI thread, and the result goes back through mHandler with
		// the category and page it was asked for.
		final String category = this.category;
		new Thread()
		{
			@Override public void run()
			{
				NewsListEntity newsData = CuebServices.getInstance().getNewsList(category, page);
				// Only a non-null reply with code "0" counts as success; anything else posts
				// GET_INFO_ERR, which hides the content.
				if (null != newsData && newsData.getCode().equals("0")) mHandler.obtainMessage(GET_ADMISSION, page, 0, new Object[] { category, newsData }).sendToTarget();
				else
				{
					mHandler.sendEmptyMessage(GET_INFO_ERR);
				}
			}
		}.start();
	}

	private void getAdmission(String category)
	{
		totalPages.put(category, newsData.getData().getTotalPage());
		if (null != newsData)
		{
			// Each title goes through appUtil.decoder; items are appended, so clearing on page 1
			// is left to initView.
			NewsEntity entitys[] = newsData.getData().getList();
			for (int i = 0; i < entitys.length; i++)
			{
				NewsEntity entity = entitys[i];
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("news_title", appUtil.decoder(entity.getNews_title()));
				map.put("news_listurl", entity.getNews_listurl());
				newsLists.get(category).add(map);
			}
		}
	}

	protected void initView(String category)
	{
		// Page 1, whether first load or refresh, replaces the list; later pages append, e.g. page
		// 2 of 3 adds its items after page 1's.
		if (currPages.get(category) == 1)
		{
			if (newsLists.get(category) != null) newsLists.get(category).clear();
		}
		setOnItemClickListener(category);
		getAdmission(category);
		listViews.get(category).setPullLoadEnable(true);
		if (adapters.get(category) == null)
		{
			mAdapter = new EmploymentAdapter(context, newsLists.get(category));
			adapters.put(category, mAdapter);
			listViews.get(category).setAdapter(adapters.get(category));
		} else
		{
			adapters.get(category).notifyDataSetChanged();
		}
		// With a single page there is nothing more to load, so pull-to-load is switched off.
		if (totalPages.get(category) == 1)
		{
			listViews.get(category).setPullLoadEnable(false);
		}
		onLoad(category);
	}

	private Handler mHandler = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case GET_ADMISSION:
					String category = (String) ((Object[]) msg.obj)[0];
					newsData = (NewsListEntity) ((Object[]) msg.obj)[1];
					// Records the page just loaded so initView can tell whether this is a
					// first-page load.
					currPages.put(category, msg.arg1);
					// Brings the list back if an earlier failure had hidden it behind the error
					// layout.
					if (!listViews.get(category).isShown())
					{
						listViews.get(category).setVisibility(View.VISIBLE);
						context_viewpage.setVisibility(View.VISIBLE);
						includ_err.setVisibility(View.GONE);
					}
					initView(category);
					DialogUtil.dismissBufferDialog();
					break;
				case GET_INFO_ERR:
					DialogUtil.dismissBufferDialog();
					context_viewpage.setVisibility(View.GONE);
					includ_err.setVisibility(View.VISIBLE);
					break;
			}
		};
	};

	private void onLoad(String category)
	{
		listViews.get(category).stopRefresh();
		listViews.get(category).stopLoadMore();
		listViews.get(category).setRefreshTime(AppUtil.NewTime());
	}

	@Override public void onRefresh()
	{
		// A refresh reloads page 1, so loading more must be possible again.
		listViews.get(category).setPullLoadEnable(true);
		getData(false, 1);
	}

	@Override public void onLoadMore()
	{
		// Example: at page 1 of 3 the stored page becomes 2 and page 2 is fetched; at page 3 of 3
		// it becomes 4, which exceeds the total, so load-more is disabled and a last-page toast is
		// shown.
		int nowpage = currPages.get(category);
		currPages.put(category, nowpage + 1);
		if (totalPages.get(category) >= currPages.get(category))
		{
			getData(false, currPages.get(category));
		} else
		{
			listViews.get(category).setPullLoadEnable(false);
			Toast.makeText(context, R.string.last_page, Toast.LENGTH_SHORT).show();
		}
	}

	private void alertTextView(TextView textView)
	{
		// Picking the tab that is already highlighted leaves both styles unchanged.
		if (tempTv != textView)
		{
			textView.setTextColor(getResources().getColor(R.color.red));
			textView.setBackgroundResource(R.drawable.bg_red);
			tempTv.setTextColor(getResources().getColor(android.R.color.black));
			tempTv.setBackgroundResource(R.color.lucency);
		}
		tempTv = textView;
	}

	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
			// tv_click is the retry control; it reloads page 1 of the current category with the
			// buffer dialog.
			case R.id.tv_click:
				getData(true, 1);
				break;
			case R.id.zhsw:
				// Changing the pager page fires onPageSelected, which updates the category and the
				// tab styling.
				viewPage.setCurrentItem(0);
				break;
			case R.id.kygg:
				viewPage.setCurrentItem(1);
				break;
		}
	}

	@Override public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	protected void setOnClickListener()
	{
		zhsw.setOnClickListener(this);
		kygg.setOnClickListener(this);
		tv_click.setOnClickListener(this);
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override public void onPageSelected(int page)
			{
				// Fetches only when the category has no items yet and its list is visible, so
				// returning to a tab keeps what was already loaded.
				if (page == 0)
				{
					category = "0601";
					alertTextView(zhsw);
					if (newsLists.get(category).size() == 0)
					{
						if (listViews.get(category).isShown()) getData(true, 1);
					}
				}
				if (page == 1)
				{
					category = "0602";
					alertTextView(kygg);
					if (newsLists.get(category).size() == 0)
					{
						if (listViews.get(category).isShown()) getData(true, 1);
					}
				}
				HzjlNoticeFragment.this.page = page;
			}

			@Override public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	protected void setOnItemClickListener(final String category)
	{
		listViews.get(category).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(context, NoticeDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen gets the whole item list of this category plus the tapped
				// position, so it can move between items.
				bundle.putParcelableArrayList("newsList", (ArrayList) newsLists.get(category));
				bundle.putString("CATEGPRY", category);
				bundle.putInt("POSITION", position);
				bundle.putInt("TOTALPAGE", totalPage);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
