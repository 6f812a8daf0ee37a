/*
 * Maps image addresses to cache file names, and reads and writes the cached images under the
 * external-storage directory held in sdPath. converPathToName hashes an address so the same image
 * always lands on the same file. writeToFile stores a bitmap under that name, and getImageSd reads
 * one back as a Drawable. Every path is built by prefixing sdPath, so initSdPath must have run
 * first.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.ellavel.app.ShareApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtils {
	/**
	 * 应用在SD卡上的目录，以 / 结尾：image/ 图片缓存，html/ 离线文章，pic_cache/bigimages/ 解压的漫画。
	 * 由 ShareApplication 创建时设定（initSdPath）。
	 */
	public static String sdPath;

	public static void initSdPath() {
		sdPath = Environment.getExternalStorageDirectory() + "/ellavel/palmtremds_galbefen/";
	}

	/**
	 * 地址转成缓存文件名：地址（去掉 http://主机，与相对路径同名）的MD5，后面接原来的扩展名，
	 * 例如 /upload/a.png -> 5d41...c3.png
	 */
	public static String converPathToName(String url) {
		// Stripping the scheme and host makes the absolute and relative forms of one address hash
		// alike. For example, both hash the string /upload/a.png.
		url = String.valueOf(url).replaceFirst("^[A-Za-z]+://[^/]*", "");
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		path = path.substring(path.lastIndexOf('/') + 1);
		String ext = "";
		int dot = path.lastIndexOf('.');
		// The extension is kept only if it is one to five letters or digits. For example,
		// /a.png?x=1 keeps .png, and a name ending in .backup_file keeps none.
		if (dot >= 0 && path.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
			ext = path.substring(dot);
		}
		try {
			// The query was cut only for finding the extension; the hash still covers it. So the
			// same path with different queries gives different file names.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString() + ext;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * sdPath 下的相对路径是否存在
	 */
	public static boolean isFileExist(String fileName) {
		return new File(sdPath + fileName).exists();
	}

	/**
	 * 读 image/ 下缓存的图片
	 */
	public static Drawable getImageSd(String name) throws IOException {
		File file = new File(sdPath + "image/" + name);
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		// decodeFile returns null for a file that exists but is not a readable image. That case
		// becomes an IOException here.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			throw new IOException("cannot decode " + file.getPath());
		}
		return new BitmapDrawable(ShareApplication.getContext().getResources(), bitmap);
	}

	/**
	 * 把图片存到 image/ 下，文件名由图片地址得来
	 */
	public static boolean writeToFile(Bitmap bitmap, String imgPath) {
		String name = converPathToName(imgPath);
		File file = new File(sdPath + "image/" + name);
		file.getParentFile().mkdirs();
		// PNG is chosen only when the derived name ends in .png. Any other extension, or none, is
		// written as JPEG at quality 100.
		Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(format, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
