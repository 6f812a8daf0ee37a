/*
 * Binds each row of the download manager to a map with the keys filename, author, time, icon,
 * position and cid. A row's status label picks its overlay and its action label: downloading and
 * waiting rows offer cancel, while error and finished rows offer delete. Clicks read the status
 * back from the row's TextView text, update the download record through DBHelper and then call
 * refresh. refresh reloads the whole list from the database, so after the first action the list
 * passed to the constructor is no longer read.
 */
package com.elnoren.downloadservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.R;
import com.ellavel.entity.PicItem;
import com.elnoren.ui.ImageDetailActivity;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class DownManageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Set on every getView call to the row holder just created or recycled.
	 */
	ViewHolder holder = null;
	private List<Map<String, Object>> mylistmap;
	private Context mContext;
	private DBHelper db;
	private int porMax = 0;
	private int progress = 0;
	/**
	 * One options object is reused for every icon decode.
	 */
	public BitmapFactory.Options options = new BitmapFactory.Options();
	private Handler handler;

	public DownManageAdapter(Context context, List<Map<String, Object>> listmap, Handler handler) {
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
		mylistmap = listmap;
		this.handler = handler;
		db = DBHelper.getDBHelper();
	}

	@Override
	public int getCount() {
		return mylistmap.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.st_down_list_adapter, null);
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.nic = (TextView) convertView.findViewById(R.id.down_name);
			holder.title = (TextView) convertView.findViewById(R.id.down_title);
			holder.downlist_title_pic = (ImageView) convertView.findViewById(R.id.down_msg_image);
			holder.manhua_down_bg = (ImageView) convertView.findViewById(R.id.manhua_down_bg);
			holder.time = (TextView) convertView.findViewById(R.id.down_filetime);
			holder.down_pro = (ProgressBar) convertView.findViewById(R.id.down_list_pro);
			holder.down_pro.setTag(position);
			holder.pro_text = (TextView) convertView.findViewById(R.id.down_pro_text);
			holder.downlist_delete_btn = (ImageView) convertView.findViewById(R.id.manhua_downlist_delete_btn);
			holder.downlist_delete_text = (TextView) convertView.findViewById(R.id.manhua_downlist_delete_text);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listeners below act on this row's views, not on the row bound last.
		final ViewHolder holder = this.holder;
		holder.title.setText("《" + mylistmap.get(position).get("filename").toString() + "》");
		holder.nic.setText("作者:" + mylistmap.get(position).get("author").toString());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		// The stored time is in seconds. Adding "000" to its text turns it into milliseconds, so
		// "123" becomes 123000 before it is formatted.
		String datetime = df.format(Long.parseLong(mylistmap.get(position).get("time") + "000"));
		holder.time.setText("时间:" + datetime);
		// Recycled rows may still show the overlay from an earlier status. Only the error and
		// finished branches turn it back on.
		holder.manhua_down_bg.setVisibility(View.GONE);
		String imagename = FileUtils.converPathToName(String.valueOf(mylistmap.get(position).get("icon")));
		// With no cached icon file, the image view is left as it was.
		if (FileUtils.isFileExist("image/" + imagename)) {
			Bitmap bm = BitmapFactory.decodeFile(FileUtils.sdPath + "image/" + imagename, options);
			holder.downlist_title_pic.setImageBitmap(bm);

		}



		// A downloading row also posts message 20002 with its position to the queue handler, but
		// only if one is registered.
		if (mylistmap.get(position).get("position").equals(DownLoadQueue.DOWNLOADING) || mylistmap.get(position).get("position") == DownLoadQueue.DOWNLOADING) {
			holder.pro_text.setText(DownLoadQueue.DOWNLOADING);
			holder.downlist_delete_text.setText(DownLoadQueue.CANCELDOWN);
			Message msg = new Message();
			msg.what = 20002;
			msg.arg1 = position;
			if (DownLoadQueue.handler != null) {
				DownLoadQueue.handler.sendMessage(msg);

			}
			
		}else if (mylistmap.get(position).get("position").equals(DownLoadQueue.WAIT) ||mylistmap.get(position).get("position") == DownLoadQueue.WAIT) {
			holder.pro_text.setText(DownLoadQueue.WAIT);
			holder.downlist_delete_text.setText(DownLoadQueue.CANCELDOWN);
			
		} else if (mylistmap.get(position).get("position").equals(DownLoadQueue.Error) || mylistmap.get(position).get("position") == DownLoadQueue.Error) {
			holder.pro_text.setText(DownLoadQueue.Error);
			holder.manhua_down_bg.setVisibility(View.VISIBLE);
			holder.manhua_down_bg.setImageResource(R.drawable.download_eorr);
			holder.downlist_delete_text.setText(DownLoadQueue.DELETEDOWN);
		} else if (mylistmap.get(position).get("position").equals(DownLoadQueue.OVER) || mylistmap.get(position).get("position") == DownLoadQueue.OVER) {
			holder.pro_text.setText(DownLoadQueue.OVER);
			holder.downlist_delete_text.setText(DownLoadQueue.DELETEDOWN);
			holder.manhua_down_bg.setVisibility(View.VISIBLE);
			holder.manhua_down_bg.setImageResource(R.drawable.download_over);
		}
		holder.down_pro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry: the row is marked WAIT in the database and in its map, and the map is
				// added to the queue. If no download is running, the cancel flags are set and
				// handlerlist is sent 20002 to start one.
				if (holder.pro_text.getText().equals(DownLoadQueue.Error) || holder.pro_text.getText() == DownLoadQueue.Error) {
					holder.manhua_down_bg.setVisibility(View.GONE);
					Map<String, Object> map = mylistmap.get(position);
					db.up_oneDown(String.valueOf(map.get("cid")), DownLoadQueue.WAIT);
					map.put("position", DownLoadQueue.WAIT);
					DownLoadQueue.downlist.add(map);

					if (!DownLoadQueue.isCancel) {
						DownLoadQueue.isCancel = true;
						DownLoadQueue.CancelDown = true;
						DownLoadQueue.handlerlist.sendEmptyMessage(20002);

					}
					refresh();
				} else if (holder.pro_text.getText().equals(DownLoadQueue.DOWNLOADING) || holder.pro_text.getText() == DownLoadQueue.DOWNLOADING) {

				} else if (holder.pro_text.getText().equals(DownLoadQueue.OVER) || holder.pro_text.getText() == DownLoadQueue.OVER) {
					Intent intent = new Intent(mContext,ImageDetailActivity.class);
					PicItem picItem = new PicItem();
					picItem.nid = String.valueOf(mylistmap.get(position).get("cid"));
					picItem.title = String.valueOf(mylistmap.get(position).get("filename"));
					intent.putExtra("content", picItem);
					mContext.startActivity(intent);
				}
			}
		});

		holder.downlist_delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel: the label switches to delete, CancelDown is cleared so the running
				// transfer can stop, and the record is stored as Error before the list reloads.
				if (holder.downlist_delete_text.getText().equals(DownLoadQueue.CANCELDOWN) || holder.downlist_delete_text.getText() == DownLoadQueue.CANCELDOWN) {
					holder.downlist_delete_text.setText(DownLoadQueue.DELETEDOWN);
					DownLoadQueue.CancelDown = false;
					db.up_oneDown(String.valueOf(mylistmap.get(position).get("cid")), DownLoadQueue.Error);
					refresh();
				} else if (holder.downlist_delete_text.getText().equals(DownLoadQueue.DELETEDOWN) || holder.downlist_delete_text.getText() == DownLoadQueue.DELETEDOWN) {

					// Error rows have only their record deleted. Other rows first delete the zip
					// named by cid under external storage. The record is deleted and the same
					// toast is shown whether or not file.delete succeeds.
					if (holder.pro_text.getText().equals(DownLoadQueue.Error) || holder.pro_text.getText() == DownLoadQueue.Error) {
						Toast.makeText(mContext, "删除成功", 1000).show();
						db.delete_oneDown(String.valueOf(mylistmap.get(position)
								.get("cid")));
						refresh();
					} else {
						File file = new File(Environment.getExternalStorageDirectory() + "/ellavel/boysandgrils/manhua/" + mylistmap.get(position).get("cid") + ".zip");

						if (file.delete()) {
							Toast.makeText(mContext, "删除成功", 1000).show();
							db.delete_oneDown(String.valueOf(mylistmap.get(position)
									.get("cid")));
							refresh();
						} else {
							Toast.makeText(mContext, "删除成功", 1000).show();
							db.delete_oneDown(String.valueOf(mylistmap.get(position)
									.get("cid")));
							refresh();
						}
					}

				} else if (holder.pro_text.getText().equals(DownLoadQueue.DOWNLOADING) || holder.pro_text.getText() == DownLoadQueue.DOWNLOADING) {
					holder.manhua_down_bg.setVisibility(View.VISIBLE);
					db.up_oneDown(String.valueOf(mylistmap.get(position)
							.get("cid")), DownLoadQueue.Error);
					
					refresh();
				}
			};
		});
		return convertView;

	}

	/**
	 * The click listeners look rows up by position, so a position always refers to the list
	 * current at click time.
	 */
	public void refresh() {
		mylistmap = db.getdownlist();
		DownManageAdapter.this.notifyDataSetChanged();

	}

	/**
	 * Caches a row's child views. It is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public final class ViewHolder {
		public ImageView downlist_title_pic;
		public ImageView manhua_down_bg;
		public TextView title;
		public TextView nic;
		public ProgressBar down_pro;
		public TextView time;
		public TextView pro_text;
		public ImageView downlist_delete_btn;
		public TextView downlist_delete_text;

	}

}
