/*
 * Lets the user pick, add or delete an invoice title and then submit the pending order with the
 * chosen one. The order list, shop info and address id arrive as intent extras, and the order list
 * and shop info also fill the total and delivery-fee labels. Every network call shows
 * progressDialog and passes mHandler. mHandler's handleMessage closes that dialog and, based on
 * msg.what, refreshes the invoice list, applies a deletion or opens CommitSuccessActivity. Row
 * actions arrive through Handler2, which stores the row position in index; the delete branch of
 * mHandler later reads that position.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.jalnerio.dginfinite.adapter.SelectInvoiceAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.callback.UserInvoiceCallback;
import com.jalnerio.dginfinite.entity.FoodMenu;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.entity.UserInvoiceEntity;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 选择发票的页面
 */
@SuppressLint("HandlerLeak")
public class SelectInvoiceActivity extends BaseActivity implements View.OnClickListener{
	private Button select_address_back_btn;
	private TextView add_adress_tv,total_money_tv1,commit_order_tv1,send_money_tv2;
	private ListView select_address_list;


	private SharedPreferences userPreferences;
	/**
	 * Shared with the adapter built in onCreate; every refresh clears and refills this same list
	 * object rather than assigning a new one, so the reference handed to SelectInvoiceAdapter
	 * stays the one being updated.
	 */
	private List<UserInvoiceEntity> invoices=new ArrayList<UserInvoiceEntity>();
	private  SelectInvoiceAdapter adapter;

	private Dialog progressDialog;
	private Dialog upPassDialog;

	private static  String TAG="SelectInvoiceActivity";

	/**
	 * 全局的handler
	 */
	private SelectInvoiceActivity.MyHandler mHandler = new SelectInvoiceActivity.MyHandler();
	private Intent intent ;

	private  UserInvoiceEntity userInvoiceEntity=null;

	/**
	 * Sent unchanged as the addressId parameter of the order submission.
	 */
	private String addressId="";

