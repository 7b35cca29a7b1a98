// Stand-in for umeng's feedback screen (a feedback service, not rebuilt): not the SDK.
// A text field and a send button; what is sent is kept here, in memory.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends Activity {
	private static final List<String> SENT = new ArrayList<String>();

	private EditText input;

	/** The feedback sent so far. */
	public static synchronized List<String> getSent() {
		return new ArrayList<String>(SENT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(this);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		layout.addView(input);
		layout.addView(send);
		setContentView(layout);
	}

	private void send() {
		String text = input.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		synchronized (ConversationActivity.class) {
			SENT.add(text);
		}
		input.setText("");
		Toast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();
	}
}
