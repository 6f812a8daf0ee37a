/*
 * Adapter for a novel's table of contents in an expandable list. Each group comes from data.group
 * as a map whose "group" entry is the shown title. The children of group i are the Book list at
 * index i of data.child, so both lists must match in order and length. Rows are inflated once and
 * reused. The group arrow image follows the expanded state, and each child shows its jieid and
 * title.
 */
package com.elnoren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.R;
import com.elnoren.entiy.Book;
import com.elnoren.entiy.Data;

/**
 * 小说目录：分组为 data.group 中的 "group"（第几章），子项为 data.child 中的 Book。
 */
public class ListExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	/**
	 * Kept by reference, so changes to its lists show after notifyDataSetChanged.
	 */
	private Data data;

	public ListExpandAdapter(Context context, Data data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getGroupCount() {
		return data.group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if data.child holds fewer lists than data.group has groups.
		return data.child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are unique only within a group, e.g. the first child of every group has id 0;
		// hasStableIds returns false, so the list does not rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.novel_catalog_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.novel_catalog_group))
				.setText(data.group.get(groupPosition).get("group"));
		((ImageView) convertView.findViewById(R.id.mulu_gengduo))
				.setImageResource(isExpanded ? R.drawable.mulu_gengduo_1
						: R.drawable.mulu_gengduo_0);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.novel_catalog_child, parent, false);
		}
		Book book = data.child.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.novel_catalog_child_num))
				.setText(book.jieid);
		((TextView) convertView.findViewById(R.id.novel_catalog_child))
				.setText(book.title);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for a child click listener to receive taps.
		return true;
	}
}
