/*
 * Hosts the bottom tab bar and swaps one list fragment into the content area per tab. beginCreate
 * sets up the shared image fetcher once per process, binds and starts DownloadService and wires
 * the tab buttons; onCreate then selects the first tab. A tap runs onClick, then startSlip, then
 * changePart. The previous tab's icon is reset and the indicator moves. The shown fragment, kept
 * in the inherited frag, is removed and the tab's fragment is added under a tag equal to the tab
 * view's id. While connected, the download service binder sits in DownLoadQueue.mIService.
 */
package com.elnoren.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.fragment.ListFragment;
import com.ellavel.ui.AbsMainActivity;
import com.elnoren.downloadservice.DownLoadQueue;
import com.elnoren.downloadservice.DownloadService;
import com.elnoren.downloadservice.IService;
import com.elnoren.fragment.TestListFragment;
import com.elnoren.fragment.TestPicListFragment;
import com.elnoren.fragment.TestWeiboListFragment;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;

public class MainActivity extends AbsMainActivity implements View.OnClickListener {
	/**
	 * The selected tab button; onClick casts every tapped view to ImageView, so only ImageView
	 * tabs may use this listener.
	 */
	ImageView m_Oldclick;
	ListFragment m_list_frag_1, m_list_frag_2, m_list_frag_3, m_list_frag_4,
			m_list_frag_5, m_list_frag_6, m_list_frag_7;
	Fragment findresult = null;

	/**
	 * 栏目设置
	 * 
	 * @param v
	 */
	public void setting(View v) {
		Intent settting = new Intent();
		settting.setClass(this, CopyOfSettingActivity.class);
		startActivity(settting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tab restored with the screen is dropped, so changePart adds no fragment twice.
		Fragment restored = getSupportFragmentManager().findFragmentById(com.galbefen.R.id.content);
		if (restored != null) {
			getSupportFragmentManager().beginTransaction().remove(restored).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		// m_Oldclick is still null here, so no icon is reset and the first tab is highlighted and
		// shown.
		onClick(findViewById(R.id.main_part1));
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			DownLoadQueue.mIService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder as an IService; the static field is null before
			// connection and again after a disconnect, so readers must check it.
			DownLoadQueue.mIService = IService.Stub.asInterface(service);
		}
	};

	/**
	 * 底部导航栏
	 */
	@Override
	public void beginCreate() {
		// The fetcher is built once and shared through ShareApplication, with thumbnails sized by
		// the image_thumbnail_size dimension.
		if (ShareApplication.mImageWorker == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("images");
			mImageThumbSize = getResources().getDimensionPixelSize(
					com.galbefen.R.dimen.image_thumbnail_size);
			mImageWorker = new ImageFetcher(this, mImageThumbSize);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this,
					cacheParams));
			ShareApplication.mImageWorker = mImageWorker;
		}
		Intent serIntent = new Intent(this, DownloadService.class);
		bindService(serIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		// Binding and also starting keeps DownloadService running after onDestroy unbinds it.
		startService(serIntent);

		sethasHome(false);

		findViewById(R.id.main_part1).setOnClickListener(this);
		findViewById(R.id.main_part2).setOnClickListener(this);
		findViewById(R.id.main_part3).setOnClickListener(this);
		super.beginCreate();
	}

	@Override
	public ImageView[] initMoveView(int sum) {
		// sum must be at least 3, or filling the three indicator slots throws
		// ArrayIndexOutOfBoundsException; any slots past index 2 stay null.
		ImageView[] m_MoveView = new ImageView[sum];

		m_MoveView[0] = (ImageView) findViewById(com.galbefen.R.id.main_part1_move);
		m_MoveView[1] = (ImageView) findViewById(com.galbefen.R.id.main_part2_move);
		m_MoveView[2] = (ImageView) findViewById(com.galbefen.R.id.main_part3_move);
		return m_MoveView;
	}

	@Override
	public void onClick(View current_view) {
		if (m_Oldclick != null) {
			// Tapping the selected tab again changes nothing, so its fragment is not re-added.
			if (m_Oldclick.getId() == current_view.getId()) {
				return;
			} else {
				// The old tab gets its normal _n image here; changePart gives the new one its
				// highlighted _h image.
				if (m_Oldclick.getId() == R.id.main_part1) {
					m_Oldclick.setImageResource(R.drawable.main_part_1_n);
				} else if (m_Oldclick.getId() == R.id.main_part2) {
					m_Oldclick.setImageResource(R.drawable.main_part_2_n);
				} else if (m_Oldclick.getId() == R.id.main_part3) {
					m_Oldclick.setImageResource(R.drawable.main_part_3_n);
				} else if (m_Oldclick.getId() == R.id.main_part4) {
					m_Oldclick.setImageResource(R.drawable.main_part_4_n);
				} else if (m_Oldclick.getId() == R.id.main_part5) {
					m_Oldclick.setImageResource(R.drawable.main_part_5_n);
				}
			}
		}
		m_Oldclick = (ImageView) current_view;

		if (current_view.getId() == R.id.main_part1) {
			startSlip(current_view, m_MoveView[0]);
		} else if (current_view.getId() == R.id.main_part2) {
			startSlip(current_view, m_MoveView[1]);
		} else if (current_view.getId() == R.id.main_part3) {
			startSlip(current_view, m_MoveView[2]);
		} else if (current_view.getId() == R.id.main_part4) {
			startSlip(current_view, m_MoveView[3]);
		} else if (current_view.getId() == R.id.main_part5) {
			startSlip(current_view, m_MoveView[4]);
		}

	}

