/*
 * Splash screen that prepares app-wide settings and then opens MainActivity. onCreate goes full
 * screen, stores the display and its size, and starts a worker thread. On first run, when set_user
 * is empty, the thread sends client info and saves the column list; otherwise it waits two
 * seconds. The handler then, on the main thread, builds the shared request suffix, starts
 * PushService and opens MainActivity, or on code 4 closes and shows a network error.
 */
package com.elnoren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.galbefen.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.elnoren.entiy.Data;
import com.ellavel.push.PushService;
import com.utils.FinalVariable;
import com.utils.GpsUtils;
import com.utils.JniUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.net.URLEncoder;

public class InitActivity extends Activity {
	Data d;
	Data data = null;
	DBHelper db = DBHelper.getDBHelper();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==4) {
				//网络出错
				finish();
				Utils.showToast(R.string.network_error);
			} else {
				// Built only after the worker has finished, so set_user is read at that point;
				// Build.MODEL is URL-encoded, so a model named A B is sent as A+B.
				ShareApplication.mainurl = "&uid="
						+ PerfHelper.getStringData("set_user") + "&e="
						+ JniUtils.getkey()
						+ "&platform=a" + "&pid=" + FinalVariable.pid
						+ "&mobile=" + URLEncoder.encode(Build.MODEL);
				Intent service = new Intent();
				//	 开启推送服务
				service.setClass(InitActivity.this, PushService.class);
				startService(service);
				
				// 打开主界面
				Intent i = new Intent();
				i.setClass(InitActivity.this, MainActivity.class);
				startActivity(i);
				InitActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window settings come before setContentView, which Android requires for
		// requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PerfHelper.getPerferences(this);
		super.onCreate(savedInstanceState);
		setContentView(com.ellavel.R.layout.init_ui);
		Display dis = getWindowManager().getDefaultDisplay();
		ShareApplication.dis = dis;

		PerfHelper.setInfo(PerfHelper.phone_w, dis.getWidth());
		PerfHelper.setInfo(PerfHelper.phone_h, dis.getHeight());
		PerfHelper.getPerferences(this);
		GpsUtils.getLocation();
		// 加载初始化数据
		initData();

	}

	public void initData() {
		new Thread(new Runnable() {
			public void run() {
				/**判断是否初次使用，发送用户信息**/
				if("".equals(PerfHelper.getStringData("set_user"))) {  // 第一次运行
					try {
						//统计用户信息
						ClientInfo.sendClient_UserInfo(FinalVariable.pid, InitActivity.this);
						// 保存数组栏目
						db.initparts();
						// The main screen opens once the columns are saved; a failure sends 4.
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				} else {
					try {
						// The pause keeps the splash visible on later runs; if the sleep is
						// interrupted, no message is sent and this screen stays open.
						Thread.sleep(2000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result closes this screen.
		finish();
	}
}
