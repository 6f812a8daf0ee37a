/*
 * Extracts every entry of a zip archive into a target directory, copying each file through one
 * buffer that is reused across entries. It reports success as a boolean rather than throwing.
 */
package com.elnoren.downloadservice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip 包。
 */
public class ZipUtil {
	private int bufferSize;

	public ZipUtil(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * 把 zipPath 的各项解压到 destDir 下。出错时返回 false。
	 */
	public boolean unZip(String zipPath, String destDir) {
		ZipFile zip = null;
		try {
			File dest = new File(destDir);
			zip = new ZipFile(zipPath);
			// The buffer size comes from the constructor and must be positive, because read on a
			// zero-length buffer returns 0 and the copy loop would never end.
			byte[] buf = new byte[bufferSize];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent directories are created here because an archive may list a file before
				// its directory entry, or without one.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The archive is closed on both success and failure. An error while closing is
			// swallowed so that it cannot change the returned value.
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
