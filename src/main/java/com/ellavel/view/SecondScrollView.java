/*
 * A vertical layout of an optional header, a horizontally scrolling bar of parts, and a content
 * frame that fills the rest. The bar is built once, on first attachment to a window, from
 * getParts(). Each cell stacks a hidden marker from getItem_move under a clickable item from
 * getItem, whose tag is its index. A click goes through changePart to changeFragment, which shows
 * only that index's marker and puts the Fragment from initFragment into the content frame. The
 * context must be a FragmentActivity, and the first part opens as soon as the bar is built.
 */
package com.ellavel.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.entity.part;

import java.util.List;

/**
 * 头部 + 栏目条 + 内容区。栏目来自 getParts()，每个栏目的 Fragment 由 initFragment 给出，
 * 经所在 FragmentActivity 的 FragmentManager 放进内容区。栏目条在加入窗口时建好（头部先由
 * setHeaderView 加入），并打开第一个栏目。
 */
public abstract class SecondScrollView extends LinearLayout {
	/** 当前选中的栏目视图 */
	public View old_item;
	/**
	 * parts and moves share their indices with the item tags; an entry of moves is null when
	 * getItem_move returned null for it.
	 */
	List<part> parts;
	View[] moves;
	FrameLayout content;
	/**
	 * onAttachedToWindow can run again after the view is detached and reattached, so this flag
	 * keeps the bar and content frame from being added twice.
	 */
	boolean built = false;

	public SecondScrollView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!built) {
			built = true;
			build();
		}
	}

	void build() {
		parts = getParts();
		HorizontalScrollView bar = new HorizontalScrollView(getContext());
		// fillViewport stretches the row to the bar's width when the cells together are narrower
		// than the screen.
		bar.setFillViewport(true);
		bar.setHorizontalScrollBarEnabled(false);
		bar.setBackgroundColor(0xFF3A3A3A);
		LinearLayout all = new LinearLayout(getContext());
		all.setOrientation(HORIZONTAL);
		bar.addView(all);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = new FrameLayout(getContext());
		// The frame needs an id because the fragment transaction names its container by id.
		content.setId(View.generateViewId());
		// Zero height with weight 1 lets the content take all the height left after the header and
		// the bar.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		int n = parts.size();
		moves = new View[n];
		// Each cell gets an equal share of the screen width, and Math.max keeps n = 0 from
		// dividing by zero; on a 1080-pixel screen with 4 parts each cell is 270 pixels wide.
		int w = getResources().getDisplayMetrics().widthPixels / Math.max(n, 1);
		// 44 dp converted to pixels, e.g. 132 at density 3.0.
		int h = (int) (44 * getResources().getDisplayMetrics().density);
		View first = null;
		for (int i = 0; i < n; i++) {
			part p = parts.get(i);
			FrameLayout cell = new FrameLayout(getContext());
			View move = getItem_move(i, p);
			if (move != null) {
				move.setVisibility(View.INVISIBLE);
				cell.addView(move, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
			moves[i] = move;
			View item = getItem(i, p);
			// changeFragment reads this index tag to find the marker and the part for a clicked
			// item.
			item.setTag(Integer.valueOf(i));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changePart(v);
				}
			});
			cell.addView(item, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
			all.addView(cell, getInit_Secondlayoutparam(w, h));
			if (i == 0) {
				first = item;
			}
		}
		if (first != null) {
			// Opens the first part right away, so the content frame is filled whenever there is at
			// least one part; with no parts it stays empty.
			changePart(first);
		}
	}

	/**
	 * 头部：把布局加进本视图
	 */
	public void setHeaderView(int layout) {
		// Passing this as root appends the inflated header to the view; called before attachment,
		// it lands above the bar and content that build adds later.
		LayoutInflater.from(getContext()).inflate(layout, this);
	}

	public abstract List<part> getParts();

	/**
	 * @param current_index 栏目序号
	 * @param fragmentinfo 栏目的 part_sa
	 */
	public abstract Fragment initFragment(int current_index, String fragmentinfo);

	/**
	 * 栏目视图，默认显示栏目名
	 */
	public View getItem(int current_index, part item) {
		TextView tv = new TextView(getContext());
		tv.setText(item.part_name);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(10, 0, 10, 0);
		return tv;
	}

	/**
	 * 栏目选中时显示的标记
	 */
	public View getItem_move(int current_index, part item) {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(R.drawable.list_second_move);
		return iv;
	}

	/**
	 * 每个栏目格子的大小
	 */
	public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h) {
		return new LinearLayout.LayoutParams(w, h);
	}

	/**
	 * 点击栏目
	 */
	public void changePart(View v) {
		old_item = v;
		changeFragment(v);
	}

	/**
	 * 显示该栏目的标记，把它的 Fragment 放进内容区
	 */
	public void changeFragment(View v) {
		// Reads the tag set in build, so v must be one of the items created there.
		int index = (Integer) v.getTag();
		for (int i = 0; i < moves.length; i++) {
			if (moves[i] != null) {
				moves[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
			}
		}
		// A new Fragment is requested on every switch and replaces whatever the content frame
		// held; the cast requires the context to be a FragmentActivity.
		Fragment f = initFragment(index, parts.get(index).part_sa);
		((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
				.replace(content.getId(), f).commit();
	}
}
