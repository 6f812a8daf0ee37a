/*
 * Shows one image full screen. onCreate reads the "path" extra, records the display metrics and
 * calls getImg with the "bmiddle_" size prefix. getImg looks for a cached copy under "image/"
 * named from that prefix and the path, and shows it at once if found. Otherwise a background
 * thread downloads it and posts the result to handler, which hides the progress overlay and shows
 * the bitmap. The bit field holds the bitmap last shown, and showbigimage saves it when the
 * download button is pressed.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ellavel.R;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.ImageLoadUtils;

import java.io.IOException;

public class WeiboShowImageActivity extends Activity {
	private static final String TAG = "Touch";
	String imgPath;
	float w;
	float h;
	ImageView imageView;
	ScrollView mScrollView;
	DisplayMetrics dm;
	Bitmap bit;
	static final int NONE = 0;// 初始化状态
	static final int DRAG = 1;// 拖动
	static final int ZOOM = 2;// 缩放
	int mode = NONE;
	public static boolean is = true;

	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	View progressView = null;
	/**
	 * Created while the activity is built, so its messages run on the main thread. msg.obj must be
	 * a DataTransport whose bit is a BitmapDrawable. If that bit is null, the bitmap shown earlier
	 * stays in bit and is shown again.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("------------------------");
			if (imageView != null && msg.obj != null) {
				if (((DataTransport) msg.obj).bit != null) {
					bit = ((BitmapDrawable) ((DataTransport) msg.obj).bit)
							.getBitmap();
					if (bit == null) {
						Utils.showToast("图片下载失败");
						return;
					}
				}
				imageView.setVisibility(View.VISIBLE);
				// progressView is assigned in onCreate before getImg runs, so it is set by the time
				// a message arrives.
				progressView.setVisibility(View.GONE);
				setImage(bit);
				imageView.invalidate();
			} else {
				Utils.showToast("图片下载失败");
			}
		}
	};
	PointF prev = new PointF();
	float dist = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showimageview);
		progressView = findViewById(R.id.ProgressBar);
		// swallow clicks on the progress overlay
		progressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imgPath = bundle.getString("path");
		}

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		imageView = (ImageView) findViewById(R.id.show_img);

		// If the intent had no extras, imgPath is null, getImg does nothing and the progress
		// overlay stays on screen.
		getImg(imgPath, "bmiddle_");
	}
	
	public void back(View v) {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity and consumes the event; every other key goes to the default
		// handling.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * The download button writes the current bitmap to imgPath. Before any image has loaded, it
	 * only shows a toast.
	 */
	public void showbigimage(View v) {
		if (v.getId() == R.id.down_btn) {
			if (bit == null) {
				Utils.showToast(R.string.draw_load_toast);
			} else {
				FileUtils.writeToFile(bit, imgPath);
			}
		} else if(v.getId() == R.id.back) {
			finish();
		}
	}

	/**
	 * 获取图片
	 * 
	 * @param iurl
	 *            图片url
	 * @param type
	 *            图片大小前缀
	 */
	private void getImg(String iurl, final String type) {
		// Both null and empty paths are skipped. Testing "".equals first cannot throw, even when
		// iurl is null.
		if (!("".equals(iurl)) && iurl != null) {
			// The cache name is the size prefix joined to the converted path, so each prefix gets
			// its own file for the same image.
			String imagename = type + FileUtils.converPathToName((iurl));
			if (FileUtils.isFileExist("image/" + imagename)) {
				try {
					Drawable d = FileUtils.getImageSd(imagename);
					bit = ((BitmapDrawable) d).getBitmap();
					progressView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					setImage(bit);
					imageView.invalidate();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				final String url = iurl;
				new Thread(new Runnable() {
					@Override
					public void run() {
						ImageLoadUtils.downloadFile(url, type, handler);
					}
				}).start();
				// Tags the view with the URL it is waiting for, while the thread runs on its own.
				imageView.setTag(url);
			}
		}
	}

	public void setImage(Bitmap bit) {
		imageView.setImageBitmap(bit);
	}
}
