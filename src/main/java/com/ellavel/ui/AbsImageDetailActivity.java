/*
 * Image-set viewer that takes the current PicItem from Intent extras, or the nid of an indexed
 * Listitem from the home list. It then calls onBeginCreate and initData. A subclass fills pics and
 * messages h, which builds the pager or shows the no-data or network-error text. Each page decodes
 * a local big image when the file exists and otherwise fetches it. The favourite button adds or
 * removes the set in listitempicfa, and onDestroy reports viewing time when time is set.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.elnoren.entiy.PicListItem;
import com.elnoren.entiy.Urls;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageFetcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图集：current_item（extra content 或 current_item）的各页图片放在 ViewPager 里，
 * 已解压到 pic_cache/bigimages/ 的图片读本地，否则从网络取。draw_fav 收藏到 listitempicfa。
 * 子类在 initData 里取得 pics 后给 h 发消息：1 显示，10004 无数据，4 网络错误。
 */
public abstract class AbsImageDetailActivity extends Activity {
	/**
	 * Never null after onCreate, though its nid and title may still be null.
	 */
	public PicItem current_item;
	public DBHelper db;
	public ImageView favorite_image;
	/** 图集各页（PicListItem） */
	public List pics;
	/**
	 * Set by subclasses; onDestroy reports only when time is non-null.
	 */
	public Date start_time;
	public SetApptime time;
	ViewPager pager;
	TextView title;
	View loading;
	TextView nodata;

	public Handler h = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the loading view, including codes the switch does not handle.
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				showPics();
				break;
			case 10004:
				nodata.setText(R.string.no_data);
				nodata.setVisibility(View.VISIBLE);
				break;
			case 4:
				nodata.setText(R.string.network_error);
				nodata.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_detail_pager);
		db = DBHelper.getDBHelper();
		current_item = (PicItem) getIntent().getSerializableExtra("content");
		if (current_item == null) {
			current_item = (PicItem) getIntent().getSerializableExtra("current_item");
		}
		if (current_item == null) {
			// An empty item lets later code use current_item without null checks; its nid and
			// title stay null.
			current_item = new PicItem();
		}
		// 首页推荐进来时图集id在推荐列表的那一项里
		if (current_item.nid == null) {
			List items = (List) getIntent().getSerializableExtra("current_items");
			// The index must fall inside the list and point to a Listitem, or nid stays null.
			int index = getIntent().getIntExtra("current_index", -1);
			if (items != null && index >= 0 && index < items.size()
					&& items.get(index) instanceof Listitem) {
				current_item.nid = ((Listitem) items.get(index)).nid;
			}
		}
		ImageFetcher.shared(this);
		pager = (ViewPager) findViewById(R.id.pager);
		title = (TextView) findViewById(R.id.draw_title);
		loading = findViewById(R.id.loading);
		nodata = (TextView) findViewById(R.id.nodata);
		title.setText(current_item.title);
		favorite_image = (ImageView) findViewById(R.id.draw_fav);
		favorite_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		// Runs after the views are found, so subclasses can use them; initData comes last.
		onBeginCreate();
		initData();
	}

	/**
	 * 收藏或取消收藏当前图集
	 */
	void toggleFavorite() {
		// Without a nid the set cannot be matched, so nothing is stored.
		if (current_item.nid == null) {
			return;
		}
		String[] args = new String[] { current_item.nid };
		// No row with this nid means insert; otherwise the row is removed.
		if (db.select("listitempicfa", PicItem.class, "nid=?", args, 0, 1).isEmpty()) {
			db.insertObject(current_item, "listitempicfa");
			favorite_image.setImageResource(R.drawable.pic_faved_btn);
			Utils.showToast(R.string.collect_success);
		} else {
			db.delete_fav("listitempicfa", "nid=?", args);
			favorite_image.setImageResource(R.drawable.pic_favorites_btn);
			Utils.showToast(R.string.cancel_collect);
		}
	}

	void showPics() {
		nodata.setText(R.string.no_data);
		// pics must be set before message 1; an empty list shows the no-data text over an empty
		// pager.
		nodata.setVisibility(pics.size() == 0 ? View.VISIBLE : View.GONE);
		// pics is read on each call, so changing it later needs a new adapter or
		// notifyDataSetChanged.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(AbsImageDetailActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String icon = ((PicListItem) pics.get(position)).icon;
				String local = "pic_cache/bigimages/" + FileUtils.converPathToName(icon);
				if (FileUtils.isFileExist(local)) {
					// Decoding prepends FileUtils.sdPath to the same relative path checked above;
					// an unreadable file leaves the view empty.
					iv.setImageBitmap(BitmapFactory.decodeFile(FileUtils.sdPath + local));
				} else {
					ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
				}
				container.addView(iv);
				// The view itself is the page key, matching isViewFromObject.
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * 创建时、取数据前调用
	 */
	public void onBeginCreate() {
	}

	/**
	 * 取得图集的各页
	 */
	public abstract void initData();

	/**
	 * 从网络取图集各页：[{id,title,des,icon,author,adddate}]
	 */
	public List<PicListItem> getDataFromNet(String nid) throws Exception {
		String str = JsonDao.getInfo(Urls.draw_content_url + nid);
		// This reply is a top-level JSON array, unlike the list endpoints' object with a list.
		JSONArray json = new JSONArray(str);
		List<PicListItem> list = new ArrayList<PicListItem>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject obj = json.getJSONObject(i);
			PicListItem o = new PicListItem();
			// Every page gets the set's nid as both nid and n_mark.
			o.nid = nid;
			o.n_mark = nid;
			o.title = obj.optString("title", null);
			o.des = obj.optString("des", null);
			// icon is required: a page without it throws and aborts the whole list.
			o.icon = obj.getString("icon");
			o.author = obj.optString("author", null);
			o.adddate = obj.optString("adddate", null);
			list.add(o);
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			// Reports the start and end times for this nid with type 0; the nid may be null.
			time.up_end_time(start_time, new Date(), current_item.nid, "0");
		}
	}
}
