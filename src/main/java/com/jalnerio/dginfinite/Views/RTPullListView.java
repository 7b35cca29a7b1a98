/*
 * Gives CustomListView two names: setonRefreshListener, whose listener type extends the parent's
 * and so passes straight through, and setSelectionfoot.
 */
package com.jalnerio.dginfinite.Views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh news list of the older news screen: CustomListView under the names that
 * screen calls.
 */
public class RTPullListView extends CustomListView {

	public interface OnRefreshListener extends CustomListView.OnRefreshListener {
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		setOnRefreshListener(listener);
	}

	/** Moves to the last row, the footer. */
	public void setSelectionfoot() {
		// getCount includes the header and footer rows, so this is the footer only after a load
		// listener has added one.
		setSelection(getCount() - 1);
	}
}
