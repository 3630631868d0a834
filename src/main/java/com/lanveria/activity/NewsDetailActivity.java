/*
 * Shows a swipeable set of news articles, one page per item of a list passed in the launching
 * intent, and loads each article body from the network only when its page is first reached.
 * setupView reads the extras, builds all pages up front, then fetches the starting page. Each
 * fetch runs on a worker thread and posts its result to mHandler, which caches the decoded body by
 * page index and renders it into that page's WebView. Page changes reuse the cache, and a small
 * popup shows the current page number against the total.
 */
package com.lanveria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView cancel;
    private MyViewPager myViewPage;
    private ScrollView sv_viewpage;
    private LinearLayout content_viewpage;
    private TextView head_text;
    private ViewPageAdapter viewPageAdapter;
    /**
     * Page roots handed to the adapter; index i here is page i of the pager.
     */
    private LinkedList<View> contentViews = new LinkedList<View>();
    /**
     * The WebView of each page, kept at the same index as its page in contentViews so initWebView
     * can find page i's WebView with get(i).
     */
    private ArrayList<View> listViews = new ArrayList<View>();
    private PopupWindow popupPage;
    private boolean isfirst;
    private String category;
    private List<HashMap<String, String>> newsList;
    private int position;
    private int start;
    private int end; 
    private WebView mWebView;
    private TextView mCtime;
    private TextView mTitle;
    private int lowest;
    private int highest;
    private AppUtil appUtil = AppUtil.getInstance();
    private NewsDetailEntity newsDetail;
    private String myNews_content;
    /**
     * Decoded article bodies keyed by page index as a string, e.g. "2"; a missing key means that
     * page has not yet loaded successfully.
     */
    private HashMap<String, String> newsListsContent = new HashMap<String, String>();
    protected static final int GET_INFO_SUCCESS = 0;
    protected static final int GET_INFO_ERR = 1;
    /**
     * Runs on the main thread and takes results from getData's worker thread; arg1 of a success
     * message is the page index the body belongs to.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GET_INFO_SUCCESS:
                    DialogUtil.dismissBufferDialog();
                    // A successful load after an earlier failure brings the content back and hides
                    // the error panel.
                    if(!content_viewpage.isShown()){
                        content_viewpage.setVisibility(View.VISIBLE);
                        includ_err.setVisibility(View.GONE);
                    }
                    myNews_content = (String) msg.obj;
                    // Cached under the page it was fetched for, so that page is not fetched again.
                    newsListsContent.put(msg.arg1+"", myNews_content);
                    // initWebView reads the body from myNews_content, so that field has to be set
                    // before this call.
                    initWebView(msg.arg1);
                    break;
                case GET_INFO_ERR:  
                    DialogUtil.dismissBufferDialog();
                    // The error message carries no page index, so nothing is cached and the page
                    // is fetched again when revisited or when tv_click is tapped.
                    tv_markedWords.setText(R.string.load_err);
                    content_viewpage.setVisibility(View.GONE);
                    includ_err.setVisibility(View.VISIBLE);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so any view lookup made from the base
        // class's onCreate finds the inflated layout.
        setContentView(R.layout.banner_news_details);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        head_text = (TextView) findViewById(R.id.head_text);
        cancel = (ImageView) findViewById(R.id.cancel);
        myViewPage = (MyViewPager) findViewById(R.id.banner_viewPage);
        content_viewpage= (LinearLayout) findViewById(R.id.content_viewpage);
        tv_markedWords=(TextView) findViewById(R.id.tv_markedWords);
        tv_click=(TextView) findViewById(R.id.tv_click);
        includ_err=(LinearLayout) findViewById(R.id.includ_err);
    }

    @Override
    protected void setupView() {
        getExtra();
        initViewPage();
        // The starting page is fetched directly here rather than waiting for a page-selected
        // callback.
        getData(position);
    }

    @Override
    protected void setOnClickListener() {
        tv_click.setOnClickListener(this);
        cancel.setOnClickListener(this);
        myViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(final int page)
            {
                // Only pages without a cached body are fetched, so swiping back to a loaded page
                // makes no network call.
                if(newsListsContent.get(page+"")==null)
                {
                    getData(page);
                }
                position=page;

                // Shows the page popup once the main message queue is idle; returning false
                // removes the idle handler after this single run.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        showPopupPage(page);
                        return false;
                    }
                });
            }

            @Override
            public void onPageScrolled(int page, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
                // Any change of scroll state hides the page popup.
                if(popupPage!=null)
                {
                    popupPage.dismiss();
                }
            }
        });
    }
    private void getExtra() {
        newsList = (ArrayList) getIntent().getExtras().getParcelableArrayList("newsList");
        // The stored index is the incoming POSITION minus one, e.g. POSITION 3 opens page index 2.
        position=getIntent().getExtras().getInt("POSITION")-1;
        category = getIntent().getExtras().getString("CATEGPRY");
        // Maps the category code to a heading string; a code outside these nine leaves the heading
        // as the layout set it.
        if(category.equals("0001")){
            head_text.setText(R.string.school_news);
        }else if(category.equals("0002")){
            head_text.setText(R.string.school_dynamic);
        }else if(category.equals("0003")){
            head_text.setText(R.string.school_notice);
        }else if(category.equals("0004")){
            head_text.setText(R.string.lecture_notice);
        }else if(category.equals("0201")){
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
    }

    protected void showPopupPage(int position) {
        if(isFinishing()){
            return;
        }
        // Builds the one-based "current/total" label, e.g. index 2 of a 10-item list gives "3/10".
        String pageText= new StringBuilder().append(position+1).append("/").append(newsList.size()).toString();
        // The popup is built once and reused; nothing is shown while the activity is finishing.
        if(popupPage  == null && !isFinishing()){
            popupPage = CreatePopupWindow.pagePopup(NewsDetailActivity.this, myViewPage);
            popupPage.update(0, 100, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        CreatePopupWindow.tv_page.setText(pageText);
        // Placed at the bottom centre of the window, 100 pixels up from the bottom edge.
        popupPage.showAtLocation(myViewPage,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,100);
    }

    /**
     * Shows the buffer dialog, then loads the article for page pos on a new thread; the handler
     * dismisses the dialog in both outcomes.
     */
    private void getData(final int pos) {
        DialogUtil.showBufferDialog(this);
        new Thread(){
            public void run(){
                String listUrl = newsList.get(pos).get("news_listurl");
                System.out.println("-----category------"+category);
                NewsDetailEntity newsDetail = CuebServices.getInstance().getNewsDetail(category,listUrl);
                // A response counts as a success only when it is non-null and its code is "0";
                // anything else posts GET_INFO_ERR.
                if(newsDetail != null && newsDetail.getCode().equals("0")){
                    System.out.println("--------------"+newsDetail);
                    // The body is decoded here; the handler caches and renders it for page pos.
                    String myNews_content = appUtil.decoder(newsDetail.getData().getNews_content());
                    mHandler.obtainMessage(GET_INFO_SUCCESS, pos, 0, myNews_content).sendToTarget();
                }else{
                    mHandler.sendEmptyMessage(GET_INFO_ERR);
                }
            }
        }.start();

    }
    /**
     * Inflates one page per news item and fills in its title and time from the list, so every page
     * exists before any body has loaded.
     */
    private void initViewPage() {
        for(int i = 0 ; i < newsList.size() ; i++){
            View view = LayoutInflater.from(this).inflate(R.layout.item_banner_content, null);
            mWebView = (WebView) view.findViewById(R.id.wv_detail);
            mTitle = (TextView) view.findViewById(R.id.tv_title);
            mCtime = (TextView) view.findViewById(R.id.tv_ctime);
            mTitle.setText(newsList.get(i).get("news_title"));
            mCtime.setText(newsList.get(i).get("news_ctime"));
            // Only the WebView goes into listViews, while the whole page goes to the adapter;
            // after the loop mWebView, mTitle and mCtime point at the last page's views.
            listViews.add(mWebView);
            contentViews.add(view);
        }
        viewPageAdapter=new  ViewPageAdapter(contentViews);
        myViewPage.setAdapter(viewPageAdapter);
        // Opens the pager on the page chosen in getExtra.
        myViewPage.setCurrentItem(position);
    }

    private void initWebView(int position) {
        // Ignores an index outside the news list.
        if(position < newsList.size()){
            WebView web = (WebView) listViews.get(position);
            web.setFocusable(false);
            web.setFocusableInTouchMode(false);
            // Bodies containing "table" in either of these two cases get a different WebView
            // configuration from all other bodies.
            if(myNews_content.contains("table") || myNews_content.contains("TABLE")){
                SetWebView.getInstance().configWebViewNoDown(web,this);
            }else{
                SetWebView.getInstance().configWebView(web, this);
            }
            // A download started inside the page is passed to an ACTION_VIEW intent, so another
            // app handles the URL.
            web.setDownloadListener(new DownloadListener() {  

                @Override  
                public void onDownloadStart(String url, String userAgent,  
                        String contentDisposition, String mimetype,  
                        long contentLength) {  
                    Uri uri = Uri.parse(url);  
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                    startActivity(intent);  
                }  
            });
            // Wraps the body in one paragraph whose style indents the first line by 2em and sets
            // line height to 150%.
            String news_content = "<style>p{display: block;text-indent: 2em;line-height: 150%;font-weight:normal;}</style><p>"+myNews_content+"</p>";
            System.out.println("--news_content---"+news_content);
            String baseURL = "http://www.university.example";
            // Relative links and image paths in the body resolve against this base URL.
            web.loadDataWithBaseURL(baseURL, news_content, "text/html", "utf-8", null);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                NewsDetailActivity.this.finish();
                break;
            case R.id.tv_click:
                // Retries the page currently selected, the same call that first loaded it.
                getData(position);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The popup and buffer dialog are dismissed before super.onDestroy so neither window is
        // still open when the activity's window is torn down.
        if(popupPage!=null)
        {
            popupPage.dismiss();
        }
        DialogUtil.dismissBufferDialog();
        super.onDestroy();
    }
}
