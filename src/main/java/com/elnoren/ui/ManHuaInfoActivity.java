/*
 * Shows one comic's details and drives its favourite toggle and its download state. Details come
 * from a stored download record when one exists, otherwise from a worker-thread HTTP request whose
 * result is posted back to the main-thread handler as message 1. Download clicks fetch a package
 * URL (message 3), queue it in the shared DownLoadQueue lists and database, and start updateThread
 * polling the download service for progress. Labels on manhua_down_text double as the download
 * state: each click branch and each queue message reads or writes one of the DownLoadQueue
 * constants there.
 */
package com.elnoren.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.PicItem;
import com.elnoren.entiy.PicListItem;
import com.elnoren.downloadservice.DownLoadQueue;
import com.elnoren.entiy.Urls;
import com.utils.FileUtils;
import com.utils.JniUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 漫画详情
 * 
 */
public class ManHuaInfoActivity extends Activity {
	private TextView manhua_title_text, manhua_author_text,
			manhua_time_text, manhua_down_text, manhua_jianjie_text,manhua_shouchang_text,manhua_yuedu_text;
	private ImageView manhua_return, manhua_logo,shouchang_image,yuedu_image,manhua_down_bg,manhua_down_zhanting;
	private ProgressBar downpro;
	private View view_loading;
	private PicItem picitem;
	/**
	 * Static pointer to the live screen, set in onCreate; only the back key clears it here.
	 */
	public static ManHuaInfoActivity manactivity;
	/**
	 * cid is the comic's nid; filename is filled from the title by either initData and stays empty
	 * if a download URL arrives first.
	 */
	private String cid="",filename="";
	private DBHelper db;
	/**
	 * picmap is the stored download record for cid (null when none); piclistmap supplies the
	 * metadata written into the download table, starting as an empty item until details load.
	 */
	private PicListItem picmap;
	private PicListItem piclistmap=new PicListItem();
	/**
	 * Kept so onDestroy can tell whether DownLoadQueue.handler still points at this instance.
	 */
	private Handler queueHandler;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Callbacks are removed before hand is nulled, so the self-reposting updateThread stops;
		// the later null check in message 3 relies on this null.
		hand.removeCallbacks(updateThread);
		hand = null;
		// Only cleared when still ours, so a newer instance that already replaced the queue
		// handler keeps receiving messages.
		if (DownLoadQueue.handler == queueHandler)
			DownLoadQueue.handler = null;
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back clears the static reference before finishing and consumes the event; other keys use
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			manactivity = null;
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manhuainfo);
		manactivity = this;
		db  = DBHelper.getDBHelper();
		//传对象
		picitem= (PicItem) getIntent().getSerializableExtra("picitem");
		// picitem must be in the intent under "picitem", otherwise this dereference fails.
		cid=picitem.nid;
		// 实例化控件
		findView();
		addListener();
		Object item=null;
		try {
			
			// Single quotes are doubled to form a SQL literal, e.g. nid a'b becomes nid='a''b'; a
			// lookup failure is printed and treated as not saved.
			item=db.select_Obj_1("listitempicfamanhua", PicItem.class,"nid='" + String.valueOf(picitem.nid).replace("'", "''") + "'");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(item==null){
			shouchang_image.setImageResource(R.drawable.download_now);
			manhua_shouchang_text.setText("收藏");
		}else{
			shouchang_image.setImageResource(R.drawable.download_over);
			manhua_shouchang_text.setText("取消\n收藏");
		}
		manhua_down_text.setText(DownLoadQueue.DOWNLOADNOW);
		manhua_yuedu_text.setText(DownLoadQueue.ONLINE);
		
		// A stored record fills the screen at once through initData(0); without one the details
		// are fetched, and the result or error returns through handler.
		picmap=db.select_oneDownmsg(cid);
		if(picmap==null){
			//java v2 网络请求后台方法调用
			new Thread() {
				public void run() {
					try {
						getJsonString_manhua_down("http://content.example/api_v2.php?action=picture&mobile=android&gid=",picitem.nid, handler);
					} catch (Exception e) {
						handler.sendEmptyMessage(20007);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			piclistmap=picmap;
			initData(0);
		}
		// The queue's handler is replaced with one bound to this instance until onDestroy. 20001
		// shows retry, 20002 shows downloading, and 20003 marks the download finished and enables
		// offline reading.
		DownLoadQueue.handler=queueHandler=new Handler() {  
			@Override 
			public void handleMessage(Message msg) { 
				switch(msg.what){
				case 20001:
					manhua_down_text.setText(DownLoadQueue.Error);
					manhua_down_zhanting.setVisibility(View.GONE);
					break;
				case 20002:
					manhua_down_text.setText(DownLoadQueue.DOWNLOADING);
					manhua_down_zhanting.setVisibility(View.VISIBLE);
					break;
				case 20003:
					manhua_yuedu_text.setText(DownLoadQueue.OFFLINE);
					manhua_down_text.setText(DownLoadQueue.DELETEDOWN);
					manhua_down_bg.setVisibility(View.VISIBLE);
					manhua_down_bg.setImageResource(R.drawable.download_over);
					manhua_down_zhanting.setVisibility(View.GONE);
					break;
				}
			} 
         }; 
          // When the queue is active, this scans downlist for an entry with this cid whose
          // position is DOWNLOADING and, if found, starts progress polling; both fields are
          // matched by equals or by reference.
          if(DownLoadQueue.isCancel){
        	  for (int i = 0; i < DownLoadQueue.downlist.size(); i++) {
					if(DownLoadQueue.downlist.get(i).get("position").equals(DownLoadQueue.DOWNLOADING)||DownLoadQueue.downlist.get(i).get("position")==DownLoadQueue.DOWNLOADING){
						if(DownLoadQueue.downlist.get(i).get("cid").equals(cid)||DownLoadQueue.downlist.get(i).get("cid")==cid){
							hand.post(updateThread);
							return;
						}
					}
        	  }
          }
	}

	/**
	 * 实例化控件
	 */
	public void findView() {
		// Ends by showing the loading overlay, which stays until a handler message or initData
		// hides it.
		manhua_title_text = (TextView) this.findViewById(R.id.manhua_title);
		manhua_author_text = (TextView) this.findViewById(R.id.manhua_author);
		manhua_time_text = (TextView) this.findViewById(R.id.manhua_time);
		manhua_down_bg=(ImageView) this.findViewById(R.id.manhua_down_bg);
		manhua_jianjie_text = (TextView) this
				.findViewById(R.id.manhua_jianjie_info);
		manhua_return = (ImageView) this.findViewById(R.id.common_return);
		view_loading = this.findViewById(R.id.manhua_loading_view);
		manhua_down_zhanting = (ImageView) this.findViewById(R.id.manhua_down_zhanting);
		manhua_logo = (ImageView) this.findViewById(R.id.manhua_logo);
		downpro= (ProgressBar)this.findViewById(R.id.manhua_down);
		shouchang_image=(ImageView) findViewById(R.id.manhua_shouchang);
		yuedu_image= (ImageView)findViewById(R.id.manhua_yuedu);
		manhua_yuedu_text=(TextView) findViewById(R.id.manhua_yuedu_text);
		manhua_shouchang_text = (TextView) findViewById(R.id.manhua_shouchang_text);
		manhua_down_text = (TextView) findViewById(R.id.manhua_down_text);
		view_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * 网络回调线程
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DataTransport transport = null;
			switch (msg.what) {
			case 10005:
				transport = (DataTransport) msg.obj;
				view_loading.setVisibility(View.GONE);
				break;
			// The list's first item fills the screen and becomes the metadata later written to the
			// download table.
			case 1:
				initData((List)msg.obj);
				piclistmap=((List<PicListItem>)msg.obj).get(0);
				view_loading.setVisibility(View.GONE);
				break;
			// msg.obj holds the download URL; a WAIT entry with cid and filename is appended to
			// the shared downlist.
			case 3:
				view_loading.setVisibility(View.GONE);
				Map<String, Object> queueEntry = new HashMap<String, Object>();
				queueEntry.put("downloadpath", String.valueOf(msg.obj));
				queueEntry.put("position", DownLoadQueue.WAIT);
				queueEntry.put("cid", cid);
				queueEntry.put("filename", filename);
				DownLoadQueue.downlist.add(queueEntry);
				// If the queue is idle, it is marked active, told to start through handlerlist,
				// and progress polling begins; otherwise the entry is only appended.
				if(!DownLoadQueue.isCancel){
					DownLoadQueue.isCancel=true;
					DownLoadQueue.CancelDown=true;
					DownLoadQueue.handlerlist.sendEmptyMessage(20002);
					// hand is null once the screen is destroyed
					if(hand!=null)
						hand.post(updateThread);
					}
				// Builds a one-row list for the download table with path and position left null;
				// the two update calls below then set them for cid.
				List<Map<String, Object>> listds=new ArrayList<Map<String, Object>>();
		        Map<String, Object> listMap = new HashMap<String, Object>();
		        listMap.put("filename", piclistmap.title);
		        listMap.put("des", piclistmap.des);
		        listMap.put("author", piclistmap.author);
		        listMap.put("time", piclistmap.adddate);
		        listMap.put("cid", cid);
		        listMap.put("icon", piclistmap.icon);
		        listMap.put("downloadpath", null);
		        listMap.put("position", null);
		        listds.add(listMap);
		        // A constraint failure is printed and swallowed, so the path and WAIT updates
		        // still run.
		        try {
					db.insertdownlist(listds);
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
		        db.up_oneDownPath(cid, String.valueOf(msg.obj));
		        db.up_oneDown(cid, DownLoadQueue.WAIT);
				break;
			// Sent by any worker thread whose request, parse or field read throws.
			case 20007:
				Toast.makeText(ManHuaInfoActivity.this, getResources().getString(R.string.network_error), 1000).show();
				view_loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Its handleMessage does nothing; it serves only as the queue that runs updateThread on the
	 * main thread.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			
		}
	};
	private Runnable updateThread=new Runnable(){

		@Override
		public void run() {
			// Progress is read from the download service when it is bound: max from getDuration,
			// progress from getCurrentPosition; a RemoteException skips this round.
			if(DownLoadQueue.mIService!=null){
				try {
					downpro.setMax(DownLoadQueue.mIService.getDuration());
					downpro.setProgress(DownLoadQueue.mIService.getCurrentPosition());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Reposts itself with no delay, so it keeps running until onDestroy removes its
			// callbacks.
			hand.post(updateThread);
		}
		
	};

	/**
	 * 注册单机事件监听
	 */
	public void addListener() {
		downpro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The click is dispatched on the current label: Error retries and DOWNLOADNOW
				// starts a URL fetch, DELETEDOWN deletes the package, DOWNLOADING stops it; a WAIT
				// label matches no branch, so the click does nothing.
				if(manhua_down_text.getText().equals(DownLoadQueue.Error)||manhua_down_text.getText()==DownLoadQueue.Error){
					view_loading.setVisibility(View.VISIBLE);
					manhua_down_bg.setVisibility(View.GONE);
					manhua_down_text.setText(DownLoadQueue.WAIT);
					manhua_down_zhanting.setVisibility(View.VISIBLE);
					new Thread() {
						public void run() {
							try {
								getJsonString_manhua_downpath(Urls.get_downpath_url,picitem.nid, handler);
							} catch (Exception e) {
								handler.sendEmptyMessage(20007);
								e.printStackTrace();
							}
						}
					}.start();
				}else if(manhua_down_text.getText().equals(DownLoadQueue.DELETEDOWN)||manhua_down_text.getText()==DownLoadQueue.DELETEDOWN){
					// The zip named after cid under the external storage folder is removed; both
					// outcomes reset the labels to online and delete the cid row from the download
					// table.
					File files = new File(Environment.getExternalStorageDirectory()+"/ellavel/boysandgrils/manhua/"+cid+".zip");
					if (files.delete()) {
						Toast.makeText(ManHuaInfoActivity.this, "删除成功", 1000).show();
						manhua_down_text.setText(DownLoadQueue.DOWNLOADNOW);
						manhua_yuedu_text.setText(DownLoadQueue.ONLINE);
						manhua_down_bg.setVisibility(View.GONE);
						db.delete_oneDown(cid);
						
					}else{
						Toast.makeText(ManHuaInfoActivity.this, "删除成功", 1000).show();
						manhua_down_text.setText(DownLoadQueue.DOWNLOADNOW);
						manhua_yuedu_text.setText(DownLoadQueue.ONLINE);
						manhua_down_bg.setVisibility(View.GONE);
						db.delete_oneDown(cid);
					}
					
				}else if(manhua_down_text.getText().equals(DownLoadQueue.DOWNLOADNOW)||manhua_down_text.getText()==DownLoadQueue.DOWNLOADNOW){
					view_loading.setVisibility(View.VISIBLE);
					manhua_down_text.setText(DownLoadQueue.WAIT);
					manhua_down_zhanting.setVisibility(View.VISIBLE);
					new Thread() {
						public void run() {
							try {
								getJsonString_manhua_downpath(Urls.get_downpath_url,picitem.nid, handler);
							} catch (Exception e) {
								handler.sendEmptyMessage(20007);
								e.printStackTrace();
							}
						}
					}.start();
				}else if(manhua_down_text.getText().equals(DownLoadQueue.DOWNLOADING)||manhua_down_text.getText()==DownLoadQueue.DOWNLOADING){
					// Clearing CancelDown signals the queue to stop; the screen then shows the
					// retry state with the error image.
					DownLoadQueue.CancelDown=false;
					manhua_down_text.setText(DownLoadQueue.Error);
					manhua_down_bg.setVisibility(View.VISIBLE);
					manhua_down_zhanting.setVisibility(View.GONE);
					manhua_down_bg.setImageResource(R.drawable.download_eorr);
				}
			}
		});
		shouchang_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object pic=null;
					try {
						
						pic=db.select_Obj_1("listitempicfamanhua", PicItem.class,"nid='" + String.valueOf(picitem.nid).replace("'", "''") + "'");
						} catch (Exception e1) {
						e1.printStackTrace();
					}
					// pic is not reassigned, so exactly one of these two branches runs: absent
					// inserts picitem into the saved table, present deletes it by nid.
					if(pic==null){
						shouchang_image.setImageResource(R.drawable.download_over);
						manhua_shouchang_text.setText("取消\n收藏");
						try {
							db.insertObject(picitem, "listitempicfamanhua");
							Toast.makeText(ManHuaInfoActivity.this, R.string.collect_success, 100).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (pic!=null) {
						shouchang_image.setImageResource(R.drawable.download_now);
						manhua_shouchang_text.setText("收藏");
						db.delete_fav("listitempicfamanhua", "nid=?", new String[]{picitem.nid});
						Toast.makeText(ManHuaInfoActivity.this, R.string.cancel_collect, 100).show();
					}
			}
		});
		yuedu_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the reader with the whole picitem as "content" and index 0 as
				// "extra_image".
				Intent it = new Intent(ManHuaInfoActivity.this,ImageDetailActivity.class);
				it.putExtra("content", picitem);
				it.putExtra("extra_image", 0);
				startActivity(it);
				
			}
		});
		manhua_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				
			}
		});
		// An empty listener makes the overlay clickable, so it absorbs taps while loading instead
		// of passing them to views beneath.
		view_loading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Fills the screen from picmap, the stored record; the int argument is not read. Its position
	 * picks the labels, and the logo comes from the cached image file when present.
	 */
	public void initData(int arr) {
		manhua_title_text.setText("《" + picmap.title+"》");
		filename=picmap.title;
		manhua_jianjie_text.setText(picmap.des);
		manhua_author_text.setText("作者:" + picmap.author);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// adddate holds seconds; appending three zeros makes milliseconds, e.g. 1400000000 becomes
		// 1400000000000 and formats as a yyyy-MM-dd date.
		String datetime = df.format(Long.parseLong(picmap.adddate + "000"));
		manhua_time_text.setText("时间:" + datetime);
		manhua_logo.setTag(picmap.icon);
		// Each stored position sets both labels and, for OVER and Error, the status image; OVER
		// also switches reading to offline. Positions matching none leave the onCreate labels.
		if(picmap.position==(DownLoadQueue.DOWNLOADING)||picmap.position.equals(DownLoadQueue.DOWNLOADING)){
			manhua_down_text.setText(DownLoadQueue.DOWNLOADING);
			manhua_yuedu_text.setText(DownLoadQueue.ONLINE);
		}else if(picmap.position.equals(DownLoadQueue.OVER)||picmap.position ==(DownLoadQueue.OVER)){
			manhua_yuedu_text.setText(DownLoadQueue.OFFLINE);
			manhua_down_text.setText(DownLoadQueue.DELETEDOWN);
			manhua_down_bg.setVisibility(View.VISIBLE);
			manhua_down_bg.setImageResource(R.drawable.download_over);
		}else if(picmap.position.equals(DownLoadQueue.WAIT)||picmap.position==(DownLoadQueue.WAIT)){
			manhua_down_text.setText(DownLoadQueue.WAIT);
			manhua_yuedu_text.setText(DownLoadQueue.ONLINE);
		}else if(picmap.position.equals(DownLoadQueue.DOWNLOADNOW)||picmap.position==(DownLoadQueue.DOWNLOADNOW)){
			manhua_down_text.setText(DownLoadQueue.DOWNLOADNOW);
			manhua_yuedu_text.setText(DownLoadQueue.ONLINE);
		}else if(picmap.position.equals(DownLoadQueue.Error)||picmap.position ==(DownLoadQueue.Error)){
			manhua_down_text.setText(DownLoadQueue.Error);
			manhua_down_bg.setVisibility(View.VISIBLE);
			manhua_down_bg.setImageResource(R.drawable.download_eorr);
			manhua_yuedu_text.setText(DownLoadQueue.ONLINE);
		}
		// The cached file name is derived from the icon path and read from FileUtils.sdPath under
		// image/, decoded with the shared options field.
		String imagename = FileUtils.converPathToName(picmap.icon);
		if (FileUtils.isFileExist("image/" + imagename)) {
			Bitmap bm = BitmapFactory.decodeFile(FileUtils.sdPath + "image/"
					+ imagename, options);
			manhua_logo.setImageBitmap(bm);
		} else {
			new Thread(new Runnable() {
				public void run() {
				}
			}).start();
		}
		view_loading.setVisibility(View.GONE);
	}
	/**
	 * 初始化数据
	 */
	public void initData(List listmap) {
		// Only the first item is used; as a freshly fetched comic it always starts with the
		// download-now and online labels.
		PicListItem picmsg=(PicListItem) listmap.get(0);
		manhua_title_text.setText("《" + picmsg.title+"》");
		filename=picmsg.title;
		manhua_jianjie_text.setText(picmsg.des);
		manhua_author_text.setText("作者:" + picmsg.author);
		manhua_down_text.setText(DownLoadQueue.DOWNLOADNOW);
		manhua_yuedu_text.setText(DownLoadQueue.ONLINE);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String datetime = df.format(Long.parseLong(picmsg.adddate + "000"));
		manhua_time_text.setText("时间:" + datetime);
		// The icon path is appended to the content host and loaded asynchronously by the
		// application's image worker.
		ShareApplication.mImageWorker.loadImage("http://content.example" + picmsg.icon, manhua_logo);
	}
	
	// 调用后台方法获取网络数据（JAVA方法调用方法一）
		public static void getJsonString_manhua_down(String url,String gid, Handler hand)throws Exception {
			DBHelper.getDBHelper();
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url +gid+"&uid="+PerfHelper.getStringData("set_user")+"&e="+JniUtils.getkey());
			System.out.println("地址:"+url +gid+"&uid="+PerfHelper
					.getStringData("set_user"));
			HttpResponse response = httpclient.execute(request);
			String strs = EntityUtils.toString(response.getEntity(), "utf-8");
			JSONArray json = new JSONArray(strs);
			List<PicListItem> list = new ArrayList<PicListItem>();
			int count = json.length();
			for (int i = 0; i < count; i++) {
				PicListItem o = new PicListItem();
				JSONObject obj = json.getJSONObject(i);
				// The id arrives as a string and must parse as an int.
				o.c_id = Integer.parseInt(obj.getString("id"));
				o.des = obj.getString("des");
				o.icon = obj.getString("icon");
				o.author = obj.getString("author");
				o.title = obj.getString("title");
				o.adddate = obj.getString("adddate");
				try {
					list.add(o);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = list;
			hand.sendMessage(msg);
		}
		// 调用后台方法获取网络数据（JAVA方法调用方法一）
				public static void getJsonString_manhua_downpath(String url,String gid, Handler hand)throws Exception {
					DBHelper.getDBHelper();
					HttpClient httpclient = new DefaultHttpClient();
					HttpParams params = httpclient.getParams();
					// 10 * 1000 ms gives a 10-second limit for connecting and for each socket
					// read.
					HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
					HttpConnectionParams.setSoTimeout(params, 10 * 1000);
					HttpGet request = new HttpGet(url +gid+"&action=repack&mobile=android"+"&e="+JniUtils.getkey());
					System.out.println("下载地址："+url +gid+"&action=repack&mobile=android");
					HttpResponse response = httpclient.execute(request);
					String strs = EntityUtils.toString(response.getEntity(), "utf-8");
					JSONObject json = new JSONObject(strs);
					Message msg = new Message();
					msg.what = 3;
					msg.obj = json.getString("url");
					hand.sendMessage(msg);
				}
}
