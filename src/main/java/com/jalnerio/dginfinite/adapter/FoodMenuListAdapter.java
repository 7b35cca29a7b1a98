/*
 * Lists a shop's menu items. When the shop offers takeout, each row has add, reduce and check
 * controls that change the quantity and selection stored on the item in the shared list. Every
 * control change sends empty message 0 to the hosting FastFoodActivity's Handler2, so the activity
 * reacts to the new state. Check and quantity are kept in step: checking sets a zero count to 1,
 * unchecking resets it to 0, and adding always checks. Images load through xUtils BitmapUtils and
 * are skipped when the URL in the view's tag is unchanged. setDataEntity swaps the list without
 * notifying.
 */
package com.jalnerio.dginfinite.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.activity.FastFoodActivity;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.entity.FoodMenu;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.ImageLoader;
import com.jalnerio.dginfinite.utils.StringTools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;

public class FoodMenuListAdapter extends BaseAdapter {

	/**
	 * Typed as FastFoodActivity, not plain Context, because the click handlers send messages to
	 * its Handler2 field.
	 */
	private FastFoodActivity mContext;
	private List<FoodMenu> mListData;
	private String TAG="FoodMenuListAdapter";
	private BitmapUtils bitmapUtils;
	int index =0;
	/**
	 * Its takeout flag decides for every row whether the ordering controls are shown.
	 */
	private ShopInfo shopInfo;
	public FoodMenuListAdapter(FastFoodActivity context,List<FoodMenu> data,ShopInfo shopInfo) {
		this.mContext = context;
		this.mListData = data;
		this.shopInfo=shopInfo;
		bitmapUtils = new BitmapUtils(mContext);
	}
	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing.
	 */
	public void setDataEntity(ArrayList<FoodMenu> mListData) {
		if (mListData != null) {
			this.mListData = mListData;
		} else {
			this.mListData = new ArrayList<FoodMenu>();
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
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_fast_food_list, null);
			holder.food_image_iv=(ImageView) convertView.findViewById(R.id.food_image_iv);
			holder.food_name_tv=(TextView) convertView.findViewById(R.id.food_name_tv);
			holder.price_tv=(TextView) convertView.findViewById(R.id.price_tv);
			holder.add_num_btn=(TextView) convertView.findViewById(R.id.add_num_btn);
			holder.reduce_btn=(TextView) convertView.findViewById(R.id.reduce_btn);
			holder.food_num_et=(EditText) convertView.findViewById(R.id.food_num_et);
			holder.checked_cb=(TextView) convertView.findViewById(R.id.checked_cb);
			holder.nun_tv=(TextView) convertView.findViewById(R.id.nun_tv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		FoodMenu foodMenu=mListData.get(position);
		
		// Both branches set visibility explicitly because a recycled row may come from either
		// state.
		if(!shopInfo.isHasTakeOut()){
			holder.nun_tv.setVisibility(View.GONE);
			holder.reduce_btn.setVisibility(View.GONE);
			holder.food_num_et.setVisibility(View.GONE);
			holder.add_num_btn.setVisibility(View.GONE);
			holder.checked_cb.setVisibility(View.GONE);
	    }else{
	    	holder.nun_tv.setVisibility(View.VISIBLE);
			holder.reduce_btn.setVisibility(View.VISIBLE);
			holder.food_num_et.setVisibility(View.VISIBLE);
			holder.add_num_btn.setVisibility(View.VISIBLE);
			holder.checked_cb.setVisibility(View.VISIBLE);
	    }
	    // The background shows the check state the item has at the start of this bind.
	    if(foodMenu.isCheck()){
	    	holder.checked_cb.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.fast_food_is_checked));
	    }else{
	    	holder.checked_cb.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.fast_food_no_checked));
	    }

		// A zero count clears the check only after the background was chosen, so the change shows
		// from the next bind on. For example, reducing 1 to 0 leaves the item checked; the next
		// bind draws it checked, then unchecks it.
		if(mListData.get(position).getOrderNum()==0){
			mListData.get(position).setCheck(false);
		}
		holder.food_name_tv.setText(foodMenu.getMenuname());
		holder.price_tv.setText(String.valueOf(foodMenu.getPprice()));
		holder.food_num_et.setText(String.valueOf(foodMenu.getOrderNum()));
		// The listeners are replaced on every bind and capture this position, so a recycled row
		// changes the item it now shows, not the one it showed before.
		holder.add_num_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "点击了");
				int num=mListData.get(position).getOrderNum();
				mListData.get(position).setOrderNum(num+1);
				mListData.get(position).setCheck(true);
				mContext.Handler2.sendEmptyMessage(0);
	            }
		});
		
		holder.reduce_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "点击了");
				int num=mListData.get(position).getOrderNum();
				// The count never goes below 0; at 0 nothing changes and no message is sent.
				if (num>0) {
					mListData.get(position).setOrderNum(num-1);
					mListData.get(position).setCheck(true);
					mContext.Handler2.sendEmptyMessage(0);
				}
			}
		});
		
		holder.checked_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "点击了");
				// Toggling off resets the count to 0, and toggling on gives a zero count a
				// quantity of 1. Either way the activity is notified.
				if (mListData.get(position).isCheck()) {
					mListData.get(position).setCheck(false);
					if(mListData.get(position).getOrderNum()>0){
						mListData.get(position).setOrderNum(0);
					}
				}else{
					mListData.get(position).setCheck(true);
					if(mListData.get(position).getOrderNum()==0){
						mListData.get(position).setOrderNum(1);
					}
				}
				mContext.Handler2.sendEmptyMessage(0);
			}
		});
		
		// With an empty url the placeholder is set and the tag is cleared, so a later url
		// equal to the old tag is loaded again over the placeholder.
		if (StringTools.nil(foodMenu.getImages())) {
			holder.food_image_iv.setImageResource(R.drawable.shop_no_logo);
			holder.food_image_iv.setTag(null);
		} else {
			// the tag holds the last loaded url, so an unchanged image is not reloaded
			if (holder.food_image_iv.getTag() == null
					|| !holder.food_image_iv.getTag().toString()
							.equals(foodMenu.getImages())) {
				holder.food_image_iv.setTag(null);
				bitmapUtils.display(holder.food_image_iv,
						foodMenu.getImages(),
						new CustomBitmapLoadCallBack(holder));
			}
		}
		return convertView;
	}
		/**
		 * Static holder reused through the row view's tag.
		 */
		public static class ViewHolder{
			public ImageView food_image_iv;
			public TextView food_name_tv;
			public TextView price_tv;
			public TextView add_num_btn;
			public TextView reduce_btn;
			private TextView nun_tv;
			public EditText food_num_et;
			public TextView checked_cb;
		}
	/**
	 * Keeps the default display behaviour and records the URL in the tag once the bitmap is shown.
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
			// Set only on completion, so getView's comparison treats a failed or unfinished load
			// as not loaded and requests it again.
			container.setTag(uri);
		}

	}
	
	private void loadImage(String imageUrl, ImageView imageView) {
		new ShopInfoCallBack(mContext).downloadImage(imageUrl, imageView);
	}

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Crossfades from transparent to the bitmap over 500 milliseconds.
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
