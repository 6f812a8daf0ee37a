/*
 * Sends a multipart/form-data POST that is built by hand. Each text parameter and each FormFile
 * becomes one part opened by the boundary, and a closing boundary ends the body. Any status other
 * than 200 becomes an IOException; on 200 the response stream is handed to the caller.
 */
package com.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {

	/**
	 * multipart/form-data 方式提交表单与文件，返回服务器的应答流
	 */
	public static InputStream post(String url, Map<String, String> params, FormFile[] files) throws IOException {
		// The boundary includes the current time so that it is unlikely to appear inside a part.
		String boundary = "----ellavel" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
						+ entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (FormFile file : files) {
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + file.formname + "\"; filename=\"" + file.filename + "\"\r\n"
						+ "Content-Type: " + file.contentType + "\r\n\r\n").getBytes("UTF-8"));
				// The raw bytes go out unchanged, and the CRLF after them ends the part before the
				// next boundary.
				out.write(file.data);
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The final boundary carries two trailing hyphens, which marks the end of the multipart
		// body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		// The caller owns the returned stream and must close it.
		return conn.getInputStream();
	}
}
