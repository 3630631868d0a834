/*
 * Shows six admission news categories as pages of a pager, each page holding its own
 * pull-to-refresh list, and loads their items page by page from a network service. setupView
 * builds one list page for each category code. It keeps that category's items, current page, list
 * view and adapter in maps keyed by the code. The shared category field names the page in view.
 * getData fetches on a worker thread and posts the result, tagged with its category, to mHandler,
 * which merges it on the UI thread through initView and getAdmission. Selecting a page, by swiping
 * or by tapping its title, switches category, highlights the title, scrolls the title strip and
 * loads the first page if that list is still empty.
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
import java.util.List;

/**
 * All six lists share this fragment as their refresh and load-more listener, so onRefresh and
 * onLoadMore act on whatever category holds when the callback fires, not on the list that raised
 * it.
 */
@SuppressLint({"NewApi", "ValidFragment", "ResourceAsColor"})
public class AdmissionsFragment extends Fragment implements View.OnTouchListener,
		View.OnClickListener, XListView.IXListViewListener {
    // 招生公告
	private TextView zsggkx;
	// 招生章程
	private TextView zszszc;
	// 硕博招生动态
	private TextView yzzsdt;
	// 硕博招生简章
	private TextView yzzsjz;
	// 博士招生动态
	private TextView boshi;
	//mba招生动态
	private TextView mbazsdt;
	// Used by getAdmission to decode each news title before it is stored.
	public AppUtil appUtil=AppUtil.getInstance();

	private HorizontalScrollView hsv_news;
	private LinearLayout context_viewpage;
	private int listRows;
	private int nowPage = 1;
	private int totalPage;
	// 静态分类号
	private String category = "0201";
	
	// Keyed by category code such as "0201"; setupView puts an entry for each of the six codes
	// here and in currPages, adapters and listViews, so lookups with any pager code are non-null
	// after it runs.
	private HashMap<String,ArrayList<HashMap<String, String>>> newsLists=new HashMap<String, ArrayList<HashMap<String,String>>>();
	// Page last requested for each category; 1 means the next response replaces the list instead
	// of appending to it.
	private HashMap<String,Integer> currPages = new HashMap<String,Integer>();
	// Page count reported for each category; unlike the other maps it stays empty for a code until
	// that category's first response is handled.
	private HashMap<String,Integer> totalPages = new HashMap<String,Integer>();
	private HashMap<String,XListView> listViews = new HashMap<String, XListView>();
	@SuppressWarnings("unused")
	private HashMap<String,LinkedList<View>> viewPages = new HashMap<String,LinkedList<View>>();
	// Null until the first response for a category creates an adapter and binds it to that
	// category's list.
	private HashMap<String,EmploymentAdapter> adapters = new HashMap<String,EmploymentAdapter>();

	// ViewList
	private List<XListView> listView;

	private EmploymentAdapter mAdapter;
	private SlidingMenu menu;
	private Context context;
	// viewPage
	private MyViewPager viewPage;
	private ViewPageAdapter viewPageAdapter;
	private TextView tempTv;
	private TextView tv_markedWords;
	private ViewGroup ll_news;
	private LinearLayout ll_title;
	private MyViewPager viewPager;
	private TextView tv_click;
	private int page = 1;
	private View view;
	private LinkedList<View> viewList = new LinkedList<View>();
	private XListView xListView;
	private LinearLayout includ_err;

	// 新闻列表数据
	private NewsListEntity newsList;
	
	// Handler 消息类型
	protected static final int GET_ADMISSION = 0;
	protected static final int GET_INFO_ERR = 1;
	//私有listView
	private XListView xlistView;
	
	// onCreateView later replaces this context with the hosting activity.
	public AdmissionsFragment(Context context,SlidingMenu menu){
		this.menu=menu;
		this.context=context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The instance survives configuration changes, so these maps, category and viewPageAdapter
		// outlive the view; setupView rebuilds the per-category state for each new view.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final  ViewGroup container, final Bundle savedInstanceState) {
		context = getActivity(); // 保留的实例在屏幕转动后用新的 Activity
		view = inflater.inflate(R.layout.news_viewpage, null);
		// findView must run first, because setOnClickListener and setupView use the views it looks
		// up, and setupView starts the first load.
		findView();
		setOnClickListener();
		setupView();
		return view;
	}

	protected void findView() {
		ll_news = (ViewGroup) view.findViewById(R.id.ll_news);

		zsggkx = (TextView) view.findViewById(R.id.zsggkx);
		zszszc = (TextView) view.findViewById(R.id.zszszc);
		yzzsdt = (TextView) view.findViewById(R.id.yzzsdt);
		yzzsjz = (TextView) view.findViewById(R.id.yzzsjz);
		boshi = (TextView) view.findViewById(R.id.boshi);
		mbazsdt = (TextView) view.findViewById(R.id.mbazsdt);
		hsv_news = (HorizontalScrollView) view.findViewById(R.id.hsv_news);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		viewPage = (MyViewPager) view.findViewById(R.id.news_viewpage);
		context_viewpage = (LinearLayout) view
				.findViewById(R.id.content_viewpage);
		tv_markedWords = (TextView) view
				.findViewById(R.id.tv_markedWords);
		tv_click = (TextView) view.findViewById(R.id.tv_click);

		includ_err = (LinearLayout) view.findViewById(R.id.includ_err);
		// tempTv tracks the highlighted title; it starts on the first title to match pager
		// position 0, and alertTextView moves it afterwards.
		tempTv = zsggkx;
		tempTv.setTextColor(getResources().getColor(R.color.red));
		tempTv.setBackgroundResource(R.drawable.bg_red);
	}

	// 为每个分类创建列表页并加载第一页数据
	@SuppressLint("NewApi")
	protected void setupView() {
        //分类号集合
		String []categories={"0201","0202","0203","0204","0206","0205"};
		viewList.clear(); // a view rebuilt after a rotation starts its pages anew
		//为数组元素赋初值
		for (int i = 0; i < categories.length; i++) {
			// Each code gets a fresh empty list, page 1 and no adapter, so items held from before
			// a rotation are dropped and the next response builds a new adapter for the new list
			// view.
			newsLists.put(categories[i], new ArrayList<HashMap<String, String>>());
			currPages.put(categories[i], 1);
			adapters.put(categories[i], null);
			
			//添加所有要显示的ListView
			View itemView=LayoutInflater.from(context).inflate(R.layout.viewlist, null);
			// The xlistView field is overwritten on each pass; per-category access goes through
			// listViews instead.
			xlistView = (XListView) itemView.findViewById(R.id.xlv_newsList);
			xlistView.setXListViewListener(this);
			xlistView.setPullLoadEnable(true);
			listViews.put(categories[i], xlistView);
			viewList.add(itemView);
		}

		// After a rotation the retained viewPageAdapter is not null but the new pager has no
		// adapter, so a new one is built over the new pages.
		if(viewPageAdapter==null || viewPage.getAdapter()==null){
			viewPageAdapter = new ViewPageAdapter(viewList);
			viewPage.setAdapter(viewPageAdapter);
		}else{
			viewPageAdapter.notifyDataSetChanged();
		}
		// Only the current category is fetched here, with the wait dialog; the others load the
		// first time their page is selected.
		getData(true,1);
	}
	

	//网络请求
	private void getData(final boolean isShow,final int page) {
		//加载等待画面
		if(isShow) DialogUtil.showBufferDialog(context);
		final String category = this.category; // the tab this request is for
		// The network call runs off the UI thread. The result goes to mHandler with the tab it
		// belongs to.
		new Thread() {
			public void run() {
				NewsListEntity newsList = CuebServices.getInstance().getNewsList(category,page);
				// A response counts as success only when it is non-null and its code is "0";
				// anything else posts GET_INFO_ERR, which carries no category and hides the whole
				// pager.
				if (newsList != null&&newsList.getCode().equals("0")) {
					// Sending the captured category with the data makes the response land in the
					// list it was requested for, even if the user has swiped to another page
					// meanwhile.
					mHandler.obtainMessage(GET_ADMISSION, new Object[] {category, newsList}).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(GET_INFO_ERR);
				}
			}
		}.start();
	}

	// Created on the thread that builds the fragment, so handleMessage runs there on the UI
	// thread, where the views may be changed.
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ADMISSION:
				DialogUtil.dismissBufferDialog();
				String category = (String) ((Object[]) msg.obj)[0];
				// getAdmission reads this field, so it has to be set before initView runs.
				newsList = (NewsListEntity) ((Object[]) msg.obj)[1];
				// After an earlier error hid the pager, a successful response shows it again and
				// hides the error panel.
				if(!listViews.get(category).isShown()){
					listViews.get(category).setVisibility(View.VISIBLE);
					context_viewpage.setVisibility(View.VISIBLE);
					includ_err.setVisibility(View.GONE);
				}
				initView(category);
				break;
			// The error panel's tv_click retries page 1 of the current category through onClick.
			case GET_INFO_ERR:
				//加载等待消失
				DialogUtil.dismissBufferDialog();
				context_viewpage.setVisibility(View.GONE);
				includ_err.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	// Appends the response's items to the category's list as maps with keys news_title, news_ctime
	// and news_listurl; clearing for page 1 is done beforehand by initView.
	private void getAdmission(String category) {
		NewsEntity newsEntity;
		NewsDataEntity newsData = newsList.getData();
		// Records the page count. Without data the current page is stored instead: on page 3 that
		// stores 3, so the next onLoadMore moves to 4, finds 3 >= 4 false and stops loading more.
		if (newsData != null) {
			totalPages.put(category,newsData.getTotalPage());
		} else {
			totalPages.put(category, currPages.get(category)); // no data: an empty last page
		}
		
		HashMap<String, String> map;
		NewsEntity newsEntitys[] = newsData != null ? newsData.getList() : null;
		if (newsEntitys != null) {
			for (int j = 0; j < newsEntitys.length; j++) {
				newsEntity = newsEntitys[j];
				map = new HashMap<String, String>();
				map.put("news_title",appUtil.decoder(newsEntity.getNews_title()));
				map.put("news_ctime", newsEntity.getNews_ctime());
				map.put("news_listurl", newsEntity.getNews_listurl());
				newsLists.get(category).add(map);
			}
		}
	}

	protected void initView(String category) {
		//新闻集合中的数据清空
		if(currPages.get(category)==1){		
			if(newsLists.get(category)!=null) newsLists.get(category).clear();
		}

        // The click listener reads the category's list at click time, so rebinding it on each
        // response is harmless.
        setOnItemClickListener(category);
        
        // 获得总数据集合
		getAdmission(category);
		//listview可以刷新
		listViews.get(category).setPullLoadEnable(true);
		// The adapter wraps the same list object kept in newsLists, so later appends and clears
		// only need notifyDataSetChanged.
		if(adapters.get(category)==null){
			mAdapter = new EmploymentAdapter(context, newsLists.get(category));
			adapters.put(category, mAdapter);
			listViews.get(category).setAdapter(adapters.get(category));
		}else{
			adapters.get(category).notifyDataSetChanged();
		}
		
		// With a single page there is nothing more to load, so pull-to-load is turned off right
		// after being enabled above.
		if(totalPages.get(category)==1){		
			listViews.get(category).setPullLoadEnable(false);
		}
		// Ends the refresh or load-more indicator whichever one started this load.
		onLoad(category);

	}

	@Override
	public void onClick(View v) {
		// Title taps only move the pager; switching category, highlighting and loading happen in
		// onPageSelected.
		switch (v.getId()) {
		case R.id.tv_click:
			getData(true,1);
			break;
		// 招生公告
		case R.id.zsggkx:
			viewPage.setCurrentItem(0);
			break;
		// 招生章程
		case R.id.zszszc:
			viewPage.setCurrentItem(1);
			break;
		// 硕博招生动态
		case R.id.yzzsdt:
			viewPage.setCurrentItem(2);
			break;
		// 硕博招生简章
		case R.id.yzzsjz:
			viewPage.setCurrentItem(3);
			break;
		// 博士招生动态
		case R.id.boshi:
			viewPage.setCurrentItem(4);
			break;
		case R.id.mbazsdt:
			viewPage.setCurrentItem(5);
			break;
		}

	}

	private void alertTextView(TextView tempTv){
		// Reselecting the highlighted title changes nothing; otherwise the new title turns red on
		// the red background and the previous one returns to black on a transparent background.
		if (this.tempTv != tempTv) {
			tempTv.setTextColor(getResources().getColor(R.color.red));
			tempTv.setBackgroundResource(R.drawable.bg_red);
			this.tempTv.setTextColor(getResources().getColor(android.R.color.black));
			this.tempTv.setBackgroundResource(R.color.lucency);
		}
		this.tempTv = tempTv;
	}
	
	// 停止刷新
	private void onLoad(String category) {
		listViews.get(category).stopRefresh();
		listViews.get(category).stopLoadMore();
		listViews.get(category).setRefreshTime(AppUtil.NewTime());
	}

	/**
	 * 下拉刷新的时候进行的操作
	 */
	@Override
	public void onRefresh() {
		// Load-more may have been turned off at the last page, so a refresh turns it back on
		// before reloading page 1.
		listViews.get(category).setPullLoadEnable(true);
		// 刷新从第一页重新加载，避免旧数据重复
		currPages.put(category,1);
		getData(true,1);
	}

	/**
	 * 上滑加载的时候进行的操作
	 */
	@Override
	public void onLoadMore() {
		// The page is raised before the check. With total 3: from 2 it becomes 3 and 3 >= 3
		// fetches page 3 without the dialog; from 3 it becomes 4, load-more is turned off and the
		// last-page toast shows.
		int nowpage =currPages.get(category);
		currPages.put(category,++nowpage);
		if (totalPages.get(category)>=currPages.get(category)){
			// 下一页新闻列表
			getData(false,currPages.get(category));
		} else {
			listViews.get(category).setPullLoadEnable(false);
			Toast.makeText(context, R.string.last_page,
					Toast.LENGTH_SHORT).show();
		}

	}
	

	protected void setOnClickListener() {
		zsggkx.setOnClickListener(this);
		zszszc.setOnClickListener(this);
		yzzsdt.setOnClickListener(this);
		yzzsjz.setOnClickListener(this);
		mbazsdt.setOnClickListener(this);
		boshi.setOnClickListener(this);
		tv_click.setOnClickListener(this);
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				moveTitleLabel(position);
				// Positions map to codes in the order of setupView's categories array, so position
				// 4 is "0206" and 5 is "0205"; each branch fetches only when that list is empty
				// and shown.
				if (position == 0) {
					category="0201";
					alertTextView(zsggkx);
					if(newsLists.get(category).size()==0){
						if(listViews.get(category).isShown()){
							getData(true,1);
						}
					}
				}
				if (position == 1) {
					category="0202";
					alertTextView(zszszc);
					if(newsLists.get(category).size()==0){
						if(listViews.get(category).isShown()){
							getData(true,1);
						}
					}
				}
				if (position == 2) {
					category="0203";
					alertTextView(yzzsdt);
					if(newsLists.get(category).size()==0){
						if(listViews.get(category).isShown()){
							getData(true,1);
						}
					}
				}
				if (position == 3) {
					category="0204";
					alertTextView(yzzsjz);
					if(newsLists.get(category).size()==0){
						if(listViews.get(category).isShown()){
							getData(true,1);
						}
					}
				}
				if (position == 4) {
					category="0206";
					alertTextView(boshi);
					if(newsLists.get(category).size()==0){
						if(listViews.get(category).isShown()){
							getData(true,1);
						}
					}
				}
				if (position == 5) {
					category="0205";
					alertTextView(mbazsdt);
					if(newsLists.get(category).size()==0){
						if(listViews.get(category).isShown()){
							getData(true,1);
						}
					}
				}
				page = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning false leaves the touch event unconsumed.
		return false;
	}
    
	// Index of the previously selected title, used to tell whether the pager moved forward or
	// back.
	private int mPreSelectItem = 0;
	/**
	 * 移动标题栏的方法
	 * 
	 * @param position
	 */
	private void moveTitleLabel(int position) {
		// visibleWidth is the summed width of the tabs left of position, and scrollViewWidth is
		// the width of all tabs. Widths are measured values, so they are 0 before layout.
		int visibleWidth = 0;
		int scrollViewWidth = 0;
		for (int i = 0; i < ll_title.getChildCount(); i++) {
			TextView tab = (TextView) ll_title.getChildAt(i);
			int width = tab.getMeasuredWidth();
			if (i < position) {
				visibleWidth+=width;
			}
			scrollViewWidth+=width;
		}
		// Example with a 720-wide screen and six titles 200 wide: forward to 4 gives visibleWidth
		// 800, and 800+200 >= 720 scrolls to 800-520 = 280, so the title ends at the right edge;
		// back to 1, 1200-200 >= 720 scrolls to 200, so the title starts at the left edge.
		if(position!=mPreSelectItem){
			int titleWidth = ll_title.getChildAt(position).getMeasuredWidth();
			int screenWidth = ScreenUtil.getInstance().getScreenWidth(context);
			int move = visibleWidth-(screenWidth-titleWidth);
			if(mPreSelectItem<position){
				if(visibleWidth+titleWidth>=screenWidth){
					((View)ll_title.getParent()).scrollTo(move, 0);
				}
			}else{
				if((scrollViewWidth-visibleWidth)>=screenWidth){
					((View)ll_title.getParent()).scrollTo(visibleWidth, 0);
				}
			}
			mPreSelectItem=position;
		}
		
	}
	// Opens NewsDetailActivity with the category's full item list, its code, the tapped position
	// and totalPage.
	protected void setOnItemClickListener(final String category) {
		listViews.get(category).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(context,NewsDetailActivity.class);
				Bundle bundle=new Bundle();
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
