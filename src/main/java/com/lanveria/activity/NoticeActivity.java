/*
 * Lists news items of one category in a pull-to-refresh list, fetching them page by page. getData
 * fetches a page on a worker thread into newsData and posts the outcome to mHandler, which calls
 * UpdateContent on the main thread to append the items, or replace them for page 1.
 * Pull-to-refresh reloads page 1, and load-more asks for the next page until totalPage is passed.
 * Tapping an item opens JiuYeDetailActivity with the whole list and the tapped position.
 */
package com.lanveria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.EmploymentAdapter;
import com.lanveria.model.NewsEntity;
import com.lanveria.model.NewsListEntity;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.DialogUtil;
import com.lanveria.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private XListView xlistView;
	private EmploymentAdapter mAdapter;
	private ArrayList<HashMap<String, String>> newsList = new ArrayList<HashMap<String,String>>();
	/**
	 * Page number of the most recent request, starting at 1.
	 */
	private int currPage;
	private String category="";
	private ImageView cancel;
	private TextView head_text;	
	private LinearLayout includ_err;
	private TextView tv_click;
	private TextView tv_markedWords;
	private AppUtil appUtil = AppUtil.getInstance();
	/**
	 * Written by the worker thread and read by the handler once GET_SUCCESS arrives.
	 */
	private NewsListEntity newsData;
	/**
	 * Page count from the latest successful response; it limits how far load-more goes.
	 */
	private int totalPage;
	protected static final int GET_INFO_ERR = 0;
	protected static final int GET_SUCCESS = 1;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_INFO_ERR:
				DialogUtil.dismissBufferDialog();
				xlistView.setVisibility(View.GONE);
				includ_err.setVisibility(View.VISIBLE);
				break;
			case GET_SUCCESS:
				DialogUtil.dismissBufferDialog();
				if(!xlistView.isShown()){
					xlistView.setVisibility(View.VISIBLE);
					includ_err.setVisibility(View.GONE);
				}
				UpdateContent();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notic);
		super.onCreate(savedInstanceState);
	}
	
	@Override	
	protected void findView() {
		xlistView=(XListView)findViewById(R.id.xlv_newsList);
        xlistView.setXListViewListener(this);  
        xlistView.setPullLoadEnable(true);
        head_text=(TextView)findViewById(R.id.head_text);
        cancel = (ImageView)findViewById(R.id.cancel);
		tv_markedWords=(TextView) findViewById(R.id.tv_markedWords);
		tv_click=(TextView) findViewById(R.id.tv_click);
		includ_err=(LinearLayout) findViewById(R.id.includ_err);
		// Category code from the intent, sent with every list request and used to pick the
		// heading.
		category = getIntent().getStringExtra("category");
	}

	@Override
	protected void setupView() {
		getData(true,1);
		if(category.equals("0701")){
			head_text.setText(R.string.ZHSW);
		}else if(category.equals("0702")){
			head_text.setText(R.string.KYGG);
		}else if(category.equals("0300")){
			head_text.setText(R.string.JYZX);
		}else if(category.equals("0400")){
			head_text.setText(R.string.jwtz);
		}else if(category.equals("0500")){
			head_text.setText(R.string.one_card_notice);
		}
	}
	private void getData(final boolean isShow, final int page) {
		if(isShow){
			DialogUtil.showBufferDialog(NoticeActivity.this);
		}
		// Set before the thread starts, so UpdateContent can tell a first-page reload from an
		// appended page.
		currPage = page;
		new Thread() {
			public void run() {
				NoticeActivity.this.newsData = CuebServices.getInstance().getNewsList(category,page);
				System.out.println("=---000--"+newsData);
				if(newsData!=null&&newsData.getCode().equals("0")){
					mHandler.sendEmptyMessage(GET_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(GET_INFO_ERR);
				}
			}
		}.start();
	}

	private void UpdateContent() {
		// Page 1 replaces the list, while any later page adds to the end of it.
		if(currPage == 1){
			newsList.clear();
		}
		initList();
		setOnItemClickListener();
		if (mAdapter == null) {
			mAdapter = new EmploymentAdapter(this,newsList);
			xlistView.setAdapter(mAdapter);
		}else {
			mAdapter.notifyDataSetChanged();
		}
		// With a single page there is nothing more to load, so pulling up is turned off.
		if (totalPage == 1) {
			xlistView.setPullLoadEnable(false);
		}
		// Ends whichever refresh or load-more gesture triggered the fetch and stamps the refresh
		// time.
		onLoad();
	}
    private void onLoad() {
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        xlistView.setRefreshTime(AppUtil.NewTime());
    }
	private void initList() {
		// Titles are decoded with appUtil.decoder, while times and URLs are stored as received; a
		// null item array adds nothing.
		totalPage = newsData.getData().getTotalPage();
		NewsEntity[] jsonArrayList = newsData.getData().getList();
		if(jsonArrayList!=null){
			for(int j=0;j<jsonArrayList.length;j++){
				NewsEntity newsObj = jsonArrayList[j];
				HashMap<String, String> newsListObj = new HashMap<String, String>();
				newsListObj.put("news_title", appUtil.decoder(newsObj.getNews_title()));
				newsListObj.put("news_ctime", newsObj.getNews_ctime());
				newsListObj.put("news_listurl", newsObj.getNews_listurl());
				newsList.add(newsListObj);
			}
		}
	}
	protected void setOnItemClickListener() {
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole list goes along with the position, so the detail screen can page
				// through every loaded item.
				Intent intent = new Intent(NoticeActivity.this, JiuYeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("newsList", (ArrayList) newsList);
				bundle.putInt("POSITION", position);
				bundle.putInt("TOTALPAGE", totalPage);
				bundle.putString("category",category);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void setOnClickListener() {
		cancel.setOnClickListener(this);
		tv_click.setOnClickListener(this);
	}
	@Override
	public void onRefresh() {
		 getData(true,1);
		 // Pull-up loading is enabled again because a reload starts over from page 1.
		 xlistView.setPullLoadEnable(true);
	}
	@Override
	public void onLoadMore() {
		// The counter moves forward before the check, e.g. with totalPage 3 and currPage 3 it
		// becomes 4, fails the check, turns off loading and shows the last-page toast.
		this.currPage++;
		if(totalPage >= currPage){		
			getData(false,currPage);
		}else{
			xlistView.setPullLoadEnable(false);
			Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			this. finish();
			break;
		case R.id.tv_click:
			// Retries from page 1 with the buffer dialog shown.
			getData(true, 1);
			break;
		}
	}
}
