/*
 * Builds one comment from its JSON object. A missing user gives an empty name and a missing text
 * gives an empty string. A missing or badly formatted created_at throws JSONException through
 * WeiboItemInfor.parseTime.
 */
package com.ellavel.weibo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条微博评论（comments 数组中的一项）。
 */
public class WeiboContent {
	public String name;
	public String text;
	public Date created_at;

	public WeiboContent(JSONObject comment) throws JSONException {
		JSONObject user = comment.optJSONObject("user");
		name = user == null ? "" : user.optString("name");
		text = comment.optString("text");
		created_at = WeiboItemInfor.parseTime(comment.getString("created_at"));
	}
}
