/*
 * Base list screen that shows the cached page at once, then loads the same page from the network
 * on a worker thread and hands the result to a main-thread handler. An optional column bar, built
 * from the parts table when second is set, switches type and reloads. Each reload bumps
 * generation, which travels in msg.arg2, so results for an earlier column are dropped. Results
 * that arrive while detached are kept in pending and replayed when the view is requested again;
 * the root view and its rows survive re-attachment.
 */
package com.ellavel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.elnoren.entiy.Data;
import com.elnoren.entiy.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页：可选的栏目条，列表（头部、分页的底部），先显示缓存再取网络数据。
 * 子类给出每一行、头部的视图和点击的处理。
 */
public abstract class ListFragment<T> extends Fragment {
	/**
	 * Message codes: LOADED carries a Data or null, and FAILED is sent for any exception from the
	 * network or cache load.
	 */
	private static final int LOADED = 1;
	private static final int FAILED = 4;

	/** 频道类型，栏目表 parts 的 part_type */
	public String parttype;
	/** 每页条数 */
	public int count = 10;
	public ListView listview;
	public DataAdapter list_adapter;
	public Context context;
	/** 最近一次显示的数据 */
	public Data data;

	int layoutResource = R.layout.main_list;
	/**
	 * When true and the parts table has rows for parttype, a column bar is built and its first
	 * column is loaded instead of parttype.
	 */
	boolean second = false;
	/**
	 * True makes column cells wrap their content; false gives every cell equal width.
	 */
	boolean second_canscroll = true;
	boolean hasADshow = false;
	/**
	 * String id shown when the list has neither rows nor a header.
	 */
	int notDataCoast = R.string.no_data;

	View root;
	TextView nodata;
	View loadingView;
	View footer;
	TextView footer_text;
	View footer_pb;
	View headview;
	/** 当前栏目的类型（栏目的 part_sa，没有栏目时为 parttype） */
	String type;
	/**
	 * Last page shown; loadMore asks for page+1.
	 */
	int page = 0;
	/**
	 * Blocks further loadMore calls while a request runs; cleared when a current-generation result
	 * is handled with an activity present.
	 */
	boolean loading = false;
	/**
	 * True only when the last shown page was full.
	 */
	boolean hasmore = false;
	/** 每次换栏目加一，丢掉旧栏目迟到的结果 */
	int generation = 0;
	/**
	 * Currently chosen column view and its marker; clicking that column again does nothing.
	 */
	View old_second, old_move;
	/** 离开界面时到达的结果，再次加入时显示 */
	Message pending;

	public void init(String type) {
		this.parttype = type;
	}

	public void setLayoutResource(int id) {
		layoutResource = id;
	}

	public void setSecond(boolean second) {
		this.second = second;
	}

	public void setsecond_Canscroll(boolean canscroll) {
		this.second_canscroll = canscroll;
	}

	public void setHasADshow(boolean show) {
		this.hasADshow = show;
	}

	public void setNotDataCoast(int stringId) {
		notDataCoast = stringId;
	}

