/*
 * Shows the user's transaction history as an expandable list grouped by month, lets the user pay
 * unpaid orders, and lets the user delete entries with a long press. onStart calls InitData, which
 * fetches bills through GetBills. ParseJson then fills the per-month entry lists and the month
 * summary list that the adapter reads. The first successful load creates the adapter; later loads
 * re-apply the active filter. Paying an entry goes from a child click through a worker thread that
 * creates the order, then to mHandler, which launches AliPay or the Bestpay plugin and later
 * queries the order status. flowid, source, paysum, info, sign and progressDialog are fields
 * shared along these steps.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.bestpay.plugin.Plugin;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.Dialog_Delete;
import com.jalnerio.dginfinite.Views.Dialog_Delete.onDialogClickListener;
import com.jalnerio.dginfinite.bestpaytest.Util;
import com.jalnerio.dginfinite.callback.BasePayHttpCallback;
import com.jalnerio.dginfinite.callback.BillDealCallBack;
import com.jalnerio.dginfinite.callback.MyWalletCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.MonthBill;
import com.jalnerio.dginfinite.entity.UserAllComeEntity;
import com.jalnerio.dginfinite.model.IphoneExpandableListActivityHandle;
import com.jalnerio.dginfinite.model.PopUpWindowManage;
import com.jalnerio.dginfinite.model.XListView;
import com.jalnerio.dginfinite.model.XListView.IXListViewListener;
import com.jalnerio.dginfinite.utils.Result;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the scroll listener that drives the pinned month header, as the click listener for the
 * back button and the filter popup, and as the listener for delete confirmations from
 * Dialog_Delete.
 */
public class IphoneExpandableListActivity extends BaseActivity implements OnScrollListener,OnClickListener,onDialogClickListener{

	/**
	 * Message codes that the Bestpay order thread in pay() posts to mHandler.
	 */
	static final int ORDER_FAIL = -1;
	static final int ORDER_SUCCESS = 0;
	
