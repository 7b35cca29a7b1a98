/*
 * Shows two choices after an identity binding: one opens BindIdActivity to bind again, while the
 * other, like the title bar back button, closes this screen.
 */
package com.jalnerio.dginfinite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

public class BindId_Info_Activity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout payagain_llayout,backtowallet_llayout;
	private Button bar_back;
	private TextView bar_title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindid_info);
		findViews();
		Init();
		BindListener();
	}
	
	private void BindListener() {
		payagain_llayout.setOnClickListener(this);
		backtowallet_llayout.setOnClickListener(this);
		bar_back.setOnClickListener(this);
	}

	private void Init() {
		bar_title.setText("身份绑定");
	}
	
	private void findViews() {
		payagain_llayout = (LinearLayout) findViewById(R.id.payagain_llayout);
		backtowallet_llayout = (LinearLayout) findViewById(R.id.backtowallet_llayout);
		bar_back = (Button) findViewById(R.id.bar_back);
		bar_title = (TextView) findViewById(R.id.bar_title);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.payagain_llayout:
			// This screen is not finished, so backing out of the new bind screen returns here.
			Intent intent = new Intent(this,BindIdActivity.class);
			startActivity(intent);
			break;
		// Returns to whichever screen launched this one, the same as bar_back.
		case R.id.backtowallet_llayout:
			finish();
			break;
		case R.id.bar_back:
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Empty because navigation is wired through onClick instead.
	 */
	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}

}
