package com.jalnerio.dginfinite.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

/**
 * A ListView that refreshes when pulled down from its top; the header row is position 0.
 */
public class RTPullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE = 80;

	private final TextView header;
	private OnRefreshListener refreshListener;
	private boolean refreshing, releaseToRefresh;
	private float downY = -1;

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 24, 0, 24);
		header.setVisibility(View.GONE);
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	/** Moves the list to its last row (the footer). */
	public void setSelectionfoot() {
		setSelection(getCount() - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing && refreshListener != null) {
				releaseToRefresh = event.getY() - downY > PULL_DISTANCE;
				header.setVisibility(View.VISIBLE);
				header.setText(releaseToRefresh ? R.string.p2refresh_release_refresh
						: R.string.p2refresh_pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (releaseToRefresh && !refreshing) {
				refreshing = true;
				header.setText(R.string.p2refresh_doing_head_refresh);
				refreshListener.onRefresh();
			} else if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			downY = -1;
			releaseToRefresh = false;
			break;
		}
		return super.onTouchEvent(event);
	}
}