	/**
	 * Bound to the main looper, so UI updates from worker results run on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 换过栏目的旧结果不再显示
			if (msg.arg2 != generation) {
				return;
			}
			// A detached fragment has no activity, so a copy is kept; the original message is
			// recycled after handling.
			if (getActivity() == null) {
				pending = Message.obtain(msg);
				return;
			}
			loading = false;
			footer_pb.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			if (msg.what == LOADED) {
				Data d = (Data) msg.obj;
				if (d != null) {
					show(d, msg.arg1);
				} else if (msg.arg1 > 0) {
					// A null result for a later page means there are no further pages, so the
					// footer is dropped.
					hasmore = false;
					listview.removeFooterView(footer);
				} else if (list_adapter.datas.size() == 0 && headview == null) {
					showNoData(context.getString(notDataCoast));
				}
			} else {
				// Failures keep existing rows; the full-screen error appears only when the list is
				// empty, otherwise a toast.
				footer_text.setText(R.string.network_error);
				if (list_adapter.datas.size() == 0) {
					showNoData(context.getString(R.string.network_error));
				} else {
					Utils.showToast(R.string.network_error);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// 再次加入时沿用已建好的视图和已加载的数据
		if (root != null) {
			if (root.getParent() != null) {
				((ViewGroup) root.getParent()).removeView(root);
			}
			if (pending != null) {
				// The replayed message keeps its generation, so it is still filtered if the column
				// changed meanwhile.
				handler.sendMessage(pending);
				pending = null;
			}
			return root;
		}
		root = inflater.inflate(layoutResource, container, false);
		listview = (ListView) root.findViewById(R.id.list_content);
		nodata = (TextView) root.findViewById(R.id.nodata);
		loadingView = root.findViewById(R.id.loading);
		footer = inflater.inflate(R.layout.footer, null);
		footer_text = (TextView) footer.findViewById(R.id.footer_text);
		footer_pb = footer.findViewById(R.id.footer_pb);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		list_adapter = new DataAdapter();
		listview.setAdapter(list_adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer is a list row too, so tapping it loads the next page.
				if (view == footer) {
					loadMore();
					return;
				}
				// getItemAtPosition counts the header, which returns d.obj as its item, so header
				// taps reach itemClick with the header data.
				T item = (T) parent.getItemAtPosition(position);
				if (item != null) {
					itemClick(item, position);
				}
			}
		});
		// Remembers the value set before attach so the onfindView hook cannot silently replace it.
		int hostCoast = notDataCoast;
		onfindView(root);
		// 宿主在加入前设置的无数据提示优先于子类 onfindView 中的
		if (hostCoast != R.string.no_data) {
			notDataCoast = hostCoast;
		}
		type = parttype;
		List<part> parts = null;
		// At most 100 columns are read for this channel.
		if (second) {
			parts = DBHelper.getDBHelper().select("parts", part.class, "part_type=?",
					new String[] { String.valueOf(parttype) }, 0, 100);
		}
		if (parts != null && parts.size() > 0) {
			buildSecond(parts);
		} else {
			// Without columns, type stays parttype and loads directly.
			reload();
		}
		return root;
	}

	/** 回到界面时重画显示的行（如看过的文章的颜色） */
	@Override
	public void onResume() {
		super.onResume();
		list_adapter.notifyDataSetChanged();
	}

