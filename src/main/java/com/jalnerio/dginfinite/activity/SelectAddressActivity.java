/*
 * Lets the user pick a delivery address for the orders passed in by intent, then either submits
 * the order or forwards it to the invoice screen. onCreate reads the orders and shopInfo extras,
 * builds the views, registers a finish broadcast and starts a fetch of saved addresses. Every
 * network request gives MyHandler as its reply target, and MyHandler updates the shared addresses
 * list and its adapter according to the message code. Handler2 takes select and delete requests
 * that carry a list position and stores it in index, which the delete reply later uses to remove
 * the same entry. The checked flag on each AddressInfo is the only record of which address is
 * chosen.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.adapter.SelectAdressAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.entity.AddressInfo;
import com.jalnerio.dginfinite.entity.FoodMenu;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 选择收获地址
 *
 */
public class SelectAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private SharedPreferences userPreferences;
	private List<AddressInfo> addresses;
	private ListView select_address_list;
	private SelectAdressAdapter adapter;
	private Button select_address_back_btn;
	private TextView total_money_tv1, commit_order_tv1, send_money_tv2,
			add_adress_tv;
	private Dialog progressDialog;
	private MyHandler mHandler;
	private Dialog upPassDialog;
	/**
	 * Filled by the add-address dialog from the typed fields; the list shown to the user is not
	 * built from it.
	 */
	private AddressInfo addressInfo = null;
	private List<FoodMenu> orders;
	
	private static String TAG = "SelectAddressActivity";
	private Intent intent;
	private ShopInfo shopInfo;
	/**
	 * Holds the text returned by CheckOrderActivity.hintSendMonry in initData.
	 */
	private String sendMoneyText = "";

	/** 监听关闭本页面广播 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent receivedIntent) {
			// Unregisters itself before finishing, so the receiver registered in initData is
			// released once the finish broadcast arrives.
			unregisterReceiver(this);
			((Activity) context).finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
 		addresses = new ArrayList<AddressInfo>();
		mHandler = new MyHandler();
		orders = new ArrayList<FoodMenu>();
		// orders and shopInfo must be read before initViews and initData, which both dereference
		// them; a missing shopInfo extra makes initViews fail.
		orders = (List<FoodMenu>) getIntent().getSerializableExtra("orders");
		shopInfo = (ShopInfo) getIntent().getSerializableExtra("shopInfo");
		userPreferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		initViews();
		bindListener();
		initData();
		getUserAddresses();
		// The adapter wraps the same addresses list that MyHandler clears and refills, so
		// notifyDataSetChanged shows updates without replacing the adapter.
		adapter = new SelectAdressAdapter(SelectAddressActivity.this, addresses);
		select_address_list.setAdapter(adapter);
	}

	private void bindListener() {
		select_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private void initData() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action string closes the screen through finishReceiver.
		filter.addAction("finish_orders_activity");
		registerReceiver(finishReceiver, filter);
		// Passes the two text views so the helper can fill in the totals and delivery fee for
		// these orders and this shop.
		sendMoneyText = CheckOrderActivity.hintSendMonry(orders, shopInfo, total_money_tv1, send_money_tv2);
	}

	private void initViews() {
		select_address_back_btn = (Button) findViewById(R.id.select_address_back_btn);
		add_adress_tv = (TextView) findViewById(R.id.add_adress_tv);
		total_money_tv1 = (TextView) findViewById(R.id.total_money_tv1);
		commit_order_tv1 = (TextView) findViewById(R.id.commit_order_tv1);
		select_address_list = (ListView) findViewById(R.id.select_address_list);
		// 配送费
		send_money_tv2 = (TextView) findViewById(R.id.send_money_tv2);
		// 判断shopinfo类中hasinvoice的值,控制“下一步”是否显示
		if (shopInfo.getHasinvoice()==true) {
			// The label only tells the user which path onClick will take; onClick checks the same
			// hasinvoice flag again to choose it.
			commit_order_tv1.setText("下一步");
		}else {
			commit_order_tv1.setText("提交订单");
		}

		select_address_back_btn.setOnClickListener(this);
		add_adress_tv.setOnClickListener(this);
		commit_order_tv1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_address_back_btn:
			finish();
			break;
		case R.id.add_adress_tv:
			addAddressDialog();
			break;
		case R.id.commit_order_tv1:
			AddressInfo addressInfo = null;
			// Keeps the last checked entry; Handler2 normally leaves at most one entry checked.
			for (int i = 0; i < addresses.size(); i++) {
				if (addresses.get(i).isCheck()) {
					addressInfo = addresses.get(i);
				}
			}
			// Also taken when the list is empty, for example before the first fetch reply or after
			// every address was deleted.
			if (addressInfo == null) {
				toast("请选择一个派送地址!");
				return;
			}
			//判断下一步还是提交订单
			if (shopInfo.getHasinvoice()==true) {
				//下一步,直接跳到发票页面
				Intent intent = new Intent(SelectAddressActivity.this,SelectInvoiceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orders", (Serializable)orders);
				// The address oid is sent as a String, the same form commitOrders uses for its
				// addressId parameter.
				bundle.putSerializable("addressId", addressInfo.getOid()+"");
				bundle.putSerializable("shopInfo", shopInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}else {
				//提交订单
				commitOrders(orders, addressInfo);
			}
			break;
		default:
			break;
		}
	}

	public void addAddressDialog() {
		upPassDialog = new Dialog(mContext, R.style.dialog);
		upPassDialog.setCancelable(true);
		upPassDialog.setCanceledOnTouchOutside(true);
		upPassDialog.setContentView(R.layout.dialog_add_address);
		final EditText name_et, address_et, phone_et;
		Button sure_btn, cancel_btn;
		name_et = (EditText) upPassDialog.findViewById(R.id.name_et);
		phone_et = (EditText) upPassDialog.findViewById(R.id.phone_et);
		address_et = (EditText) upPassDialog.findViewById(R.id.address_et);
		sure_btn = (Button) upPassDialog.findViewById(R.id.sure_btn);
		cancel_btn = (Button) upPassDialog.findViewById(R.id.cancel_btn);
		sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = name_et.getText().toString().trim();
				String phone = phone_et.getText().toString().trim();
				String address = address_et.getText().toString().trim();
				if (IsEmptyOrNull.isNullOrEmpty(name)) {
					toast("姓名不能为空");
					return;
				} else if (IsEmptyOrNull.isNullOrEmpty(address)) {
					toast("请填写地址");
					return;
				} else if (IsEmptyOrNull.isNullOrEmpty(phone)) {
					toast("请填写正确的电话号码");
					return;
				} else if (phone.length() != 11 && phone.length() != 7) {
					toast("请填写正确的电话号码");
					return;
				}
				// This object is not added to addresses; the list changes only when the fetch that
				// follows a successful add replies.
				addressInfo = new AddressInfo();
				addressInfo.setAddress(address);
				addressInfo.setName(name);
				addressInfo.setNumber(phone);
				addUserAddresses(name, phone, address);
				// The dialog closes as soon as the request is attempted, even when
				// addUserAddresses returned early for lack of network.
				upPassDialog.dismiss();
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				upPassDialog.dismiss();
			}
		});
		upPassDialog.show();
	}

	private void getUserAddresses() {
		// Each request method follows the same pattern: report no network and stop, or show a
		// progress dialog that MyHandler dismisses when a reply arrives.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			return;
		}
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在获取您的地址");
		progressDialog.show();
		RequestParams params = new RequestParams();
		new OrderCallback(mContext).getUserAddresses(params, mHandler);
	}

	private void deleteUserAddresses(int oid) {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			return;
		}
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在删除");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// The server identifies the address to delete by its oid, passed as a query parameter.
		params.addQueryStringParameter("oid", oid + "");
		new OrderCallback(mContext).deleteUserAddresses(params, mHandler);
	}

	private void addUserAddresses(String oname, String mobile, String address) {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			return;
		}
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在添加地址");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		params.addQueryStringParameter("oname", oname);
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("address", address);
		// New addresses are always sent as non-default.
		params.addQueryStringParameter("isdefault", "false");
		new OrderCallback(mContext).addUserAddresses(params, mHandler);
	}

	private void commitOrders(List<FoodMenu> orders, AddressInfo addressInfo) {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			return;
		}
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在提交订单");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		// For example two dishes, oid 3 with quantity 2 and oid 5 with quantity 1, are sent as
		// "3,2;5,1".
		params.addQueryStringParameter("orderItems", getOrderItems(orders));
		params.addQueryStringParameter("addressId", addressInfo.getOid() + "");
		new OrderCallback(mContext).commitOrders(params, mHandler);
	}

	/** 拼接为 "oid,数量;oid,数量" 格式 */
	private String getOrderItems(List<FoodMenu> orders) {
		// Builds "3,2;5,1;" for the example above, then the trailing semicolon is cut; with an
		// empty list nothing is appended and the emptiness check skips the cut.
		String orderItems = "";
		for (int i = 0; i < orders.size(); i++) {
			orderItems += orders.get(i).getOid() + "," + orders.get(i).getOrderNum()+ ";";
		}
		if (!IsEmptyOrNull.isNullOrEmpty(orderItems))
			orderItems = orderItems.substring(0, orderItems.length() - 1);
		return orderItems;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Bundle b = msg.getData();
			// Dismissed before the switch, so the spinner closes for every reply, including codes
			// no case handles.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// 获取地址列表
			case 1996619793:
				// Every case reads code the same way: 1 is success, 0 is shown as no network, and
				// anything else shows the server message.
				if (b.getInt("code") == 1) {
					addresses.clear();
					// Replaces the contents in place rather than assigning a new list, so the
					// adapter keeps pointing at the data shown.
					addresses.addAll((List<AddressInfo>) b.getSerializable("addressInfos"));
					if (addresses.size() == 0) {
						Toast toast = Toast.makeText(mContext, "您暂未添加地址信息,点击右上角立即添加!",
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
			// 添加地址
			case 1996619794:
				if (b.getInt("code") == 1) {
					Log.e(TAG, "添加地址成功");
					// Refetches the whole list instead of inserting locally, so the new entry
					// arrives with the fields the server returns, such as oid.
					getUserAddresses();
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
			// 提交订单
			case 1996619796:
				if (b.getInt("code") == 1) {
					Log.e(TAG, "提交成功");
					 intent = new Intent(SelectAddressActivity.this,
							CommitSuccessActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shopInfo", shopInfo);
					intent.putExtras(bundle);
					// shopInfo is forwarded so the success screen gets the same shop.
					startActivity(intent);
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
			// 删除地址
			case 1996619795:
				if (b.getInt("code") == 1) {
					Log.e(TAG, "删除地址成功");
					// Relies on index still holding the position set by the delete request in
					// Handler2; any Handler2 message arriving in between overwrites it.
					if (addresses.get(index).isCheck()==true) {
						addresses.remove(index);
						if (addresses.size()>0) {
							// When the removed entry was the selected one, the first remaining
							// entry becomes selected so commit still has an address.
							addresses.get(0).setCheck(true);
						}
					}else {
						addresses.remove(index);
					}
					adapter.notifyDataSetChanged();
					// Reset to -1 to mark that no delete is pending.
					index = -1;
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
			}
		}
	}

	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}
	
	/**
	 * Position shared between Handler2 and the delete reply in MyHandler; -1 means none pending.
	 */
	int index = -1;

	@SuppressLint("HandlerLeak")
	public Handler Handler2 = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Overwritten by every message; Bundle.getInt returns 0 when position is missing, so
			// such a message targets the first entry.
			index = b.getInt("position");
			switch (msg.what) {
			// 选中地址
			case 5393:
				// Leaves exactly the entry at index checked and clears the rest; an index outside
				// the list leaves nothing checked.
				for (int i = 0; i < addresses.size(); i++) {
					if (i==index) {
						addresses.get(i).setCheck(true);
					}else {
						addresses.get(i).setCheck(false);
					}
				}
				adapter.notifyDataSetChanged();
				break;
				
			// 确认删除地址
			case 5392:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确定要删除吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// index is read when the confirm button is pressed, not when the
								// dialog is built, so the position current at that moment is
								// deleted.
								deleteUserAddresses(addresses.get(index).getOid());
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			}
		};
	};
}
