/*
 * Shows the full news items behind the home banner images in a swipeable pager, opened at the
 * image that was tapped. findView reads the link array and the start index from the Intent.
 * getData then fetches each link's detail in turn on a worker thread, appends one map per link to
 * a synchronized list and posts a message to mHandler after each link. Each message makes
 * initViewPage rebuild every page from the list so far, filling a WebView with the styled content
 * plus title and time views. It then sets a new adapter positioned at urlId.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lanveria.model.NewsDetailEntity;
import com.lanveria.model.NewsEntity;
import com.lanveria.service.CuebServices;
import com.lanveria.service.SetWebView;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.MyViewPager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** 
 * @Description     :首页滚动图片中新闻详情
 */
@SuppressLint("HandlerLeak")
public class BannerNewsDetailsActivity extends BaseActivity {

	/** 取消按钮 */
	private ImageView cancel;
	/**
	 标题*/
	private TextView head_text;
	/** viewPage的滚动事件对象*/
	private MyViewPager myViewPage;
	/** 存放数据的view的对象*/
	private LinkedList<View> contentViews = new LinkedList<View>();
	/**
	 * Holds one map per fetched link, in urlList order, with the keys news_title, news_content and
	 * news_ctime.
	 */
	private List<HashMap<String, String>> banner_contentList;
	private AppUtil appUtil = AppUtil.getInstance();
	private String picLink;
	private String[] urlList;
	/**
	 * Index of the banner image that was tapped. initViewPage selects this page after each
	 * rebuild.
	 */
	private int urlId;

	private WebView mWebView;
	private TextView mTitle;
	private TextView mCtime;
	private ViewPageAdapter viewPageAdapter;
	
	/** 滚动内容的实体类*/
	private NewsDetailEntity newsDetail;
	private ScrollView sv_viewpage;
	protected static final int GET_INFO_SUCCESS = 0;
	protected static final int GET_INFO_ERR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity.onCreate calls findView
		// right away.
		setContentView(R.layout.banner_news_details);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void findView() {
		head_text=(TextView)findViewById(R.id.head_text);
		cancel = (ImageView) findViewById(R.id.cancel);
		myViewPage=(MyViewPager)findViewById(R.id.banner_viewPage);
		// The extras are read here, before setupView runs getData. Without the urlList extra, no
		// request is made and no page is built.
		urlList=getIntent().getStringArrayExtra("urlList");
		urlId=getIntent().getIntExtra("urlId", 0);
	}

	@Override
	protected void setupView() {
		head_text.setText(R.string.school_news);
		getData();
	}

	/**
	 * Description     :获取滚动图片的内容
	 */
	private void getData() {
		if (urlList!=null) {
			// Synchronized: the worker adds while the main thread rebuilds the pages from it.
			banner_contentList=Collections.synchronizedList(new LinkedList<HashMap<String,String>>());
			DialogUtil.showBufferDialog(this);
			new Thread() {
				public void run() {
					// Links are fetched one after another, so page i appears only after pages 0 to
					// i-1 have been added.
					for (int i = 0; i < urlList.length; i++) {
						picLink=urlList[i];
						newsDetail=CuebServices
								.getInstance()
								.getNewsDetail("0005",picLink);
						// A failed link adds a page that says so, so page positions follow urlList.
						if (newsDetail!=null&&newsDetail.getCode().equals("0")) {
							HashMap<String, String> map=new HashMap<String, String>();
							NewsEntity mNewsEntity=newsDetail.getData();
							map.put("news_title", appUtil.decoder(mNewsEntity.getNews_title()));
							map.put("news_content", appUtil.decoder(mNewsEntity.getNews_content()));
							// Unlike the title and content, the time is stored as received,
							// without decoding.
							map.put("news_ctime", mNewsEntity.getNews_ctime());
							banner_contentList.add(map);
							mHandler.sendEmptyMessage(GET_INFO_SUCCESS);
						} else {
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("news_content", getString(R.string.load_err));
							banner_contentList.add(map);
							mHandler.sendEmptyMessage(GET_INFO_ERR);
						}
					}
				};
			}.start();
		}
		
	}

	@Override
	protected void setOnClickListener() {
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Both answers rebuild the pages; a failed link also closes the dialog with the load error.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			/**
			 * The type of message
			 */
			switch (msg.what) {
			case GET_INFO_SUCCESS:
				// Every reply rebuilds the pager from the whole list. With three links, the pages
				// are built three times: from one, two and then three entries.
				DialogUtil.dismissBufferDialog();
				initViewPage();
				break;
			case GET_INFO_ERR:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(BannerNewsDetailsActivity.this, R.string.load_err, Toast.LENGTH_SHORT).show();
				initViewPage();
				break;
			}
		}
	};

	/**
	 * Description     :当viewPage加载数据后，为viewPage设置适配器
	 */
	protected void initViewPage() {
		// Cleared first so that each rebuild starts from the list alone and does not keep the
		// views of the previous rebuild.
		contentViews.clear();
		// mWebView, mTitle, mCtime and sv_viewpage are fields that are overwritten for each page,
		// so initWebView(i) fills the page that was just inflated.
		for (int i = 0; i < banner_contentList.size(); i++) {
			View view=LayoutInflater.from(BannerNewsDetailsActivity.this).inflate(R.layout.item_banner_content, null);
			mWebView=(WebView)view.findViewById(R.id.wv_detail);
			mTitle=(TextView)view.findViewById(R.id.tv_title);
			mCtime=(TextView)view.findViewById(R.id.tv_ctime);
			sv_viewpage=(ScrollView)view.findViewById(R.id.sv_viewpage);
			initWebView(i);
			contentViews.add(view);
		}

		viewPageAdapter = new ViewPageAdapter(contentViews);
		myViewPage.setAdapter(viewPageAdapter);
		// Runs after every rebuild, so the pager returns to the tapped index each time another
		// page arrives.
		myViewPage.setCurrentItem(urlId);
	}

	/**
	 * @Description     :初始化WebView
	 *@param i 初始化第i个webviewPage
	 */
	private void initWebView(int i) {
			// A failed link's map holds only news_content, so its title and time are null and
			// those views show empty text.
			String news_title=banner_contentList.get(i).get("news_title");
            String news_ctime = banner_contentList.get(i).get("news_ctime");
            String news_content = banner_contentList.get(i).get("news_content");
            
            SetWebView.getInstance().configWebViews(mWebView, BannerNewsDetailsActivity.this);
            //在HTML内容标签书写CSS样式来控制行缩进和行间距.
            news_content="<style>p{display: block;text-indent: 2em;line-height: 150%;font-weight:normal;}</style>"+news_content;
            String mimeType = "text/html";
	        String encoding = "utf-8";
	        // Relative links in the news content resolve against this base URL.
	        String baseUrl = "http://www.school.example";
	        System.out.println("----null--------------"+news_content);
	        mWebView.loadDataWithBaseURL(baseUrl, news_content,
	                mimeType, encoding, null);
	        //baseUrl为容器构建根路径， encoding为内容的字符编码，htmlContent 为需要显示的内容，history为生成的View的历史。
	        mWebView.setFocusable(false);
		   //webview 屏蔽掉不用的触摸事件
			mWebView.setFocusableInTouchMode (false);
			WebSettings webSettings = mWebView.getSettings();
	        // SINGLE_COLUMN fits the content to the width of the WebView.
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        // The title already passed through appUtil.decoder when it was stored.
	        mTitle.setText(news_title);
            mCtime.setText(news_ctime);
	}
}