	/**
	 * 初始化开始切换
	 * 
	 * @param current_View
	 * @param current_MoveView
	 */
	@Override
	public void startSlip(View current_View, View current_MoveView) {
		// number takes the indicator's current left edge in pixels, e.g. 240 for an indicator
		// placed 240 px from its parent's left, before updataCurView runs.
		number = current_MoveView.getLeft();
		updataCurView(current_MoveView);
		changePart(current_View, getSupportFragmentManager());
	}

	/**
	 * 按钮单击切换事件
	 * 
	 * @param current_view
	 * @param fragmentManager
	 */
	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Each branch follows the same steps: highlight the tab, reuse a fragment found by tag or
		// kept in its field, else create one, then remove the shown fragment and add the chosen
		// one to the content area.
		if (current_view.getId() == R.id.main_part1) {
			m_Oldclick.setImageResource(com.galbefen.R.drawable.main_part_1_h);
			// The tag is the tab view's id as a decimal string, so an id of 2131230720 gives the
			// tag "2131230720".
			findresult = fragmentManager.findFragmentByTag(R.id.main_part1
					+ "");
			if (findresult != null) {
				m_list_frag_1 = (TestPicListFragment) findresult;

			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = TestPicListFragment.newInstance("xiaoshuo");
			}
			// frag holds the fragment now shown; it is removed before the new one is added so only
			// one tab's fragment sits in the content area.
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;

			fragmentTransaction.add(com.galbefen.R.id.content, frag,
					R.id.main_part1 + "");

			// commit only schedules the transaction; it runs on a later pass of the main thread.
			fragmentTransaction.commit();

		} else if (current_view.getId() == R.id.main_part2) {
			m_Oldclick.setImageResource(com.galbefen.R.drawable.main_part_2_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag(R.id.main_part2
					+ "");
			if (findresult != null) {
				m_list_frag_2 = (TestListFragment) findresult;

			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = TestListFragment.newInstance("yule");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_2;

			fragmentTransaction.add(com.galbefen.R.id.content, frag,
					R.id.main_part2 + "");

			fragmentTransaction.commit();

		} else if (current_view.getId() == R.id.main_part3) {
			m_Oldclick.setImageResource(com.galbefen.R.drawable.main_part_3_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag(R.id.main_part3
					+ "");
			if (findresult != null) {
				m_list_frag_3 = (TestPicListFragment) findresult;

			}
			if (m_list_frag_3 == null) {
				m_list_frag_3 = TestPicListFragment.newInstance("mhtx");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_3;

			fragmentTransaction.add(com.galbefen.R.id.content, frag,
					R.id.main_part3 + "");

			fragmentTransaction.commit();

		} else if (current_view.getId() == R.id.main_part4) {
			// Tabs 4 and 5 take their highlighted images from com.ellavel.R, unlike tabs 1 to
			// 3.
			m_Oldclick.setImageResource(R.drawable.main_part4_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag(R.id.main_part4
					+ "");
			if (findresult != null) {
				m_list_frag_4 = (TestWeiboListFragment) findresult;

			}
			if (m_list_frag_4 == null) {
				m_list_frag_4 = TestWeiboListFragment.newInstance("1704582547");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_4;

			fragmentTransaction.add(com.galbefen.R.id.content, frag,
					R.id.main_part4 + "");

			fragmentTransaction.commit();

		} else if (current_view.getId() == R.id.main_part5) {
			m_Oldclick.setImageResource(R.drawable.main_part5_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag(R.id.main_part5
					+ "");
			if (findresult != null) {

				m_list_frag_5 = (TestListFragment) findresult;

			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			// Here the fragment is created after the remove is queued; since the transaction
			// applies its steps only at commit, the result matches the other branches.
			if (m_list_frag_5 == null) {

				m_list_frag_5 = TestListFragment.newInstance("sblt");

			}
			frag = m_list_frag_5;
			fragmentTransaction.add(com.galbefen.R.id.content, frag,
					R.id.main_part5 + "");
			fragmentTransaction.commit();

		}
	}

	/**
	 * 按钮单击切换的其他事情
	 * 
	 * @param current_view
	 */
	@Override
	public void dothings(View current_view) {
	}

	@Override
	protected void onDestroy() {
		// Unbinding pairs with the bindService in beginCreate; the service itself stays started.
		unbindService(serviceConnection);
		super.onDestroy();
	}
}
