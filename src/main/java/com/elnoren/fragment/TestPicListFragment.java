/*
 * Shows a list of picture items laid out `size` (2) to a row, and opens a comic or novel screen
 * when a picture is tapped. The DB and network loaders ask for `count*size` items and group them
 * into rows with `PictorialOperate.packing`. `getListItemview` then builds one cell per item in
 * each row. `onfindView` sizes the cells from the stored phone width, so it must run before any
 * row is built. The list type `parttype` is saved in the instance state and read back when the
 * view is recreated, and `jump` uses it to choose the target activity.
 */
package com.elnoren.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.elnoren.entiy.Data;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.elnoren.ui.ManHuaInfoActivity;
import com.elnoren.ui.NovelCatalogActivity;
import com.elnoren.entiy.Urls;
import com.utils.cache.PerfHelper;
import com.utils.cache.PictorialOperate;


public class TestPicListFragment extends ListFragment<Pictorial> {
	/**
	 * Bundle key that carries `parttype` across recreation; `onSaveInstanceState` writes it and
	 * `onCreateView` reads it.
	 */
	private static final String KEY_CONTENT = "TestPicListFragment:parttype";
	public static ListFragment<Pictorial> newInstance(String type) {
		TestPicListFragment tf = new TestPicListFragment();
		tf.init(type);
		return tf;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Restores only while `parttype` is still null, so a type already set through `init` in
		// `newInstance` takes priority over the saved one.
		if (parttype == null && savedInstanceState != null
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
	Drawable defaultimage;
	@Override
	public void onfindView(View view) {
		getResources();
		setHasADshow(false);
		setSecond(true);
		// All sizes scale a 720-wide design to the phone width. At 720 a row is 500 high, each
		// cell 360 wide (720/size), the background 330x500 and the image 330x420. At 1080 these
		// become 750, 540, 495x750 and 495x630.
		int itemtotalheight  = PerfHelper.getIntData(PerfHelper.phone_w)*500/720;
		list_param = new AbsListView.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w)/size, itemtotalheight);
		int lin_param_w  = PerfHelper.getIntData(PerfHelper.phone_w)*330/720;
		int lin_param_h  = PerfHelper.getIntData(PerfHelper.phone_w)*500/720;
		lin_param = new LinearLayout.LayoutParams(lin_param_w, lin_param_h);
		int fra_param_w  = PerfHelper.getIntData(PerfHelper.phone_w)*330/720;
		int fra_param_h  = PerfHelper.getIntData(PerfHelper.phone_w)*420/720;
		fra_param = new RelativeLayout.LayoutParams(fra_param_w, fra_param_h);
		setsecond_Canscroll(false);
		parttype.startsWith("AbsFavoritesActivity");
		// Rows per page; with `size` 2 the loaders below request 16 items for 8 rows.
		count = 8;
	}
	@Override
	public View addSecondViewItem(part p,int position) {
		TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}
	@Override
	public void onSecondChange(View current,View oldview,View move) {
		if(current instanceof TextView) {
			if (oldview!=null) {
				((TextView)oldview).setTextColor(getResources().getColor(R.color.white));
			}
			((TextView)current).setTextColor(getResources().getColor(R.color.juse));
		}
	}
	@Override
	public View addSecondViewMoveItem(int position) {
		ImageView iv= new ImageView(context);
		iv.setImageResource(R.drawable.list_second_move);
		return iv;
	}
	@Override
	public View getListHeadview(Pictorial item) {
		return null;
	}
	@Override
	public void itemClick(Pictorial item,int position) {
	}
	@Override
	public View getListItemview(View itemView,Pictorial row,int position) {
		hold h = null;
		int count =row.piclist.size(); 
		if(itemView!=null)
			h = (hold)itemView.getTag();
		// A recycled row is reused only if its holder has `size` cells and this row also has
		// `size` items. Otherwise a new horizontal row with one cell per item is built, so a short
		// last row (for example a single item) always gets fresh views.
		if(h==null||h.vs.length!=size||count!=size) {
			itemView=new LinearLayout(getActivity());
			h = new hold();
			h.vs = new Viewitem[count];
			for(int i=0;i<count;i++) {
				Viewitem vi=new Viewitem();
				View item = LayoutInflater.from(getActivity()).inflate(com.ellavel.R.layout.listitem_pic, null);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				item.setLayoutParams(list_param);
				item.findViewById(com.ellavel.R.id.image_background).setLayoutParams(lin_param);
				vi.image = (ImageView)item.findViewById(com.ellavel.R.id.image_icon);
				vi.image.setLayoutParams(fra_param);
				vi.anxia = (ImageView)item.findViewById(R.id.mdimage3);
				vi.anxia.setLayoutParams(fra_param);
				vi.anxia.setOnClickListener(clickListener);
				// The overlay view's tag holds the PicItem that `clickListener` reads on a tap.
				vi.anxia.setTag(row.piclist.get(i));
				vi.text = (TextView)item.findViewById(com.ellavel.R.id.image_text);
				h.vs[i] = vi;
				((LinearLayout)itemView).addView(item);
				vi.image.setOnClickListener(clickListener);
			}
			itemView.setTag(h);
		}
		for(int i=0;i<count;i++) {
			PicItem p = row.piclist.get(i);
			Viewitem cell = h.vs[i];
			cell.text.setText("《"+p.title+"》");
			// The tag is reset on every bind, so a reused row opens the item it now shows, not the
			// one it first held.
			cell.anxia.setTag(row.piclist.get(i));
			ShareApplication.mImageWorker.loadImage(Urls.main+p.icon, cell.image);
		}
		return itemView;
	}
	
