/*
 * Shows a list of finished orders. Each row shows the formatted order time, the order name, the
 * shop name with 外卖 appended, the total money and the image of the order's first item. Images load
 * through xUtils BitmapUtils, and a small callback stores the loaded URL in the ImageView's tag.
 * getView compares that tag with the current URL to skip reloading a recycled row. setDataEntity
 * swaps the backing list without notifying, so callers must call notifyDataSetChanged afterwards.
 */
package com.jalnerio.dginfinite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.utils.DateUtil;
import com.jalnerio.dginfinite.utils.ImageLoader;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.StringTools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;

public class FinishedOrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderEntity> mListData;
	private String TAG="FinishedOrderListAdapter";
	private BitmapUtils bitmapUtils;

		public FinishedOrderListAdapter(Context context,List<OrderEntity> data) {
			this.mContext = context;
			this.mListData = data;
			bitmapUtils = new BitmapUtils(mContext);
		}
	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
	 */
	public void setDataEntity(ArrayList<OrderEntity> mListData) {
		if (mListData != null) {
			this.mListData = mListData;
		} else {
			this.mListData = new ArrayList<OrderEntity>();
		}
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
	
		@SuppressLint("NewApi")
		@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			// Inflated with no parent; the holder tag lets recycled rows reuse the looked-up
			// views.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_my_order_finished_list, null);
			holder.finished_food_image_iv=(ImageView) convertView.findViewById(R.id.finished_food_image_iv);
			holder.finished_time_tv=(TextView) convertView.findViewById(R.id.finished_time_tv);
			holder.finished_food_name_tv=(TextView) convertView.findViewById(R.id.finished_food_name_tv);
			holder.finished_shop_name_tv=(TextView) convertView.findViewById(R.id.finished_shop_name_tv);
			holder.finished_food_price_tv=(TextView) convertView.findViewById(R.id.finished_food_price_tv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		OrderEntity orderEntity=mListData.get(position);
		// The order date string is parsed as a long before formatting, so a non-numeric value
		// throws NumberFormatException here.
		holder.finished_time_tv.setText("下单时间:"+ DateUtil.formatter("yyyy-MM-dd HH:mm", Long.parseLong(orderEntity.getOrderdate())));
		holder.finished_food_name_tv.setText(orderEntity.getOrdername());
		holder.finished_shop_name_tv.setText(orderEntity.getBusinesstruename()+"外卖");
		holder.finished_food_price_tv.setText(orderEntity.getTotalmoney());
		
		// The image is only touched when the order has at least one item, and only the first
		// item's image is used.
		if (!IsEmptyOrNull.isNullOrEmpty(orderEntity.getOrderItemEntitys())) {
			// the tag holds the last loaded url, so an unchanged image is not reloaded
			if (holder.finished_food_image_iv.getTag() == null
					|| !holder.finished_food_image_iv.getTag()
							.toString().equals(orderEntity.getOrderItemEntitys().get(0).getImages())) {
				// An empty first-item URL shows the shop_no_logo placeholder and clears the tag,
				// so a later non-empty URL will always trigger a load.
				if(StringTools.nil(orderEntity.getOrderItemEntitys().get(0).getImages())){
					holder.finished_food_image_iv.setImageResource(R.drawable.shop_no_logo);
					holder.finished_food_image_iv.setTag(null);
				}else{
					// The tag is cleared before loading, so it only names a URL after a load
					// completes. A failed load leaves the tag null, and the next bind tries again.
					holder.finished_food_image_iv.setTag(null);
					bitmapUtils.display(holder.finished_food_image_iv,
							orderEntity.getOrderItemEntitys().get(0).getImages(),
							new CustomBitmapLoadCallBack(holder));
				}
		 }
		   }
		return convertView;
	}
		/**
		 * Static, so it keeps no reference to the adapter, and it is reused through the row view's
		 * tag.
		 */
		public static class ViewHolder{
			public ImageView finished_food_image_iv;
			public TextView finished_time_tv;
			public TextView finished_food_name_tv;
			public TextView finished_shop_name_tv;
			public TextView finished_food_price_tv;
		}
	/**
	 * Keeps the default display behaviour and also records the finished URL in the view's tag.
	 */
	public class CustomBitmapLoadCallBack extends
	DefaultBitmapLoadCallBack<ImageView> {
		private final ViewHolder holder;

		public CustomBitmapLoadCallBack(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container,String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(container,uri, bitmap, config, from);
			// Runs after the default display, so the tag names the URL whose bitmap is actually
			// shown. This is the value getView compares against.
			container.setTag(uri);
		}

	}
	
	private void loadImage(String imageUrl, ImageView imageView) {
		new ShopInfoCallBack(mContext).downloadImage(imageUrl, imageView);
	}

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Fades from a transparent layer to the bitmap over 500 milliseconds.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	private ImageLoader imageLoader = ImageLoader.getInstance();

}
