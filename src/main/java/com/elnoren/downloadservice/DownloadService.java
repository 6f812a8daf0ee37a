/*
 * Runs a download queue as an Android service. Entries in DownLoadQueue.downlist are maps with
 * keys such as "cid", "downloadpath" and "position", and a handler built in onCreate drives them.
 * Message 20002 picks the first entry whose position is WAIT, marks it DOWNLOADING in the database
 * and starts a worker thread. The worker streams the URL to external storage through fileDownload
 * and writeToSDCard, then posts a result code back to the same handler. The handler updates
 * downlist, the database row and the shared max and progress counters, then posts 20002 again; the
 * binder reports max and progress to clients.
 */
package com.elnoren.downloadservice;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.utils.FileUtils;
import com.utils.JniUtils;
import com.utils.cache.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
	/**
	 * 获得SD卡下完整路径
	 */
	private final String SDCardPath = Environment.getExternalStorageDirectory()
			+ "/";
	private URL url = null;

	private HttpURLConnection urlConn = null;
	DownLoadQueue queue;

	private final int SUCCESS = 1;
	private final int CANCEL = -3;
	private final int EXIST = 0;
	private final int ERROR = -1;
	private final int CUN = -2;

	private IService.Stub mBinder = new IService.Stub() {

		@Override
		public void startDown(String strUrl, String fileName)
				throws RemoteException {


		};

		@Override
		public int getDuration() throws RemoteException {
			// max holds the content length of the latest connection, which is -1 when the server
			// sends none, and is reset to 0 by the handler's result cases.
			return max;
		}

		@Override
		public int getCurrentPosition() throws RemoteException {
			// progress is the byte count written so far; the worker thread updates it while
			// clients read it through the binder.
			return progress;
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

	private DBHelper db;

	@Override
	public void onCreate() {
		// These static fields are replaced on each onCreate, so any queue held by an earlier
		// instance is dropped.
		DownLoadQueue.listMap = new HashMap<>();
		DownLoadQueue.downlist = new ArrayList<Map<String, Object>>();
		db = DBHelper.getDBHelper();
		// The handler binds to the looper of the thread calling onCreate, the main thread, so its
		// cases run one at a time and may show toasts.
		DownLoadQueue.handlerlist = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Failure: arg1 is the index the entry had when its download started. The file
				// named by its "fileName" key is deleted before the entry is removed, because the
				// lookup reads downlist at that index.
				case 20001:
					deleteFile(String.valueOf(DownLoadQueue.downlist.get(
							msg.arg1).get("fileName")));
					Map<String, Object> download_map = DownLoadQueue.downlist
							.get(msg.arg1);
					max = 0;
					progress = 0;
					// Removing by index shifts later entries down, so arg1 only names the right
					// entry if downlist was not reordered while the worker ran.
					DownLoadQueue.downlist.remove(msg.arg1);
					db.up_oneDown(String.valueOf(download_map.get("cid")), DownLoadQueue.Error);
					if (DownLoadQueue.handler != null)
						DownLoadQueue.handler.sendEmptyMessage(20001);
					DownLoadQueue.handlerlist.sendEmptyMessage(20002);
					Toast.makeText(getApplication(), "下载失败", Toast.LENGTH_SHORT).show();
					break;
				case 20002:
					if (DownLoadQueue.downlist.size() <= 0) {
						DownLoadQueue.isCancel = false;

						break;
					} else
						for (int i = 0; i < DownLoadQueue.downlist.size(); i++) {
							// Only the first waiting entry is started and the handler returns, so
							// at most one download runs at a time; each finished, failed, cancelled
							// or existing result posts 20002 again to start the next one.
							download_map = DownLoadQueue.downlist
									.get(i);

							// The position is compared both with equals and by reference.
							if (download_map.get("position").equals(DownLoadQueue.WAIT)
									|| download_map.get("position") == DownLoadQueue.WAIT) {
								DownLoadQueue.downlist.get(i).put("position",
										DownLoadQueue.DOWNLOADING);
								if (DownLoadQueue.handler != null)
									DownLoadQueue.handler.sendEmptyMessage(20002);
								db.up_oneDown(
										String.valueOf(download_map.get("cid")),
										DownLoadQueue.DOWNLOADING);
								if (DownLoadQueue.handler != null)
									DownLoadQueue.handler.sendEmptyMessage(1);
								// The index i travels to the worker and comes back as arg1 of the
								// result message.
								startDown(download_map, i);
								return;
							} else {
								continue;
							}
						}
					// no entry is waiting for download
					DownLoadQueue.isCancel = false;
					break;
				// Success: msg.obj is the entry's map. The archive is unzipped and the row is
				// marked OVER before 20002 starts the next entry.
				case 20003:
					DownLoadQueue.downlist.remove(msg.arg1);
					max = 0;
					progress = 0;
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					if (DownLoadQueue.handler != null)
						DownLoadQueue.handler.sendEmptyMessage(20003);
					// The file name is the part of downloadpath after the last '_', the same name
					// fileDownload wrote; for "x/book_42.zip" that is "42.zip".
					Unzip(Environment.getExternalStorageDirectory()
							+ "/ellavel/palmtremds_galbefen/manhua/"
							+ String.valueOf(map.get("downloadpath"))
									.substring(String.valueOf(
											map.get("downloadpath"))
											.lastIndexOf("_") + 1,
											(String.valueOf(map
													.get("downloadpath"))
													.length())));

					db.up_oneDown(String.valueOf(map.get("cid")), DownLoadQueue.OVER);
					DownLoadQueue.handlerlist.sendEmptyMessage(20002);

					if (DownLoadQueue.handler != null)
						DownLoadQueue.handler.sendEmptyMessage(1);
					Toast.makeText(getApplication(), "下载完成", Toast.LENGTH_SHORT).show();
					break;
				// Cancel: writeToSDCard has already deleted the partial file, so only the entry
				// and the row are updated. The row gets the same Error state as a failure.
				case 20004:
					Toast.makeText(getApplicationContext(), "取消下载", Toast.LENGTH_SHORT)
							.show();
					DownLoadQueue.downlist.remove(msg.arg1);
					map = (Map<String, Object>) msg.obj;
					db.up_oneDown(String.valueOf(map.get("cid")), DownLoadQueue.Error);
					max = 0;
					progress = 0;
					DownLoadQueue.handlerlist.sendEmptyMessage(20002);

					break;
				// The file was already on disk, so the row is marked OVER without unzipping or a
				// toast.
				case 20005:
					DownLoadQueue.downlist.remove(msg.arg1);
					map = (Map<String, Object>) msg.obj;
					db.up_oneDown(String.valueOf(map.get("cid")), DownLoadQueue.OVER);
					DownLoadQueue.handlerlist.sendEmptyMessage(20002);

					break;
				default:
					break;
				}
			};
		};

		super.onCreate();
	}

	public void startDown(final Map<String, Object> download_map,
			final int position) {
		// Network and file I/O run on this thread, and the result goes back to the main-thread
		// handler as a message.
		new Thread() {
			public void run() {
				Message msg = new Message();
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/ellavel/palmtremds_galbefen/manhua/"
						+ String.valueOf(download_map.get("cid")) + ".zip");
				// This removes a file named after the cid. fileDownload writes under the name
				// taken from downloadpath.
				file.delete();

				msg.what = fileDownload(
						String.valueOf(download_map.get("downloadpath")),
						"ellavel/palmtremds_galbefen/manhua/",
						String.valueOf(download_map.get("downloadpath"))
								.substring(String.valueOf(
										download_map.get("downloadpath"))
										.lastIndexOf("_") + 1,
										(String.valueOf(
												download_map
														.get("downloadpath"))
												.length())),
						position);
				msg.arg1 = position;
				msg.obj = download_map;
				DownLoadQueue.handlerlist.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		// createNewFile leaves an existing file in place; the FileOutputStream opened on it
		// afterwards truncates it.
		File file = new File(SDCardPath + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDCardPath + dirName);
		// mkdirs also creates the missing parent directories.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDCardPath + fileName);
		return file.exists();
	}

	/**
	 * 删除SD卡上的文件
	 */
	public boolean deleteFile(String fileName) throws SecurityException {
		File file = new File(SDCardPath + fileName);
		return file.delete();
	}

	int max = 0;
	int progress = 0;

	public File writeToSDCard(String path, String fileName,
			InputStream inputStream, final int position) {
		int downLoadFileSize = 0;
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// path and fileName are relative to the SD card root, for example
			// "ellavel/palmtremds_galbefen/manhua/" plus "42.zip".
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int temp;
			// Each read fills at most 4 KB; a 10000-byte body arrives as 4096, 4096 and 1808,
			// leaving progress at 10000.
			while ((temp = inputStream.read(buffer)) != -1) {
				downLoadFileSize += temp;
				output.write(buffer, 0, temp);
				progress = downLoadFileSize;
				// the download continues only while CancelDown is set
				if (!DownLoadQueue.CancelDown) {
					file.delete();
					file = null;
					return null;
				}
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// a failed read or write leaves a partial file: drop it and report no file
			if (file != null)
				file.delete();
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Returns 20005 when the target already exists (nothing is downloaded), 20004 when
	 * writeToSDCard was cancelled, 20001 when no stream was opened or the download failed, and
	 * otherwise 20003.
	 */
	public int fileDownload(String strUrl, String path, String fileName,
			final int position) {
		InputStream inputStream = null;
		// An existing target skips the network request entirely.
		if (isFileExist(path + fileName)) {
			return 20005;
		} else {
			try {
				inputStream = getInputStream(strUrl);
				File resultFile = writeToSDCard(path, fileName, inputStream,
						position);
				if (resultFile == null) {
					// A null file means either a cancel, with CancelDown cleared, or a read or
					// write exception, with CancelDown still set.
					return DownLoadQueue.CancelDown ? 20001 : 20004;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// no stream was opened: report failure
					return 20001;
				}
			}

		}

		return 20003;
	}

	private InputStream getInputStream(String strUrl) throws IOException {
		// A query string "?e=" plus the key from JniUtils is appended, so strUrl is expected to
		// carry no query of its own.
		url = new URL(strUrl + "?e=" + JniUtils.getkey());

		urlConn = (HttpURLConnection) url.openConnection();

		urlConn.setDoInput(true);
		// Only the connect timeout is set, at 5 seconds; reads use the connection's default
		// timeout.
		urlConn.setConnectTimeout(5 * 1000);
		urlConn.setRequestMethod("GET");
		urlConn.connect();
		// max is set before any bytes are read, so clients see the total length while progress is
		// still 0.
		max = urlConn.getContentLength();

		InputStream is = urlConn.getInputStream();
		return is;
	}

	/**
	 * Extracts the archive at srcPath into pic_cache/bigimages under FileUtils.sdPath on a
	 * separate thread. It does nothing when srcPath is empty, the archive does not exist, or the
	 * destination is a regular file.
	 */
	public void Unzip(final String srcPath) {
		if (TextUtils.isEmpty(srcPath)) {

		} else {
			// 获取SD卡路径
			final String destPath = FileUtils.sdPath + "pic_cache/bigimages/";

			destPath.replace(".zip", "");
			File file = new File(srcPath);
			if (file.exists()) {
				File destDir = new File(destPath);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				if (destDir.isFile()) {

				} else {
					// The extraction runs on its own thread, so the handler returns before the
					// files are written.
					final ZipUtil zipUtil = new ZipUtil(0x801);
					new Thread() {
						public void run() {
							zipUtil.unZip(srcPath, destPath);
						}
					}.start();
				}
			} else {

			}
		}

	}

}
