/*
 * Loads one admission news article, chosen from a list passed in the intent, and shows it in a
 * WebView page inside a view pager. setupView reads the extras, sets the header from the category
 * code, then getData fetches the detail on a background thread through CuebServices. The worker
 * stores the decoded title and content and the time in map, then posts GET_INFO_SUCCESS or
 * GET_INFO_ERR to mHandler. On the main thread, the handler builds the page through initViewPage
 * and initWebView, then dismisses the buffering dialog.
 */
package com.lanveria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.ViewPageAdapter;
import com.lanveria.service.CuebServices;
import com.lanveria.service.SetWebView;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionDetailActivity extends BaseActivity{
	
	/**
	 * Category code from the CATEGPRY extra. Codes 0201 to 0205 choose both the header text and
	 * the service path passed to getAdmissionDetail.
	 */
	private String category;
	/**
	 * Zero-based index into admissionList, worked out in getExtra.
	 */
	private int position;
	/**
	 * Each item is read as a HashMap holding news_listurl and news_title.
	 */
	private ArrayList<Parcelable> admissionList;
	/**
	 * 方法中请求到的JSON数据
	 */
	private JSONObject jsonObject;
	/**
	 * ViewPager,滑动页面的容器，其内容项是contentViews集合中的View
	 */
	private MyViewPager myViewPage;
	/**
	 * mWebView:载入网页的控件
	 */
	private WebView mWebView;
	/**
	 * 请求到数据后， 由Handler来判断 发送 不同的消息；
	 */
	protected static final int GET_INFO_SUCCESS = 0;
	/**
	 * Sent when the service returns null or a needed JSON field is missing.
	 */
	protected static final int GET_INFO_ERR = 1;
	/**
	 * Written on the worker thread and read by initWebView only after GET_INFO_SUCCESS arrives, so
	 * the message orders the two threads.
	 */
	private HashMap<String, String> map;
	/**
	 * 用于装载视图对象（View）的集合（LinkedList）；
	 */
	private LinkedList<View> contentViews =new LinkedList<View>();
	/**
	 * viewPageAdapter：ViewPager的适配器；
	 */
	private ViewPageAdapter viewPageAdapter;
	private TextView head_text;
	private ImageView cancel;
	public AppUtil appUtil = AppUtil.getInstance();
	private TextView mTitle;
	private TextView mCtime;
	private ScrollView sv_viewpage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.banner_news_details);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		head_text = (TextView) findViewById(R.id.head_text);
		cancel = (ImageView) findViewById(R.id.cancel);
		myViewPage = (MyViewPager) findViewById(R.id.banner_viewPage);
	}

	@Override
	protected void setupView() {
		getExtra();
		// Any other code leaves the header text as the layout sets it.
		if(category.equals("0201")){
			
			head_text.setText(R.string.ZSGGKX);
		}else if(category.equals("0202")){
			
			head_text.setText(R.string.ZSZSZC);
		}else if(category.equals("0203")){
			
			head_text.setText(R.string.YZZSDT);
		}else if(category.equals("0204")){
				
			head_text.setText(R.string.YZZSJZ);
		}else if(category.equals("0205")){
				
			head_text.setText(R.string.MBAZSDT);
		}
		getData();
	}

	@Override
	protected void setOnClickListener() {
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	private void getExtra() {
		admissionList =  getIntent().getExtras().getParcelableArrayList("adminssionList");
		// POSITION counts from 1, so POSITION 3 reads admissionList index 2.
		position = getIntent().getExtras().getInt("POSITION") - 1;
		category = getIntent().getExtras().getString("CATEGPRY");
	}

	private void getData() {
		DialogUtil.showBufferDialog(this);
		// Read on the main thread before the worker starts. A position outside admissionList
		// throws here, before any request is made.
		final String listUrl = (String) ((HashMap)admissionList.get(position)).get("news_listurl");
		final String listTitle = (String) ((HashMap)admissionList.get(position)).get("news_title");
		new Thread() {
			public void run() {
				try {
					String cate=null;
					// cate is picked from the category code (0201 to 0205, as in setupView). If
					// nothing matches, cate stays null and is passed on as null.
					if(category.indexOf("0201")>-1 ||category.indexOf("0202")>-1){
						cate="zs";
					}else if(category.indexOf("0203")>-1 || category.indexOf("0204")>-1){
						cate="yz";
					}
					else if(category.indexOf("0205")>-1 ){
						cate="mba";
					}
					System.out.println("--------cate--------" + cate);
					jsonObject = CuebServices.getInstance().getAdmissionDetail(cate,listUrl);
					System.out.println("-----jsonObject-------" + jsonObject);
					if (jsonObject != null) {
						map = new HashMap<String, String>();
						// Title and content pass through appUtil.decoder, while the time is stored
						// as received.
						map.put("news_title", appUtil.decoder(listTitle));
						map.put("news_content", appUtil.decoder(jsonObject.getString("news_content")));
						map.put("news_ctime", jsonObject.getString("news_ctime"));
						mHandler.sendEmptyMessage(GET_INFO_SUCCESS);
					} else
						mHandler.sendEmptyMessage(GET_INFO_ERR);
				} catch (JSONException e) {
					e.printStackTrace();
					// getString throws JSONException when news_content or news_ctime is missing,
					// and that case is reported as a load error.
					mHandler.sendEmptyMessage(GET_INFO_ERR);
				}
			};
		}.start();
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. The worker thread only posts message codes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_INFO_SUCCESS:
				// The page is built before the dialog is dismissed, so the dialog covers the
				// WebView setup.
				initViewPage();
				DialogUtil.dismissBufferDialog();
				break;
			case GET_INFO_ERR:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(AdmissionDetailActivity.this, R.string.load_err, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 
	 * 初始化ViewPager，在ADD到LinkedList集合中；
	 */
	private void initViewPage() {
		View view =LayoutInflater.from(this).inflate(R.layout.item_banner_content,null);
        mWebView = (WebView)  view.findViewById(R.id.wv_detail);
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mCtime = (TextView) view.findViewById(R.id.tv_ctime);
        sv_viewpage = (ScrollView) view.findViewById(R.id.sv_viewpage);
        initWebView();
		// Each call appends one page to contentViews and gives the pager a new adapter over that
		// list.
		contentViews.add(view);
		viewPageAdapter=new ViewPageAdapter(contentViews);
		myViewPage.setAdapter(viewPageAdapter);
	}
	/**
	 * 初始化WebView； 根据内容中是否含有关键字“src”来选择WebView的配置方式；
	 */
	private void initWebView() {
		String news_title = map.get("news_title");
		String news_ctime = map.get("news_ctime");
		String news_content = map.get("news_content");
		// Content containing "src" gets configWebViews, and all other content gets
		// configWebViewNoDown.
		if(news_content.indexOf("src")>-1){
			SetWebView.getInstance().configWebViews(mWebView,this);
		}else{
			SetWebView.getInstance().configWebViewNoDown(mWebView,this);
		}
		// The prepended style indents each paragraph by 2em and sets a line height of 150%.
		news_content = "<style>p{display: block;text-indent: 2em;line-height: 150%;font-weight:normal;}</style>" + news_content;
		String baseUrl = "http://www.campus.example";
		System.out.println("----null--------------" + news_content);
		// The base URL lets relative links and image src paths in the content resolve against that
		// host.
		mWebView.loadDataWithBaseURL(baseUrl ,news_content, "text/html", "utf-8", null);
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		WebSettings webSettings = mWebView.getSettings();
		// SINGLE_COLUMN lays the content out in one column the width of the view.
		webSettings
		.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The title already went through appUtil.decoder when map was filled.
		mTitle.setText(news_title);
		mCtime.setText(news_ctime);
	}
	
}
