/*
 * Concrete list adapter that adds nothing of its own, passing the activity and the WeiboContent
 * list straight to its base class.
 */
package com.elnoren.adapter;

import android.app.Activity;

import com.ellavel.weibo.AbsWeiboCommentListAdapter;
import com.ellavel.weibo.WeiboContent;

import java.util.List;

public class WeiboCommentListAdapter extends AbsWeiboCommentListAdapter {

	public WeiboCommentListAdapter(Activity c, List<WeiboContent> weibo) {
		super(c, weibo);
	}
}
