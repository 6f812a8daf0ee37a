/*
 * Lists the downloads stored in DBHelper through DownManageAdapter and keeps one progress bar in
 * step with the download service. DownLoadQueue posts events to the handler installed in onCreate;
 * an event with a row position finds the progress bar tagged with that position and starts
 * updateThread, which copies duration and position from DownLoadQueue.mIService and reposts itself
 * on hand. onDestroy removes the pending updateThread posts and detaches the handler, which ends
 * both loops.
 */
package com.elnoren.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galbefen.R;
import com.elnoren.downloadservice.DownLoadQueue;
import com.elnoren.downloadservice.DownManageAdapter;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 下载管理
public class DownloadManagerActivity extends Activity {
	private ImageView set_back;
	private ImageView set_zhu;
	ListView mListView;
	RelativeLayout content;
	private DownManageAdapter downManageAdapter;
	private DBHelper db;
	public static DownManageAdapter dmAdapter;
	private Handler queueHandler;
	private ProgressBar pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manager_activity);
		db = DBHelper.getDBHelper();
		findView();
		addListener();

		// The mid argument is ignored; this loads the whole list from db.getdownlist and sets a
		// new adapter.
		initData("");
		// The static handler is replaced on each creation, so only the newest instance receives
		// queue events; onDestroy clears it. what 1 redraws the list; what 20002 binds the progress
		// bar tagged arg1.
		DownLoadQueue.handler = queueHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					downManageAdapter.refresh();
					break;
				case 20002:
					initData(msg.arg1);
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Drops every queued updateThread; without this the self-reposting runnable would keep
		// running after the screen is gone.
		hand.removeCallbacks(updateThread);
		if (DownLoadQueue.handler == queueHandler)
			DownLoadQueue.handler = null;
		super.onDestroy();
	}

	public void findView() {
		mListView = (ListView) findViewById(R.id.download_mg_list);
		content = (RelativeLayout) findViewById(R.id.content);
		set_zhu = (ImageView) findViewById(R.id.set_zhu);
		set_back = (ImageView) findViewById(com.ellavel.R.id.set_back);
	}

	public void update() {
	}

	public void addListener() {
		set_zhu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (ManHuaInfoActivity.manactivity != null)
					ManHuaInfoActivity.manactivity.finish();
				DownloadManagerActivity.this.finish();
			}
		});
		set_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DownloadManagerActivity.this.finish();
			}
		});
	}

	/**
	 * Has no handling of its own and serves only as a main-thread queue for updateThread.
	 */
	Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
		};
	};
	private Runnable updateThread = new Runnable() {

		@Override
		public void run() {
			// pro is null while the downloading row is not on screen
			if (DownLoadQueue.mIService != null && pro != null) {
				try {
					pro.setMax(DownLoadQueue.mIService.getDuration());
					pro.setProgress(DownLoadQueue.mIService.getCurrentPosition());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			// Reposted with no delay, so it runs again whenever the main loop is free; each call
			// to initData(int) adds one more copy to the queue, and removeCallbacks clears them
			// all.
			hand.post(updateThread);
		}
	};

	public void initData(int position) {
		// position is boxed to an Integer, so only a view whose tag equals that Integer is found; a
		// String tag never matches.
		pro = (ProgressBar) mListView.findViewWithTag(position);
		hand.post(updateThread);
	}

	public void initData(String mid) {
		List<Map<String, Object>> mdownitemlist = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> listmap = db.getdownlist();
		downManageAdapter = new DownManageAdapter(this, listmap, null);
		mListView.setAdapter(downManageAdapter);
	}

}
