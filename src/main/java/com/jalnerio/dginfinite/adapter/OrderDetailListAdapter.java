/*
 * Binds each item of one order to a row of item_just_order_detai_list showing its image, menu
 * name, count and line total. The views are cached in a ViewHolder stored as the row's tag. Images
 * load through xUtils BitmapUtils, and the shop_no_logo drawable stands in when StringTools.nil
 * reports the item's images as missing.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.OrderItemEntity;
import com.jalnerio.dginfinite.utils.StringTools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 订单详情 -- 菜品列表适配器: image, name, count and line total of each item.
 */
public class OrderDetailListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderItemEntity> mListData;
	private BitmapUtils bitmapUtils;

	public OrderDetailListAdapter(Context context, List<OrderItemEntity> data) {
		this.mContext = context;
		this.mListData = data;
		bitmapUtils = new BitmapUtils(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_just_order_detai_list, null);
			holder.detail_just_image_iv = (ImageView) convertView.findViewById(R.id.detail_just_image_iv);
			holder.detail_just_name_tv = (TextView) convertView.findViewById(R.id.detail_just_name_tv);
			holder.detail_just_num_tv = (TextView) convertView.findViewById(R.id.detail_just_num_tv);
			holder.detail_just_price_tv = (TextView) convertView.findViewById(R.id.detail_just_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderItemEntity item = mListData.get(position);
		holder.detail_just_name_tv.setText(item.getMenuname());
		// The count is shown with an x prefix, so num 2 gives "x2".
		holder.detail_just_num_tv.setText("x" + item.getNum());
		// The line total gets the 元 suffix, so a total of 25 shows as "25元"; the value is printed
		// as it comes, with no rounding here.
		holder.detail_just_price_tv.setText(item.getTotalprice() + "元");
		// Both branches set the image, so a recycled row never keeps the previous item's picture.
		if (StringTools.nil(item.getImages())) {
			holder.detail_just_image_iv.setImageResource(R.drawable.shop_no_logo);
		} else {
			bitmapUtils.display(holder.detail_just_image_iv, item.getImages());
		}
		return convertView;
	}

	/**
	 * Holds one row's four views, filled once at inflation and reused on each rebind.
	 */
	public static class ViewHolder {
		public ImageView detail_just_image_iv;
		public TextView detail_just_name_tv;
		public TextView detail_just_num_tv;
		public TextView detail_just_price_tv;
	}
}