	private final boolean mNeedOrder = true;
	private MyExpandableListAdapter mAdapter;
	private static final String TAG = "iphone";
	private static final String PRE="IphoneExpandableListActivity--";
	private LayoutInflater mInflater;
	private XListView listView;
	private FrameLayout indicatorGroup;
	private int indicatorGroupId = -1;
	private int indicatorGroupHeight;
	/**
	 * The list the adapter reads: index i is month group i, and each entry is that month's bills,
	 * or null when the server sent no bills for it.
	 */
	private List<List<UserAllComeEntity>>  billallmonthlists; //获取的账单列表
	/**
	 * Unfiltered result of the last parse; the filters derive billallmonthlists from it, and after
	 * ParseJson both fields refer to the same list object.
	 */
	private List<List<UserAllComeEntity>>  billallmonthlists_Holder; //获取的账单列表
	private List<UserAllComeEntity> userallComeEntityList_;
	private UserAllComeEntity userallComeEntity;
	private List<MonthBill> monthbilllist;
	private MonthBill monthbill;
	private List<String> monthlist;
	private List<String> monthmoneyinlist;
	private List<String> monthmoneyoutlist;
	private PopupWindow popwindow;
	private PopUpWindowManage popwinManage;
	private LinearLayout pop_llayout;
	private LinearLayout sms_llayout_load;
	private ImageView bill_type_ic;
	private Dialog_Delete dialogD;
	private Button bar_back;
	private TextView bar_title;
	private ProgressDialog progressDialog;
	/**
	 * Counts successful loads; 0 means the adapter has not been created yet, so the first response
	 * goes to RefreshUI and later ones to Refresh.
	 */
	private int Tag = 0;
	/**
	 * Static reference to the running activity, set at the end of onCreate.
	 */
	public static IphoneExpandableListActivity instance = null;
	
	
	/**
	 * findViews must run before Init, because Init uses sms_llayout_load. BindListener must run
	 * after Init, because it registers on popwinManage and dialogD.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_main_new);
		findViews();
		Init();
		BindListener();
		instance = this;
	}
	
	
	private void findViews(){
		listView = (XListView)findViewById(R.id.expandableListView);
		indicatorGroup = (FrameLayout) findViewById(R.id.topGroup);
		pop_llayout = (LinearLayout) findViewById(R.id.pop_llayout);
		bill_type_ic = (ImageView)findViewById(R.id.bill_type_ic);
		bar_back = (Button)findViewById(R.id.bar_back);
		bar_title = (TextView)findViewById(R.id.bar_title);
		sms_llayout_load = (LinearLayout)findViewById(R.id.sms_llayout_load);
	}
	
	private void Init(){
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		userallComeEntityList_ = new ArrayList<UserAllComeEntity>();
	    billallmonthlists = new ArrayList<List<UserAllComeEntity>>();
	    monthbilllist = new ArrayList<MonthBill>();
	    popwinManage = new PopUpWindowManage(this,getWindow());
	    sms_llayout_load.setVisibility(View.VISIBLE);
	    billallmonthlists_Holder = new ArrayList<List<UserAllComeEntity>>();
	    dialogD = new Dialog_Delete(this);
	    
	}
	
	/**
	 * Reloads bills every time the activity becomes visible, including when the user returns from
	 * a payment screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		InitData();
		InitUI();
	}
	
	private void InitUI(){
		String type = getIntent().getStringExtra("type");
		
		// Refresh compares this title text to pick a filter, so this title selects the full list.
		bar_title.setText("交易记录");
	}
	
	private void BindListener(){	
		bar_back.setOnClickListener(this);
		//设置可以刷新功能
		listView.setXListViewListener(new IXListViewListener() {
					
					@Override
					public void onRefresh() {
						// Without a network the pull-to-refresh indicator is stopped at once
						// instead of waiting for a request that is never sent.
						if (!hasNetBeforeCall()) {
							stopRefresh();
							return;
						}
						InitData();
					}
					
					@Override
					public void onLoadMore() {
						
					}
		},256);
		pop_llayout.setOnClickListener(this);
		popwinManage.registerListener(new PopUpWindowManage.OnMyClickListener() {
			
			// Each popup choice swaps the list the adapter reads for outgoing, incoming or all
			// entries from the holder, and redraws when that list is not empty.
			@Override
			public void onClick_outData() {
				billallmonthlists = IphoneExpandableListActivityHandle.getOut(billallmonthlists_Holder);
		    	if(billallmonthlists.size()>0){
		    		//通知数据发生变化
		    		mAdapter.notifyDataSetChanged();
		    	}
			}
			
			@Override
			public void onClick_inData() {
				billallmonthlists = IphoneExpandableListActivityHandle.getIn(billallmonthlists_Holder);
		    	if(billallmonthlists.size()>0){
		    		//通知数据发生变化
		    		mAdapter.notifyDataSetChanged();
		    	}
			}
			
			@Override
			public void onClick_allData() {
				billallmonthlists = billallmonthlists_Holder;
		    	if(billallmonthlists.size()>0){
		    		//通知数据发生变化
		    		mAdapter.notifyDataSetChanged();
		    	}
			}
		});
		listView.setOnChildClickListener(new OnChildClickListener() {	
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Copies the tapped entry's source, flowid and amount into fields that mHandler
				// and pay() read later; the amount is formatted to two decimals, so 12.5 becomes
				// "12.50".
				UserAllComeEntity obj = billallmonthlists.get(groupPosition).get(childPosition);

				source =obj.getSource();
				flowid = obj.getFlowid();
				paysum = String.format("%.2f", obj.getMoney());
				int status= obj.getStatus();
				//用户生成未支付的订单，点击直接去支付
				if(3 == status){
					// The dialog stays up until mHandler receives the next message, because every
					// message dismisses it first.
					progressDialog = ProgressDialog.show(IphoneExpandableListActivity.this, null, "跳转加载...",true, false);
	             	progressDialog.setCancelable(true);
	             	progressDialog.setCanceledOnTouchOutside(false);
					//生成订单
		    		new Thread(new mThread()).start();
					
				}
				
				return true;
			}
		});
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// OnItemLongClick reads the group and child positions that getChildView and
				// getGroupView stored on the row as tags.
				OnItemLongClick(arg1);
				return true;
			}
		});
		// dialogD calls onDelete when the user confirms deletion.
		dialogD.registerListener(this);
		
	}
	

	/**
	 * 生成订单
	 * 
	 */
	private void createRechargeOrder() {
		// Runs on the mThread worker. A null or empty flowid posts an error code that mHandler
		// turns into an order-info toast. Otherwise MyWalletCallback sends flowid to the server
		// and reports back through mHandler.
		Message msgMessage=new Message();
		try {
			if (flowid == null || "".equals(flowid)) {
				//单号为空
				msgMessage.what=1996619808;
				mHandler.sendMessage(msgMessage);
			
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgMessage.what=1996750881;
			mHandler.sendMessage(msgMessage);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("flowid", flowid);
		new MyWalletCallback(mContext).createRechargeOrder(params,mHandler);
	}
	
	   /**
	    * Main-thread dispatcher for every asynchronous result in this activity: order creation,
	    * payment results, status queries and reloads.
	    */
	   Handler mHandler = new Handler() {
	    	
	     @Override
		 public void handleMessage(Message msg) {
		    	
		    	
				
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			String strRet = null;
			try {
				// obj is a String for most codes but a Hashtable for ORDER_SUCCESS; the failed
				// cast is swallowed, which leaves strRet null.
				strRet = (String)msg.obj;
			} catch (Exception e) {
				//
			}
			
			Bundle b = msg.getData();
			switch (msg.what) {
			case ORDER_SUCCESS:// 下单成功,拉起付款
				// ORDER_SUCCESS carries the same Hashtable that pay() built, and it is handed
				// unchanged to the Bestpay plugin.
				Plugin.pay(IphoneExpandableListActivity.this, (Hashtable<String, String>) msg.obj);
				break;
			case ORDER_FAIL:
				// strRet is the text after the first '&' of the order reply, or null when the
				// thread sent an empty message.
				Toast.makeText(IphoneExpandableListActivity.this, strRet, Toast.LENGTH_SHORT).show();
				break;
			case 1996619808:// 单号为空
				progressDialog.dismiss(); // 关闭加载信息对话框
				toast("单信息错误，请刷新重试！");
				

				break;

			case 1996750881:
				progressDialog.dismiss();
				toast("单信息错误，请刷新重试！");
				
				break;
				
			case 1996750884:
				LogUtils.d("支付宝充值result : "+msg.obj);
				
				// Parses the AliPay result string. A resultInt of "9000" counts as paid, so a new
				// dialog is shown and queryOrderStatusThread asks the server for the order status.
				// Any other value shows resultStatus as the failure reason.
				Result result = new Result((String) msg.obj);
				result.parseResult();

				if ("9000".equals(result.resultInt)) {
					progressDialog.dismiss();
					progressDialog = ProgressDialog.show(IphoneExpandableListActivity.this, null, "正在查询充值结果...",true, false);
	            	progressDialog.setCancelable(true);
	            	progressDialog.setCanceledOnTouchOutside(false);
	    		
				new Thread(new queryOrderStatusThread()).start();


				} else {
					progressDialog.dismiss();
					Toast.makeText(IphoneExpandableListActivity.this, "支付失败,原因是:"+result.resultStatus, Toast.LENGTH_LONG).show();
					Log.e("result of this pay", "falied");
					
				}
			    break;
			case 1996750885:
				// Status query reply: code 1 shows the server message and logs the new balance,
				// code 0 means a communication error, and any other code shows the server message.
				if (b.getInt("code") == 1) {
					toast(b.getString("message"));
					String balance = b.getString("balance");
					Log.e(TAG, "查询订单充值结果成功，新的用户余额为=="
							+ balance);
				} else if (b.getInt("code") == 0) {
					toast("查询订单充值结果失败,通信错误!");
				} else {
					toast(b.getString("message"));
				}
				break;
			case 1996750904:
			// Code 1 reloads the bill list so the displayed entries match the server.
			int	feedbackcode = msg.getData().getInt("code");

				if (feedbackcode == 1) {
					InitData();
				}
				break;	

			case 1996750882:
			case 1996750905:
				progressDialog.dismiss();
				// Order reply with code 1: stores flowid, info and sign, and replaces paysum only
				// when the bundle carries one. The payment channel is chosen by the tapped entry's
				// source text: the Alipay label goes to startPay and the Bestpay label goes to
				// pay. Any other source does nothing.
				if (b.getInt("code") == 1) {
					flowid = b.getString("flowid");
					info = b.getString("info");
					sign = b.getString("sign");
					paysum = b.getString("paysum", paysum);
					if(source.contains("支付宝"))
					{
						startPay();
					}
					else if(source.contains("翼支付"))
					{
						pay(IphoneExpandableListActivity.this);
					}

				} else if (b.getInt("code") == 0) {
					// Code 0 is treated as having no network.
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Two-decimal amount string, set from the tapped entry or the order reply; pay() sends it as
	 * both the order amount and the product amount.
	 */
	private String paysum;
	
	/**
	 * Builds the Bestpay order parameters and submits them on a background thread. The order is
	 * valid from now until now plus 1000*60*60*24 ms, one day later, both formatted as
	 * yyyyMMddHHmmss.
	 */
	public void pay(Context context) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		// 商户账号
		hashtable.put("MERCHANTID", "YOUR_MERCHANT_ID");
		// 子商户号，暂时不用
		hashtable.put("SUBMERCHANTID", "");
		// 商户密码
		hashtable.put("MERCHANTPWD", "YOUR_MERCHANT_PASSWORD");
		// 订单编号
		hashtable.put("ORDERSEQ", flowid);
		LogUtils.d("订单号-----------------------"+flowid);
		// 订单总金额
		hashtable.put("ORDERAMOUNT", paysum);
		// 订单开始时间，yyyyMMddHHmmss格式
		hashtable.put("ORDERTIME",
				new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
						System.currentTimeMillis())));
		// 订单结束时间，yyyyMMddHHmmss格式，为开始时间后一天
		hashtable
				.put("ORDERVALIDITYTIME",
						new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
								System.currentTimeMillis() + 1000 * 60 * 60
										* 24)));
		// 产品描述
		hashtable.put("PRODUCTDESC", "Test");
		// 客户编号
		hashtable.put("CUSTOMERID", "01");
		// 产品金额
		hashtable.put("PRODUCTAMOUNT", paysum);
		// 附加费用
		hashtable.put("ATTACHAMOUNT", "0.00");
		// 币种
		hashtable.put("CURTYPE", "RMB");
		// 商户后台URL
		hashtable.put(
				"BACKMERCHANTURL",
				Constants.PAY_URL +"/recharge/notifyURL_BestPay");
		// 商户附加数据
		hashtable.put("ATTACH", "");
		// 商户产品ID
		hashtable.put("PRODUCTID", "01");
		// 用户IP
		hashtable.put("USERIP", "192.168.11.130");
		// 分账信息
		hashtable.put("DIVDETAILS", "");
		// 商户密钥
		hashtable.put("KEY", "YOUR_MERCHANT_KEY");
		// 用户电子钱包账号
		hashtable.put("ACCOUNTID", "");
		// Request sequence: the current millisecond count with "00001" appended, so 1234 would
		// give "123400001".
		OrderReqtranseq = System.currentTimeMillis() + "00001";
		hashtable.put(
				"ORDERREQTRANSEQ",
				System.currentTimeMillis() + "00001");
		final Hashtable<String, String> finalHashtable = hashtable;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Util.order returns '&'-separated fields. If the first field is "00" the order
				// succeeded and the Hashtable is posted as ORDER_SUCCESS. Any other first field
				// posts ORDER_FAIL with the second field, so "01&reason" toasts "reason". A null
				// reply posts an empty ORDER_FAIL.
				String orderResult = Util.order(finalHashtable);
				LogUtils.d("原因orderResult"+orderResult);
				if (orderResult != null && "00".equals(orderResult.split("&")[0])) {
					Message msg = new Message();
					msg.what = ORDER_SUCCESS;
					msg.obj = finalHashtable;
					mHandler.sendMessage(msg);
				} else if(orderResult != null && !"00".equals(orderResult.split("&")[0]))
				{
					Message msg = new Message();
					msg.what = ORDER_FAIL;
					msg.obj = orderResult.split("&")[1].toString();
					mHandler.sendMessage(msg);
				}
				else {
					mHandler.sendEmptyMessage(ORDER_FAIL);
				}
			}
		}).start();
	}
	
	
	/**
	 * 查询订单状态（包括支付结果）
	 */
	private void queryOrderStatus() {
		// Sends the current flowid; MyWalletCallback posts the status reply to mHandler.
		RequestParams params = new RequestParams();
		params.addBodyParameter("flowid", flowid);
		System.out.println("开始查询充值结果");
		new MyWalletCallback(mContext).queryOrderStatus(params,mHandler);

	}

	/**
	 * Re-applies the filter chosen by the title text to the freshly parsed holder after a reload,
	 * then redraws when the result is not empty.
	 */
	private void Refresh(){
	    //1.获得当前选中的按钮
		String bar = bar_title.getText().toString();
		if(bar.equals("交易记录")){
			billallmonthlists = billallmonthlists_Holder;
		}else{
			//2.根据按钮做转换
			if(bar.equals("充值记录")){		 
				billallmonthlists = IphoneExpandableListActivityHandle.getIn(billallmonthlists_Holder);	 
			    }else if(bar.equals("消费记录")) {
				billallmonthlists = IphoneExpandableListActivityHandle.getOut(billallmonthlists_Holder);
			    }
		}
		
		//3.判断allbillmonthlists.size>0
	    if(billallmonthlists.size()>0){
	    	mAdapter.notifyDataSetChanged();
	    }
	    
	}
	
	/**
	 * Sends no body parameters and relies on requestWithAutoLogin for the user's session.
	 */
	public void InitData(){
		RequestParams params = new RequestParams();
		GetBills(params, Constants.PAY_URL+"/business/getDealListForMonth");
		
	}
	
	/**
	 * Applies the filter from the intent's "type" extra: "recharge" keeps incoming entries,
	 * "consume" keeps outgoing entries, and any other value keeps all. If the extra is missing,
	 * equals is called on null; the catch swallows that error and keeps the list Refresh chose.
	 */
	private void DealData_Style(){
	
		Intent intent  = getIntent();
		try{
		if(intent.getStringExtra("type").equals("recharge")){
			billallmonthlists = IphoneExpandableListActivityHandle.getIn(billallmonthlists_Holder);
		}else if(intent.getStringExtra("type").equals("consume")){
			billallmonthlists = IphoneExpandableListActivityHandle.getOut(billallmonthlists_Holder);
		}else{
			billallmonthlists = billallmonthlists_Holder;
		}
		
		if(billallmonthlists.size()>0){
			mAdapter.notifyDataSetChanged();
		}
		}catch(Exception e){
		}
	}
	
	
	/**
	 * POSTs through BasePayHttpCallback with auto-login. Both success and failure stop the refresh
	 * indicator.
	 */
	public void GetBills(RequestParams params,String url) {
		BasePayHttpCallback http = new BasePayHttpCallback();
		http.requestWithAutoLogin(url, HttpMethod.POST, params,
				new RequestCallBack<String>() {
	
					@Override
					public void onStart() {
						super.onStart();
					}
	
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopRefresh();
						// A 404 shows the text passed with the failure; any other failure shows a
						// generic retry message.
						switch (arg0.getExceptionCode()) {
	
						case 404:
							toast(arg1);
							break;
						default:
							toast("加载失败，请重试");
							break;
	
						}
					}
	
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						stopRefresh();
						// The loading layout is hidden only on success, so it stays visible after
						// a failed first load.
						sms_llayout_load.setVisibility(View.GONE);

						String result = arg0.result;
						JSONArray listAllMonth = new JSONArray();
						try {
							JSONObject obj = new JSONObject(result);
							// The response must hold an int "result", a "message" and a "data"
							// object. JSON errors are printed, and the UI update below still runs
							// with the lists from before.
							int resultcode = obj.getInt("result");
							String message = obj.getString("message");
							JSONObject  data = obj.getJSONObject("data");
							ParseJson(resultcode,data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The adapter is created only once; later loads reuse it. DealData_Style
						// runs after either path, so the intent filter has the last word.
						if(Tag == 0){
							RefreshUI();
							Tag++;
						}else{
							Refresh();
						}
						
						DealData_Style();
					}
				}, mContext);
	}
	
	
	/**
	 * Builds the adapter and attaches this activity as scroll listener; a null group indicator
	 * removes the expand arrows.
	 */
	private void RefreshUI(){
		//创建适配器
		mAdapter = new MyExpandableListAdapter();
		//设置组适配器
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(this);
		//列表是没有箭头
		listView.setGroupIndicator(null);
		
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}
	
	private void stopRefresh() {
		// Guards against refresh callbacks arriving before the list view exists.
		if (listView != null) {
			listView.stopRefresh();
		}
	}

	
	private String OrderReqtranseq;
	
	/**
	 * Order string from the order reply, passed unchanged to AliPay.pay in startPay.
	 */
	private String info;

	private String sign;

	/**
	 * Order id shared by payment, status query and deletion, overwritten by each child click, long
	 * press and order reply.
	 */
	private String flowid;
		
	/**
	 * Channel label of the tapped entry; mHandler checks it with contains to choose a payment
	 * path.
	 */
	private String source;
	@Override
	protected void clickTitleLeft() {

	}

	@Override
	protected void clickTitleRight() {

	}
	
	/**
	 * Parses only when resultcode is 1 and data is non-null. listAllMonth is an array of per-month
	 * bill arrays, listMonth holds millisecond timestamps, and listMonthMoney holds "in,out"
	 * strings. All three are matched by index.
	 */
	protected void ParseJson(int resultcode,JSONObject data ) throws JSONException{
		if(resultcode == 1){
			if(data !=null){
				
				JSONArray listAllMonth = data.getJSONArray("listAllMonth");
				
				Log.d("listAllMonth=", listAllMonth.toString());
				
				JSONArray listMonth = data.getJSONArray("listMonth");
				JSONArray listMonthMoney = data.getJSONArray("listMonthMoney");
				
				// Money must be parsed before months, because listMonth reads monthmoneyinlist and
				// monthmoneyoutlist by the same index.
				listMonthMoney(listMonthMoney);
				listMonth(listMonth);
				
				JSONArray listMonthMoneys = data.getJSONArray("listMonthMoney");
				
				List<UserAllComeEntity> userallComeEntityList = new ArrayList<UserAllComeEntity>();
	             userallComeEntityList.clear();
	             // Clearing the current list before refilling it means the previous entries vanish
	             // even if a later line throws.
	             billallmonthlists.clear();
				
				if(listAllMonth!=null && listAllMonth.length()>0){
			
				 for(int month=0;month<listAllMonth.length();month++){
					JSONArray MonthData = listAllMonth.getJSONArray(month);
					if(MonthData!=null && MonthData.length()>0){
					 List<UserAllComeEntity> userallComeEntityList_ = new ArrayList<UserAllComeEntity>();
						 for(int billitem=0;billitem<MonthData.length();billitem++){
							 JSONObject bill = MonthData.getJSONObject(billitem);
							 userallComeEntity = new UserAllComeEntity(bill);
							 userallComeEntityList_.add(userallComeEntity);	
						 }
						 billallmonthlists.add(userallComeEntityList_);
					 }else{
						 // A null placeholder keeps group indexes aligned with monthbilllist;
						 // getChildrenCount counts it as zero children.
						 billallmonthlists.add(null);
					 }
				}
				
				billallmonthlists_Holder = billallmonthlists;
				
				}
				LogUtils.d("billallmonthlists.size="+billallmonthlists.size());
				// Rebuilds monthbilllist, whose size becomes the adapter's group count.
				combineData();
				}
		}
	}
	/**
	 * Maps status codes 1 to 5 to their labels; any other code yields an empty string.
	 */
	public String getStatus(int status){
		String status_ = "";
		switch(status){
		case 1:
			status_ = "交易成功";
			break;
		case 2:
			status_ = "支付成功";
			break;
		case 3:
			status_ = "等待付款";
			break;
		case 4:
			status_ = "交易关闭";
			break;
		case 5:
			status_ = "交易失败";
			break;
		
		}	
		return status_;
	}
	
	/**
	 * Converts each timestamp to a 1-based month number with Date.getMonth()+1, so a March
	 * timestamp gives getMonth 2 and then "3". listMonthMoney must have at least as many entries,
	 * or the get calls throw IndexOutOfBoundsException.
	 */
	private void listMonth(JSONArray listMonth) throws JSONException{
		monthbill = new MonthBill();
    	 monthlist = new ArrayList<String>();
    	 monthlist.clear();
         monthbilllist.clear();
    	 for(int i = 0; i < listMonth.length(); i++){

    		Date now = new Date(listMonth.getLong(i));
           int month = now.getMonth()+1;
      	   monthbill.setMonth(String.valueOf(month));
      	   monthbill.setInmoney(monthmoneyinlist.get(i));
      	   monthbill.setOutmoney(monthmoneyoutlist.get(i));
      	   monthbilllist.add(monthbill);
      	   monthlist.add(String.valueOf(month));
    	 }
	}
	
	
	/**
	 * Splits each "in,out" string at the comma, so "100.00,35.50" gives in "100.00" and out
	 * "35.50"; a string without a comma throws ArrayIndexOutOfBoundsException at moneyarray[1].
	 */
	private void listMonthMoney(JSONArray listMonthMoney) throws JSONException{
		monthmoneyinlist = new ArrayList<String>();
    	 monthmoneyoutlist = new ArrayList<String>();
    	 monthmoneyinlist.clear();
    	 monthmoneyoutlist.clear();
    	 
		for(int i = 0; i < listMonthMoney.length(); i++){
             
			String [] moneyarray = listMonthMoney.getString(i).split(",");
            String inmoney = moneyarray[0];
			String outmoney = moneyarray[1];
              monthmoneyinlist.add(inmoney);
              monthmoneyoutlist.add(outmoney);
              
		}
	}
	
	
	/**
	 * Builds a new MonthBill per month index, pairing the month label with its in and out totals;
	 * this replaces the list that listMonth filled.
	 */
	private void combineData(){
		monthbilllist  = new ArrayList<MonthBill>();
		monthbilllist.clear();
		
		for(int i=0;i<monthlist.size();i++){
			monthbill = new MonthBill();
			monthbill.setMonth(monthlist.get(i));
			monthbill.setInmoney(monthmoneyinlist.get(i));
			monthbill.setOutmoney(monthmoneyoutlist.get(i));
			monthbilllist.add(monthbill);
		}
	}
	
	/**
	 * Stops the refresh indicator; updateView posts here after a one-second sleep on a background
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			listView.stopRefresh();
		};
	};
	
	 void updateView() {

		new Thread() {

			@Override
			public void run() {
				SystemClock.sleep(1000);
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	
	/**
	 * Caches the child row's views; it is stored as the row's untagged tag.
	 */
	private static class ViewHolder{
		
		ImageView bill_ic_imageV;// bill_ic_imageV内容图片
		TextView money_textV;//金额文本
		TextView date_textV;//日期文本
		TextView type_textV;//类型文本
		TextView message_textV;//消息文本
		TextView comment_textV;//描述文本
	}

	/**
	 * Rows carry the group index under the R.id.bill_ic_imageV key and the child index under the
	 * R.id.money_textV key. Group headers store -1 as the child index, so a long press on a header
	 * does nothing. A long press on an entry opens the delete dialog and remembers its flowid for
	 * onDelete.
	 */
	private void OnItemLongClick(View arg1){
		 int groupPos= (Integer) arg1.getTag(R.id.bill_ic_imageV);
		 int childPos= (Integer) arg1.getTag(R.id.money_textV);

		  if(childPos != -1){
			  dialogD.createDialog();
			UserAllComeEntity obj = billallmonthlists.get(groupPos).get(childPos);
			flowid = obj.getFlowid();
		  }
	}

	/**
	 * Groups come from monthbilllist and children from billallmonthlists, so both lists must have
	 * the same length for the positions to line up.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		public void refresh() {
			notifyDataSetChanged();
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null; the activity indexes billallmonthlists directly instead.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			// Null or empty month lists report zero children, so those groups expand to nothing.
			if(billallmonthlists.get(groupPosition)==null || billallmonthlists.get(groupPosition).size()==0){
				count = 0;
			}else{
				count = billallmonthlists.get(groupPosition).size();
			}
			
			LogUtils.d("childrencount="+count);
			return count;
		}

		

		public TextView getGenericView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,64);
			TextView textView = new TextView(IphoneExpandableListActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
			textView.setPadding(36, 0, 0, 0);
			textView.setTextColor(Color.BLACK);
			return textView;
		}

				@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
		// Reuses the ViewHolder when the view is recycled; a month with no entries gets the
		// no-data layout instead.
		int	count = billallmonthlists.get(groupPosition).size();
		if(count!=0){
			ViewHolder viewHolder = null;
			if (convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bill_itemview, null);
				viewHolder.bill_ic_imageV = (ImageView)convertView.findViewById(R.id.bill_ic_imageV);
				viewHolder.money_textV = (TextView)convertView.findViewById(R.id.money_textV);
				viewHolder.date_textV = (TextView)convertView.findViewById(R.id.date_textV);
				viewHolder.type_textV = (TextView)convertView.findViewById(R.id.type_textV);
				viewHolder.message_textV = (TextView)convertView.findViewById(R.id.message_textV);
				viewHolder.comment_textV = (TextView)convertView.findViewById(R.id.comment_textV);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			UserAllComeEntity obj = billallmonthlists.get(groupPosition).get(childPosition);
				
				double money = obj.getMoney();
				String date = obj.getOtime();
			    String type = obj.getInOrOut();
			    int status = obj.getStatus();
			   
			    // An "in" entry is shown as a recharge with the in icon; any other value is shown
			    // as a payment with the out icon.
			    if(type.equals("in")){
			    	type="充值";
			    	viewHolder.bill_ic_imageV.setImageDrawable(getResources().getDrawable(R.drawable.in));
			    }else{
			    	type="付款";
			    	viewHolder.bill_ic_imageV.setImageDrawable(getResources().getDrawable(R.drawable.out));
			    }
			    
			    String comment = obj.getOcomment();
			    // Falls back to the type label when the comment is null, empty, or the literal
			    // text "null".
			    if(comment==null || comment.equals("") || comment.equals("null")){
			    	comment = type;
			    }		   
				
				// otime holds epoch milliseconds as a string, formatted here as yyyy-MM-dd
				// HH:mm:ss.
				Date dateformat = new Date(Long.valueOf(date));
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date_ = df.format(dateformat);
				viewHolder.money_textV.setText(String.valueOf(money));
				viewHolder.date_textV.setText(date_);
				viewHolder.type_textV.setText(type);
				viewHolder.comment_textV.setText(comment);
				viewHolder.message_textV.setText(getStatus(status));
			
		}else{
			convertView = mInflater.inflate(R.layout.bill_itemview_nodata, null);
		}
		
		
			// These keyed tags sit alongside the untagged ViewHolder tag and carry the positions
			// that OnItemLongClick reads.
			convertView.setTag(R.id.bill_ic_imageV, groupPosition);
			convertView.setTag(R.id.money_textV, childPosition);
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Maps position -1 to 0 so the lookup stays in range.
			if(groupPosition == -1)
			groupPosition = groupPosition+1;
			return monthbilllist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return monthbilllist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v;
			if(convertView == null){
				v = mInflater.inflate(R.layout.bill_headerview, null);
			}else{
				v = convertView;
			}
				
			TextView month_textV = (TextView)v.findViewById(R.id.month_textV);
			TextView inmoney_textV = (TextView)v.findViewById(R.id.inmoney_textV);
			TextView outmoney_textV = (TextView)v.findViewById(R.id.outmoney_textV);
			String month = ((MonthBill) getGroup(groupPosition)).getMonth();
			// The first group is labelled "本" instead of its month number, so the header reads as
			// the current month.
			if(groupPosition == 0)
			month = "本";
			String inmoney = ((MonthBill) getGroup(groupPosition)).getInmoney();
			String outmoney = ((MonthBill) getGroup(groupPosition)).getOutmoney();
			month_textV.setText(month);
			inmoney_textV.setText(inmoney);
			outmoney_textV.setText(outmoney);
			v.setTag(R.id.bill_ic_imageV, groupPosition);
			// A child index of -1 marks this row as a group header for OnItemLongClick.
			v.setTag(R.id.money_textV, -1);
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// IDs are the positions themselves, as returned by getGroupId and getChildId.
			return true;
		}
	}

	
	/**
	 * Keeps a copy of the top group's header pinned in indicatorGroup. pointToPosition(0,0) finds
	 * the row at the top edge. If that row is a header, its height is recorded and the overlay
	 * hidden, because the real header is visible. If it is a child row, the overlay is shown
	 * instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 获取列表
		ExpandableListView listView = (ExpandableListView) view;
		// 获取列表第一个位置（头）
		int npos = view.pointToPosition(0, 0);
		if (npos == -1) {
			// 表示无任何元素
		} else {
			long pos = listView.getExpandableListPosition(npos);

			int childPos = ExpandableListView.getPackedPositionChild(pos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (childPos == -1) {
				// 表示是组view
				View groupView = listView.getChildAt(npos
						- listView.getFirstVisiblePosition());
				indicatorGroupHeight = groupView.getHeight();
				
				indicatorGroup.setVisibility(View.GONE);
			} else {
				indicatorGroup.setVisibility(View.VISIBLE);
			}

			// The overlay is positioned only after a real header has been measured at least once.
			if (indicatorGroupHeight == 0) {

			} else {
				// When the top group changes, the overlay's child view is rebound through
				// getGroupView as its convertView, and a tap on it collapses that group.
				if (groupPos != indicatorGroupId) {

					// 通知更新indicator里面的view
					mAdapter.getGroupView(groupPos,
							listView.isGroupExpanded(groupPos),
							indicatorGroup.getChildAt(0), null);

					indicatorGroupId = groupPos;
					Log.e(TAG, PRE+"bind to new group,group position = " + groupPos);
					
					indicatorGroup.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listView.collapseGroup(indicatorGroupId);
						}
					});
				}

				if (indicatorGroupId != -1) {
					// 开始校正currentGroup
					int showHeight = indicatorGroupHeight;
					// Checks the row at the overlay's bottom edge. If it belongs to the next
					// group, that row's top becomes the visible height. With a height of 60 and
					// the next header's top at 45, topMargin becomes -15, which pushes the overlay
					// up. Within the same group the margin stays 0.
					int nEndPos = listView.pointToPosition(0,
							indicatorGroupHeight);
					if (nEndPos == -1) {
						// 未找到
					} else {
						// 发现组view
						// 先判断是不是现有的currentView
						int groupPos2 = ExpandableListView
								.getPackedPositionGroup(listView
										.getExpandableListPosition(nEndPos));

						if (groupPos2 != indicatorGroupId) {
							View viewNext = listView.getChildAt(nEndPos
									- listView.getFirstVisiblePosition());
							showHeight = viewNext.getTop();
							Log.e(TAG, PRE+"update the show part height of indicator group:" + showHeight);
						}

						MarginLayoutParams layoutParams = (MarginLayoutParams) indicatorGroup
								.getLayoutParams();
						// 被下一组顶起时topMargin为负数，否则为0

						layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
						indicatorGroup.setLayoutParams(layoutParams);
					}
				}

			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		// The filter row opens the popup below itself and flips its arrow icon upward; the back
		// button closes the activity.
		switch(v.getId()){
		case R.id.pop_llayout:
		/*
		 * pop窗体
		 */
		popwindow = popwinManage.getmPopupWindow(R.layout.bill_popup_main);
		popwindow.showAsDropDown(v);
		bill_type_ic.setImageDrawable(getResources().getDrawable(R.drawable.common_title_bar_img_up));
		break;
		case R.id.bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	
