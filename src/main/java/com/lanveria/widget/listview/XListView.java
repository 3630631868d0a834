/*
 * The only header row holds a hint box, whose height touch moves change while the list is at its
 * top, and a banner slot; the footer row holds a tappable load-more text. A release past
 * mThreshold switches to refreshing and calls onRefresh. A footer tap, or a scroll that stops on
 * the footer, calls onLoadMore. Both states stay set until the owner calls stopRefresh or
 * stopLoadMore, and each one blocks new loads while it is active.
 */
package com.lanveria.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and a "load more" footer. It adds exactly one header row, which
 * holds the pull hint and a banner slot, so item positions are offset by one.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private IXListViewListener mListener;
	private LinearLayout mHintBox;
	private TextView mHintView, mTimeView, mFooterView;
	private FrameLayout mBannerSlot;
	private int mHintHeight, mThreshold;
	/**
	 * -1 means no gesture is in progress; otherwise it holds the raw screen Y of the previous
	 * event.
	 */
	private float mLastY = -1;
	private boolean mRefreshing, mLoading, mPullLoadEnable;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; at density 2.0 this gives 120 px, and the footer padding below is a
		// quarter of that, 30 px.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		mHintBox = new LinearLayout(context);
		mHintBox.setOrientation(LinearLayout.VERTICAL);
		mHintBox.setGravity(Gravity.CENTER);
		mHintView = newText(context, "下拉刷新");
		mTimeView = newText(context, "");
		mHintBox.addView(mHintView);
		mHintBox.addView(mTimeView);
		// The hint box starts at height 0, so until it is pulled the header shows only the banner.
		header.addView(mHintBox, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mBannerSlot = new FrameLayout(context);
		header.addView(mBannerSlot);
		// Not selectable: taps on the header or footer never reach onItemClick.
		addHeaderView(header, null, false);
		// The footer row always exists; only its content is shown or hidden.
		LinearLayout footer = new LinearLayout(context);
		mFooterView = newText(context, "查看更多");
		int pad = mThreshold / 4;
		mFooterView.setPadding(0, pad, 0, pad);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		// The list is its own scroll listener, so a later setOnScrollListener call from a client
		// replaces it and stops scroll-triggered loading.
		super.setOnScrollListener(this);
	}

	private TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mTimeView.setText("最近更新：" + time);
	}

	/** Puts the banner into the header's slot, replacing any earlier banner. */
	public void addBanner(View banner) {
		mBannerSlot.removeAllViews();
		// A view may have only one parent, so the banner is detached first; otherwise addView
		// would throw.
		if (banner.getParent() != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
		}
		mBannerSlot.addView(banner);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHintView.setText("下拉刷新");
		setHintHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText("查看更多");
	}

	private void setHintHeight(int height) {
		// A negative height from an upward drag clamps to 0, which closes the hint.
		mHintHeight = Math.max(0, height);
		mHintBox.getLayoutParams().height = mHintHeight;
		mHintBox.requestLayout();
	}

	private void startLoadMore() {
		// Refresh and load never overlap, and a second load request is ignored until stopLoadMore
		// clears mLoading.
		if (mPullLoadEnable && !mLoading && !mRefreshing && mListener != null) {
			mLoading = true;
			mFooterView.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mLastY != -1) {
			// Raw screen coordinates are used because the list content shifts as the hint grows,
			// which would distort a view-relative Y.
			float dy = ev.getRawY() - mLastY;
			// An open hint can be pushed back up, but an upward move with the hint closed is left
			// to normal scrolling.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (mHintHeight > 0 || dy > 0)) {
				// Only half the finger distance counts, so with a 120 px threshold the finger
				// travels roughly 240 px before a release refreshes.
				setHintHeight(mHintHeight + (int) (dy / 2));
				mHintView.setText(mHintHeight > mThreshold ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned to its first row while the hint grows.
				setSelection(0);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Refresh only when the hint was pulled past the threshold.
			if (!mRefreshing && mHintHeight > mThreshold && mListener != null) {
				mRefreshing = true;
				mHintView.setText("正在刷新...");
				// Holds the hint open at exactly the threshold height while the listener works.
				setHintHeight(mThreshold);
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHintHeight(0);
			}
		}
		// DOWN records its Y here too, so the first move already has a delta.
		mLastY = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ? -1
				: ev.getRawY();
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a user scroll that ends on the footer row loads more, not the first layout.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so the last position is the footer
			// itself.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * Called from touch, click and scroll handling on the UI thread; the implementer must later
	 * call stopRefresh or stopLoadMore, or no further call of that kind is made.
	 */
	public interface IXListViewListener {
		public void onRefresh();
		public void onLoadMore();
	}
}
