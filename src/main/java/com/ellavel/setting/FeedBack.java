/*
 * Feedback screen that requires non-empty content, disables the send button and posts content and
 * email on a worker thread through ClientInfo.getinfo. The main-thread handler reports the result.
 * what 1 carries the server msg, with arg1 set to 1 on success, which closes the screen. what 4
 * means the request or parsing failed.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.galbefen.R;
import com.ellavel.dao.ClientInfo;
import com.elnoren.entiy.Urls;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户反馈：内容和邮箱提交到 Urls.suggest_url，显示服务器返回的 msg
 */
public class FeedBack extends Activity {
	EditText content;
	EditText email;
	View send;

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled for every reply so the user can retry after a failure or rejection.
			send.setEnabled(true);
			if (msg.what == 1) {
				Utils.showToast((String) msg.obj);
				if (msg.arg1 == 1) {
					finish();
				}
			} else {
				Utils.showToast(R.string.network_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.st_feedback);
		content = (EditText) findViewById(R.id.suggest_info);
		email = (EditText) findViewById(R.id.qq_info);
		send = findViewById(R.id.send);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	void submit() {
		// Both fields are read on the UI thread before the worker starts.
		final String text = content.getText().toString().trim();
		if (text.length() == 0) {
			Utils.showToast(R.string.feed_back_data_not_null);
			return;
		}
		// The email may be empty and is still sent.
		final String mail = email.getText().toString().trim();
		// Disabling stops duplicate submissions while the request runs.
		send.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("content", text));
					params.add(new BasicNameValuePair("email", mail));
					JSONObject json = new JSONObject(ClientInfo.getinfo(Urls.suggest_url, params));
					// code 为 1 时提交成功
					handler.obtainMessage(1, "1".equals(json.optString("code")) ? 1 : 0, 0,
							json.optString("msg")).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
}