	private List<FoodMenu> orders;
	private ShopInfo shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_invoice);
		orders=new ArrayList<FoodMenu>();
		orders=(List<FoodMenu>) getIntent().getSerializableExtra("orders");
		shopInfo=(ShopInfo) getIntent().getSerializableExtra("shopInfo");
		addressId=getIntent().getStringExtra("addressId");

		userPreferences = mContext.getSharedPreferences("user", Activity.MODE_PRIVATE);
		initViews();
		bindListener();
		initData();
		getUserInvoices();
		adapter=new SelectInvoiceAdapter(this, invoices);
		select_address_list.setAdapter(adapter);
	}
	private void bindListener() {
		select_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
	}

	private void initData() {
		// Writes into total_money_tv1 and send_money_tv2, so initViews must have bound those views
		// before this runs.
		CheckOrderActivity.hintSendMonry( orders,shopInfo,total_money_tv1,send_money_tv2);
	}

	private void initViews() {
		select_address_back_btn = (Button) findViewById(R.id.select_address_back_btn);
		add_adress_tv = (TextView) findViewById(R.id.add_adress_tv);
		total_money_tv1=(TextView) findViewById(R.id.total_money_tv1);
		commit_order_tv1=(TextView) findViewById(R.id.commit_order_tv1);
		select_address_list=(ListView) findViewById(R.id.select_address_list);
		send_money_tv2=(TextView) findViewById(R.id.send_money_tv2);

		select_address_back_btn.setOnClickListener(this);
		add_adress_tv.setOnClickListener(this);
		commit_order_tv1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.select_address_back_btn://回退
			finish();
			break;
		case R.id.add_adress_tv:
			addAddressDialog();
			break;
		case R.id.commit_order_tv1:
			// If several invoices are checked, the last one in list order wins. When none is
			// checked the toast is shown and commitOrders still runs with null, which sends the
			// order without an oid_invoice parameter.
			UserInvoiceEntity entity=null;
			for(int i=0;i<invoices.size();i++)
			{
				if(invoices.get(i).isCheck())
				{
					entity= invoices.get(i);
				}
			}
			if(entity==null)
			{
				toast("亲，您没有选择发票哦！");
			}
			commitOrders(orders,entity);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 添加发票抬头的对话框
	 */
	
	public void addAddressDialog() {
		// A new Dialog is built on every call and kept in upPassDialog so both button listeners
		// can dismiss it.
		upPassDialog = new Dialog(mContext, R.style.dialog);
		upPassDialog.setCancelable(true);
		upPassDialog.setCanceledOnTouchOutside(true);
		upPassDialog.setContentView(R.layout.dialog_add_invoice);
		final EditText nameET = (EditText) upPassDialog
				.findViewById(R.id.name_et);
		
		final Button sureBtn = (Button) upPassDialog
				.findViewById(R.id.sure_btn);
		final Button cancelBtn = (Button) upPassDialog
				.findViewById(R.id.cancel_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name=nameET.getText().toString().trim();
				// The text is trimmed first, so whitespace-only input is rejected too; the dialog
				// stays open so the user can retry.
				if(IsEmptyOrNull.isNullOrEmpty(name))
				{
					toast("发票抬头不能为空");
				}else
				{
					//记录新建的发票抬头
					userInvoiceEntity=new UserInvoiceEntity();
					userInvoiceEntity.setInvoice_title(name);
					
					
					// Only the title is sent; once the add succeeds, mHandler reloads the whole
					// list instead of inserting locally.
					addUserInvoice(name);
					upPassDialog.dismiss();
				}

			}

		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upPassDialog.dismiss();
			}

		});
		upPassDialog.show();
	}
	
	
	
	//--------------------------------------------获取发票列表----------------------------------------------------------------------------------
		/**
		 * 获取用户发票的列表
		 */
		private void getUserInvoices(){
			// Offline, only a toast is shown: no dialog is opened and no request is made.
			if (!hasNetBeforeCall()) {
				toast(getResources().getString(R.string.has_no_net));
			} else {
				progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在获取您的发票");
				progressDialog.show();
				
				RequestParams params=new RequestParams();
					new UserInvoiceCallback(mContext).getUserInvoices(params, mHandler);
			}
			
		}
		/**
		 * 删除发票
		 */
		private void deleteUserInvoice(int oid){
			if (!hasNetBeforeCall()) {
				toast(getResources().getString(R.string.has_no_net));
			} else {
				progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在删除");
				progressDialog.show();
				RequestParams params =new RequestParams();
					// The invoice's oid goes out as a string query parameter.
					params.addQueryStringParameter("oid", oid+"");
					new UserInvoiceCallback(mContext).deleteUserInvoice(params, mHandler);
				
			}
		}
		/**
		 * 添加发票
		 * 
		 * @param invoice_title 发票抬头
		 */
		private void addUserInvoice(String invoice_title) {
			if (!hasNetBeforeCall()) {
				toast(getResources().getString(R.string.has_no_net));
			} else {
				progressDialog = PublishProgressDialog.createLoadingDialog(mContext,"正在添加发票");
				progressDialog.show();
				RequestParams params=new RequestParams();
				params.addQueryStringParameter("invoice_title", invoice_title);
				// New titles are always added with isdefault set to false.
				params.addQueryStringParameter("isdefault", "false");
				new UserInvoiceCallback(mContext).addUserInvoice(params, mHandler);
			}
		}
	//--------------------------------------------------------提交订单----------------------------------------------------------------------------------
		/***
		 * 提交整个订单
		 * @param orders
		 * @param entity 选中的发票，可以为空
		 */
		private void commitOrders(List<FoodMenu> orders,UserInvoiceEntity entity){
			if (!hasNetBeforeCall()) {
				toast(getResources().getString(R.string.has_no_net));
			} else {
				progressDialog = PublishProgressDialog.createLoadingDialog(mContext,"正在提交订单");
				progressDialog.show();
				RequestParams params=new RequestParams();
				params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				params.addQueryStringParameter("orderItems",getOrderItems(orders));
				params.addQueryStringParameter("addressId", addressId);
				if(entity!=null)
				{
					// The invoice id is added only when an invoice was chosen.
					params.addQueryStringParameter("oid_invoice", entity.getOid()+"");					
				}
				new OrderCallback(mContext).commitOrders(params, mHandler);
			}
		}
		/**
		 * 组装提交订单的字符串
		 * @param orders
		 * @return
		 */
		private String getOrderItems(List<FoodMenu> orders){
			// Builds "oid,count" pairs joined by ';'. Example: items (oid 5, count 2) and (oid 7,
			// count 1) give "5,2;7,1;" in the loop, then "5,2;7,1" after trimming.
			String orderItems="";
			for(int i=0;i<orders.size();i++){
				orderItems+=(orders.get(i).getOid()+","+orders.get(i).getOrderNum())+";";
			}
			if(!IsEmptyOrNull.isNullOrEmpty(orderItems)){
				// Drops the trailing ';' that the loop leaves after the last pair.
				orderItems=orderItems.substring(0, orderItems.length()-1);
			}
			return orderItems;
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 全局的handler类
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// Closes the dialog before branching, so failure and no-network replies also remove
			// it.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			
			/**-------------------------------------------------------获取用户发票  ----------------------------------------*/
			case 1996619793:
				// code 1 takes the success path, code 0 shows the no-network string, and any other
				// code shows the bundle's message; every branch below repeats this three-way
				// split.
				if (b.getInt("code") == 1) {
					invoices.clear();
					// Unchecked cast: the bundle's userInvoices value must be a Collection of
					// UserInvoiceEntity. A null value would make addAll throw.
					invoices.addAll((Collection<? extends UserInvoiceEntity>) b.getSerializable("userInvoices"));

					// An empty result shows only the hint toast; the adapter is notified only when
					// at least one invoice came back.
					if(invoices.size() == 0)
					{
						Toast.makeText(mContext, "您暂未添加发票信息,点击右上角立即添加!", Toast.LENGTH_LONG).show();
					}else{
						adapter.notifyDataSetChanged();
					}
				} else if(b.getInt("code")== 0){
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
			/**-------------------------------------------------------添加发票  ----------------------------------------*/
			case 1996619794:
				if (b.getInt("code") == 1) {
					Log.e(TAG, "添加发票成功");
					// Reloads the list so the new invoice appears with the data the server returns
					// for it.
					getUserInvoices();
				} else if(b.getInt("code")== 0){
					toast(getResources().getString(R.string.has_no_net));
				}else {
					toast(b.getString("message"));
				}
				break;
				
			/**-------------------------------------------------------删除发票  ----------------------------------------*/
			case 1996619795:
				if (b.getInt("code") == 1) {
					Log.e(TAG, "删除发票成功");
					
					// index still holds the row set by Handler2. If the removed invoice was the
					// checked one, the first remaining invoice becomes checked, so a selection
					// exists while the list is non-empty. Example: three rows, row 1 checked and
					// deleted, so the former row 0 becomes checked.
					if(invoices.get(index).isCheck())
					{
						invoices.remove(index);
						if(invoices.size()>0)
						{
							invoices.get(0).setCheck(true);
						}
					}else
					{
						invoices.remove(index);
					}
					adapter.notifyDataSetChanged();
					// Cleared after use so the position isn't kept past this deletion.
					index=-1;
				} else if(b.getInt("code")== 0){
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
			/**-------------------------------------------------------提交订单  ----------------------------------------*/
			case 1996619796:
				if (b.getInt("code") == 1) {
					Log.e(TAG, "提交成功");
					// Only shopInfo is passed on. finish() closes this screen so Back does not
					// return to the submitted order.
					intent= new Intent(SelectInvoiceActivity.this, CommitSuccessActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("shopInfo", shopInfo);
					intent.putExtras(bundle);
						startActivity(intent);
						finish();
				} else if(b.getInt("code")== 0){
					toast(getResources().getString(R.string.has_no_net));
				}else {
					toast(b.getString("message"));
				}
				break;
			}
		}
	}
	/**
	 * Row position from the most recent Handler2 message, -1 before any has arrived. It is shared
	 * between Handler2 and the delete branch of mHandler.
	 */
	int index=-1;
	@SuppressLint("HandlerLeak")
	public Handler Handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			// Every message overwrites index, including selections. The delete dialog's confirm
			// button reads it when pressed, not when the dialog was shown.
			index= b.getInt("position");
			switch (msg.what) {
			case 5392:
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确定要删除吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								
								// Sends the row's server oid; the local list is only changed when
								// mHandler receives the success reply.
								deleteUserInvoice((invoices.get(index).getOid()));
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				
				break;
			case 5393:
				// Keeps a single selection: only the row at index is checked. Example: index 2 in
				// a list of four checks row 2 and unchecks rows 0, 1 and 3.
				for(int i=0;i<invoices.size();i++)
				{
					if(i==index)
					{
						invoices.get(i).setCheck(true);
					}else
					{
						invoices.get(i).setCheck(false);
					}
				}
				adapter.notifyDataSetChanged();
				break;

			}
		};
	};


	@Override
	protected void clickTitleLeft() {
		
	}
	@Override
	protected void clickTitleRight() {
		
	}

}
