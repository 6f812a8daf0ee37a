/*
 * Sends form-encoded POST requests and reads the reply through JsonDao.read, which throws
 * IOException for any status other than 200. Registration posts the pid, the device model and a
 * fixed platform value. It then parses uid from the JSON reply and stores it in preferences under
 * set_user.
 */
package com.ellavel.dao;

import android.content.Context;
import android.os.Build;

import com.elnoren.entiy.Urls;
import com.utils.cache.PerfHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ClientInfo {

	/**
	 * 向服务器注册本机，返回的 uid 存为 set_user
	 */
	public static void sendClient_UserInfo(String pid, Context context) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "reg"));
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("mobile", Build.MODEL));
		params.add(new BasicNameValuePair("platform", "a"));
		String json = getinfo(Urls.userinfo_url, params);
		// getString throws JSONException when the reply has no uid, so nothing is stored in that
		// case.
		String uid = new JSONObject(json).getString("uid");
		PerfHelper.getPerferences(context);
		PerfHelper.setInfo("set_user", uid);
	}

	/**
	 * POST 表单（UTF-8），返回应答正文
	 */
	public static String getinfo(String url, List<NameValuePair> params) throws IOException {
		// The body is built in list order, for example action=reg&pid=...&mobile=...&platform=a,
		// with UTF-8 percent-escapes.
		byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return JsonDao.read(conn, url);
		} finally {
			// Runs whether writing or reading succeeds or throws, so the connection is released on
			// failures too.
			conn.disconnect();
		}
	}
}
