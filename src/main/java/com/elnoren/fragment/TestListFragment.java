/*
 * Article list with paging and a second-level bar, reused for favorites. getDataFromNet picks the
 * source from the part type: values starting with AbsFavoritesActivity read a local table, and
 * anything else fetches JSON through getJsonString, which also refreshes the listitemhead and
 * listitemarticle cache tables. onfindView sizes the header and row images from the screen width
 * and adds long-click deletion for favorites. Rows mark read articles through the readitem table,
 * and a click hands the whole list to ArticleActivity with the row's index.
 */
package com.elnoren.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.dao.JsonDao;
import com.elnoren.entiy.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.elnoren.ui.ArticleActivity;
import com.elnoren.entiy.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestListFragment extends ListFragment<Listitem>{
	Drawable defaultimage;
	View listhead;
	FrameLayout.LayoutParams headparam;
	LinearLayout.LayoutParams itemparam;
	ColorStateList csl_r;
	ColorStateList csl_n;
	private static final String KEY_CONTENT = "TestListFragment:parttype";
	public static ListFragment<Listitem> newInstance(String type) {  
		TestListFragment tf = new TestListFragment();  
        tf.init(type);
        return tf;  
    }  
	
	
	
	/**
	 * Returns a new ImageView showing list_second_move, the same image for every position.
	 */
	@Override
	public View addSecondViewMoveItem(int position) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.list_second_move);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return iv;
	}



	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup containers,
			Bundle savedInstanceState){
		// Same restore rule as the other list fragments: the bundle value is used only if init did
		// not set parttype.
		if ((parttype == null) && (savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
    		parttype = savedInstanceState.getString(KEY_CONTENT);
        }
		return super.onCreateView(inflater, containers, savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, parttype);  
	}
	
	@Override
	public void onfindView(View view) {
		Resources resource=getResources(); 
		// Sets the inherited page size to 16 before the base setup runs.
		count=16;
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(com.ellavel.R.color.list_item_title_n);
		// The second bar is on for normal lists and is switched off again below for favorites.
		setSecond(true);
		// parttype must not be null here, since startsWith is called on it.
		if(parttype.startsWith("AbsFavoritesActivity")){
			// favorites: long click asks to delete the entry
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					// The row is read before the dialog opens, so its nid is still available after
					// the row is removed from the adapter.
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
					.setMessage("您确认要删除本条记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position includes header views, so subtract them to get the
							// adapter index. The row is removed from the screen first, then
							// deleted by nid from the table it was read from.
							list_adapter.datas.remove(position-listview.getHeaderViewsCount());
							list_adapter.notifyDataSetChanged();
							DBHelper.getDBHelper().delete_fav(parttype.replace("AbsFavoritesActivity", ""), "nid=?", new String[]{li.nid});
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();
					// Consumed, so the press does not also open the entry.
					return true;
				}
			});
			setSecond(false);
		}
		
		// All sizes scale a 480-wide design by the screen width. At 720 pixels the header is
		// 720*210/480 = 315 high, and rows are 217 by 162, because the division truncates 217.5.
		// Multiplying first keeps integer division from losing precision.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w)*210/480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w),headheight);
		int w = PerfHelper.getIntData(PerfHelper.phone_w)*145/480;
		int h = PerfHelper.getIntData(PerfHelper.phone_w)*108/480;
		itemparam = new LinearLayout.LayoutParams(w,h);
		setsecond_Canscroll(false);
		super.onfindView(view);
	}
	
	
	@Override
	public Data getDataFromNet(String Url,String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data data;
		// Favorites use the part type to name the table: AbsFavoritesActivitylistitempic becomes
		// listitempic, read one page at a time.
		if(oldtype.startsWith("AbsFavoritesActivity")){
			// favorites are read from the local database
			DBHelper db = DBHelper.getDBHelper();
			ArrayList al = db.select(oldtype.replace("AbsFavoritesActivity", ""), Listitem.class, null, page, count);
			data = new Data();
			data.list = al;
		}else{
			// The part type is appended directly to Url, followed by the paging pair; page 2 with
			// count 16 adds offset=32&count=16.
			data = getJsonString(Url+oldtype+ "&offset=" + (page * count) + "&count=" + count,oldtype,isfirst);
		}
		return data;
	}
	
	public static Data getJsonString(String url,String cid,boolean isfirstload) throws Exception{
		DBHelper db = DBHelper.getDBHelper();
		String strs = JsonDao.getInfo(url);
		System.out.println(strs);
		JSONObject root = new JSONObject(strs);
		JSONArray json = root.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();
		// Cached rows for this cid are cleared only on a first load that returned rows, so an
		// empty response, or one that failed to parse above, keeps the old cache.
		if(isfirstload&&count>0){
			DataSource.delete("listitemhead", "cid=?", new String[]{cid});
			DataSource.delete("listitemarticle", "cid=?", new String[]{cid});
		}
		// The head block is optional. If it or any of id, title or des is missing, the exception
		// is printed and d.obj stays null.
		try{
			JSONObject head = root.getJSONObject("head");
			Listitem headItem = new Listitem();
			headItem.cid = cid;
			headItem.nid = head.getString("id");
			// Straight apostrophes in titles and descriptions are swapped for ‘ before the rows
			// are stored.
			headItem.title = head.getString("title").replaceAll("'", "‘");
			headItem.des = head.getString("des");
			try{
			headItem.icon = head.getString("icon");
			}catch (Exception e) {
				
			}
			headItem.getMark();
			headItem.ishead = "true";
			d.obj = headItem;
			db.insertObject(headItem, "listitemhead");			
		}catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < count; i++){
			Listitem o = new Listitem();
			JSONObject obj = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			// Optional fields are checked with has. icon is read last because a missing icon
			// throws, and the fields set earlier in this try are kept.
			try{
				if(obj.has("quote")) o.author = obj.getString("quote");
				if(obj.has("des")) o.des = obj.getString("des").replaceAll("'", "‘");
				if(obj.has("adddate")) o.u_date = obj.getString("adddate");
				
				o.icon = obj.getString("icon");
			}catch (Exception e) {
				
			}
			o.getMark();
			al.add(o);
		}
		d.list = al;
		// Every parsed row is written to listitemarticle, including rows from later pages.
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}
	

	@Override
	public View addSecondViewItem(part p, int index) {
		TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		v.setPadding(30, 2, 30, 2);
		return v;
	}
	

	@Override
	public void onSecondChange(View current, View oldview,View move) {
		// Only TextView entries are recolored: the previous one goes back to white and the new one
		// turns juse.
		if(current instanceof TextView){
			if(oldview!=null)
			((TextView)oldview).setTextColor(getResources().getColor(R.color.white));
			((TextView)current).setTextColor(getResources().getColor(R.color.juse));
		}
	}



	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(com.ellavel.R.layout.listitem, null);
		}
		TextView title = (TextView) itemView.findViewById(com.ellavel.R.id.item_title);
		TextView content = (TextView) itemView.findViewById(com.ellavel.R.id.item_des);
		String des = item.des;
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		// Counts readitem rows for this nid. Apostrophes are doubled so the id stays one SQL
		// string literal, and a null nid becomes the text null.
		long rnum = DataSource.count("readitem", "nid='"+String.valueOf(item.nid).replace("'", "''")+"'");
		if(rnum>0){
			if(csl_r!=null){
				title.setTextColor(csl_r);
			}
		}else{
			if(csl_n!=null){
				title.setTextColor(csl_n);
			}
		}
		TextView author = (TextView) itemView.findViewById(R.id.author);
		author.setText("作者:"+ item.author);
		
		TextView date = (TextView) itemView.findViewById(R.id.date);
		date.setText("时间: " + item.u_date);
		
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(com.ellavel.R.id.newsHead);
		// The placeholder is set first so a recycled row never keeps the previous row's picture.
		// Only icons longer than 10 characters after trimming are fetched, relative to Urls.main.
		iv.setImageDrawable(defaultimage);
		if(icon!=null&&icon.trim().length()>10){
			ShareApplication.mImageWorker.loadImage(Urls.main+icon, iv);
		}
		return itemView;
	}

	@Override
	public View getListHeadview(final Listitem item) {
		// One header view is kept and refilled on each call.
		if(listhead==null){
			listhead=LayoutInflater.from(getActivity()).inflate(com.ellavel.R.layout.headlist,null);
		}
		ImageView list_head_image=(ImageView) listhead.findViewById(com.ellavel.R.id.head_image);
		TextView list_head_view=(TextView) listhead.findViewById(com.ellavel.R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon, list_head_image);
		return listhead;
	}
	

	@Override
	public void itemClick(Listitem item, int position) {
		// The whole adapter list is published on ShareApplication before the activity starts.
		// current_index drops the header rows, so position 3 with one header gives 2.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			i.putExtra("current_index", position-listview.getHeaderViewsCount());
			i.setClass(context, ArticleActivity.class);
			i.putExtra("item", item);
			i.putExtra("which", "listitemfa");
			context.startActivity(i);
		}
	}

}
