/*
 * Favorites screen built on SecondScrollView: a tab strip of three parts, each backed by a list
 * fragment. The inner subclass supplies the header, the tab text views, the move indicator, the
 * tab layout params and the fragment for each tab index. changePart highlights the tapped tab and
 * asks the base to swap fragments only when the tag differs. Back finishes the screen.
 */
package com.elnoren.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.view.SecondScrollView;
import com.elnoren.fragment.TestListFragment;
import com.elnoren.fragment.TestPicListFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FavoritesActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		FavoritSecondView fv = new FavoritSecondView(FavoritesActivity.this);
		this.setContentView(fv);
		// Inflates st_title into the scroll view and binds its back button and title.
		fv.setHeaderView(com.ellavel.R.layout.st_title);
	}

	public class FavoritSecondView extends SecondScrollView{

		public FavoritSecondView(Context context){
			super(context);
		}

		@Override
		public View getItem(int current_index, part item){
			TextView vi = new TextView(getContext());
			vi.setText(item.part_name);
			vi.setTextSize(18);
			vi.setPadding(10, 0, 10, 0);
			vi.setTextColor(getResources().getColor(android.R.color.white));
			return vi;
		}

		@Override
		public View getItem_move(int current_index, part item){
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.list_second_move);
			return iv;
		}

		@Override
		public void setHeaderView(int layout){
			// With a non-null root, inflate attaches the layout to this and returns this, so the
			// findViewById calls below search the whole view.
			View h = LayoutInflater.from(getContext()).inflate(layout, this);
			ImageView back = (ImageView)h.findViewById(R.id.back);
			back.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					finish();
				}
			});
			TextView name = (TextView)h.findViewById(R.id.head_ttile);
			name.setText(com.ellavel.R.string.setting_collect_title);
		}

		@Override
		public List<part> getParts(){
			// List order is the tab index used by initFragment: 0 小说, 1 文章, 2 漫画.
			List<part> parts = new ArrayList<part>();
			part a;
			a = new part();
			a.part_name = "小说";
			a.part_sa = "AbsFavoritesActivitylistitempicfa";
			a.part_type = "news";
			parts.add(a);
			a = new part();
			a.part_name = "文章";
			a.part_sa = "AbsFavoritesActivitylistitemfa";
			a.part_type = "news";
			parts.add(a);
			a = new part();
			a.part_name = "漫画";
			a.part_sa = "AbsFavoritesActivitylistitempicfamanhua";
			a.part_type = "news";
			parts.add(a);
			return parts;
		}

		/**
		 * 设置菜单宽和高
		 * 
		 * @param w
		 * @param h
		 */
		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h){
			// Width comes from the base class; h is not used and the height wraps the content.
			return new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		/**
		 * 初始化需要加载的Fragment
		 * 
		 * @param current_index
		 * @param part_id
		 */
		@SuppressWarnings({"rawtypes", "unchecked"})
		@Override
		public Fragment initFragment(int current_index, String part_id){
			ListFragment f;
			// Indexes 0 and 2 get the picture list and index 1 gets the plain list; any index
			// above 2 also gets the picture list, and all of them use the same layout.
			if(current_index == 0){
				f = TestPicListFragment.newInstance(part_id);
				f.setLayoutResource(R.layout.main_list_shouchang);
			}else if(current_index == 1){
				f = TestListFragment.newInstance(part_id);
				f.setLayoutResource(R.layout.main_list_shouchang);
			}else{
				f = TestPicListFragment.newInstance(part_id);
				f.setLayoutResource(R.layout.main_list_shouchang);
			}

			return f;
		}

		@Override
		public void changePart(View v){
			((TextView)v).setTextColor(getResources().getColor(R.color.juse));
			// The previous tab, when it is another one, is reset to white.
			if(old_item != null && old_item != v){
				((TextView)old_item).setTextColor(getResources().getColor(android.R.color.white));
			}
			// Each tab must carry a tag; tapping the tab that is already selected, with an equal
			// tag, does not reload its fragment.
			if(old_item == null || !v.getTag().equals(old_item.getTag())){
				old_item = v;
				changeFragment(v);
			}
		}
	}

	/**
	 * Back finishes and returns true; other keys keep the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
