/*
 * Runs a wallet top-up in steps, each of which reports back through MyHandler with a message code.
 * The pay button checks the amount and asks MyWalletCallback for an order. The answer supplies
 * flowid and starts either the AliPay path or the Plugin path, depending on payType. The payment
 * result then leads to queryOrderStatus, whose answer shows the new balance. flowid, paysum and
 * bestPayOrder carry data between these steps, and every incoming message first dismisses the
 * current progress dialog.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.bestpay.plugin.Plugin;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.bestpaytest.Util;
import com.jalnerio.dginfinite.callback.MyWalletCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.utils.Result;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * 钱包充值：输入金额、选择支付方式（支付宝 / 翼支付），生成充值订单后拉起支付，再向支付服务器查询充值结果
 */
public class ReChargeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Parallel arrays, indexed by payType and by list position. Index 0 leads to aliPay and any
	 * other index to bestPay.
	 */
	private static final String[] PAY_TYPES = { "支付宝", "翼支付" };
	private static final String[] PAY_TIPS = { "推荐支付宝用户使用", "推荐翼支付用户使用" };

	private EditText recharge_money;
	private ListView listView_payType;
	private TextView hint_textV;
	/**
	 * The position of the chosen row; row 0 is selected by default.
	 */
	private int payType = 0;
	private String flowid;
	private String paysum;
	private Hashtable<String, String> bestPayOrder;
	private ProgressDialog progressDialog;
	private MyHandler mHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge2);
		((TextView) findViewById(R.id.bar_title)).setText("充值");
		recharge_money = (EditText) findViewById(R.id.recharge_money);
		listView_payType = (ListView) findViewById(R.id.listView_payType);
		hint_textV = (TextView) findViewById(R.id.hint_textV);
		findViewById(R.id.bar_back).setOnClickListener(this);
		findViewById(R.id.pay_button).setOnClickListener(this);
		listView_payType.setAdapter(new PayTypeAdapter());
		listView_payType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				payType = position;
				((BaseAdapter) listView_payType.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_back) {
			finish();
		} else if (v.getId() == R.id.pay_button) {
			createRechargeOrder();
		}
	}

	/** 生成充值订单 */
	private void createRechargeOrder() {
		double money;
		try {
			// Empty or non-numeric input becomes 0 and is then rejected with the same prompt as a
			// zero or negative amount.
			money = Double.parseDouble(recharge_money.getText().toString().trim());
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0) {
			toast("请输入充值金额");
			return;
		}
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			return;
		}
		// Fixed to two decimals for the order request and the later order amounts; an input of
		// 12.5 is sent as "12.50".
		paysum = String.format("%.2f", money);
		showProgress("正在生成充值订单...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("paysum", paysum);
		// The source is the display name of the chosen pay type.
		params.addBodyParameter("source", PAY_TYPES[payType]);
		params.addBodyParameter("r", "android");
		new MyWalletCallback(mContext).createRechargeOrder(params, mHandler);
	}

	/** 支付宝支付，结果为 1996750884 */
	private void aliPay(final String info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay returns the result string, so it runs on a worker thread, and the string
				// reaches the main thread as msg.obj.
				String result = new AliPay(ReChargeActivity.this, mHandler).pay(info);
				mHandler.sendMessage(mHandler.obtainMessage(1996750884, result));
			}
		}).start();
	}

	/** 翼支付：先下单，下单成功后拉起翼支付插件，再查询充值结果 */
	private void bestPay() {
		final Hashtable<String, String> hashtable = new Hashtable<String, String>();
		// flowid comes from the order answer handled in MyHandler, so this runs only after that
		// step.
		hashtable.put("ORDERSEQ", flowid);
		hashtable.put("ORDERAMOUNT", paysum);
		hashtable.put("PRODUCTAMOUNT", paysum);
		// The order time as digits from year down to second, taken from the current clock.
		hashtable.put("ORDERTIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		hashtable.put("PRODUCTDESC", "账户充值");
		hashtable.put("CURTYPE", "RMB");
		hashtable.put("BACKMERCHANTURL", Constants.PAY_URL + "/recharge/notifyURL_BestPay");
		// Kept for Plugin.pay, which MyHandler calls after Util.order returns.
		bestPayOrder = hashtable;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Util.order runs off the main thread, and its string result, which may be null,
				// comes back as msg.obj.
				String orderResult = Util.order(hashtable);
				mHandler.sendMessage(mHandler.obtainMessage(1996750886, orderResult));
			}
		}).start();
	}

	/** 查询充值结果，结果为 1996750885 */
	private void queryOrderStatus() {
		showProgress("正在查询充值结果...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("flowid", flowid);
		new MyWalletCallback(mContext).queryOrderStatus(params, mHandler);
	}

	private void showProgress(String message) {
		// Indeterminate and cancelable. The field keeps only the latest dialog, which MyHandler
		// dismisses.
		progressDialog = ProgressDialog.show(this, null, message, true, true);
	}

	private void showResult(String text) {
		hint_textV.setText(text);
		toast(text);
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle b = msg.getData();
			switch (msg.what) {
			case 1996750882:// 充值订单
				// A code of 1 continues to payment, 0 shows the no-network text, and any other
				// code shows the server message.
				if (b.getInt("code") == 1) {
					flowid = b.getString("flowid");
					if (payType == 0) {
						aliPay(b.getString("info"));
					} else {
						bestPay();
					}
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					showResult(b.getString("message"));
				}
				break;
			case 1996750883:
				showResult("充值订单信息错误，请重试");
				break;
			case 1996750884:// 支付宝支付结果
				Result result = new Result((String) msg.obj);
				result.parseResult();
				// Only a resultInt of "9000" leads to the status query; any other value shows
				// resultStatus as the reason.
				if ("9000".equals(result.resultInt)) {
					queryOrderStatus();
				} else {
					showResult("支付失败,原因是:" + result.resultStatus);
				}
				break;
			case 1996750886:// 翼支付下单结果
				String orderResult = (String) msg.obj;
				// The result is split on "&". A first field of "00" starts the plugin and the
				// status query; otherwise the second field is shown, so "01&busy" shows "busy". A
				// null result shows the order-failed text.
				if (orderResult != null && "00".equals(orderResult.split("&")[0])) {
					Plugin.pay(ReChargeActivity.this, bestPayOrder);
					queryOrderStatus();
				} else {
					showResult("支付失败,原因是:" + (orderResult == null ? "下单失败" : orderResult.split("&")[1]));
				}
				break;
			case 1996750885:// 充值结果
				if (b.getInt("code") == 1) {
					// The server message and the balance are joined into one line, shown in
					// hint_textV and as a toast.
					showResult(b.getString("message") + "，余额" + b.getString("balance") + "元");
				} else if (b.getInt("code") == 0) {
					toast("查询订单充值结果失败,通信错误!");
				} else {
					showResult(b.getString("message"));
				}
				break;
			default:
				break;
			}
		}
	}

	private class PayTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return PAY_TYPES.length;
		}

		@Override
		public Object getItem(int position) {
			return PAY_TYPES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then reused through convertView.
				convertView = getLayoutInflater().inflate(R.layout.payment_list_item2, parent, false);
			}
			((TextView) convertView.findViewById(R.id.pay_name)).setText(PAY_TYPES[position]);
			((TextView) convertView.findViewById(R.id.pay_tips)).setText(PAY_TIPS[position]);
			((CheckBox) convertView.findViewById(R.id.pay_checked)).setChecked(position == payType);
			return convertView;
		}
	}

	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}
}
