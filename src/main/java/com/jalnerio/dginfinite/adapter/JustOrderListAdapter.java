/*
 * Binds each just-placed order to a row of item_my_order_just_order_list: order time, name, shop,
 * status mark, total and the image of its first item. The row's views are looked up once and kept
 * in a ViewHolder set as the row's tag, then taken back from the tag when the list hands in a
 * recycled row. Images load through xUtils BitmapUtils, with the shop_no_logo drawable when the
 * first item has none.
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
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.utils.DateUtil;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.StringTools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 刚下单的订单 -- 适配器: time, first item's image, name, shop, status text and total.
 */
public class JustOrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderEntity> mListData;
	private BitmapUtils bitmapUtils;

	public JustOrderListAdapter(Context context, List<OrderEntity> data) {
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
		// Only a freshly inflated row gets a holder, and every row this adapter returns carries
		// one, so the getTag cast below holds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_order_just_order_list, null);
			holder.just_order_finished_time_tv = (TextView) convertView.findViewById(R.id.just_order_finished_time_tv);
			holder.just_order_food_image_iv = (ImageView) convertView.findViewById(R.id.just_order_food_image_iv);
			holder.just_order_food_name_tv = (TextView) convertView.findViewById(R.id.just_order_food_name_tv);
			holder.just_order_shop_name_tv = (TextView) convertView.findViewById(R.id.just_order_shop_name_tv);
			holder.just_order_status = (TextView) convertView.findViewById(R.id.just_order_status);
			holder.just_order_food_price_tv = (TextView) convertView.findViewById(R.id.just_order_food_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderEntity orderEntity = mListData.get(position);
		// orderdate must be a number in text form, because Long.parseLong throws
		// NumberFormatException on null or other text; the number goes to DateUtil.formatter with
		// the pattern yyyy-MM-dd HH:mm.
		holder.just_order_finished_time_tv.setText("下单时间:" + DateUtil.formatter("yyyy-MM-dd HH:mm", Long.parseLong(orderEntity.getOrderdate())));
		holder.just_order_food_name_tv.setText(orderEntity.getOrdername());
		holder.just_order_shop_name_tv.setText(orderEntity.getBusinesstruename() + "外卖");
		holder.just_order_status.setText(orderEntity.getStatusmark());
		holder.just_order_food_price_tv.setText(orderEntity.getTotalmoney());
		// Only the first item's images value is used, however many items there are; when the order
		// has no items the image view is not touched.
		if (!IsEmptyOrNull.isNullOrEmpty(orderEntity.getOrderItemEntitys())) {
			String images = orderEntity.getOrderItemEntitys().get(0).getImages();
			if (StringTools.nil(images)) {
				holder.just_order_food_image_iv.setImageResource(R.drawable.shop_no_logo);
			} else {
				bitmapUtils.display(holder.just_order_food_image_iv, images);
			}
		}
		return convertView;
	}

	/**
	 * Caches the six views of one row, so rebinding a recycled row needs no findViewById per
	 * field.
	 */
	public static class ViewHolder {
		public TextView just_order_finished_time_tv;
		public ImageView just_order_food_image_iv;
		public TextView just_order_food_name_tv;
		public TextView just_order_shop_name_tv;
		public TextView just_order_status;
		public TextView just_order_food_price_tv;
	}
}
