/*
 * Binds each delivery address to a row of item_adress_list with a radio mark, name, phone and
 * address, caching the views in a ViewHolder tag. The adapter never changes the list itself. Both
 * taps only post a message to SelectAddressActivity's Handler2, which decides what happens to the
 * row. The radio mark follows the entry's isCheck flag, so a new check shows only after the screen
 * updates that flag and refreshes the list.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.activity.SelectAddressActivity;
import com.jalnerio.dginfinite.entity.AddressInfo;

import java.util.List;

/**
 * Delivery address rows of the checkout. A tap on a row asks the screen's Handler2 to check it
 * (what 5393), a tap on "删除" asks it to confirm and delete it (what 5392); both carry the row's
 * "position".
 */
public class SelectAdressAdapter extends BaseAdapter {
	private Context mContext;
	private List<AddressInfo> mListData;

	public SelectAdressAdapter(Context context, List<AddressInfo> data) {
		this.mContext = context;
		this.mListData = data;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adress_list, null);
			holder.address_select_tv = (TextView) convertView.findViewById(R.id.address_select_tv);
			holder.address_name_tv = (TextView) convertView.findViewById(R.id.address_name_tv);
			holder.address_phone_tv = (TextView) convertView.findViewById(R.id.address_phone_tv);
			holder.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.tv_delete_adress = (TextView) convertView.findViewById(R.id.tv_delete_adress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressInfo info = mListData.get(position);
		// isCheck true shows ic_circle_radio_btn_on as the background, and false shows
		// ic_circle_radio_btn_off.
		holder.address_select_tv.setBackgroundResource(info.isCheck() ? R.drawable.ic_circle_radio_btn_on
				: R.drawable.ic_circle_radio_btn_off);
		holder.address_name_tv.setText(info.getName());
		holder.address_phone_tv.setText(info.getNumber());
		holder.address_tv.setText(info.getAddress());
		// Listeners are set again on every bind, so a recycled row reports the position it shows
		// now, not the one it was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(5393, position);
			}
		});
		holder.tv_delete_adress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(5392, position);
			}
		});
		return convertView;
	}

	private void send(int what, int position) {
		// mContext must be a SelectAddressActivity, or this cast throws ClassCastException;
		// Handler2 is read on each tap rather than kept.
		Handler handler = ((SelectAddressActivity) mContext).Handler2;
		Bundle b = new Bundle();
		b.putInt("position", position);
		// obtainMessage takes a Message from the shared pool with this handler as its target; the
		// message is handled later on the handler's thread, not inside the click.
		Message m = handler.obtainMessage(what);
		m.setData(b);
		handler.sendMessage(m);
	}

	static class ViewHolder {
		TextView address_select_tv;
		TextView address_name_tv;
		TextView address_phone_tv;
		TextView address_tv;
		TextView tv_delete_adress;
	}
}
