/*
 * Shows a swipeable series of news detail pages for the list passed in the intent, and fetches
 * each page's article body only when needed. initViewPage inflates one page per list entry and
 * keeps its WebView, title and time views in parallel lists indexed by page. getData fetches a
 * detail on a background thread and posts it, tagged with its page index, to mHandler. On the main
 * thread the handler stores the detail in newsDetail, and initWebView fills that page and caches
 * the decoded body in newsListsContent. Swiping fetches only pages that have no cached body, then
 * shows a page-number popup. A login popup with a captcha can be shown through GET_INFO_LOAD, and
 * a successful login refetches the current page.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import org.json.JSONException;
import org.json.JSONObject;

public class JiuYeDetailActivity extends BaseActivity implements OnClickListener{

	/**
	 * Message codes handled by mHandler; the GET_DATA_* codes report the outcome of the login
	 * request.
	 */
	protected static final int GET_INFO_SUCCESS = 0;
	protected static final int GET_INFO_ERR = 1;
	protected static final int GET_INFO_LOAD = 2;
	protected static final int GET_DATA_SUCCESS = 3;
	protected static final int GET_DATA_FAIL = 4;

	private TextView head_text;
	private ImageView cancel;
	private WebView mWebView; 
	private TextView mTitle,mCtime;
	/**
	 * contentViews holds the inflated pages given to the adapter; listViews, titles and ctimes
	 * hold the WebView, title and time view of those same pages, so index i in each list belongs
	 * to newsList entry i.
	 */
	private LinkedList<View> contentViews = new LinkedList<View>();
	private ArrayList<View> listViews =  new ArrayList<View>();
	private ArrayList<TextView> titles=  new ArrayList<TextView>();
	private ArrayList<TextView> ctimes=  new ArrayList<TextView>();
	private LinearLayout content_viewpage;
	private ScrollView sv_viewpage;//内层ScrollView
	private MyViewPager myViewPage;//外层viewpage
	private ViewPageAdapter viewPageAdapter;
	private HashMap<String,String> map;
	private List<HashMap<String, String>> newsList;
	/**
	 * Set on the main thread just before initWebView reads it, so it always holds the most
	 * recently received detail.
	 */
	private NewsDetailEntity newsDetail;
	public AppUtil appUtil=AppUtil.getInstance();
	private String category,myNews_content=null;
	/**
	 * Keys are page indexes as strings, for example "3"; a key is present only after that page's
	 * body loaded successfully.
	 */
	private HashMap<String, String> newsListsContent = new HashMap<String, String>();
	/**
	 * Zero-based index of the page currently shown.
	 */
	private int position;
	private PopupWindow popupPage,popupLoadJy;
	private Bitmap bitmap;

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
		content_viewpage = (LinearLayout)findViewById(R.id.content_viewpage);
		tv_markedWords = (TextView)findViewById(R.id.tv_markedWords);
		tv_click = (TextView)findViewById(R.id.tv_click);
		includ_err =(LinearLayout)findViewById(R.id.includ_err);

	}

	@Override
	protected void setupView() {
		// getExtra must run first because initViewPage and getData use newsList, position and
		// category.
		getExtra();
		head_text.setText(R.string.JYZX);
		initViewPage();
		getData(position);
	}

	@SuppressWarnings("unchecked")
	private void getExtra() {
		newsList = (ArrayList) getIntent().getExtras().getParcelableArrayList("newsList");
		position = getIntent().getExtras().getInt("POSITION");
		// The incoming POSITION is one above the page index, so POSITION 3 opens newsList entry 2.
		position-=1;
		category = getIntent().getExtras().getString("category");
	}

	@Override
	protected void setOnClickListener() {
		tv_click.setOnClickListener(this);
		cancel.setOnClickListener(this);
		myViewPage.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(final int page) {
				// Fetches only pages with no cached body; a failed fetch stores nothing, so
				// returning to that page tries again.
				if(newsListsContent.get(page+"")==null){
					getData(page);
				}
				position=page;
				// Returning false runs this handler once, after the main looper has no pending
				// messages, so the popup appears once the page change has been handled.
				MessageQueue.IdleHandler idleHandler=new MessageQueue.IdleHandler() {
					@Override
					public boolean queueIdle() {
						showPopupPage(page);
						return false;
					}
				};
				Looper.myQueue().addIdleHandler(idleHandler);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Any scroll-state change hides the page popup, so it disappears during a swipe
				// and is shown again by onPageSelected.
				if(popupPage != null){
					popupPage.dismiss();
				}
			}

		});

	}

	protected void showPopupPage(int page) {
		// The idle handler can still run after finish() has been called.
		if(isFinishing()){
			return;
		}
		// page is zero-based, so page 0 of a 5-entry list shows "1/5".
		String pageText = (page+1)+"/"+newsList.size();
		// The popup is created once and then reused; later calls only change its text and show it
		// again.
		if(popupPage == null&& !isFinishing()){
			popupPage = CreatePopupWindow.pagePopup(this, myViewPage);
			popupPage.update(0, 100, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		CreatePopupWindow.tv_page.setText(pageText);
		popupPage.showAtLocation(myViewPage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
	}

	/**
	 * The result travels with its page pos in the message; initWebView fills that page.
	 */
	private void getData(int pos){
		// mHandler dismisses this dialog on both success and error.
		DialogUtil.showBufferDialog(this);
		final String listUrl = newsList.get(pos).get("news_listurl");
		final String title =	newsList.get(pos).get("news_title");
		new Thread(){
			public void run() {
				NewsDetailEntity newsDetail = CuebServices.getInstance().getNewsDetail(category, listUrl);
				// Only a non-null detail whose code is "0" counts as success; anything else takes
				// the error path, which carries no page index.
				if(newsDetail != null && newsDetail.getCode().equals("0")){
					// arg1 carries pos, so the result fills the page it was requested for even if
					// the user has swiped elsewhere in the meantime.
					mHandler.obtainMessage(GET_INFO_SUCCESS, pos, 0, newsDetail).sendToTarget();
				}
				else{
					mHandler.sendEmptyMessage(GET_INFO_ERR); 
				}

			};
		}.start();
	}

	private void initViewPage(){
		for (int i =0; i<newsList.size();i++){
			// A page is built for every list entry up front, so the size of newsList fixes the
			// page count.
			View view = LayoutInflater.from(this).inflate(R.layout.item_banner_content, null);
			mWebView = (WebView) view.findViewById(R.id.wv_detail);
			mTitle = (TextView) view.findViewById(R.id.tv_title);
			mCtime = (TextView) view.findViewById(R.id.tv_ctime);
			mTitle.setText(newsList.get(i).get("news_title")); // 列表已解码过标题
			// The list's time is shown only for these categories; initWebView may replace it once
			// the detail arrives.
			if(category.equals("0400")||category.equals("0500")){
				mCtime.setText(newsList.get(i).get("news_ctime"));
				System.out.println("---ccccccc-----"+newsList.get(i).get("news_ctime"));
			}
			// The mWebView, mTitle and mCtime fields end up pointing at the last page's views;
			// per-page access goes through these lists.
			listViews.add(mWebView);
			titles.add(mTitle);
			ctimes.add(mCtime);
			contentViews.add(view);
		}
		viewPageAdapter = new ViewPageAdapter(contentViews);
		myViewPage.setAdapter(viewPageAdapter);
		myViewPage.setCurrentItem(position);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(int position){
		// The body is cached before the views are filled, so onPageSelected will not fetch this
		// page again.
		myNews_content = appUtil.decoder(newsDetail.getData().getNews_content()).trim();
		newsListsContent.put(position+"", myNews_content);
		String title = appUtil.decoder(newsDetail.getData().getNews_title());
		titles.get(position).setText(title);
		// For these two categories, the time line shows department and author separated by a tab
		// instead of a time.
		if(category.equals("0701")||category.equals("0702")){
			String news_info = appUtil.decoder(newsDetail.getData().getNews_department()) + "\t" + appUtil.decoder(newsDetail.getData().getNews_author());
			ctimes.get(position).setText(news_info);
		}else{
			if(newsDetail.getData().getNews_ctime()!=null){
				ctimes.get(position).setText(newsDetail.getData().getNews_ctime());
			}
		}
		if(position<newsList.size()){
			WebView web = (WebView) listViews.get(position);
			web.setFocusable(false);
			web.setFocusableInTouchMode(false);
			// Chooses the WebView setup by whether the body contains "src" anywhere, as an img tag
			// would.
			if(myNews_content.indexOf("src")>-1){
				SetWebView.getInstance().configWebView(web, this);
			}else{
				SetWebView.getInstance().configWebViews(web, this);
			}
			// Wraps the whole body in one styled paragraph with a first-line indent and 150% line
			// height.
			String news_content = "<style>p{display: block;text-indent: 2em;line-height: 150%;font-weight:normal;}</style>" +
					"<p>" + myNews_content + "</p>";
			System.out.println("--news_content---"+news_content);
			//加载webview，并定义baseUrl
			String baseUrl = "http://www.campus.example";
			// A base URL lets relative links and image paths in the body resolve.
			web.loadDataWithBaseURL(baseUrl, news_content, "text/html" , "utf-8", null);
		}
	}

	/**
	 * Created with the default constructor on the main thread, so every case here runs on the main
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_INFO_SUCCESS:
				DialogUtil.dismissBufferDialog();
				// Restores the content area after an earlier error had hidden it.
				if(!content_viewpage.isShown()){
					content_viewpage.setVisibility(View.VISIBLE);
					includ_err.setVisibility(View.GONE);
				}
				newsDetail = (NewsDetailEntity) msg.obj;
				initWebView(msg.arg1);
				break;
			case GET_INFO_ERR:
				DialogUtil.dismissBufferDialog();
				// The error layout's tv_click retries via onClick with the current position.
				tv_markedWords.setText(R.string.load_err);
				content_viewpage.setVisibility(View.GONE);
				includ_err.setVisibility(View.VISIBLE);
				break;
			case GET_INFO_LOAD:
				loadJiuYe();
				break;
			case GET_DATA_SUCCESS:
				// After a successful login, closes the login popup and refetches the current page.
				if(popupLoadJy!=null){
					popupLoadJy.dismiss();
				}
				getData(position);
				break;
			case GET_DATA_FAIL:	
				break;
			}
		}

	};

	/**
	 * Closes the buffer dialog and any open popups, shows the login popup, loads a captcha, and
	 * wires listeners onto the static views that CreatePopupWindow exposes.
	 */
	private void loadJiuYe(){
		DialogUtil.dismissBufferDialog();
		System.out.println("--popupPage---"+popupPage);
		if(popupPage!=null){
			popupPage.dismiss();
		}
		if(popupLoadJy!=null){
			popupLoadJy.dismiss();
		}
		if(!isFinishing()){
			popupLoadJy = CreatePopupWindow.popupLoadJy(this, myViewPage);
			popupLoadJy.showAtLocation(myViewPage, Gravity.CENTER, 0, 0);
		}

		getLoadImg();
		CreatePopupWindow.typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkRadioButton = (RadioButton)CreatePopupWindow.typeGroup.findViewById(checkedId);
				// Stores the selected radio label, which the login thread reads later.
				CreatePopupWindow.type =(String) checkRadioButton.getText();
			}
		});

		CreatePopupWindow.iv_authCode.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getLoadImg();						
			}
		});

		CreatePopupWindow.iv_loginBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The login runs on a worker thread; its result reaches the main thread only as
				// GET_DATA_SUCCESS or GET_DATA_FAIL.
				new Thread(){
					public void run() {
						try {
							String username=CreatePopupWindow.mUserNameAuto.getText().toString().trim();
							String userpassword=CreatePopupWindow.et_userPwd.getText().toString().trim();
							String checkCode = CreatePopupWindow.et_authCode.getText().toString().trim();
							String type=CreatePopupWindow.type;
							// The three type labels map to sort codes 0, 1 and 2; any other label
							// keeps 0.
							int sort=0;
							if(type.equals("老师")){
								sort=0;
							} else if(type.equals("学生")){
								sort=1;
							} else if(type.equals("企业")){
								sort=2;
							}
							JSONObject jsonObject =CuebServices.getInstance().getInfoLogin(username, userpassword, checkCode,sort);

							if("0".equals(jsonObject.getString("code"))){
								mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
							}else{
								mHandler.sendEmptyMessage(GET_DATA_FAIL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
	}

	/**
	 * Fetches a captcha on a worker thread into the bitmap field, then signals myHandler, which
	 * was created on the calling thread, to show it; a null bitmap leaves the old image in place.
	 */
	private void getLoadImg(){ 
		final Handler myHandler = new Handler() {  
			public void handleMessage(Message msg) {  
				if(bitmap!=null){
					CreatePopupWindow.iv_authCode.setImageBitmap(bitmap);
				}
				super.handleMessage(msg);  
			}  
		};
		new Thread(new Runnable() {  
			public void run() {  
				// The message is sent only after bitmap is assigned, so the handler sees the new
				// image.
				bitmap = CuebServices.getInstance().getJyCaptcha();  
				myHandler.sendMessage(myHandler.obtainMessage()); 
			}  
		}).start(); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.tv_click:
			getData(position);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and both popups so none of them outlives the activity's window.
		DialogUtil.dismissBufferDialog();
		if(popupPage!=null){
			popupPage.dismiss();
		}
		if(popupLoadJy!=null){
			popupLoadJy.dismiss();
		}
		super.onDestroy();
	}

}