	/**
	 * Shared by all cells; it reads the tapped view's tag as a PicItem and passes it to `jump`.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PicItem picItem = (PicItem)v.getTag();
			jump(picItem);
		}
	};
	
	public void jump(PicItem p) {
		Intent i;
		// parttype must be non-null here. "mhtx" and the comic favourites open the comic page, and
		// every other type opens the novel catalogue.
		if(parttype.equals("mhtx")||parttype.endsWith("manhua"))
			i = new Intent(getActivity(), ManHuaInfoActivity.class);
		else
			i = new Intent(getActivity(), NovelCatalogActivity.class);
		i.putExtra("extra_image", 0);
		// Flattens the loaded rows back into a single item list, so `current_index` is the item's
		// position among all items rather than its row number.
		ShareApplication.draw_items = PictorialOperate.unboxing(list_adapter.datas);
		i.putExtra("current_index", ShareApplication.draw_items.indexOf(p));
		i.putExtra("picitem", p);
		startActivity(i);
	}
	RelativeLayout.LayoutParams fra_param;
	LinearLayout.LayoutParams lin_param;
	AbsListView.LayoutParams list_param;
	
	static class hold {
		public Viewitem[] vs;
	}
	static class Viewitem {
		ImageView image;
		ImageView anxia;
		TextView text;
	}
	
	View listhead;
	/**
	 * Items per row; it divides the screen width among the cells and multiplies the page size
	 * passed to both loaders.
	 */
	private int size=2;
	@Override
	public Data getDataFromDB(String oldtype,int page,int count) throws Exception {
		// Requests `count*size` items so packing yields `count` rows, for example 8 → 16 items → 8
		// rows. A null result or empty list is returned without packing.
		Data d = DataSource.getPicListDataByDB("listitempic",oldtype, page, count*size,com.ellavel.entity.PicItem.class);
		if(d!=null&&d.list!=null&&d.list.size()>0)
			d.list = PictorialOperate.packing(d.list,size);
		return d;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype1)
			throws Exception {
		// Same scaling and packing as the DB path, but read from `Urls.draw_list`.
		Data d = DataSource.getPicListByNet(Urls.draw_list, oldtype, page, count*size, isfirst);
		if(d!=null&&d.list!=null&&d.list.size()>0)
		d.list = PictorialOperate.packing(d.list,size);
		return d; 
	}
	
	
}
