/*
 * Shows one merchant's detail page. It takes a ShopInfo or a merchant name from the launching
 * Intent, requests the full detail over the network, and fills the header, rating, notices and
 * buttons once the reply arrives. Every network call posts its result to the single MyHandler,
 * which dismisses any open loading dialog and branches on the message's what value. Comments are
 * requested only after a detail reply with code 1 and a non-null detail. Two ShopInfo references
 * are kept: shopInfo from the Intent drives the screens launched from here, while shopInfo2 from
 * the network drives collecting, the image gallery and dialling.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.adapter.BusinessCommentAdapter;
import com.jalnerio.dginfinite.callback.FoodMenuCallback;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.entity.BusinessComment;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.ScrollAndListView;
import com.jalnerio.dginfinite.utils.StringTools;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 商家详情的界面
 */
public class BusinessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 调试标示
     */
    private static String TAG = "BusinessActivity";

    /**
     * 商家图片
     */
    private ImageView business_image_iv;
    /**
     * 商家位置
     */
    private RelativeLayout position_lay;
    /**
     * 显示所有的评论
     */
    private RelativeLayout all_conments_lay;
    /**
     * 返回按钮
     */
    private Button business_back_btn;
    /**
     * 操作收藏的button
     */
    private Button to_collect_btn;
    /**
     * 商家的名称
     */
    private TextView business_name_tv;
    /**
     * 图片的数量
     */
    private TextView image_num_tv;
    /**
     * 评论数量
     */
    private TextView commen_num_tv;
    /**
     * 商家地址文本框
     */
    private TextView business_address_tv;
    /**
     * 分店电话
     */
    private TextView business_phone_tv;
    /**
     * RatingBar
     */
    private RatingBar business_rating_rb;

    /**
     * 外卖、商品按钮
     */
    private Button business_food_btn;
    /**
     * 商品（或团购）的button
     */
    private Button business_shopping_btn;
    /**
     * 评论ListView
     */
    private ListView comments_list_lv;
    /**
     * 拨打电话的RelativeLayout
     */
    private RelativeLayout business_phone_lay;

    /*
   *
   * 下方的三个TextView
   *
   */
    /**
     * 查看评论文本信息框
     */
    private TextView shop_comment_count_tv;
    /**
     * 商家简介文本框
     */
    private TextView business_notice_tv;
    /**
     * 促销信息文本框
     */
    private TextView shop_sale_info_tv;
    /**
     * <p>
     * 此界面的所需要的商家信息
     */
    private ShopInfo shopInfo = null;
    /**
     * <p>
     * 从网络获取的商家详细信息
     */
    private ShopInfo shopInfo2 = null;

    /**
     * Handler
     */
    private MyHandler mHandler = new MyHandler();

    /**
     * 当前页面
     */
    private int currPage = 1;
    /**
     * 评论总条数
     */
    private int totalComments = 0;

    /**
     * 传递过来的位置
     */
    private int position;
    /**
     * BusinessComment
     */
    private List<BusinessComment> businessComments = new ArrayList<BusinessComment>();
    /**
     * BusinessCommentAdapter
     */
    private BusinessCommentAdapter shopCommentAdapter = null;
    /**
     * 应用程序的MyApplication
     */
    private MyApplication application;
    /**
     * 判断状态的跳转的标示
     */
    private String jumpType;
    /**
     * Reused by the click branches of onClick; each branch builds a fresh Intent before starting
     * it.
     */
    private Intent intent;
    /**
     * Scratch bundle, rebuilt by each click branch that passes extras.
     */
    private Bundle bundle;
    /**
     * Holds only the most recently shown loading dialog. getShopInfo, collectShop and
     * cancelCollect each replace it, and MyHandler dismisses it on any incoming message, comment
     * replies included.
     */
    private Dialog progressDialog;
    /**
     * Each instance holds its own list. It is replaced by the "shopInfoList" extra, or
     * by a one-item list for a "msg" jump, and handed on to ShopOnMapActivity.
     */
    private List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();

    @Override
    protected void clickTitleLeft() {

    }

    @Override
    protected void clickTitleRight() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business2);
        // 初始化views
        application = (MyApplication) getApplicationContext();
        // Views must be looked up before bindListener attaches listeners and before any reply
        // reaches initData, which writes into them.
        initViews();
        //绑定监听
        bindListener();
        // 判断跳转的类型
        jumpType = getIntent().getStringExtra("jumpType");
        // When StringTools.nil accepts jumpType, the caller is expected to pass a ShopInfo, the
        // list it came from and its position; the name from that ShopInfo is used to fetch the
        // full detail. If the ShopInfo extra is absent, nothing is requested.
        if (StringTools.nil(jumpType)) {
            shopInfo = ((ShopInfo) getIntent().getSerializableExtra("shopInfo"));
            if (shopInfo != null) {
                // The list and position are only stored here and forwarded to ShopOnMapActivity
                // when the location row is tapped.
                shopInfoList = (List<ShopInfo>) getIntent().getSerializableExtra("shopInfoList");
                position = getIntent().getIntExtra("position", 0);
                getShopInfo(shopInfo.getBusinessname());
            }
        } else if ("msg".equals(jumpType)) {
            // A "msg" jump carries only the merchant name; shopInfo, the list and the position are
            // filled in later by the detail reply in MyHandler. Any other jumpType value loads
            // nothing.
            String businessname = getIntent().getStringExtra("businessname");
            getShopInfo(businessname);
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        business_image_iv = (ImageView) findViewById(R.id.business_image_iv);
        position_lay = (RelativeLayout) findViewById(R.id.position_lay);
        all_conments_lay = (RelativeLayout) findViewById(R.id.all_conments_lay);
        business_back_btn = (Button) findViewById(R.id.business_back_btn);
        to_collect_btn = (Button) findViewById(R.id.to_collect_btn);
        business_name_tv = (TextView) findViewById(R.id.business_name_tv);
        image_num_tv = (TextView) findViewById(R.id.image_num_tv);
        commen_num_tv = (TextView) findViewById(R.id.commen_num_tv);
        business_phone_tv = (TextView) findViewById(R.id.business_phone_tv);
        shop_comment_count_tv = (TextView) findViewById(R.id.shop_comment_count_tv);
        business_address_tv = (TextView) findViewById(R.id.business_address_tv);
        business_rating_rb = (RatingBar) findViewById(R.id.business_rating_rb);
        business_food_btn = (Button) findViewById(R.id.business_food_btn);
        business_shopping_btn = (Button) findViewById(R.id.business_shopping_btn);
        shop_sale_info_tv = (TextView) findViewById(R.id.shop_sale_info_tv);
        comments_list_lv = (ListView) findViewById(R.id.comments_list_lv);
        business_phone_lay = (RelativeLayout) findViewById(R.id.business_phone_lay);
        business_notice_tv = (TextView) findViewById(R.id.business_notice_tv);
    }

    /**
     * 绑定监听
     */
    private void bindListener() {
        position_lay.setOnClickListener(this);
        business_back_btn.setOnClickListener(this);
        to_collect_btn.setOnClickListener(this);
        business_food_btn.setOnClickListener(this);
        business_shopping_btn.setOnClickListener(this);
        all_conments_lay.setOnClickListener(this);
        business_phone_lay.setOnClickListener(this);
        business_image_iv.setOnClickListener(this);
    }

    /**
     * Fills the header from the network detail. A null or empty rate is rewritten to "0" on the
     * object itself before parsing, so the bar shows zero stars; a rate of "4.5" gives a rating of
     * 4.5.
     */
    @SuppressLint("NewApi")
    private void initData(ShopInfo shopInfo) {
        business_address_tv.setText(shopInfo.getAddress());
        business_phone_tv.setText(shopInfo.getMobile());
        business_name_tv.setText(shopInfo.getTruename());
        if (IsEmptyOrNull.isNullOrEmpty(shopInfo.getRate())) {
            shopInfo.setRate("0");
        }
        business_rating_rb.setRating(Float.parseFloat(shopInfo.getRate()));
        // Only the first image is shown in the header, while the count reports the whole array;
        // three URLs give "共3张". The tap-to-gallery in onClick uses the same array.
        if (shopInfo.getBusinessImages() != null) {
            application.mImageLoader.displayImage(shopInfo.getBusinessImages()[0], business_image_iv);
            image_num_tv.setText("共" + shopInfo.getBusinessImages().length + "张");
        }
        if (IsEmptyOrNull.isNullOrEmpty(shopInfo.getPromotionInfo())) {
            business_notice_tv.setText("商家简介:暂无");
        } else {
            business_notice_tv.setText("商家简介:" + shopInfo.getPromotionInfo());
        }
        if (IsEmptyOrNull.isNullOrEmpty(shopInfo.getPromotionDetailInfo())) {
            shop_sale_info_tv.setText("促销信息:暂无");
        } else {
            shop_sale_info_tv.setText("促销信息:" + shopInfo.getPromotionDetailInfo());
        }
        Log.e(TAG, "shopInfo == " + shopInfo.toString());
        // The food button is made visible in every case; only its label switches between take-out
        // and goods.
        if (shopInfo.isHasTakeOut()) {
            business_food_btn.setText("外卖");
        } else {
            business_food_btn.setText("商品");
        }
        business_food_btn.setVisibility(View.VISIBLE);
        // The group-buy button is hidden only when the URL is null; an empty string still shows
        // it.
        if (shopInfo.getGroupbuyurl() == null) {
            business_shopping_btn.setVisibility(View.GONE);
        } else {
            business_shopping_btn.setVisibility(View.VISIBLE);
        }
        // Status 0 shows the not-collected icon and 1 the collected one. Any other value leaves
        // the background as the layout set it.
        if (shopInfo.getCollectstatus() == 0) {
            to_collect_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collection_icon));

        } else if (shopInfo.getCollectstatus() == 1) {
            to_collect_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.has_collect));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.business_back_btn://返回
                this.finish();
                break;
            case R.id.to_collect_btn://收藏
                // 商家详情尚未加载
                if (shopInfo2 == null) {
                    break;
                }
                // Status 0 means not yet collected, so the tap adds the shop; any other value
                // cancels. The stored status changes only when MyHandler gets a code-1 reply.
                if (shopInfo2.getCollectstatus() == 0) {
                    collectShop(shopInfo2);
                } else {
                    cancelCollect(shopInfo2);
                }
                break;
            case R.id.business_image_iv://到图片界面
                // The gallery needs the network detail, so the tap does nothing until shopInfo2
                // has arrived with an image array.
                if (shopInfo2 != null && shopInfo2.getBusinessImages() != null) {
                    intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("com.pureman.universalimageloader.IMAGES", shopInfo2.getBusinessImages()); // 商家图片
                    startActivity(intent);
                }
                break;
            case R.id.business_food_btn://外卖
                // These screens receive shopInfo, which for a "msg" jump is set only once the
                // detail reply arrives.
                intent = new Intent(mContext, FastFoodActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("shopInfo", shopInfo);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case R.id.business_shopping_btn://商品（团购）
                intent = new Intent(mContext, GroupBuyActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("shopInfo", shopInfo);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case R.id.position_lay: //位置
                intent = new Intent(mContext, ShopOnMapActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("shopInfo", shopInfo);
                // Forwards the list and index from the caller, or the one-item list with index 0
                // after a "msg" jump.
                bundle.putSerializable("shopInfoList", (Serializable) shopInfoList);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case R.id.business_phone_lay://拨打电话
                // ACTION_DIAL opens the dialler with the number filled in and leaves placing the
                // call to the user. Nothing happens before the detail has loaded or when its
                // mobile string is empty.
                if (shopInfo2 != null && shopInfo2.getMobile().length() != 0) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopInfo2.getMobile()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.all_conments_lay://查看全部评论
                intent = new Intent(mContext, AllCommentsActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("shopInfo", shopInfo);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * 访问网络，得到当前商家的具体信息
     */
    private void getShopInfo(String businessname) {
        // Without a network, only a toast appears and no dialog opens. With a network, the loading
        // dialog stays up until MyHandler receives the reply.
        if (!hasNetBeforeCall()) {
            toast(getResources().getString(R.string.has_no_net));
        } else {
            progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在进行加载");
            progressDialog.show();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("businessname", businessname);
            // The reply comes back as a Message to mHandler. That handler was created with the
            // activity on the main thread, so handleMessage can update views directly.
            new ShopInfoCallBack(mContext).getShopInfo(params, mHandler);
        }
    }

    /**
     * 得到评论
     */
    private void getComments(int currPage, int pageSize, String businessname) {
        if (!hasNetBeforeCall()) {
            toast(getResources().getString(R.string.has_no_net));
        } else {
            // The server is asked for a page by number and size. This screen only asks for page
            // currPage, which stays 1, with five rows. Unlike the other requests, it opens no
            // loading dialog.
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("currPage", String.valueOf(currPage));
            params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
            params.addQueryStringParameter("businessname", businessname);
            new ShopInfoCallBack(mContext).getShopComments(params, mHandler);
        }
    }

    /**
     * 收藏店铺
     */
    private void collectShop(ShopInfo shopInfo) {
        if (!hasNetBeforeCall()) {
            toast(getResources().getString(R.string.has_no_net));
        } else {
            progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在收藏");
            progressDialog.show();
            RequestParams params = new RequestParams();
            // The request names the merchant only; the collected flag is updated by the handler,
            // not here.
            params.addQueryStringParameter("businessname", shopInfo.getBusinessname());
            new FoodMenuCallback(mContext).collectShop(params, mHandler);
        }

    }

    /**
     * 取消收藏店铺
     */
    private void cancelCollect(ShopInfo shopInfo) {
        if (!hasNetBeforeCall()) {
            toast(getResources().getString(R.string.has_no_net));
        } else {
            progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在取消收藏");
            progressDialog.show();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("businessname", shopInfo.getBusinessname());
            new FoodMenuCallback(mContext).cancelCollet(params, mHandler);
        }
    }

    /**
     * Single receiver for all four kinds of reply. Each branch reads "code" from the message data:
     * 1 means success, 0 is shown with the no-network string, and any other code shows the
     * "message" string from the data.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        public MyHandler() {
            super();
        }

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b;
            b = msg.getData();
            // Dismissed before branching, so the loading dialog closes whatever reply arrives,
            // failures included.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1996750912: // 收藏
                    if (b.getInt("code") == 1) {
                        toast(b.getString("message"));
                        // Only shopInfo2 is updated; the next tap on the button reads this status
                        // to choose between collecting and cancelling.
                        shopInfo2.setCollectstatus(1);
                        to_collect_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.has_collect));
                    } else if (b.getInt("code") == 0) {
                        toast(getResources().getString(R.string.has_no_net));
                    } else {
                        toast(b.getString("message"));
                    }
                    break;
                case 1996750913: // 取消收藏
                    if (b.getInt("code") == 1) {
                        toast(b.getString("message"));
                        shopInfo2.setCollectstatus(0);
                        to_collect_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collection_icon));
                    } else if (b.getInt("code") == 0) {
                        toast(getResources().getString(R.string.has_no_net));
                    } else {
                        toast(b.getString("message"));
                    }
                    break;
                case 1996750915: // 评论
                    if (b.getInt("code") == 1) {
                        // Each reply is appended to the existing list, a new adapter is built, and
                        // the list's height is recomputed from its rows. A totalCommentsNum of 12
                        // shows "评论  12" and "查看全部 12条评论".
                        businessComments.addAll((Collection<BusinessComment>) b.getSerializable("businessComments"));
                        totalComments = b.getInt("totalCommentsNum");
                        commen_num_tv.setText("评论  " + totalComments);
                        shop_comment_count_tv.setText("查看全部 " + totalComments + "条评论");
                        shopCommentAdapter = new BusinessCommentAdapter(mContext, businessComments);
                        comments_list_lv.setAdapter(shopCommentAdapter);
                        ScrollAndListView.setListViewHeightBasedOnChildren(comments_list_lv);
                    } else if (b.getInt("code") == 0) {
                        toast(getResources().getString(R.string.has_no_net));
                    } else {
                        toast(b.getString("message"));
                    }
                    break;
                case 1996750916: // 商家详情

                    if (b.getInt("code") == 1) {
                        shopInfo2 = (ShopInfo) b.getSerializable("shopDetail");
                        if (shopInfo2 != null) {
                            // For a "msg" jump, this reply is the first point where a ShopInfo
                            // exists. shopInfo, the one-item list and position 0 must be set here,
                            // before initData and before the comment request reads the name from
                            // shopInfo.
                            if ("msg".equals(jumpType)) {
                                shopInfo = shopInfo2;
                                shopInfoList = new ArrayList<ShopInfo>();
                                shopInfoList.add(shopInfo2);
                                position = 0;
                            }
                            initData(shopInfo2);
                            // First page of five comments, requested only after the detail has
                            // succeeded.
                            getComments(currPage, 5, shopInfo.getBusinessname());
                        }
                    } else if (b.getInt("code") == 0) {
                        toast(getResources().getString(R.string.has_no_net));
                    } else {
                        toast(b.getString("message"));
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
