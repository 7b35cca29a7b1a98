/*
 * Shows each entry of the list as a row with its name and phone number, inflating
 * item_bm_phone_list only when no recycled row is handed in. The row's call text opens the dialer
 * with that entry's number filled in. The list is kept by reference, so the owner must call
 * notifyDataSetChanged after changing it.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.BMPhoneEntity;

import java.util.List;

/**
 * 便民电话列表，拨打按钮打开拨号界面
 */
public class BMPhoneListAdapter extends BaseAdapter {
	private Context context;
	private List<BMPhoneEntity> list;

	public BMPhoneListAdapter(Context context, List<BMPhoneEntity> list) {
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bm_phone_list, null);
		}
		final BMPhoneEntity bmp = list.get(position);
		((TextView) convertView.findViewById(R.id.nameTextView)).setText(bmp.getName());
		((TextView) convertView.findViewById(R.id.bm_phone)).setText(bmp.getPhone());
		// A new listener is attached on every bind, so a recycled row always dials the number of
		// the entry it shows now.
		convertView.findViewById(R.id.textView_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer and the user still places the call; "tel:"
				// plus 12345 gives tel:12345.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bmp.getPhone()));
				// Needed because the context may not be an Activity, and starting an activity from
				// such a context without this flag fails; setFlags replaces any flags set before.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
