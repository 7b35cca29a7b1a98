/*
 * Lays out each service as a vertical tile built in code, with an image on top and its name
 * centred below, and uses no layout file. A recycled tile is reused as it is, and only its image
 * resource and text are replaced.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.entity.BianMinEntity;

import java.util.List;

/**
 * 便民服务图标格子：图标在上，名称在下
 */
public class BianMinListAdapter extends BaseAdapter {
	private Context context;
	private List<BianMinEntity> list;

	public BianMinListAdapter(Context context, List<BianMinEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every view this adapter hands out is such a tile.
		LinearLayout tile = (LinearLayout) convertView;
		if (tile == null) {
			tile = new LinearLayout(context);
			tile.setOrientation(LinearLayout.VERTICAL);
			tile.setGravity(Gravity.CENTER);
			// setPadding takes pixels, so these 16 are not scaled by screen density.
			tile.setPadding(0, 16, 0, 16);
			tile.addView(new ImageView(context));
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			tile.addView(name);
		}
		// getChildAt(0) and getChildAt(1) depend on the add order above, image first and name
		// second; changing that order breaks both casts.
		BianMinEntity bm = list.get(position);
		((ImageView) tile.getChildAt(0)).setImageResource(bm.getImageId());
		((TextView) tile.getChildAt(1)).setText(bm.getName());
		return tile;
	}
}
