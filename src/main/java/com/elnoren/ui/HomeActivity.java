/*
 * Home screen built on AbsHomeActivity. Two seconds after creation it shows a pop-up ad. dothings
 * sends a tapped part button to MainActivity with the part id and its indicator id, or opens
 * settings. itemClick opens the article reader or the image viewer, chosen by the item's sugfrom.
 */
package com.elnoren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ellavel.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.ui.AbsHomeActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public class HomeActivity extends AbsHomeActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Created on the main thread, so the ad call runs on the UI thread 2000 ms later.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run(){
				new ClientShowAd().showAdPOP_UP(HomeActivity.this, 2, 1, "");
			}
		}, 2000);
	}

	@Override
	public void dothings(View v){
		Intent i ;
		// The tapped id goes in "type" as a com.ellavel.R id, while "move" is the matching
		// com.galbefen.R view id.
		if(v.getId() == R.id.main_part1){
			i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("type", R.id.main_part1);
			i.putExtra("move", com.galbefen.R.id.main_part1_move);
			startActivity(i);
		}else if(v.getId() == R.id.main_part2){
			i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("type", R.id.main_part2);
			i.putExtra("move", com.galbefen.R.id.main_part2_move);
			startActivity(i);
		}else if(v.getId() == R.id.main_part3){
			i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("type", R.id.main_part3);
			i.putExtra("move", com.galbefen.R.id.main_part3_move);
			startActivity(i);
		}else if(v.getId() == R.id.title_right){
			i = new Intent();
			i.setClass(this, SettingActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void itemClick(Listitem li, int current_index, List current_items){
		Intent i = new Intent();
		switch(li.sugfrom){
		// Article: the whole current list goes into the static ShareApplication.items, and only
		// the index and the tapped item travel in the intent.
		case 0:
			ShareApplication.items = current_items;
			i.setClass(this, ArticleActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("item", li);
			i.putExtra("which", "listitemfa");
			break;
		case 1:
			// Image: only title and icon are copied into the PicItem; the list is passed as an
			// ArrayList, so current_items must be an ArrayList for the cast to succeed.
			PicItem pic = new PicItem();
			pic.title = li.title;
			pic.icon = li.icon;
			i.setClass(this, ImageDetailActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("current_item", pic);
			i.putExtra("current_items", (ArrayList)current_items);
			break;
		}
		startActivity(i);
	}
}
