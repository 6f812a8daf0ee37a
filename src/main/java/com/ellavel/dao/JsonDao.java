/*
 * Fetches a URL over HTTP and returns the body as a UTF-8 string, throwing IOException for any
 * status other than 200. getInfo adds ShareApplication.mainurl. get and read are package helpers,
 * and read is also used for ClientInfo's POST.
 */
package com.ellavel.dao;

import com.ellavel.app.ShareApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonDao {

	/**
	 * GET url 加上公共参数 ShareApplication.mainurl，返回应答正文（UTF-8）；
	 * 网络失败或状态不是200时抛出 IOException
	 */
	public static String getInfo(String url) throws IOException {
		return get(url + ShareApplication.mainurl);
	}

	/** GET 原样的地址 */
	static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		try {
			return read(conn, url);
		} finally {
			conn.disconnect();
		}
	}

	/** 状态为200时读出正文 */
	static String read(HttpURLConnection conn, String url) throws IOException {
		// Checking the status first keeps error pages from being returned as data; the message
		// carries the status and URL.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// All bytes are collected before decoding, so a multibyte character split across two 4
			// KB reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
