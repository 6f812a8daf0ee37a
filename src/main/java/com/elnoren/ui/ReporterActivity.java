/*
 * Lets the user send a written report with a name, an 11-character phone number and an optional
 * picture to a remote upload endpoint. The picture comes from the gallery (request 1, bitmap
 * returned in the result extras) or the camera (request 2, written to a file whose path is kept
 * under the "image" preference). Either way it ends in setImageView, which keeps the bitmap for
 * upload. Tapping the send view runs upImg on a worker thread, which validates the fields and
 * posts a multipart form, then reports back only through message numbers to handler, passing any
 * text via the shared msgs field.
 */
package com.elnoren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbefen.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.info;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.FormFile;
import com.utils.HttpUtil;
import com.utils.JniUtils;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class ReporterActivity extends Activity implements OnClickListener {
	EditText text, text_name, text_phone;
	ImageView imageView, sendButton, back;
	Bitmap bitmap;
	ImageView set_zhu;
	View view_load;
	String uid = "";
	MainActivity activity;
	/**
	 * Captured at construction so the anonymous listeners and the handler can build dialogs and
	 * toasts without naming the outer class.
	 */
	Context context = ReporterActivity.this;
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rep_img:
				// The positive button opens the gallery with crop and return-data extras, so the
				// picked picture comes back as a bitmap in the result extras rather than as a
				// file.
				new AlertDialog.Builder(context).setTitle("图片选择").setPositiveButton("调用相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int ii) {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 0);
						intent.putExtra("aspectY", 0);
						intent.putExtra("return-data", true);
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, 1);

					}

				}).setNegativeButton("照相拍摄", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 用于保存调用相机拍照后所生成的文件
						File tempFile = new File(FileUtils.sdPath, "/image/" + String.valueOf(System.currentTimeMillis()) + ".png");
						// The camera writes into this folder, so it is created before the capture
						// intent is sent.
						File dir = new File(FileUtils.sdPath + "/image");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// 从文件中创建uri
						Uri uri = Uri.fromFile(tempFile);
						// 跳转到调用系统相机
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						// The path is stored because onActivityResult gets no path back from the
						// camera and reads it from this same key.
						PerfHelper.setInfo("image", tempFile.getAbsolutePath());
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 2);
					}
				}).show();
				break;
			case R.id.rep_check:
				upImg();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reporter);
		uid = PerfHelper.getStringData("set_user");
		view_load = findViewById(R.id.loading);
		// With no stored user, ClientInfo is asked with FinalVariable.pid and set_user is read
		// again; any exception is only logged, so uid can still be empty afterwards.
		if ("".equals(uid)) {
			try {
				ClientInfo.sendClient_UserInfo(FinalVariable.pid, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uid = PerfHelper.getStringData("set_user");
		}
		findView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.ellavel.R.id.set_back:
			finish();
			break;
		case R.id.set_zhu:
			// Besides closing this screen, also closes the ManHuaInfoActivity instance held in its
			// static field when one exists.
			if (ManHuaInfoActivity.manactivity != null) {
				ManHuaInfoActivity.manactivity.finish();
			}
			finish();
			break;
		}
	}

	public void findView() {
		imageView = (ImageView) findViewById(R.id.rep_img);
		sendButton = (ImageView) findViewById(R.id.rep_check);
		text = (EditText) findViewById(R.id.rep_content);
		text_name = (EditText) findViewById(R.id.reporter_name);
		text_phone = (EditText) findViewById(R.id.reporter_phone);
		imageView.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		back = (ImageView) findViewById(com.ellavel.R.id.set_back);
		back.setOnClickListener(this);
		set_zhu = (ImageView) findViewById(R.id.set_zhu);
		set_zhu.setOnClickListener(this);
	}

	static final String base_url = "https://upload.example/api/upimg.php";
	String imgPath;

	private void upImg() {
		new Thread() {

			@Override
			public void run() {
				String dec = text.getText().toString();
				String user = text_name.getText().toString();
				String sjhm = text_phone.getText().toString();
				// Checks run in the order content, name, phone and stop at the first failure: msgs
				// gets the warning and message 3 shows it. The phone check is on length only, so
				// "1234567890a" passes and "123" fails.
				if (dec == null || dec.length() == 0) {
					msgs = "评语不能为空";
					handler.sendEmptyMessage(3);
					return;
				}
				if (user == null || user.length() == 0) {
					msgs = "请输入用户名";
					handler.sendEmptyMessage(3);
					return;
				}
				if (sjhm == null || sjhm.length() != 11) {
					msgs = "正确输入手机号码";
					handler.sendEmptyMessage(3);
					return;
				}
				// Message 4 shows the loading view only after validation passes, so a rejected
				// form never shows it.
				handler.sendEmptyMessage(4);
				Map<String, String> map = new HashMap<String, String>();
				map.put("dec", dec);
				map.put("user", user);
				map.put("sjhm", sjhm);
				map.put("e", JniUtils.getkey());
				try {
					InputStream is;
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Quality 100 is the highest JPEG setting, so the upload carries the
						// largest encoding of the bitmap.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] buffer = baos.toByteArray();
						FormFile formfile = new FormFile("test.jpg", buffer, "filedata", "application/x-jpg");
						FormFile[] files = { formfile };
						is = HttpUtil.post(base_url, map, files);
					} else {
						is = HttpUtil.post(base_url, map, null);
					}
					int len;
					StringBuffer sb = new StringBuffer();
					byte[] buffer = new byte[1024];
					// The reply is read in 1024-byte chunks until read returns -1, and the stream
					// is closed before parsing.
					while ((len = is.read(buffer)) != -1) {
						sb.append(new String(buffer, 0, len));
					}
					is.close();
					JSONObject json = new JSONObject(sb.toString());
					System.out.println("返回！" + json);
					info info = new info();
					info.code = json.getString("code");
					info.msg = json.getString("msg");
					msgs = info.code;
					// The server's code string becomes the handler message number: "1" ends the
					// screen with a success toast and "2" shows a failure. A non-numeric code
					// throws NumberFormatException and, like a network or JSON error, ends in
					// message 0.
					handler.sendEmptyMessage(Integer.parseInt(msgs));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	String msgs = "";
	/**
	 * Built in a field initializer on the thread that constructs the activity, so handleMessage
	 * runs there and can touch the views the worker thread reports about. A number with no case
	 * leaves the loading view as it is.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "发送失败", 1000).show();
				view_load.setVisibility(View.GONE);
				break;
			// Success is the only case that closes the screen.
			case 1:
				view_load.setVisibility(View.GONE);
				Toast.makeText(context, "发送成功", 1000).show();
				finish();
				view_load.setVisibility(View.GONE);
				break;
			case 2:
				Toast.makeText(context, "发送失败", 1000).show();
				view_load.setVisibility(View.GONE);
				break;
			case 3:
				Toast.makeText(context, msgs, 1000).show();
				view_load.setVisibility(View.GONE);
				break;
			case 4:
				view_load.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	/**
	 * upImg compresses whatever bitmap is stored here; passing null clears it so the next upload
	 * is sent without a file.
	 */
	public void setImageView(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(this.bitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Called with this activity before getStringData reads the stored camera path below.
		PerfHelper.getPerferences(this);
		// Gallery results are taken without checking resultCode; a cancelled pick leaves data or
		// its extras null, and the NullPointerException is caught and logged, keeping the previous
		// bitmap.
		if (requestCode == 1) {
			// 如果是直接从相册获取
			try {
				Bundle extras = data.getExtras();
				bitmap = (Bitmap) extras.get("data");
				setImageView(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// 如果是照相
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Decodes at a quarter of each side: a 4000x3000 photo becomes 1000x750, a sixteenth
			// of the pixels.
			opt.inSampleSize = 4;
			String image = PerfHelper.getStringData("image");
			// decodeFile returns null when the file cannot be decoded, and setImageView then
			// clears the picture.
			bitmap = BitmapFactory.decodeFile(image, opt);
			setImageView(bitmap);
		}

	}
}
