/*
 * Adds pull-to-refresh and load-more to a ListView. Touch handling follows a drag that starts at
 * the top of the list and shows header text that changes once the pull passes PULL_DISTANCE. On
 * release it calls OnRefreshListener, and the owner must then call onRefreshComplete. Load-more
 * starts from a tap on the footer or from scrolling to the end and stopping there, and the owner
 * ends it with onLoadMoreComplete. The refreshing and loading flags keep each listener from firing
 * twice, and load-more is held back while a refresh runs.
 */
package com.jalnerio.dginfinite.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

/**
 * A ListView that refreshes when pulled down from its top and loads the next page from its
 * footer, by a tap or on reaching the end. The header row is position 0.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int PULL_DISTANCE = 80;

	private TextView header;
	private TextView footer;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;
	private boolean refreshing;
	private boolean loading;
	private boolean moveToFirstItemAfterRefresh = true;
	/**
	 * A value of -1 means the touch began with the list away from its top, so that gesture never
	 * shows the pull header.
	 */
	private float downY = Float.NaN; // NaN: no touch-down reached the list
	private boolean releaseToRefresh;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row(context);
		header.setVisibility(View.GONE);
		// The TextView sits inside a FrameLayout so that hiding it shrinks the row to no height
		// while the list still has a header at position 0. The row is added as not selectable.
		FrameLayout holder = new FrameLayout(context); // hidden, the header leaves its holder empty
		holder.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addHeaderView(holder, null, false);
		footer = row(context);
		footer.setText(R.string.p2refresh_end_click_load_more);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	private static TextView row(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 24, 0, 24);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadListener = listener;
		// The footer is added once, and only when a load listener is set, so a list with no load
		// listener has no footer.
		if (listener != null && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		}
	}

	public void setMoveToFirstItemAfterRefresh(boolean move) {
		moveToFirstItemAfterRefresh = move;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
		if (moveToFirstItemAfterRefresh) {
			// Position 0 is the header row, so this scrolls to the very top.
			setSelection(0);
		}
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.setText(R.string.p2refresh_end_click_load_more);
	}

	private void refresh() {
		if (refreshing || refreshListener == null) {
			return;
		}
		refreshing = true;
		header.setVisibility(View.VISIBLE);
		header.setText(R.string.p2refresh_doing_head_refresh);
		refreshListener.onRefresh();
	}

	private void loadMore() {
		if (loading || refreshing || loadListener == null) {
			return;
		}
		loading = true;
		footer.setText(R.string.p2refresh_doing_end_refresh);
		loadListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			releaseToRefresh = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Float.isNaN(downY) && getFirstVisiblePosition() == 0) { // the down went to a clickable part of a row
				downY = event.getY();
			}
			if (downY >= 0 && !refreshing && refreshListener != null) {
				// Distance in pixels from the touch-down. For example, a down at y 100 and a move
				// to y 190 give 90, which is over 80, so the header asks the user to release. NaN
				// and -1 both fail the >= 0 test above.
				releaseToRefresh = event.getY() - downY > PULL_DISTANCE;
				header.setVisibility(View.VISIBLE);
				header.setText(releaseToRefresh ? R.string.p2refresh_release_refresh
						: R.string.p2refresh_pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// While a refresh runs, the header stays visible until onRefreshComplete hides it.
			if (releaseToRefresh) {
				refresh();
			} else if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			downY = Float.NaN;
			releaseToRefresh = false;
			break;
		}
		// The event always goes on to super, so normal scrolling and row taps still work.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This needs the last row in view and at least one data row. With one header, one footer
		// and no data, getCount is 2, which is not above 2, so nothing loads.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
