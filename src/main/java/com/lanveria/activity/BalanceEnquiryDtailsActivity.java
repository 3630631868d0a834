/*
 * Shows a paged list of consumption or recharge records for a date range passed in the launching
 * Intent. BaseActivity.onCreate calls findView, setOnClickListener and setupView in that order,
 * and setupView reads the extras, shows the loading dialog and starts a first-page refresh. Each
 * page is fetched on a background thread through CuebServices and parsed with Gson into the shared
 * newsList field. The outcome is posted to mHandler, which on the main thread appends rows to
 * consumptions and shows the list, the empty text or the error layout. Pull-down restarts at page
 * 1, and pull-up loads the next page until currentPage reaches the total page count from the last
 * reply.
 */
package com.lanveria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.BlanceEnquiryAdapter;
import com.lanveria.model.NewsEntity;
import com.lanveria.model.NewsListEntity;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.NetUtil;
import com.lanveria.widget.listview.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description     :余额查询详情页
 */
public class BalanceEnquiryDtailsActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	/**
	 * Message codes the worker thread sends to mHandler. A reply whose code field is "0" maps to
	 * success, and any other reply or no reply maps to failure.
	 */
	protected static final int GET_INFO_SUCCESS = 0;
	protected static final int GET_INFO_FAIL = 1;
	/** 返回按钮*/
	public ImageView iv_cancel;
	/** 消费/充值列表*/
	private XListView lv_blanceEnquiry;
	/** 数据为空时*/
	private TextView tv_noData;
	/**
	 * Decodes the address and time strings of each record before they are stored.
	 */
	private AppUtil appUtil = new AppUtil();
	/** 消费或充值 */
	private String findType;
	/** 消费或充值明细的列表的信息*/
	private NewsListEntity newsList;
	/** 标题 */
	private TextView tv_title;
	/** 总页数*/
	private int sumPage;
	/** 当前页的页码*/
	private int currentPage=1;
	/**
	 * Date range from the launching Intent, sent unchanged with every page request.
	 */
	private String dateBegin;
	private String dateEnd;
	/** 消费/充值的Adapter*/
	private BlanceEnquiryAdapter mAdapter;
	/** 消费/充值列表的信息*/
	private ArrayList<HashMap<String, String>> consumptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity.onCreate immediately calls
		// findView, which looks views up in it.
		setContentView(R.layout.activity_blanceenquirydtails);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void findView() {
		tv_title = (TextView) findViewById(R.id.new_cate);
		iv_cancel=(ImageView)findViewById(R.id.iv_logout);
		iv_cancel.setImageResource(R.drawable.back);
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		// includ_err and tv_markedWords are BaseActivity fields. NetWorkErr and the failure branch
		// of mHandler switch them between the list and the error layout.
		includ_err=(LinearLayout)findViewById(R.id.includ_err);
		tv_markedWords=(TextView)findViewById(R.id.tv_markedWords);
		lv_blanceEnquiry=(XListView)findViewById(R.id.lv_blanceenquiry);
		tv_noData = (TextView) findViewById(R.id.tv_notData);
		lv_blanceEnquiry.setXListViewListener(this);
		lv_blanceEnquiry.setPullLoadEnable(true);
		lv_blanceEnquiry.setPullLoadEnable(true);
		iv_cancel.setOnClickListener(this);
	}
	@Override
	protected void setupView() {
		// getExtra must run first so that findType and the dates are set before onRefresh sends
		// the first request. The dialog is later closed by mHandler or by NetWorkErr.
		getExtra();
		DialogUtil.showBufferDialog(this);
		onRefresh();
	}

	/**
	 * Description     :获取传递过来的消费/充值类型和时间
	 */
	private void getExtra() {
		dateBegin=getIntent().getStringExtra("dateBegin");
		dateEnd=getIntent().getStringExtra("dateEnd");
		findType=getIntent().getStringExtra("findType");
		// The findType extra is required. CONSUME gives the consumption title and any other value
		// gives the recharge title.
		tv_title.setText(findType.equals(BalanceEnquiryActivity.CONSUME)?"消费查询":"充值查询");
	}

	/**
	 * Description     :获取消费/充值明细列表的信息
	 * @param page 当前的页
	 */
	private void getData(final String page){
		// NetWorkErr returns true when offline. In that case no request is made and the error
		// layout is shown instead.
		if (!NetWorkErr()) {
			// The list is created once and then reused. onRefresh clears it and initList appends
			// to it, so the adapter keeps the same list instance.
			if (consumptions==null) {
				consumptions=new ArrayList<HashMap<String,String>>();
			}
			new Thread() {
				public void run() {
					String result = CuebServices
							.getInstance()
							.getBalanceEnquiry(findType, dateBegin, dateEnd, page);
					System.out.println("----result---result---"+result);
					if (result != null) {
						Gson gson = new Gson();
						// newsList is written on this worker thread and read by initList on the
						// main thread only after the message sent below is handled.
						newsList = gson.fromJson(result, NewsListEntity.class);
						if (newsList != null
								&& newsList.getCode().equals("0")) {
							mHandler.sendEmptyMessage(GET_INFO_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(GET_INFO_FAIL);
						}

					} else {
						mHandler.sendEmptyMessage(GET_INFO_FAIL);
					}
				};
			}.start();
				
		}

	}

	/**
	 * Description     :解析数据
	 */
	protected void initList() {
		// sumPage is updated from each reply and bounds onLoadMore. Rows are appended, so page 2
		// goes after the rows of page 1, and a null list adds nothing.
		sumPage=newsList.getData().getTotalPage();
		NewsEntity jsonLists[] = newsList.getData().getList();
		if (jsonLists!=null) {
			for (int j = 0; j < jsonLists.length; j++) {
				NewsEntity jsonList = jsonLists[j];
				HashMap<String, String> mHashMap;
				mHashMap = new HashMap<String, String>(); // 新建一个用于存放的信息的map

				// The keys address, number, time and jine are the row fields read by
				// BlanceEnquiryAdapter.
				mHashMap.put("address", appUtil.decoder(jsonList.getAddress()));
				mHashMap.put("number", jsonList.getNumber());
				mHashMap.put("time", appUtil.decoder(jsonList.getTime()));
				mHashMap.put("jine", jsonList.getJine());
				consumptions.add(mHashMap);
				
			}
		}
	}

	@Override
	protected void setOnClickListener() {
		iv_cancel.setOnClickListener(this);
	}

	/**
	 * Returns true when the network is unavailable, after closing the loading dialog. It first
	 * puts the list back and hides the error layout, so a retry after an earlier failure shows
	 * the list again.
	 */
	private boolean NetWorkErr() {
		// 网络连接不可用,提示用户
		boolean flag = false;
		if (!lv_blanceEnquiry.isShown()){
			lv_blanceEnquiry.setVisibility(View.VISIBLE);
			includ_err.setVisibility(View.GONE);
		}
		if (!(NetUtil.isCheckNetAvailable(this))) {
			DialogUtil.dismissBufferDialog();
			tv_markedWords.setText(R.string.networkanom);
			lv_blanceEnquiry.setVisibility(View.GONE);
			includ_err.setVisibility(View.VISIBLE);
			flag = true;
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logout:
			finish();
			break;

		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Both pull gestures are ended on every message, whichever case follows.
			if (lv_blanceEnquiry != null) {
				lv_blanceEnquiry.stopLoadMore();
				lv_blanceEnquiry.stopRefresh();

			}

			/**
			 * The type of message
			 */
			switch (msg.what) {
			// 加载成功
			case GET_INFO_SUCCESS:
				DialogUtil.dismissBufferDialog();
				if (!lv_blanceEnquiry.isShown()) {
					lv_blanceEnquiry.setVisibility(View.VISIBLE);
					includ_err.setVisibility(View.GONE);
				}
				/** 填充数据 */
				initList();
				// consumptions holds every page loaded since the last refresh, so an empty later
				// page still leaves the earlier rows shown.
				if (consumptions.size() > 0) {
					if (!lv_blanceEnquiry.isShown()) {
						lv_blanceEnquiry.setVisibility(View.VISIBLE);
						tv_noData.setVisibility(View.GONE);
					}
					// The adapter is built when the first data arrives and is afterwards only
					// notified, because it holds the same consumptions list.
					if (mAdapter == null) {
						mAdapter = new BlanceEnquiryAdapter(BalanceEnquiryDtailsActivity.this, consumptions);
						lv_blanceEnquiry.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					lv_blanceEnquiry.setVisibility(View.GONE);
					tv_noData.setVisibility(View.VISIBLE);
				}
				break;

			// 加载失败
			case GET_INFO_FAIL:
				DialogUtil.dismissBufferDialog();
				lv_blanceEnquiry.setVisibility(View.GONE);
				includ_err.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		}
	};
	@Override
	public void onRefresh() {
		if (consumptions != null) {
			consumptions.clear();
		}
		// Resetting to page 1 and enabling pull-up again undoes the disable that onLoadMore
		// applies once the last page is reached.
		currentPage = 1;
		lv_blanceEnquiry.setPullLoadEnable(true);
		getData("1");
	
		
	}
	@Override
	/**
	 * 加载更多 
	 */	
	public void onLoadMore() {
		// Example: with sumPage 3, two pulls request pages 2 and 3. A third pull finds currentPage
		// equal to sumPage, so it stops loading and turns pull-up off until the next refresh.
		if (currentPage<sumPage) {
			currentPage++;
			getData(currentPage+"");
		} else {
			lv_blanceEnquiry.stopLoadMore();
			lv_blanceEnquiry.setPullLoadEnable(false);
			Toast.makeText(this, "沒有更多数据", 300).show();
			
			
		}
	
		
	}
	
}
