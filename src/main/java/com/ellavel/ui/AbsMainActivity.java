/*
 * Base for the main screen. onCreate hides the title bar, sets the main layout and calls
 * beginCreate. beginCreate asks the subclass for the part markers through initMoveView. After
 * creation, onPostCreate treats the int extra "type" as a view id and clicks that view, so the
 * part opens through the subclass's own click handling. updataCurView then shows only the chosen
 * part's marker.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galbefen.R;
import com.utils.cache.ImageFetcher;

/**
 * 主界面：底部栏目按钮（main_part1..3）和各自的标记，内容区 content 放当前栏目的 Fragment。
 * 子类负责切换（startSlip、changePart）。
 */
public abstract class AbsMainActivity extends FragmentActivity {
	public int mImageThumbSize;
	public ImageFetcher mImageWorker;
	/** 内容区当前的 Fragment */
	public Fragment frag;
	/** 各栏目的标记，下标与栏目对应 */
	public ImageView[] m_MoveView;
	/** 当前标记的横向位置 */
	public int number;
	boolean hasHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		beginCreate();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 从首页进来时打开 type 指定的栏目
		int type = getIntent().getIntExtra("type", 0);
		// Without the extra the default is 0, so no view is looked up or clicked.
		if (type != 0) {
			View v = findViewById(type);
			if (v != null) {
				// performClick runs the listener registered on that view, so the part opens by the
				// same path as a user tap.
				v.performClick();
			}
		}
	}

	/**
	 * 创建时的准备，默认取得各栏目的标记。
	 */
	public void beginCreate() {
		// Asks for three markers, one per bottom part; updataCurView scans the returned array.
		m_MoveView = initMoveView(3);
	}

	/**
	 * 只显示选中栏目的标记
	 */
	public void updataCurView(View move) {
		for (ImageView iv : m_MoveView) {
			if (iv != null) {
				// Markers are compared by identity, so move must be one of the ImageViews in
				// m_MoveView to become visible.
				iv.setVisibility(iv == move ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * 是否由首页打开
	 */
	public void sethasHome(boolean hasHome) {
		this.hasHome = hasHome;
	}

	public abstract ImageView[] initMoveView(int sum);

	public abstract void startSlip(View current_View, View current_MoveView);

	public abstract void changePart(View current_view, FragmentManager fragmentManager);

	public abstract void dothings(View current_view);
}
