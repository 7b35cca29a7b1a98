/*
 * Lists finished or refused orders, one recycled row per OrderEntity showing the order time, order
 * name, shop name, total and a result label. The first order item's image is loaded with xUtils
 * BitmapUtils. The ImageView's tag holds the URI last loaded into it: the tag is cleared before a
 * load and set by CustomBitmapLoadCallBack when the load completes, so rebinding a row to the same
 * URI skips the reload. setDataEntity swaps the list, after which the owner must refresh the view.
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
import com.jalnerio.dginfinite.entity.OrderItemEntity;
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

/**
 * 已完成或已拒绝 -- 适配器
 */
public class ClosedOrderListAdapter extends BaseAdapter {

    private List<OrderEntity> mListData;
    private Context mContext;
    private String TAG = "ClosedOrderListAdapter";
    /**
     * One loader shared by all rows. Unlike the message adapter, this one configures no
     * load-failure image.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Obtained once from ImageLoader.getInstance() when the adapter is built.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ClosedOrderListAdapter(Context context, List<OrderEntity> data) {
        this.mContext = context;
        this.mListData = data;

        bitmapUtils = new BitmapUtils(mContext);

    }

    /**
     * Null becomes an empty list so that getCount and getItem keep working. No
     * notifyDataSetChanged is sent from here.
     */
    public void setDataEntity(ArrayList<OrderEntity> arrayList) {
        if (arrayList != null)
            this.mListData = arrayList;
        else
            this.mListData = new ArrayList<OrderEntity>();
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
        ViewHolder viewHolder;
        // Child views are found once per inflated row and cached in its tag. Recycled rows reuse
        // that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.item_my_order_closed_list, null);

            viewHolder.closed_image_iv = (ImageView) convertView.findViewById(R.id.closed_image_iv);
            viewHolder.closed_time_tv = (TextView) convertView.findViewById(R.id.closed_time_tv);
            viewHolder.closed_food_name_tv = (TextView) convertView.findViewById(R.id.closed_food_name_tv);
            viewHolder.closed_shop_name_tv = (TextView) convertView.findViewById(R.id.closed_shop_name_tv);
            viewHolder.closed_food_price_tv = (TextView) convertView.findViewById(R.id.closed_food_price_tv);
            viewHolder.closed_shop_comment_tv = (TextView) convertView.findViewById(R.id.closed_shop_comment_tv);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderEntity orderEntity = mListData.get(position);
        // orderdate must be a decimal number string, or Long.parseLong throws
        // NumberFormatException. The parsed value is formatted with the pattern yyyy-MM-dd HH:mm.
        viewHolder.closed_time_tv.setText("下单时间:" + DateUtil.formatter("yyyy-MM-dd HH:mm", Long.parseLong(orderEntity.getOrderdate())));
        viewHolder.closed_food_name_tv.setText(orderEntity.getOrdername());
        // Shows the shop name with "外卖" appended. The total is shown exactly as the string the
        // entity holds.
        viewHolder.closed_shop_name_tv.setText(orderEntity.getBusinesstruename() + "外卖");
        viewHolder.closed_food_price_tv.setText(orderEntity.getTotalmoney());
        // The label depends only on hascomment: true shows "完成" and false shows "拒绝".
        if (orderEntity.isHascomment()) {
            viewHolder.closed_shop_comment_tv.setText("完成");
        } else {
            viewHolder.closed_shop_comment_tv.setText("拒绝");
        }
        // Only orders that have items get their image updated, and only the first item's image is
        // used.
        if (!IsEmptyOrNull.isNullOrEmpty(orderEntity.getOrderItemEntitys())) {
            // Skips the load when the view's tag already equals this URL. For example, a row that
            // showed image A (tag A) and is rebound to another order whose first item is also A
            // keeps its bitmap. If the new order's image is B, the tag is cleared, B is loaded,
            // and the callback sets the tag to B once done.
            if (viewHolder.closed_image_iv.getTag() == null || (!viewHolder.closed_image_iv.getTag().toString().equals(orderEntity.getOrderItemEntitys().get(0).getImages()))) {
                // An empty image URL shows the placeholder directly and clears the tag,
                // so the same check runs again on the next bind.
                if (StringTools.nil(orderEntity.getOrderItemEntitys().get(0).getImages())) {
                    viewHolder.closed_image_iv.setImageResource(R.drawable.shop_no_logo);
                    viewHolder.closed_image_iv.setTag(null);
                } else {
                    // Cleared before the load so that, until the load completes, the view matches
                    // no URL and a rebind starts the load again.
                    viewHolder.closed_image_iv.setTag(null);
                    bitmapUtils.display(viewHolder.closed_image_iv, orderEntity.getOrderItemEntitys().get(0).getImages(), new CustomBitmapLoadCallBack(viewHolder));
                }
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView closed_time_tv;
        public TextView closed_food_name_tv;
        public TextView closed_shop_name_tv;
        public TextView closed_food_price_tv;
        public TextView closed_shop_comment_tv;
        public ImageView closed_image_iv;
    }

    /**
     * Builds a new ShopInfoCallBack on each call and hands it the download of url into imageView.
     */
    private void loadImage(final String url, final ImageView imageView) {
        ShopInfoCallBack shopInfoCallBack = new ShopInfoCallBack(mContext);
        shopInfoCallBack.downloadImage(url, imageView);

    }

    /**
     * Static and shared by every instance. It is the first layer of the fade in fadeInDisplay.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

    /**
     * 渐变显示图片
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // Cross-fades from the transparent layer to the bitmap over 500 milliseconds.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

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

        /**
         * The default callback shows the bitmap. Writing the URI to the tag afterwards marks the
         * view as holding that image, which getView compares against before loading.
         */
        @Override
        public void onLoadCompleted(ImageView container,
                                    String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                    BitmapLoadFrom from) {
            super.onLoadCompleted(container, uri, bitmap, config, from);


            container.setTag(uri);
        }

    }

}
