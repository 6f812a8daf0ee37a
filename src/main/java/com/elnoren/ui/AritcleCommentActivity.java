/*
 * Collects a comment for the article whose id arrives in the "id" extra, shows how much of the
 * length budget is left, and posts the comment on a background thread. onClick picks a stored
 * weibo account, trying "sina" first and then "qq", and then sends under that account's username,
 * sends under a fixed client name when binding is not required, or opens the binding screen. send
 * builds the form parameters, calls the API and reports back through mHandler on the UI thread,
 * where what 1 clears the box and what 2 reports failure.
 */
package com.elnoren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.elnoren.entiy.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AritcleCommentActivity extends Activity {

	public static final String TAG = "CommentActivity";

	public EditText mEditText;

	public ImageView mBtnSend;

	public String mArticleId;

	public DBHelper db;

	/**
	 * Budget in half-units: getCharacterNum counts each char outside 0–127 twice, so 280 allows
	 * 140 such chars or 280 ASCII chars, and the label shows the remainder divided by 2.
	 */
	public int num = 280;

	public TextView zishu_textView;

	private boolean mCommentNeedBind = true; // 评论是否需要绑定微博

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		// Resource flag deciding whether a user with no bound account may still post under the
		// fixed client name.
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind);
		init();
	}

	public void init(){
		mArticleId = getIntent().getStringExtra("id");
		db = DBHelper.getDBHelper();
		initLayout();
	}

	public void initLayout(){
		mEditText = (EditText)findViewById(R.id.comment_article);
		mBtnSend = (ImageView)findViewById(R.id.send_btn);
		zishu_textView = (TextView)findViewById(R.id.zishu_textView);
		mEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count){
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after){

			}

			@Override
			public void afterTextChanged(Editable s){
				// Worked example: "ab中" has length 3 plus one wide char, giving 4, so number is
				// 276 and the label shows 138; the label turns red once the halved value reaches 0
				// or less.
				int number = num - getCharacterNum(mEditText.getText().toString());
				zishu_textView.setText(number / 2 + "");
				if(number / 2 <= 0){
					zishu_textView.setTextColor(getResources().getColor(R.color.red));
				}else{
					zishu_textView.setTextColor(getResources().getColor(R.color.black));
				}

				selectionStart = mEditText.getSelectionStart();
				selectionEnd = mEditText.getSelectionEnd();

			}

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

		});
	}

	public void onClick(View v){
		int id = v.getId();
		if(id == R.id.comment_back){
			finish();

		}else if(id == R.id.send_btn){
			// The sina row wins; the qq row is read only when the sina row's userid is null or the
			// literal text "null".
			info = db.select_one("sina");
			if(info.userid == null || "null".equals(info.userid)){
				info = db.select_one("qq");
			}
			final String content = mEditText.getText().toString();
			if(TextUtils.isEmpty(content)){
				Toast.makeText(this, R.string.data_not_null, Toast.LENGTH_SHORT).show();
				return;
			}
			// No usable account: either send the binding screen or post anonymously, depending on
			// mCommentNeedBind; both branches return before the account-based send below.
			if(info == null || (info.userid == null || "null".equals(info.userid))){
				if(mCommentNeedBind){
					Intent intent = new Intent();
					intent.setClass(this, WeiboGuanliActivity.class);
					startActivity(intent);
					Utils.showToast("请先绑定新浪或者腾讯微博，再进行评论");
				}else{
					new Thread(){
						public void run(){
							send(mArticleId, "android客户端", content, mHandler);
						};
					}.start();
				}
				return;
			}
			new Thread(){
				public void run(){
					send(mArticleId, info.username, content, mHandler);
				};
			}.start();
			// Shown as soon as the thread starts, before any reply; the result arrives later as a
			// separate toast from mHandler.
			Utils.showToast(R.string.setting_account_load);
		}
	}

	WeiboUserInfor info;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch mEditText, while send
	 * runs on worker threads and only posts messages here.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			case 1:
				mEditText.setText("");
				Utils.showToast(R.string.send_success);
				break;
			case 2:
				Utils.showToast(R.string.send_failure);
				break;
			}
		};
	};

	/**
	 * Blocking network call, so it is only started from worker threads. Server code "1" gives what
	 * 1; any other code gives what 2; any exception (network, JSON parse, missing key) also gives
	 * what 2 with an empty obj.
	 */
	public void send(String id, String name, String content, Handler handler){
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "wzpl"));
		param.add(new BasicNameValuePair("id", id));
		param.add(new BasicNameValuePair("name", name));
		param.add(new BasicNameValuePair("content", content));
		String str = "";
		Message msg = new Message();
		try{
			String json = ClientInfo.getinfo(Urls.main + "/api_v2.php", param);
			JSONObject jo = new JSONObject(json);
			if(jo.getString("code").equals("1")){
				str = jo.getString("msg");
				msg.what = 1;
			}else{
				str = jo.getString("msg");
				msg.what = 2;
			}

		}catch(Exception e){
			str = "";
			msg.what = 2;
		}
		msg.obj = str;
		handler.sendMessage(msg);
	}

	/**
	 * 计算字符长度
	 * 
	 * @param content
	 */
	public static int getCharacterNum(final String content){
		// Null or empty gives 0; otherwise length plus getChineseNum, so each char outside 0–127
		// counts as 2.
		return null == content || "".equals(content) ? 0 : (content.length() + getChineseNum(content));
	}

	/**
	 * 获取字符串中的中文个数
	 * 
	 * @param s
	 */
	public static int getChineseNum(String s){
		int num = 0;
		char[] myChar = s.toCharArray();
		for(int i = 0; i < myChar.length; i++){
			// The byte cast keeps the low 8 bits and then sign-extends them, so only chars 0–127
			// survive the round trip; 'a' (0x61) stays equal, 'é' (0xE9) becomes 0xFFE9 and is
			// counted.
			if((char)(byte)myChar[i] != myChar[i]){
				num++;
			}
		}
		return num;
	}

}