	/**
	 * 栏目条：每个栏目一个格子，标记视图在下，栏目视图在上；选中第一个栏目。
	 */
	void buildSecond(final List<part> parts) {
		root.findViewById(R.id.second_layout).setVisibility(View.VISIBLE);
		LinearLayout all = (LinearLayout) root.findViewById(R.id.seccond_allitem);
		// Clearing first prevents duplicate cells if the bar is built again.
		all.removeAllViews();
		View first = null;
		for (int i = 0; i < parts.size(); i++) {
			final part p = parts.get(i);
			final FrameLayout cell = new FrameLayout(context);
			final View move = addSecondViewMoveItem(i);
			if (move != null) {
				// Markers start hidden; chooseSecond shows the selected one.
				move.setVisibility(View.INVISIBLE);
				cell.addView(move, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
			final View item = addSecondViewItem(p, i);
			cell.addView(item, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					android.view.Gravity.CENTER));
			LinearLayout.LayoutParams lp;
			if (second_canscroll) {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
			} else {
				// Zero width with weight 1 splits the bar evenly across all columns.
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			}
			all.addView(cell, lp);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseSecond(item, move, p);
				}
			});
			if (i == 0) {
				first = cell;
			}
		}
		// Clicking the first cell runs chooseSecond, which starts the first load; callers pass a
		// non-empty list, as onCreateView checks.
		first.performClick();
	}

	void chooseSecond(View item, View move, part p) {
		// Re-selecting the current column does not reload.
		if (item == old_second) {
			return;
		}
		if (old_move != null) {
			old_move.setVisibility(View.INVISIBLE);
		}
		if (move != null) {
			move.setVisibility(View.VISIBLE);
		}
		onSecondChange(item, old_second, move);
		old_second = item;
		old_move = move;
		// The column's part_sa becomes the type passed to the cache and network loaders.
		type = p.part_sa;
		reload();
	}

	/**
	 * 清空列表，从第0页重新加载当前栏目。
	 */
	void reload() {
		// Any request still running for the previous type now fails the generation check in the
		// handler.
		generation++;
		page = 0;
		hasmore = false;
		data = null;
		// The header and footer are removed too, so old ones do not stay above the new column's
		// data.
		list_adapter.datas.clear();
		if (headview != null) {
			listview.removeHeaderView(headview);
			headview = null;
		}
		listview.removeFooterView(footer);
		list_adapter.notifyDataSetChanged();
		nodata.setVisibility(View.GONE);
		// 先显示缓存
		Data d = null;
		try {
			d = getDataFromDB(type, 0, count);
		} catch (Exception e) {
			// Cache errors are only logged, and the network load below still runs.
			e.printStackTrace();
		}
		if (d != null && d.list != null && d.list.size() > 0) {
			show(d, 0);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
		// The network load runs even after showing the cache; a non-null page 0 result then
		// replaces the cached rows.
		load(0);
	}

	void loadMore() {
		// Ignored while a request runs or when the last page was short.
		if (!loading && hasmore) {
			load(page + 1);
		}
	}

	/**
	 * 在工作线程取一页网络数据，结果交给主线程显示。
	 */
	void load(final int p) {
		loading = true;
		footer_pb.setVisibility(View.VISIBLE);
		footer_text.setText(com.ellavel.R.string.ui_list_loading);
		// type and generation are captured now, so a column change during the request neither
		// changes what is loaded nor lets the result pass the check.
		final String t = type;
		final int g = generation;
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = p;
				msg.arg2 = g;
				try {
					// isfirst is true only for page 0, which lets subclasses replace their cache.
					Data d = getDataFromNet(Urls.list_url, t, p, count, p == 0, parttype);
					// 没有网络数据时翻页读缓存
					if (d == null && p > 0) {
						// For page 0 a null result is sent as-is, since reload has already tried
						// the cache.
						d = getDataFromDB(t, p, count);
					}
					msg.what = LOADED;
					msg.obj = d;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = FAILED;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	void show(Data d, int p) {
		// A null list is treated as empty.
		List<T> list = d.list == null ? new ArrayList<T>() : (List<T>) d.list;
		data = d;
		page = p;
		// Page 0 replaces the rows and header; later pages append.
		if (p == 0) {
			list_adapter.datas.clear();
			// With no d.obj the current header is kept; reload has already cleared it for a new
			// column.
			if (d.obj != null) {
				View h = getListHeadview((T) d.obj);
				if (headview != null) {
					listview.removeHeaderView(headview);
				}
				if (h != null) {
					listview.addHeaderView(h, d.obj, true);
				}
				headview = h;
			}
		}
		list_adapter.datas.addAll(list);
		// 满一页才有下一页
		hasmore = list.size() >= count && count > 0;
		// Removing before adding keeps at most one footer.
		listview.removeFooterView(footer);
		if (hasmore) {
			footer_text.setText(com.ellavel.R.string.ui_list_more);
			listview.addFooterView(footer, null, true);
		}
		list_adapter.notifyDataSetChanged();
		if (list_adapter.datas.size() == 0 && headview == null) {
			showNoData(context.getString(notDataCoast));
		} else {
			nodata.setVisibility(View.GONE);
		}
		// Called after every shown page, including page 0 from the cache.
		onUpdate();
	}

	void showNoData(String text) {
		nodata.setText(text);
		nodata.setVisibility(View.VISIBLE);
	}

	/**
	 * 找到视图后、加载前调用，子类在此设置每页条数、栏目等。
	 */
	public void onfindView(View view) {
	}

	/**
	 * 每次列表内容变化后调用。
	 */
	public void onUpdate() {
	}

	/**
	 * 缓存的数据：listitemarticle 中 cid 为 type 的文章，第0页带 listitemhead 的头部。
	 */
	public Data getDataFromDB(String type, int page, int count) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// A null type becomes the text null rather than failing.
		String[] args = new String[] { String.valueOf(type) };
		Data d = new Data();
		d.list = db.select("listitemarticle", Listitem.class, "cid=?", args, page, count);
		if (page == 0) {
			// Only the first header row for the column is used.
			List head = db.select("listitemhead", Listitem.class, "cid=?", args, 0, 1);
			if (head.size() > 0) {
				d.obj = head.get(0);
			}
		}
		return d;
	}

	/**
	 * 网络数据，默认没有。
	 */
	public Data getDataFromNet(String url, String type, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		// Returning null shows no network rows on page 0 and makes later pages fall back to the
		// cache.
		return null;
	}

	public abstract View getListItemview(View convertView, T item, int position);

	public abstract View getListHeadview(T item);

	/**
	 * @param position 在列表中的位置（含头部）
	 */
	public abstract void itemClick(T item, int position);

	public View addSecondViewItem(part p, int index) {
		TextView tv = new TextView(context);
		tv.setText(p.part_name);
		return tv;
	}

	public View addSecondViewMoveItem(int position) {
		return null;
	}

	public void onSecondChange(View current, View oldview, View move) {
	}

	/**
	 * Holds only data rows; the ListView places the header and footer around them, so positions
	 * here exclude those.
	 */
	public class DataAdapter extends BaseAdapter {
		public List<T> datas = new ArrayList<T>();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getListItemview(convertView, datas.get(position), position);
		}
	}
}