/**
 * Moves order creation off the main thread; its result returns through mHandler.
 */
private class mThread implements Runnable {
		
		@Override
		public void run() {
			createRechargeOrder();
		}
	}

/**
 * 支付宝支付
 */
 public void startPay() {		
	// start the pay.
    try {
        // info comes from the order reply. AliPay.pay blocks until payment ends, so it runs on its
        // own thread and posts the result string under the code that mHandler parses with Result.
        final String orderInfo = info;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AliPay对象
            	AliPay alipay = new AliPay(IphoneExpandableListActivity.this, mHandler);
                // 调用支付接口
                String result = alipay.pay(orderInfo);
                LogUtils.d("zzzzzzzzzzzzs: "+result);
                Message msg  = new Message();
                msg.what = 1996750884;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    } catch (Exception ex) {
        ex.printStackTrace();
        Message msg  = new Message();
        msg.what = 1996750883;
        mHandler.sendMessage(msg);
    }
}
 
 
 /**
  * Runs the status query off the main thread; the reply reaches mHandler.
  */
 private class queryOrderStatusThread implements Runnable {

		@Override
		public void run() {
			queryOrderStatus();
			progressDialog.dismiss();
		}
	}


@Override
public void onDelete() {
	// Deletes the entry whose flowid was stored by the last long press; BillDealCallBack reports
	// back through mHandler.
	RequestParams params = new RequestParams();
	params.addBodyParameter("flowid", flowid);
	  new BillDealCallBack(this).deleteorder(params,mHandler);
}

}
