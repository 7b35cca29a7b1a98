/*
 * Wallet password settings: one row to change the pay password, a checkbox whose state is handed
 * to a dialog, and a row to change the gesture password that is shown only when one is stored.
 * Init reads "lockpassword" from the "lockSP" preferences to set the checkbox and the row's
 * visibility, and builds the DialogManage that both showDialog overloads use. Init runs again when
 * a result with request code 1996750903 comes back, so the screen re-syncs with the stored value.
 */
package com.jalnerio.dginfinite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.utils.DialogManage;

/**
 * @className：WalletCodeActivity
 *
 * @description：修改钱包密码
 */
public class WalletCodeActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences lockSP;
	private LinearLayout modifypaycode_llayout, handcode_llayout, modifyhandcode_llayout;
	private Button bar_back;
	private TextView bar_title;
	private CheckBox cb_message;
	private Intent intent;
	private DialogManage dialog;
	/**
	 * The checkbox state after the last tap; the no-argument showDialog reuses it.
	 */
	private boolean isChecked;
	private String TAG = "MODIFY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_code);
		findViews();
		// Init needs the views found above and creates the dialog that the listeners later use.
		Init();
		BindListener();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void findViews() {
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_back = (Button) findViewById(R.id.bar_back);
		modifypaycode_llayout = (LinearLayout) findViewById(R.id.modifypaycode_llayout);
		handcode_llayout = (LinearLayout) findViewById(R.id.handcode_llayout);
		modifyhandcode_llayout = (LinearLayout) findViewById(R.id.modifyhandcode_llayout);
		cb_message = (CheckBox) findViewById(R.id.cb_message);
	}

	private void BindListener() {
		modifypaycode_llayout.setOnClickListener(this);
		handcode_llayout.setOnClickListener(this);
		modifyhandcode_llayout.setOnClickListener(this);
		bar_back.setOnClickListener(this);
		cb_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isChecked = ((CheckBox) v).isChecked();
				// Passes the new checked state with an empty tag, unlike the modify row, which
				// passes TAG.
				showDialog(isChecked);
			}
		});
	}
	/**
	 * 弹出dialog
	 */
	private void showDialog() {
		// Sends "MODIFY" as the tag, together with the last checkbox state.
		dialog.createDialog(isChecked, TAG);
	}
	
	private void showDialog(boolean isChecked) {
		dialog.createDialog(isChecked, "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only this request code re-runs Init; all other results are ignored.
			case 1996750903:
				Init();
			
			break;
	
			default:
			break;
		}
	}
	
	private void Init() {
		bar_title.setText("钱包密码");
		lockSP = getSharedPreferences("lockSP", MODE_PRIVATE);
		// A new DialogManage is made on each Init call and replaces the previous one.
		dialog = new DialogManage(this, getWindow(), lockSP);
		// Null means no gesture password is stored, which unchecks the box and hides the modify
		// row.
		String patternString = lockSP.getString("lockpassword", null);
		// 根据是否已设置lockpassword显示或隐藏修改手势密码项，并同步cb_message的选中状态
		if (patternString != null) {
			modifyhandcode_llayout.setVisibility(View.VISIBLE);
			// When the modify row is shown below it, this row uses the top-of-group background;
			// when it stands alone it uses the single-item background.
			handcode_llayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_list_top_selector));
			cb_message.setChecked(true);
		}else{
			cb_message.setChecked(false);
			modifyhandcode_llayout.setVisibility(View.GONE);
			handcode_llayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_list_single_selector));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bar_back) {
			finish();
		} else if (id == R.id.modifypaycode_llayout) {
			intent = new Intent(this, setCodeActivity.class);
			intent.putExtra("TAG", "modify");
			startActivity(intent);
		} else if (id == R.id.modifyhandcode_llayout) {
			showDialog();
		}
	}

	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}
	
}
