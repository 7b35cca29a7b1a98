/*
 * Binds each order in delivery to a row of item_my_order_sending_list: order time, name, shop,
 * total, status mark and the first item's image, with the views cached in a ViewHolder tag. Each
 * row's receipt button opens a confirmation dialog built on the spot. Only the dialog's sure
 * button reports back, through the Handler passed to the constructor. The adapter never changes
 * the list itself, so removing or updating the confirmed order is left to whoever handles the
 * message.
 */
package com.jalnerio.dginfinite.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
 * 派送中的订单 -- 适配器. The receipt button asks for confirmation (dialog_goods_receipt); on "确定"
 * the row index goes to the handler as message 1996750899, key "position".
 */
public class SendingOrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderEntity> mListData;
	private Handler mHandler;
	private BitmapUtils bitmapUtils;

	public SendingOrderListAdapter(Context context, List<OrderEntity> data, Handler handler) {
		this.mContext = context;
		this.mListData = data;
		this.mHandler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_order_sending_list, null);
			holder.sending_time_tv = (TextView) convertView.findViewById(R.id.sending_time_tv);
			holder.sending_image_iv = (ImageView) convertView.findViewById(R.id.sending_image_iv);
			holder.sending_food_name_tv = (TextView) convertView.findViewById(R.id.sending_food_name_tv);
			holder.sending_shop_name_tv = (TextView) convertView.findViewById(R.id.sending_shop_name_tv);
			holder.sending_food_price_tv = (TextView) convertView.findViewById(R.id.sending_food_price_tv);
			holder.sending_shop_comment_tv = (TextView) convertView.findViewById(R.id.sending_shop_comment_tv);
			holder.sending_goods_receipt_btn = (Button) convertView.findViewById(R.id.sending_goods_receipt_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderEntity orderEntity = mListData.get(position);
		// Long.parseLong throws NumberFormatException on a null or non-numeric orderdate; a valid
		// number goes to DateUtil.formatter with the pattern yyyy-MM-dd HH:mm.
		holder.sending_time_tv.setText("下单时间:" + DateUtil.formatter("yyyy-MM-dd HH:mm", Long.parseLong(orderEntity.getOrderdate())));
		holder.sending_food_name_tv.setText(orderEntity.getOrdername());
		holder.sending_shop_name_tv.setText(orderEntity.getBusinesstruename() + "外卖");
		holder.sending_food_price_tv.setText(orderEntity.getTotalmoney());
		holder.sending_shop_comment_tv.setText(orderEntity.getStatusmark());
		// Only the first item's images value is used, and an order with no items leaves the image
		// view untouched.
		if (!IsEmptyOrNull.isNullOrEmpty(orderEntity.getOrderItemEntitys())) {
			String images = orderEntity.getOrderItemEntitys().get(0).getImages();
			if (StringTools.nil(images)) {
				holder.sending_image_iv.setImageResource(R.drawable.shop_no_logo);
			} else {
				bitmapUtils.display(holder.sending_image_iv, images);
			}
		}
		// Replaced on every bind, so the dialog gets the position the recycled row shows now.
		holder.sending_goods_receipt_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReceiptDialog(position);
			}
		});
		return convertView;
	}

	/**
	 * 确认收货对话框
	 */
	private void showReceiptDialog(final int position) {
		// A new Dialog is made for each tap and bound to mContext; closing it by cancel, back or
		// an outside tap sends nothing.
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_goods_receipt);
		dialog.findViewById(R.id.receipt_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.receipt_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the message goes out, so it is gone whatever the
				// handler does next.
				dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				// A plain new Message rather than one from the pool; the handler finds the row
				// index in its data Bundle under "position".
				Message m = new Message();
				m.what = 1996750899;
				m.setData(bundle);
				// mHandler must be non-null; sendMessage queues the message for the handler's
				// thread, so the handler runs after this click returns.
				mHandler.sendMessage(m);
			}
		});
		dialog.show();
	}

	/**
	 * Holds the seven views of one row, looked up once when the row is inflated.
	 */
	public static class ViewHolder {
		public TextView sending_time_tv;
		public ImageView sending_image_iv;
		public TextView sending_food_name_tv;
		public TextView sending_shop_name_tv;
		public TextView sending_food_price_tv;
		public TextView sending_shop_comment_tv;
		public Button sending_goods_receipt_btn;
	}
}
