/*
 * Lists private push messages and picks one of two row layouts for each message: one without a
 * logo, and one whose logo image is loaded through xUtils BitmapUtils from
 * Constants.HOST_IMAGES_URL plus the message's logo path. Each row shows the creation date as
 * yyyy-MM-dd, the title and the intro. A message whose status is 0 gets an "未读" badge at the top
 * right of its title. getView inflates a new row on every call and does not reuse convertView, so
 * no badge or image carries over from another message.
 */
package com.jalnerio.dginfinite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.PushCommonuserPrivateMsgEntity;
import com.jalnerio.dginfinite.utils.DateUtil;
import com.jalnerio.dginfinite.utils.StringTools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面 -- 适配器
 */
public class ChildMsgListAdapter extends BaseAdapter {


    /**
     * Replaced as a whole by setDataEntity; the shown code never changes it in place.
     */
    private List<PushCommonuserPrivateMsgEntity> mListData;
    private Context mContext;
    private String TAG = "ChildMsgListAdapter";
    /**
     * One loader shared by all rows. The constructor sets shop_no_logo as the image shown when a
     * logo download fails.
     */
    private BitmapUtils bitmapUtils;
    private String come;

    public ChildMsgListAdapter(Context context, List<PushCommonuserPrivateMsgEntity> data) {
        this.mContext = context;
        this.mListData = data;

        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.shop_no_logo);
        come = come;

    }

    /**
     * Null becomes an empty list so getCount stays valid. The caller must still call
     * notifyDataSetChanged.
     */
    public void setDataEntity(
            ArrayList<PushCommonuserPrivateMsgEntity> arrayList) {
        if (arrayList != null)
            this.mListData = arrayList;
        else
            this.mListData = new ArrayList<PushCommonuserPrivateMsgEntity>();
    }

    /**
     * Passed to each display call, so that a finished load tags the ImageView with the URI it came
     * from. The row's holder is kept alongside.
     */
    public class CustomBitmapLoadCallBack extends
            DefaultBitmapLoadCallBack<ImageView> {

        private final ViewHolder holder;

        public CustomBitmapLoadCallBack(ViewHolder holder) {

            this.holder = holder;
        }

        /**
         * Left empty, so nothing extra is drawn while a logo downloads.
         */
        @Override
        public void onLoading(ImageView container, String uri,
                              BitmapDisplayConfig config, long total, long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri,
                                    Bitmap bitmap, BitmapDisplayConfig config,
                                    BitmapLoadFrom from) {
            // The default callback puts the bitmap into the view first. The tag then records which
            // URI the view now shows.
            super.onLoadCompleted(container, uri, bitmap, config, from);

            container.setTag(uri);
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Looked up before any inflation, because the logo field decides which layout the row
        // uses.
        final PushCommonuserPrivateMsgEntity pushCommonuserPrivateMsgEntity = mListData.get(position);

        ViewHolder holder = new ViewHolder();
        // When StringTools.nil reports the logo field as empty, the row uses the no-logo layout
        // and only its three text views are looked up.
        if (StringTools.nil(pushCommonuserPrivateMsgEntity.getMsg_logo())) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_msg_one_no_logo, null);

            holder.item_wechat_time = (TextView) convertView.findViewById(R.id.item_wechat_time);

            holder.item_msg_title_tv_single = (TextView) convertView.findViewById(R.id.item_msg_title_tv_single);

            holder.item_msg_intro = (TextView) convertView.findViewById(R.id.item_msg_intro);

            convertView.setTag(holder);

            // The date, title and intro are filled the same way in both branches, with the date
            // formatted by DateUtil.getFormatDate using the yyyy-MM-dd pattern.
            holder.item_wechat_time.setText(DateUtil.getFormatDate(pushCommonuserPrivateMsgEntity.getCreatetime(), "yyyy-MM-dd"));
            holder.item_msg_title_tv_single.setText(pushCommonuserPrivateMsgEntity.getMsg_title());
            holder.item_msg_intro.setText(pushCommonuserPrivateMsgEntity.getMsg_intro());

            bitmapUtils.display(holder.item_msg_logo_img_single, pushCommonuserPrivateMsgEntity.getMsg_logo(), new CustomBitmapLoadCallBack(holder));
            // Status 0 marks an unread message. The badge is attached to a freshly inflated title
            // view, so a read message never inherits one.
            if (pushCommonuserPrivateMsgEntity.getStatus() == 0) {
                BadgeView badge3 = new BadgeView(mContext, holder.item_msg_title_tv_single);
                badge3.setText("未读");
                badge3.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                badge3.show();
            }

        } else {
            // The logo layout also has item_msg_logo_img_single, which is looked up here and
            // becomes the target of the image load below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_msg_one_yes_logo, null);

            holder.item_wechat_time = (TextView) convertView.findViewById(R.id.item_wechat_time);

            holder.item_msg_title_tv_single = (TextView) convertView.findViewById(R.id.item_msg_title_tv_single);

            holder.item_msg_intro = (TextView) convertView.findViewById(R.id.item_msg_intro);

            holder.item_msg_logo_img_single = (ImageView) convertView.findViewById(R.id.item_msg_logo_img_single);

            convertView.setTag(holder);

            holder.item_wechat_time.setText(DateUtil.getFormatDate(pushCommonuserPrivateMsgEntity.getCreatetime(), "yyyy-MM-dd"));
            holder.item_msg_title_tv_single.setText(pushCommonuserPrivateMsgEntity.getMsg_title());
            holder.item_msg_intro.setText(pushCommonuserPrivateMsgEntity.getMsg_intro());

            // The stored logo value is a path joined onto Constants.HOST_IMAGES_URL. A failed
            // download shows the shop_no_logo image configured in the constructor.
            bitmapUtils.display(holder.item_msg_logo_img_single, Constants.HOST_IMAGES_URL + pushCommonuserPrivateMsgEntity.getMsg_logo(), new CustomBitmapLoadCallBack(holder));
            Log.e("logo images   ", Constants.HOST_IMAGES_URL + pushCommonuserPrivateMsgEntity.getMsg_logo());
            Log.e("logo images   ", Constants.HOST_IMAGES_URL + pushCommonuserPrivateMsgEntity.getMsg_logo());
            Log.e("logo images   ", Constants.HOST_IMAGES_URL + pushCommonuserPrivateMsgEntity.getMsg_logo());
            Log.e("logo images   ", Constants.HOST_IMAGES_URL + pushCommonuserPrivateMsgEntity.getMsg_logo());

            if (pushCommonuserPrivateMsgEntity.getStatus() == 0) {


                BadgeView badge3 = new BadgeView(mContext, holder.item_msg_title_tv_single);
                badge3.setText("未读 ");
                badge3.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                badge3.show();


            }

        }
        return convertView;
    }


    /**
     * Holds the child views of one row. It is stored as the row's tag, but getView never reads it
     * back, since every row is inflated anew.
     */
    public static class ViewHolder {
        public TextView item_wechat_time;
        public ImageView item_msg_logo_img_single;
        public TextView item_msg_title_tv_single;
        public TextView item_msg_intro;
    }

    /**
     * Builds a new ShopInfoCallBack on each call and hands it the download of url into imageView.
     */
    private void loadImage(final String url, final ImageView imageView) {
        ShopInfoCallBack shopInfoCallBack = new ShopInfoCallBack(mContext);
        shopInfoCallBack.downloadImage(url, imageView);
    }

    /**
     * Static and shared by every instance. It is the starting layer of the fade in fadeInDisplay.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

    /**
     * 渐变显示图片
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // Layer 0 is the transparent drawable and layer 1 the bitmap, so startTransition(500)
        // cross-fades from nothing to the image over 500 milliseconds.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
}
