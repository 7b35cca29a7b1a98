/*
 * Base for bus line adapters: holds the lines that subclasses read in getCount, getItem and
 * getView, and swaps them with a refresh.
 */
package com.jalnerio.dginfinite.adapter;

import android.widget.BaseAdapter;

import com.jalnerio.dginfinite.model.BusLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路列表适配器的基类
 */
public abstract class BusLineAdapter extends BaseAdapter {
	protected List<BusLine> lines;

	public List<BusLine> getLines() {
		return lines;
	}

	/**
	 * null clears the list.
	 */
	public void setLines(List<BusLine> lines) {
		this.lines = lines != null ? lines : new ArrayList<BusLine>();
		// Without this call the bound view keeps showing the old lines.
		notifyDataSetChanged();
	}
}
