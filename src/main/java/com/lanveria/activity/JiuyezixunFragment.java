/*
 * Shows a paged list of employment news that loads the next page on pull-up, reloads the first
 * page on pull-down, and opens JiuYeDetailActivity for a tapped item. getData fetches one page on
 * a worker thread into jsonObject and signals mHandler. On the main thread, UpdateContent has
 * initList parse the paging info and items into newsList, then creates or refreshes the adapter
 * and ends the list's refresh or load-more state. currPage and totalPage from each response drive
 * onLoadMore.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.EmploymentAdapter;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.DialogUtil;
import com.lanveria.widget.listview.XListView;
import com.lanveria.widget.listview.XListView.IXListViewListener;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class JiuyezixunFragment extends Fragment implements OnClickListener, IXListViewListener{

	protected static final int GET_SUCCESS = 1;
	private SlidingMenu menu;
	private View view;
	private EmploymentAdapter mAdapter;
	/**
	 * Written by the worker thread and read by initList on the main thread after GET_SUCCESS
	 * arrives.
	 */
	private JSONObject jsonObject;
	private ArrayList<HashMap<String, String>> newsList = new ArrayList<HashMap<String,String>>();
	private AppUtil appUtil=AppUtil.getInstance();
	private XListView xlistView;
	private Context context;
	private int totalPage,currPage;
	protected static final int GET_INFO_ERR = 0;
	
	/**
	 * Switches the sliding menu to full-screen touch mode while this fragment is in use.
	 */
	public JiuyezixunFragment(Context context, SlidingMenu menu){
		this.menu = menu;
		this.context = context;
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 保存Fragment对象实例，屏幕转动时不销毁  */
		setRetainInstance(true);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context = getActivity(); // 保留的实例在屏幕转动后用新的 Activity
		view = inflater.inflate(R.layout.viewlist, null);
		findView();
		setupView();
		return view;
	}
	
	private void setupView() {
		// The first load shows the buffer dialog; load-more passes false and shows none.
		getData(true,1);
	}
	
	private void findView() {
		xlistView=(XListView) view.findViewById(R.id.xlv_newsList);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(true);
	}
	
	private void getData(final boolean isShow,final int page){
		if(isShow){
			DialogUtil.showBufferDialog(context);
		}
		new Thread(){
			public void run() {
				try {
					jsonObject = CuebServices.getInstance().getJyList(page);
					System.out.println("=-----"+jsonObject);
					// JSONObject.get throws JSONException when "page" is absent, so a response
					// without it also ends in GET_INFO_ERR.
					if(jsonObject!=null&&jsonObject.get("page") != null){
						mHandler.sendEmptyMessage(GET_SUCCESS); 
					}
					else{
						mHandler.sendEmptyMessage(GET_INFO_ERR); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_INFO_ERR); 
				}
			};
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_INFO_ERR:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(context, R.string.load_err, Toast.LENGTH_SHORT).show();
				break;
			case GET_SUCCESS:
				DialogUtil.dismissBufferDialog();
				if(!xlistView.isShown()){
					xlistView.setVisibility(View.VISIBLE);
				}
				UpdateContent();
				break;
			}
		}
	};

	private void UpdateContent() {
		initList();
		setOnItemClickListener();
		// The adapter is created on the first result, and again for a list view rebuilt after a
		// rotation; later pages only notify it, since newsList is the same list.
		if(mAdapter==null || xlistView.getAdapter()==null){
			mAdapter = new EmploymentAdapter(context, newsList);
			xlistView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		// With only one page there is nothing to load on pull-up.
		if(totalPage==1){
			xlistView.setPullLoadEnable(false);
		}
		onLoad();
	}

	private void onLoad() {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime(AppUtil.NewTime());
	}

	private void initList(){

		try {
			// A response with nowPage 1 clears the list first, so a refresh replaces the items and
			// later pages append to them.
			JSONObject jsonPage=(JSONObject) jsonObject.get("page");
			if(jsonPage!=null){
				totalPage=jsonPage.getInt("totalPage");
				currPage=jsonPage.getInt("nowPage");
				// 第一页的数据替换已有列表
				if(currPage==1){
					newsList.clear();
				}
			}
			JSONArray jsonArrayList = (JSONArray) jsonObject.get("list"); 
			if(jsonArrayList!=null){
				for (int j = 0; j < jsonArrayList.length(); j++) { 
					JSONObject jsonList = (JSONObject) jsonArrayList.get(j); 

					// These keys are the ones JiuYeDetailActivity reads for each page.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("news_title",  appUtil.decoder(jsonList.getString("news_title")));
					map.put("news_ctime", jsonList.getString("news_ctime"));
					map.put("news_listurl", jsonList.getString("news_listurl"));

					newsList.add(map);
				}
			}
		} catch (JSONException e) {
			/**
			 * 数据解析异常处理
			 */
			mHandler.sendEmptyMessage(GET_INFO_ERR); 
			// Items parsed before the exception stay in newsList.
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		getData(true,1);
		// Re-enables load-more, which reaching the last page had turned off.
		xlistView.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		// currPage is advanced before the request; with currPage 2 and totalPage 3 page 3 is
		// requested, and a further pull makes 4 > 3, which disables load-more and shows the
		// last-page toast.
		int nowpage=currPage+1;
		currPage=nowpage;
		if(totalPage>=nowpage){
			getData(false,nowpage);
		}else{
			xlistView.setPullLoadEnable(false); 
			Toast.makeText(context, R.string.last_page, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
	}

	protected void setOnItemClickListener() {
		/**
		 * ListView的条目点击事件
		 */
		xlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(JiuyezixunFragment.this.context,JiuYeDetailActivity.class);
				Bundle bundle = new Bundle();
				// Passes the whole list and the raw click position; the detail activity subtracts
				// one from POSITION to get the page index.
				bundle.putParcelableArrayList("newsList", (ArrayList) newsList);
				bundle.putInt("POSITION", position);
				bundle.putInt("TOTALPAGE", totalPage);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
