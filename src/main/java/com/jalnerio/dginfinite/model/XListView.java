/*
 * All gesture work happens in onTouchEvent. ACTION_DOWN records the start Y and whether the list
 * sits at either end, and ACTION_UP turns the drag into dp and picks at most one callback. While
 * mRefreshing is set, neither callback fires, and only stopRefresh clears it; load-more leaves the
 * flag alone. Every event is still passed to ExpandableListView, so normal scrolling, flinging and
 * clicks keep working.
 */
package com.jalnerio.dginfinite.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新、上拉加载更多的 ExpandableListView：在列表顶部下拉、在底部上拉超过一段距离后松手，
 * 分别回调 onRefresh / onLoadMore；刷新结束后调用 stopRefresh。
 */
public class XListView extends ExpandableListView {
	private static final int PULL_DISTANCE_DP = 60;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private boolean mPullRefreshEnable = false;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	/**
	 * -1 means no gesture is in progress; ACTION_UP and ACTION_CANCEL reset it, so an UP without a
	 * recorded DOWN is ignored.
	 */
	private float mDownY = -1;
	private boolean mAtTop, mAtBottom;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mAtTop = !canScrollVertically(-1);
			mAtBottom = !canScrollVertically(1);
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && mListener != null && !mRefreshing) {
				// Converts the drag from pixels to dp so the threshold is the same on every
				// screen: at density 3, a 240 px downward drag is 80 dp and passes 60, while an
				// upward drag gives a negative value.
				float distance = (ev.getY() - mDownY) / getResources().getDisplayMetrics().density;
				if (mPullRefreshEnable && mAtTop && distance > PULL_DISTANCE_DP) {
					mRefreshing = true;
					mListener.onRefresh();
				} else if (mPullLoadEnable && mAtBottom && -distance > PULL_DISTANCE_DP) {
					mListener.onLoadMore();
				}
			}
			mDownY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
