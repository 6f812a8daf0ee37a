/*
 * Shows one status passed as a serialized WeiboItemInfor in the extra "weoboInfo": author, avatar,
 * time, text, picture, the retweeted status if any, source and counts. The comment list starts
 * empty and is bound to the adapter at once. loadComments then fetches the status's comments on a
 * worker thread, and the handler appends them and refreshes. Images load only when the shared
 * image worker exists.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.elnoren.adapter.WeiboCommentListAdapter;
import com.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博详情：显示 extra "weoboInfo" 中的微博及其评论。
 */
public class WeiboInfoActivity extends Activity {
	WeiboItemInfor info;
	/**
	 * The adapter holds this same list, so handleMessage adds to it rather than replacing it.
	 */
	List<WeiboContent> comments = new ArrayList<WeiboContent>();
	WeiboCommentListAdapter adapter;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * 1：评论取回（obj 为评论列表）；4：网络错误。
	 */
	Handler handler = new Handler() {
		// Created on the main thread with the activity, so the list change and refresh happen on
		// the UI thread.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				comments.addAll((List<WeiboContent>) msg.obj);
				adapter.notifyDataSetChanged();
			} else {
				Utils.showToast(R.string.network_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_content);
		// Every later line reads info, so the extra must be present.
		info = (WeiboItemInfor) getIntent().getSerializableExtra("weoboInfo");
		findViewById(R.id.wb_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (ShareApplication.mImageWorker != null) {
			ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(),
					(ImageView) findViewById(R.id.wb_user_img));
		}
		((TextView) findViewById(R.id.wb_user_name)).setText(info.getName());
		((TextView) findViewById(R.id.wb_time)).setText(sdf.format(info
				.getCreated_at()));
		((TextView) findViewById(R.id.wb_text)).setText(info.getText());
		showImage((WeiboImageView) findViewById(R.id.myimageview), info);
		WeiboItemInfor rt = info.getRetweeted();
		// A status that is not a retweet hides the whole retweet block.
		if (rt == null) {
			findViewById(R.id.wv_retweeted).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.wb_zf_username)).setText(rt.getName());
			((TextView) findViewById(R.id.wb_status)).setText(rt.getText());
			showImage((WeiboImageView) findViewById(R.id.wb_img), rt);
		}
		((TextView) findViewById(R.id.wb_source)).setText("来自"
				+ Html.fromHtml(info.getSource()));
		((TextView) findViewById(R.id.wb_pinglun_count)).setText(info.getcCount());
		((TextView) findViewById(R.id.wb_zhuanfa_count)).setText(info.getrCount());
		adapter = new WeiboCommentListAdapter(this, comments);
		((ListView) findViewById(R.id.wb_content_list)).setAdapter(adapter);
		loadComments(info.getId());
	}

	/**
	 * 有配图时显示缩略图，点击打开中图；没有则隐藏。
	 */
	void showImage(WeiboImageView v, WeiboItemInfor item) {
		String pic = item.getThumbnail_pic();
		// A picture missing from the JSON (null) and an empty one both hide the view.
		if (pic == null || "".equals(pic)) {
			v.setVisibility(View.GONE);
			return;
		}
		v.isThumb = true;
		// The thumbnail is shown and the bmiddle picture becomes the click target; when that is
		// null, WeiboImageView ignores clicks.
		v.setImg(pic, item.getBmiddle_pic());
		if (ShareApplication.mImageWorker != null) {
			ShareApplication.mImageWorker.loadImage(pic, v.txt_view);
		}
	}

	void loadComments(final String id) {
		new Thread() {
			public void run() {
				try {
					// The reply must be an object with a "comments" array; one item that fails to
					// parse fails the whole load, and the handler gets code 4.
					JSONArray arr = new JSONObject(JsonDao
							.getInfo("https://api.weibo.com/2/comments/show.json?id="
									+ id)).getJSONArray("comments");
					List<WeiboContent> list = new ArrayList<WeiboContent>();
					for (int i = 0; i < arr.length(); i++) {
						list.add(new WeiboContent(arr.getJSONObject(i)));
					}
					// The full list goes in one message, so comments appear together and only
					// after all of them have parsed.
					handler.obtainMessage(1, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
}
