/*
 * Parses one Weibo status JSON object into read-only fields, recursing into a nested
 * retweeted_status so a retweet holds its original as another instance. Only id and created_at are
 * required. Other strings fall back to "", null or "0". It is Serializable so an instance can
 * travel in an Intent extra, and parseTime is shared with comments.
 */
package com.ellavel.weibo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条微博（statuses 数组中的一项），转发的原微博放在 retweeted 中。
 */
public class WeiboItemInfor implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String profile_image_url;
	private String text;
	private Date created_at;
	private String source;
	private String thumbnail_pic;
	private String bmiddle_pic;
	/**
	 * Null when the status is not a retweet.
	 */
	private WeiboItemInfor retweeted;
	private String cCount;
	private String rCount;

	/**
	 * Reads one status of the Weibo API. A missing picture stays null; a created_at that is not in
	 * Weibo's format fails like bad JSON.
	 */
	public WeiboItemInfor(JSONObject status) throws JSONException {
		id = status.getString("id");
		JSONObject user = status.optJSONObject("user");
		if (user != null) {
			name = user.optString("name");
			// A missing avatar stays null, while a missing name becomes "".
			profile_image_url = user.optString("profile_image_url", null);
		}
		text = status.optString("text");
		created_at = parseTime(status.getString("created_at"));
		source = status.optString("source");
		thumbnail_pic = status.optString("thumbnail_pic", null);
		bmiddle_pic = status.optString("bmiddle_pic", null);
		JSONObject rt = status.optJSONObject("retweeted_status");
		if (rt != null) {
			retweeted = new WeiboItemInfor(rt);
		}
		// Kept as strings: optString turns a numeric count into text, e.g. 12 becomes "12", and a
		// missing one gives "0".
		cCount = status.optString("comments_count", "0");
		rCount = status.optString("reposts_count", "0");
	}

	/**
	 * 微博时间格式，如 "Tue May 31 17:46:55 +0800 2011"
	 */
	static Date parseTime(String time) throws JSONException {
		try {
			// Locale.US is needed because the day and month names are English and would not parse
			// under another locale; "Tue May 31 17:46:55 +0800 2011" becomes 09:46:55 UTC that
			// day.
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
					.parse(time);
		} catch (ParseException e) {
			// Rethrown as JSONException so callers handle a bad time and bad JSON in the same
			// catch.
			throw new JSONException("bad created_at: " + time);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getText() {
		return text;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public String getSource() {
		return source;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public WeiboItemInfor getRetweeted() {
		return retweeted;
	}

	public String getcCount() {
		return cCount;
	}

	public String getrCount() {
		return rCount;
	}
}
