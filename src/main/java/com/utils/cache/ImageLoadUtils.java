/*
 * Downloads an image once into the image/ cache directory and reuses an existing file. It can also
 * report the result to a Handler as a DataTransport holding a BitmapDrawable. save streams the
 * response into a per-thread temporary file and then renames it into place.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到 image/ 下（已存在就不再下载），在工作线程里调用
 */
public class ImageLoadUtils {

	public static File downloadFile(String url, Handler handler) {
		// The empty prefix gives the same file name that ImageFetcher and FileUtils compute for
		// this address.
		return downloadFile(url, "", handler);
	}

	/**
	 * 图片存为 image/ + typePrefix + converPathToName(url)；handler 不为空时发一条消息，
	 * obj 为 DataTransport（下载失败时其中的 BitmapDrawable 没有图片）。返回图片文件，失败时为 null
	 */
	public static File downloadFile(String url, String typePrefix, Handler handler) {
		File file = new File(FileUtils.sdPath + "image/" + typePrefix + FileUtils.converPathToName(url));
		// File existence is the whole cache check. A file left by any earlier call is returned
		// without contacting the network.
		if (!file.exists()) {
			try {
				save(url, file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Checked again because save may have thrown or failed to rename, leaving no file behind.
		if (!file.exists()) {
			file = null;
		}
		if (handler != null) {
			DataTransport dt = new DataTransport();
			// The file is decoded in full on this thread, with no downsampling.
			Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
			dt.bit = new BitmapDrawable(ShareApplication.getContext().getResources(), bitmap);
			Message msg = new Message();
			msg.obj = dt;
			handler.sendMessage(msg);
		}
		return file;
	}

	private static void save(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			file.getParentFile().mkdirs();
			// 先写临时文件，写完再改名，别处不会读到一半的图片
			File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// If the rename fails, the temporary file is removed, and this call leaves no image
			// file.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} finally {
			conn.disconnect();
		}
	}
}
