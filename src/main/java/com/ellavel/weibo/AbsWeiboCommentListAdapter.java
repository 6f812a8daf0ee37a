/*
 * List adapter over a list of comments it keeps by reference. Each row is inflated from
 * wb_comment_items once and then reused. It is filled with the commenter name, the creation time
 * as "yyyy-MM-dd HH:mm" and the text. Item ids are the positions.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavel.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 微博评论列表，每行一条评论（评论人、时间、内容）。
 */
public abstract class AbsWeiboCommentListAdapter extends BaseAdapter {
	protected Activity context;
	/**
	 * The caller's list itself is kept, so items the caller adds appear after it calls
	 * notifyDataSetChanged.
	 */
	protected List<WeiboContent> datas;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public AbsWeiboCommentListAdapter(Activity c, List<WeiboContent> comments) {
		context = c;
		datas = comments;
	}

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
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.wb_comment_items, parent, false);
		}
		WeiboContent c = datas.get(position);
		((TextView) convertView.findViewById(R.id.wb_commenter_name))
				.setText(c.name);
		((TextView) convertView.findViewById(R.id.wb_comment_time))
				.setText(sdf.format(c.created_at));
		((TextView) convertView.findViewById(R.id.wb_comment)).setText(c.text);
		return convertView;
	}
}
