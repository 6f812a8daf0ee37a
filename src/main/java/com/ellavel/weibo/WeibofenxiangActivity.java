/*
 * Shares an article to one Weibo account named by the "sname" extra. The edit box is filled from
 * "shortID" when given. Otherwise it gets the title while WeiboDao fetches a short link, and the
 * 10014 reply adds the link. onResume shows the bound user name from the database each time the
 * screen returns. checkBind reads the bound userid and sends the user to WeiboGuanliActivity when
 * there is none. send posts action, sname, userid and content on a worker thread; code "1" in the
 * reply finishes the screen.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.elnoren.entiy.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 分享文章到微博账号 sname：编辑框预填标题和短链，发送时用绑定的 userid 提交。
 */
public class WeibofenxiangActivity extends Activity {
	String sname;
	String title;
	EditText edit;
	TextView bindText;
	DBHelper db;

	/**
	 * 10014：短链取回；1：分享成功；2：分享失败。
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10002 from WeiboDao has no case, so a failed short-link lookup leaves just the title
			// in the box.
			switch (msg.what) {
			case 10014:
				// Overwrites the box, e.g. title "News" and link "L" give "News L", replacing
				// anything typed meanwhile.
				edit.setText(title + " " + msg.obj);
				break;
			case 1:
				Utils.showToast(R.string.share_success);
				finish();
				break;
			case 2:
				Utils.showToast(R.string.send_failure);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aritcle_share);
		db = DBHelper.getDBHelper();
		Intent i = getIntent();
		sname = i.getStringExtra("sname");
		title = i.getStringExtra("title");
		edit = (EditText) findViewById(R.id.wb_zhuanfa_conmment);
		bindText = (TextView) findViewById(R.id.wb_bind_text);
		// ArticleActivity 取到短链后 shortID 已是 "  标题 短链"；还没取到时先填标题，再取短链
		String shortID = i.getStringExtra("shortID");
		// Both null and "" take the fetch path.
		if (TextUtils.isEmpty(shortID)) {
			edit.setText(title);
			WeiboDao.weibo_get_shortid(i.getStringExtra("aid"), handler);
		} else {
			// trim drops the leading spaces that come before the title in shortID.
			edit.setText(shortID.trim());
		}
		String[] names = getResources().getStringArray(R.array.wb_list_name);
		String[] snames = getResources().getStringArray(R.array.wb_list_name_a);
		// Finds the display name at sname's index; with no match the title view keeps its layout
		// text.
		for (int k = 0; k < snames.length; k++) {
			if (snames[k].equals(sname)) {
				((TextView) findViewById(R.id.wb_share_title)).setText(names[k]);
			}
		}
		findViewById(R.id.content_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.content_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Called here so an unbound account opens the management screen straight away; its return
		// value is not needed yet.
		checkBind();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a binding made in WeiboGuanliActivity shows on return.
		WeiboUserInfor u = db.select_one(sname);
		bindText.setText(WeiboGuanliActivity.isBound(u) ? u.username
				: getString(R.string.weibo_bind_text_false));
	}

	/**
	 * 账号未绑定时提示并打开账号管理，返回 null；否则返回绑定的 userid。
	 */
	String checkBind() {
		WeiboUserInfor u = db.select_one(sname);
		if (WeiboGuanliActivity.isBound(u)) {
			return u.userid;
		}
		Utils.showToast(R.string.you_no_binding);
		startActivity(new Intent(this, WeiboGuanliActivity.class));
		return null;
	}

	void send() {
		final String content = edit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Utils.showToast(R.string.data_not_null);
			return;
		}
		// Checked again at send time, since the binding may have changed after onCreate.
		final String userid = checkBind();
		if (userid == null) {
			return;
		}
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "share"));
				params.add(new BasicNameValuePair("sname", sname));
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("content", content));
				try {
					JSONObject jo = new JSONObject(ClientInfo.getinfo(
							Urls.userinfo_url, params));
					// Any code other than "1", including a missing one, counts as failure.
					handler.sendEmptyMessage("1".equals(jo.optString("code")) ? 1 : 2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
}
