/*
 * Provides a horizontal image carousel with five dot indicators and a caption. The list
 * constructor takes banner maps and builds one inflated image page per map from its picture URL,
 * keeping each piclink for the details screen. initView then sets the adapter, highlights the
 * first dot and starts a scheduled task. Every three seconds the task posts to the handler, which
 * moves the pager one page on and wraps to the first. A page change updates the caption and moves
 * the green dot, and tapping an image opens BannerNewsDetailsActivity with all links and the
 * tapped position.
 */
package com.lanveria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.bitmapcache.DownloadImageView;
import com.lanveria.utils.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerView extends LinearLayout {
	/** 装点点的容器 */
	private LinearLayout layout_point;
	/** 滚动图片 */
	private MyViewPager viewPager;
	/** 指示当前页面的点点 */
	private List<View> dots;
	private String[] titles;
	private List<View> imageViews;

	private String[] fromTitles;
	/** 轮播banner的数据 */
	private ArrayList<HashMap<String, String>> bannerList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Links taken from each banner map's piclink, in page order. The whole array is sent to the
	 * details screen.
	 */
	private String[] urlList;
	private DownloadImageView div_banne;
	private TextView banner_text;
	private int[] fromImages;
	/** 按下时的横坐标 */
	private int startX;
	/**
	 * With this constructor bannerList and mInflater stay null, so initView builds no image pages.
	 */
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BannerView(Context context,ArrayList<HashMap<String, String>> bannerList ){
		super(context);
		// context and mInflater must be set before initView runs. initView uses mInflater for each
		// page, and the click listener uses context to start the details screen.
		this.context=context;
		this.bannerList=bannerList;
		mInflater=LayoutInflater.from(context);
		initView();
	}
	
	/**
	 * 初始化
	 */
	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.banner_view, this);
		/** 初始化控件 */
		banner_text=(TextView)findViewById(R.id.banner_text);
		viewPager = (MyViewPager) findViewById(R.id.vp);
		// Exactly five dots are looked up, so indicator positions run from 0 to 4.
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.banner_dot1));
		dots.add(findViewById(R.id.banner_dot2));
		dots.add(findViewById(R.id.banner_dot3));
		dots.add(findViewById(R.id.banner_dot4));
		dots.add(findViewById(R.id.banner_dot5));
		imageViews = new ArrayList<View>();
		if (bannerList!=null) {
			urlList=new String[bannerList.size()];
			for (int i = 0; i < bannerList.size(); i++) {
				//添加图片
				View viewImage=mInflater.inflate(R.layout.item_banner, null);
				urlList[i]=bannerList.get(i).get("piclink");
				DownloadImageView div_banner=(DownloadImageView)viewImage.findViewById(R.id.div_banner);
				System.out.println("-----bannerList.get(i).get----------"+bannerList);
				div_banner.setImgUrl(bannerList.get(i).get("picurl"));
				imageViews.add(viewImage);
			}
		} 
		
		// The first dot starts highlighted to match oldPosition 0 in MyPageChangeListener.
		dots.get(0).setBackgroundResource(R.drawable.greenicon);
		//set adapter
		MyAdapter mAdapter = new MyAdapter();
		viewPager.setAdapter(mAdapter);
		// Keeps up to five pages on each side of the current one attached instead of destroying
		// them.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// The carousel timer starts as soon as the view is built, and onStop must be called to end
		// it.
		onStart();

	}

	/** 改变点点背景的 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/** 第一次刚打开界面的时候 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			System.out.println("------position-----"+position);
			// Positions above 4 are clamped to the last dot. With seven images, pages 5 and 6
			// highlight dot 4 and show the caption of banner 4.
			if (position>4) {
				position=4;
			}
			banner_text.setText(bannerList.get(position).get("pictitle"));
			// currentItem is shared with the timer handler, so the next automatic step continues
			// from a page the user swiped to.
			currentItem = position;// 更换当前的索引
			dots.get(oldPosition).setBackgroundResource(R.drawable.grayicon);
			dots.get(position).setBackgroundResource(R.drawable.greenicon);
			oldPosition = position;
		}

	}

	/** PagerAdapter */
	private class MyAdapter extends PagerAdapter {

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(imageViews.get(position));
			ImageView bImageView=(ImageView)imageViews.get(position).findViewById(R.id.div_banner);
			bImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					intent.setClass(context, BannerNewsDetailsActivity.class);
					intent.putExtra("urlList",urlList);
					// position is the tapped page index, which the details screen uses to open the
					// matching news item.
					intent.putExtra("urlId",position);
					context.startActivity(intent);
				}
			});
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN claims the gesture for this view. The MOVE branches give it back to the
			// parent only at the first or last page.
			startX = (int) ev.getX();
			// 让父亲不要拦截自己的事情
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving left on the last page or right on the first page lets the parent take the
			// swipe, because the pager cannot scroll further that way. With no horizontal
			// movement, either end page releases the gesture.
			if (startX == ev.getX()) {
				if (viewPager.getCurrentItem() == 0
						|| viewPager.getCurrentItem() == viewPager.getAdapter()
								.getCount() - 1) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else if (startX > ev.getX()) {
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else if (startX < ev.getX()
					&& viewPager.getCurrentItem() == viewPager.getAdapter()
							.getCount() - 1) {
					getParent().requestDisallowInterceptTouchEvent(true);
			} else if (startX < ev.getX()) {
				if (viewPager.getCurrentItem() == 0) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Up or cancel always returns the right to intercept to the parent.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// The decision is left to LinearLayout's default handling. The requests above only control
		// whether the parent may intercept.
		return super.onInterceptTouchEvent(ev);
	}

	// 开始轮播
	private ScheduledExecutorService scheduledExecutorService;
	/** 当前所在哪个页面 */
	private int currentItem = 0;

	/**
	 * 开始轮播
	 */
	public void onStart() {
		// 1s后启动 每隔3s 切换图片
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// Each call creates a new executor and replaces the field, so onStop shuts down only the
		// latest one.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	/**
	 * 结束轮播
	 */
	public void onStop() {
		scheduledExecutorService.shutdown();
	}

	// 执行轮播图切换任务
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// The task runs on the executor thread, so it only posts a message, and the page
			// change happens in the handler on the main thread.
			synchronized (viewPager) {
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	// 切换当前显示的图片
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// After the last image the carousel goes back to the first.
			currentItem = (currentItem + 1) % Math.max(1, imageViews.size());
			viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		};

	};
}
