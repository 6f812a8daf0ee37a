/*
 * Shows a picture set's detail screen over the shared image-detail base class. initData marks the
 * favorite button from the listitempicfa table. It then loads the picture list on a worker thread,
 * from the JSON file cached under pic_cache/bigimages when that exists and from the network
 * otherwise, and reports the result to handler h. getJsonString_pic_sdc parses a cached file and
 * also writes each entry into listitempicitem, the table getXmlPicDataByDB pages through.
 */
package com.elnoren.ui;

import android.database.DatabaseUtils;
import android.view.View;

import com.galbefen.R;
import com.ellavel.apptime.SetApptime;
import com.ellavel.entity.PicItem;
import com.elnoren.entiy.PicListItem;
import com.ellavel.ui.AbsImageDetailActivity;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetailActivity extends AbsImageDetailActivity {
	@Override
	public void onBeginCreate() {
		// 返回按钮的设置
		findViewById(R.id.set_zhu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The static reference is finished and cleared, so the back button leaves
						// both screens and a later press finds nothing to close.
						if(ManHuaInfoActivity.manactivity!=null){
							ManHuaInfoActivity.manactivity.finish();
							ManHuaInfoActivity.manactivity=null;
						}
						finish();
					}
				});
		super.onBeginCreate();
	}
	@Override
	public void initData() {
		Object db_bean=null;
		try {
			// sqlEscapeString quotes nid as an SQL literal, so ab'c becomes 'ab''c'; a query that
			// throws leaves db_bean null and the item shows as not favorited.
			db_bean = db.select_Obj_1("listitempicfa", PicItem.class,"nid=" + DatabaseUtils.sqlEscapeString(current_item.nid));
		} catch (Exception e) {
			e.printStackTrace();  
		}
		if(db_bean==null){
			favorite_image.setImageResource(R.drawable.pic_favorites_btn);
		}else{
			favorite_image.setImageResource(R.drawable.pic_faved_btn); 
		}
		// 以下内容为获取图集列表
		new Thread() {
			public void run() {
				try {
					if (FileUtils.isFileExist("pic_cache/bigimages/list"
							+ current_item.nid + ".json")) {// 本地存在的情况
						pics = getXmlPicDataBySdc("list" + current_item.nid
								+ ".json", current_item.nid, 0, 100);
					} else {
						pics = getDataFromNet(current_item.nid);
					}
					// Codes for h: 1 means pics is ready, 10004 covers a null list or a
					// JSONException, and 4 covers any other failure.
					if (pics != null) {
						h.sendEmptyMessage(1);
					} else {
						h.sendEmptyMessage(10004);
					}
				}catch (Exception e) {
						if (e instanceof JSONException) {
							h.sendEmptyMessage(10004);
						} else {
							h.sendEmptyMessage(4);
						}
					e.printStackTrace();
				}
			}
		}.start();
		
		
		start_time 	= new Date();
		// The viewing-time record is tagged net or cache by connectivity when the screen opens,
		// not by where the pictures were read from.
		if (Utils.isNetworkAvailable(this)) {
			time = new SetApptime(start_time, "article", current_item.nid, "net");
		} else {
			time = new SetApptime(start_time, "article", current_item.nid, "cache");
		}
		
	}
	public static List getXmlPicDataBySdc(String name, String nid, int postion, int length) 
			throws Exception {
		List pics = getJsonString_pic_sdc(FileUtils.sdPath
				+ "pic_cache/bigimages/" + name, nid);
		return pics;
	}
	public static List getXmlPicDataByDB(String name, String nid, int postion,
			int length) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		try {
			// Returns rows from offset postion, at most length of them; an empty result or a
			// failed query both give null.
			ArrayList pics = db.select("listitempicitem", PicListItem.class, 
					"nid=" + DatabaseUtils.sqlEscapeString(nid), postion, length);
			if (pics.size() != 0) {
				return pics;
			} else {
				return null;
			}
		} catch (Exception e) {

		}
		return null;
	}

	public static ArrayList getJsonString_pic_sdc(String path,
			String nid) throws Exception {
		StringBuffer sb = new StringBuffer();
		try {
			FileInputStream fis = new FileInputStream(path);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			Reader in = new BufferedReader(isr);
			int ch;
			// Reads one UTF-8 character at a time until read returns -1; if opening or reading
			// fails, only what was read is parsed, so an empty or cut-off file makes JSONArray
			// throw JSONException, which initData reports as 10004.
			while ((ch = in.read()) > -1) {
				sb.append((char) ch);
			}
			in.close();
		} catch (IOException e) {

		}
		JSONArray json_array = new JSONArray(sb.toString());
		DBHelper db = DBHelper.getDBHelper();
		ArrayList<PicListItem> al = new ArrayList<PicListItem>();
		int count = json_array.length();
		for (int i = 0; i < count; i++) {
			PicListItem o = new PicListItem();
			JSONObject json_obj = json_array.getJSONObject(i);
			o.icon = json_obj.getString("icon");
			System.out.println("解析:" + o.icon);
			o.n_mark = nid;
			o.nid = nid;
			try {
				al.add(o);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		db.insert(al, "listitempicitem", PicListItem.class);
		return al;
	}



}
