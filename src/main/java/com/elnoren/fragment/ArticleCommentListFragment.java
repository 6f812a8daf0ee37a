/*
 * Shows the paged comments of one article in a list. newInstance stores the article id, which is
 * also saved to and restored from the instance bundle. Each page is fetched from the commentlist
 * API and parsed by getJsonStringAbreast into Items rows plus a total. After each update the
 * loaded Data goes to an optional OnReflashTotal listener, which can read the total from
 * Data.date.
 */
package com.elnoren.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.dao.JsonDao;
import com.elnoren.entiy.Data;
import com.ellavel.entity.Items;
import com.ellavel.fragment.ListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCommentListFragment  extends ListFragment<Items>{
	
	Drawable defaultimage;
	View listhead;
	

	public void setOnReflashTotal(OnReflashTotal myReflash){
		this.mOnReflashTotal  = myReflash;
	}
	
	public OnReflashTotal getOnReflashTotal(){
		return mOnReflashTotal;
	}
	
	/**
	 * Callback for hosts that need the loaded Data, for example to show the comment total.
	 */
	public static interface OnReflashTotal{
		
		public void onReflash(Data data);
	}
	
	private OnReflashTotal mOnReflashTotal;
	private static final String KEY_CONTENT = "ArticleCommentListFragment:mId";
	/**
	 * The article whose comments this fragment lists.
	 */
	private String mId;
	
	
	public static ArticleCommentListFragment newInstance(String type) {  
		ArticleCommentListFragment tf = new ArticleCommentListFragment();  
        tf.mId = type;  
        tf.init(type);
        return tf;  
    }  
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {  
        outState.putString(KEY_CONTENT, mId);  
        super.onSaveInstanceState(outState);  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup containers,
			Bundle savedInstanceState){
		// The id is restored from the bundle when the fragment was recreated.
		if ((mId == null) && (savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
			mId = savedInstanceState.getString(KEY_CONTENT);
        }
		return super.onCreateView(inflater, containers, savedInstanceState);
	}
	
	
	@Override
	public void onUpdate() {
		super.onUpdate();
		// This runs after super.onUpdate. The listener is optional, so a fragment without one
		// skips the callback.
		if(mOnReflashTotal!=null){
			mOnReflashTotal.onReflash(data);
		}
	}


	@Override
	public void onfindView(View view) {
		getResources(); 
		setSecond(false);
		// Passes the no-comments string resource to the base list.
		setNotDataCoast(R.string.no_data_comments);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		// Comments have no local copy here, so this returns null.
		return null;
	}

	@Override
	public Data getDataFromNet(String Url,String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		
		// Url and oldtype are ignored, and the address is built from the main_url resource and
		// mId. The offset is page times count, so page 2 with count 10 requests
		// offset=20&count=10.
		return getJsonStringAbreast(getResources().getString(R.string.main_url)
				+ "/api_v2.php?action=commentlist" + "&id=" + mId + "&offset="
				+ (page * count) + "&count=" + count);
	}
	
	public static Data getJsonStringAbreast(String url) throws Exception{
		Data d = new Data();
		String strs = JsonDao.getInfo(url);
		JSONObject root = new JSONObject(strs);
		// getJSONArray and getString throw when a key is missing. A response without list or
		// totals, or a row without name, content or adddate, therefore fails the whole page.
		JSONArray json = root.getJSONArray("list");
		String totals = root.getString("totals");
		ArrayList<Items> al = new ArrayList<Items>();
		int count = json.length();
		for (int i = 0; i < count; i++){
			JSONObject obj = json.getJSONObject(i);
			Items o = new Items();
			o.title = obj.getString("name");
			o.des = obj.getString("content");
			
			o.other = obj.getString("adddate");
			
			al.add(o);
		}
		d.list = al;
		// The total is carried in the date field, where an OnReflashTotal listener can read it.
		d.date = totals;
		return d;
	}
	

	@Override
	public void itemClick(Items item, int position) {
		
	}

	@Override
	public View getListItemview(View itemView, Items item, int position) {
		if (itemView == null) {
			// A row is inflated only when no recycled view is passed in; each call then refills
			// all three text views.
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.article_comment_items, null); 
		}
		TextView title = (TextView) itemView.findViewById(R.id.article_comment_title);
		TextView content = (TextView) itemView.findViewById(R.id.article_comment_des);
		TextView time = (TextView) itemView.findViewById(R.id.article_comment_time);
		String des = item.des;
		// Covers both a null field and the literal text null, which getString returns for a JSON
		// null.
		if (des == null || "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		time.setText(item.other);
		return itemView;
	}

	@Override
	public View getListHeadview(final Items item) {
		return null;
	}
	

}
