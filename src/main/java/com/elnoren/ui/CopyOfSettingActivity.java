/*
 * Settings screen: onCreate makes sure a user id is stored, asking ClientInfo to fetch one when it
 * is empty, and wires the back and close buttons. onResume shows the text-size label from the
 * "set_text" preference. onClick routes view ids to finishing, to the version, favorites,
 * reporter, weibo binding, download manager and text-size screens, or to clearing the cached
 * database rows and the html files. Back vibrates first, then closes the dialog or the screen.
 */
package com.elnoren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.setting.TextSize;
import com.ellavel.setting.Version;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.utils.BaseActivity;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;

@SuppressWarnings("unused")
public class CopyOfSettingActivity extends Activity implements View.OnClickListener{

	/**
	 * Shared by every onClick case; each case assigns a fresh Intent before use.
	 */
	Intent intent;

	ImageView set_back;

	WebView wv;

	/** 振动器 */
	Vibrator vibrator;
	/** 提示框 */
	private AlertDialog ad;
	/** 提示信息 */
	Toast t;

	String uid = "";
	boolean login = false;

	SharedPreferences sp;

	BaseActivity ba = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		sp = getSharedPreferences("sharebind", Context.MODE_PRIVATE);
		PerfHelper.getPerferences(this);
		// An empty "set_user" means no id yet. The fetch is attempted once and the preference read
		// again; on an exception the trace is printed and uid may stay "".
		uid = PerfHelper.getStringData("set_user");
		if("".equals(uid)){
			try{
				ClientInfo.sendClient_UserInfo(FinalVariable.pid, this);
			}catch(Exception e){
				e.printStackTrace();
			}
			uid = PerfHelper.getStringData("set_user");
		}

		PerfHelper.getPerferences(this);
		set_back = (ImageView)findViewById(R.id.set_back);
		set_back.setOnClickListener(this);
		// This id comes from com.galbefen.R while the layout and most cases use
		// com.ellavel.R. Each switch case must use the same class as its view.
		set_zhu = (ImageView)findViewById(com.galbefen.R.id.set_zhu);
		set_zhu.setOnClickListener(this);
	}

	@Override
	protected void onResume(){
		// "m" maps to 2 (中), "b" maps to 3 (大), and any other value, including an empty one, maps
		// to 1 (小).
		String str = PerfHelper.getStringData("set_text");
		int textsize = 1;
		if("m".equals(str)){
			textsize = 2;
		}else if("b".equals(str)){
			textsize = 3;
		}
		TextView txts = (TextView)findViewById(com.galbefen.R.id.textsize);
		switch(textsize){
		case 1:
			txts.setText("小");
			break;
		case 2:
			txts.setText("中");
			break;
		case 3:
			txts.setText("大");
			break;
		default:
			break;
		}
		super.onResume();
	}

	public void clearup(View v){
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		switch(id){

		case R.id.set_back:
			finish();
			break;
		// Also closes the comic detail screen held in ManHuaInfoActivity.manactivity, when one
		// exists, so both screens go away together.
		case com.galbefen.R.id.set_zhu:
			if(ManHuaInfoActivity.manactivity != null)
				ManHuaInfoActivity.manactivity.finish();
			finish();
			break;
		case R.id.setting_version:
			intent = new Intent();
			intent.setClass(this, Version.class);
			startActivity(intent);
			break;
		case R.id.setting_clear:
			// Clears every cached database row, then deletes each direct entry under sdPath/html;
			// listFiles is null when the folder is missing, and in that case the loop is skipped.
			DBHelper db = DBHelper.getDBHelper();
			db.deleteall();
			File f = new File(FileUtils.sdPath + "/html");
			if(f.listFiles() != null){
				for(File file : f.listFiles()){
					file.delete();
				}
			}
			Toast.makeText(this, getResources().getString(com.galbefen.R.string.setting_cleanup), 1000).show();
			break;
		case R.id.setting_collect:

			intent = new Intent();
			intent.setClass(this, FavoritesActivity.class);
			startActivity(intent);
			break;
		case com.galbefen.R.id.setting_baoliao:

			intent = new Intent();
			intent.setClass(this, ReporterActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_cancel:
			intent = new Intent();
			intent.setClass(this, WeiboGuanliActivity.class);
			startActivity(intent);
			break;
		case com.galbefen.R.id.setting_DownloadManager:
			intent = new Intent();
			intent.setClass(this, DownloadManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_txt_size:
			intent = new Intent();
			intent.setClass(this, TextSize.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back vibrates and then either dismisses the dialog or finishes; other keys work as usual.
		if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for FinalVariable.timer milliseconds before handling back.
		vibrator.vibrate(FinalVariable.timer);
		if(ad != null && ad.isShowing()){
			ad.dismiss();
		}else{
			finish();
		}
		return false;
	}

	/**
	 * Assigned in onCreate; the close button's click is matched by its com.galbefen.R id.
	 */
	ImageView set_zhu = null;
}
