/*
 * Shows one article in a WebView and lets the reader favorite it, share it, switch night mode and
 * change the font size. onCreate reads the item from the intent, then findView, addListener and
 * initData run in that order. initData loads a cached html/<nid>.html copy, an asset error page,
 * or the network URL built in mHandler. When a page finishes, the WebViewClient applies the stored
 * mode and restores the saved scroll offset. If no cached copy exists, it also asks the page's
 * script to hand its HTML to LoadHtml.showHTML. That method rewrites image paths to local files
 * and writes the copy that initData prefers on the next open.
 */
package com.elnoren.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.ShareURL;
import com.ellavel.ui.ShowWebInfo;
import com.ellavel.weibo.WeiboDao;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.elnoren.entiy.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Several public methods with empty bodies (onClickLink, onPageFinish, onfindView, addOptionMenus,
 * onArticle_Click, onArticleDestory) and onKeyReturn are called at fixed points in the flow below,
 * so overriding them changes behaviour without touching this code.
 */
public class ArticleActivity extends FragmentActivity {
	/**
	 * Taken from the intent's "item" extra in onCreate; almost every path dereferences it, so the
	 * intent must supply it.
	 */
	public Listitem current_item = null;// 当前文章
	public WebView wv = null;
	public DBHelper db = DBHelper.getDBHelper();
	public ImageView favorite_image = null;
	public ImageView date_image = null;

	public FrameLayout head = null;
	public LinearLayout bottom = null;
	public LinearLayout load = null;
	public String title = "";
	/**
	 * Empty until a 10014 message arrives; it then holds two spaces, the article title, a space
	 * and the short link, which wxHandler and the share dialog rely on.
	 */
	public String shortID = "";
	/**
	 * Relative image path used for sharing thumbnails; filled from the readitem table in initData
	 * and overwritten by showHTML with whatever its regex search returns, including null.
	 */
	public String shareURL = null;

	public int current_index;
	/**
	 * When false, a double tap leaves the bottom bar as it is; showhead does the same for the head
	 * bar.
	 */
	public boolean showbotton = true;
	public boolean showhead = true;
	/**
	 * Name of the favorites table; onCreate replaces this default with the intent's "which" extra,
	 * and "listitempicfa" switches favorite handling to the "picitem" extra.
	 */
	public String which = "listitempicfa";
	ImageView jiyi_btn = null;
	/**
	 * True means the reading position is remembered: onDestroy then stores the scroll offset,
	 * otherwise it stores 0.
	 */
	private boolean jiyi_mark = false;
	private boolean jiyi_btn_anxia = false;

	/**
	 * The four bar animations move by one view height: up_ta slides in from above, down_ta from
	 * below, and the _out pair slides back out the same way.
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
	public TranslateAnimation down_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	public TranslateAnimation up_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
	public TranslateAnimation down_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);

	public PopupWindow pop = null;
	public TextView loadtext;
	// filled on the UI thread and read by showHTML on the bridge's thread
	public Map<String, String> urls = new ConcurrentHashMap<String, String>();
	/**
	 * Double tap toggles the head and bottom bars together, keyed on the head's current
	 * visibility; a fling stores the current scroll offset under "read_position" plus the article
	 * nid.
	 */
	public final GestureDetector mGestureDetector = new GestureDetector(
			new SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					if (head.getVisibility() == View.VISIBLE) {
						if (showhead) {
							head.startAnimation(up_ta_out);
							head.setVisibility(View.GONE);
						}
						if (showbotton) {
							bottom.startAnimation(down_ta_out);
							bottom.setVisibility(View.GONE);
						}
					} else {
						if (showhead) {
							head.startAnimation(up_ta);
							head.setVisibility(View.VISIBLE);
						}
						if (showbotton) {
							bottom.startAnimation(down_ta);
							bottom.setVisibility(View.VISIBLE);
						}
					}
					return super.onDoubleTapEvent(e);
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					PerfHelper.setInfo("read_position" + current_item.nid, wv.getScrollY());
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});

	/**
	 * Returning true tells shouldOverrideUrlLoading the link was handled, so the WebView does not
	 * load it and none of the built-in cases run.
	 */
	public boolean onClickLink(String url) {
		return false;
	}

	public void onPageFinish() {

	}

	/**
	 * Gives all four bar animations a constant speed and a 500 ms duration; called at the end of
	 * onCreate, before any double tap can start them.
	 */
	public void init_Animations() {
		up_ta.setInterpolator(new LinearInterpolator());
		down_ta.setInterpolator(new LinearInterpolator());
		up_ta_out.setInterpolator(new LinearInterpolator());
		down_ta_out.setInterpolator(new LinearInterpolator());
		up_ta.setDuration(500);
		down_ta.setDuration(500);
		up_ta_out.setDuration(500);
		down_ta_out.setDuration(500);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed even when onKeyReturn returns false, so the activity then stays open
		// and nothing else sees the key.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (onKeyReturn()) {
				finish();
			}
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences and the database helper are set up before anything reads "isdate",
		// "set_text" or the favorites table.
		PerfHelper.getPerferences(this);
		DBHelper.getDBHelper();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article);
		// The app id from resources is used both to create the IWXAPI client and to register it,
		// which the share dialog's "wx" option needs.
		String APP_ID = getResources().getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		Intent i = getIntent();
		current_item = (Listitem) i.getSerializableExtra("item");
		current_index = i.getIntExtra("current_index", 0);
		// A missing "which" extra leaves this null, and initData calls equals on it.
		which = i.getStringExtra("which");
		parttype = i.getStringExtra("parttype");
		head = (FrameLayout) findViewById(R.id.article_title_content);
		// Order matters: addListener and initData use the views that findView looks up, and
		// initData starts the first page load.
		findView();
		addListener();
		initData();
		// On releases below 4.2 no bridge is attached, so page scripts cannot call showHTML and no
		// html/<nid>.html copy gets written there.
		LoadHtml javaScript = new LoadHtml();
		// before Android 4.2 a page script could reach any public method of the bridge
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv.addJavascriptInterface(javaScript, "loadhtml");
		}
		init_Animations();
	}

	public String parttype;
	public Date start_time;
	public SetApptime time;
	public ImageView sma_btn = null;
	public ImageView big_btn = null;

	/**
	 * Looks up the views, enables JavaScript, DOM storage and the database in the WebView, wires
	 * the font panel, and applies the day or night colours from the "isdate" preference before any
	 * page loads.
	 */
	public void findView() {
		load = (LinearLayout) findViewById(R.id.loading);
		bottom = (LinearLayout) findViewById(R.id.article_bottom);
		wv = (WebView) findViewById(R.id.article_webview);
		favorite_image = (ImageView) findViewById(R.id.article_favorite_btn);
		date_image = (ImageView) findViewById(R.id.article_date_btn);
		loadtext = (TextView) findViewById(R.id.prog_text);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);

		text = findViewById(R.id.text);
		// The text panel's tag is "b" while it is shown and "a" once it is hiding; tapping the
		// panel hides it only in the "b" state.
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (text.getTag().equals("b")) {
					System.out.println("B"+text.getVisibility());
					text.setTag("a");
					// botton_ta_out is a shared static animation, so this duration and listener
					// replace those set by any earlier click.
					Animation a = botton_ta_out;
					a.setDuration(400);
					a.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
	
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
	
						@Override
						public void onAnimationEnd(Animation animation) {
							text.setVisibility(View.GONE);
						}
					});
					text.startAnimation(a);
				}
			}
		});
		findViewById(R.id.textsize).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("A"+text.getVisibility());
				// The textsize button toggles the panel: a visible panel slides out and becomes
				// GONE in onAnimationEnd, a hidden one becomes VISIBLE and slides in.
				if (text.getVisibility() == View.VISIBLE){
					text.setTag("a");
					Animation a = botton_ta_out;
					a.setDuration(400);
					a.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							text.setVisibility(View.GONE);
						}
					});
					text.startAnimation(a);
				}else{
					text.setVisibility(View.VISIBLE);
					text.setTag("b");
					Animation a = botton_ta_in;
					a.setDuration(400);
					// fillAfter keeps the panel at the animation's end position after the slide-in
					// finishes.
					a.setFillAfter(true);
					text.startAnimation(a);
				}
			}
		});
		imageView = (ImageView) findViewById(R.id.big_text_huakuai_ImageView);
		big_text_huakuai_LinearLayout = findViewById(R.id.big_text_huakuai_LinearLayout);
		jiyi_btn = (ImageView) findViewById(R.id.jiyi);
		wv.getSettings().setDomStorageEnabled(true);
		// HTML5 database files go under an app-private directory named "database" plus the package
		// name.
		String appCachePath = getApplicationContext()
				.getDir("database" + getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE).getPath();
		wv.getSettings().setDatabasePath(appCachePath);
		onfindView();

		// The same colour pair is applied again in onPageFinished and in the night button handler,
		// so all three stay in step.
		if (PerfHelper.getBooleanData("isdate")) {
			date_image.setImageResource(R.drawable.article_night_btn_r);
			wv.setBackgroundColor(getResources().getColor(R.color.black));
			loadtext.setTextColor(getResources().getColor(R.color.white));
		} else {
			date_image.setImageResource(R.drawable.article_night_btn_n);
			wv.setBackgroundColor(getResources().getColor(R.color.white));
			loadtext.setTextColor(getResources().getColor(R.color.black));
		}
	}

	public void onfindView() {

	}

	public void addListener() {
		favorite_image.setOnClickListener(click);
		findViewById(R.id.article_share_btn).setOnClickListener(click);
		findViewById(R.id.article_date_btn).setOnClickListener(click);
		findViewById(R.id.big_text_btn).setOnClickListener(click);// 大字，小字按钮
		findViewById(R.id.small_text_btn).setOnClickListener(click);
		findViewById(R.id.content_return).setOnClickListener(click);

		// The touch listener only feeds the gesture detector; returning false lets the WebView
		// still scroll and follow links.
		wv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Any page that runs past its web database quota is granted 1024 * 1024 * 5 =
				// 5,242,880 bytes.
				quotaUpdater.updateQuota(1024 * 1024 * 5);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// title keeps a page title only when it differs from the item's title; the image
				// popup shows its caption only when title is non-empty.
				if (!current_item.title.equals(title)) {
					ArticleActivity.this.title = title;
				}
				super.onReceivedTitle(view, title);
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				// Returning true means the app handled the URL and the WebView must not load it;
				// only URLs that match no case below get false.
				boolean iscontinue = true;
				if (!onClickLink(url)) {
					// A link ending in .jpg or .png opens a full-screen popup sized from the
					// stored phone width and height, and a tap on the popup dismisses it.
					if ((url.endsWith(".jpg") || url.endsWith(".png"))) {
						View v = LayoutInflater.from(ArticleActivity.this)
								.inflate(R.layout.article_bigimage, null);
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (pop != null) {
									pop.dismiss();
									pop = null;
								}
							}
						});
						if (pop != null) {
							pop.dismiss();
							pop = null;
						}
						// Any earlier popup is dismissed first, so only one image popup exists at
						// a time.
						pop = new PopupWindow(v,
								PerfHelper.getIntData(PerfHelper.phone_w),
								PerfHelper.getIntData(PerfHelper.phone_h));
						final ImageView bigimage = (ImageView) v
								.findViewById(R.id.articl_big_image);
						final TextView tv = (TextView) v
								.findViewById(R.id.image_info);
						// Created on the UI thread, so the download thread's message updates the
						// ImageView there; the message carries a DataTransport whose bit field is
						// the drawable.
						final Handler h1 = new Handler() {
							public void handleMessage(Message msg) {
								if (bigimage != null) {
									DataTransport dt = (DataTransport) msg.obj;
									bigimage.setImageDrawable(dt.bit);
									tv.setText(title);
									if (null != title && !"".equals(title)) {
										tv.setVisibility(View.VISIBLE);
									} else {
										tv.setVisibility(View.GONE);
									}
								}
							}
						};
						new Thread() {
							@Override
							public void run() {
								ImageLoadUtils.downloadFile(url, h1);
							}
						}.start();
						tv.setText(title);
						pop.showAsDropDown(v);
					} else if ("ellavel:touch:start".equals(url)
							|| "ellavel:touch:move".equals(url)
							|| "ellavel:touch:end".equals(url)) {
						// touch notifications from the page are swallowed
					} else {
						String newurl = url;
						if (url.startsWith("file")) {
							newurl = url.replace("file://", Urls.main);
						}
						// Audio and video links are handed to an external player via ACTION_VIEW;
						// other http links open in ShowWebInfo inside the app.
						if (newurl.endsWith(".mp3")) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(newurl);
							it.setDataAndType(uri, "audio/mp3");
							startActivity(it);
						} else if (newurl.endsWith(".mp4")) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Uri uri = Uri.parse(newurl);
							it.setType("video/mp4");
							it.setDataAndType(uri, "video/mp4");
							startActivity(it);
						} else if (newurl.startsWith("http")) {
							Intent i = new Intent();
							i.setClass(ArticleActivity.this, ShowWebInfo.class);
							i.putExtra("url", newurl);
							startActivity(i);
						} else {
							// Anything else, such as a javascript: or about: URL, is left for the
							// WebView to load itself.
							iscontinue = false;
						}
					}
				}
				return iscontinue;
			}

			@Override
			public void onLoadResource(WebView view, final String url) {
				// Any resource load hides the loading panel; for remote .png and .jpg resources
				// the panel is hidden and the image is also mapped to a local copy.
				if (url.startsWith("file")) {
					handler.sendEmptyMessage(1);
				} else {
					if (url.endsWith("png") || url.endsWith("jpg")) {
						handler.sendEmptyMessage(1);
						final String imagename = FileUtils.converPathToName(url);
						urls.put(url.replace(Urls.main, "").replaceAll("file://", ""),
								"file://" + FileUtils.sdPath + "image/"
										+ imagename);
						// The download runs off the UI thread and is skipped when image/<name>
						// already exists; failures are only logged.
						new Thread() {
							public void run() {
								try {
									if (!FileUtils.isFileExist("image/"
											+ imagename)) {
										ImageLoadUtils.downloadFile(url, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
					super.onLoadResource(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Blank data: loads from the refresh menu item are ignored, and the asset error
				// page only hides the loading panel.
				if (url.startsWith("data")) {
				} else {
					handler.sendEmptyMessage(1);
					if ("file:///android_asset/errorzh.html".equals(url)) {
					} else {
						onPageFinish();
						if (PerfHelper.getBooleanData("isdate")) {
							wv.loadUrl("javascript:nightMode()");
							date_image
									.setImageResource(R.drawable.article_night_btn_r);
							wv.setBackgroundColor(getResources().getColor(
									R.color.black));
							loadtext.setTextColor(getResources().getColor(
									R.color.white));
						} else {
							wv.loadUrl("javascript:dayMode()");
							date_image
									.setImageResource(R.drawable.article_night_btn_n);
							wv.setBackgroundColor(getResources().getColor(
									R.color.white));
							loadtext.setTextColor(getResources().getColor(
									R.color.black));
						}
						// Two ads are shown on every finished article page, one pop-up and one in
						// the adcontent view.
						new ClientShowAd().showAdPOP_UP(ArticleActivity.this,
								2, 3, "");
						new ClientShowAd().showAdFIXED_Out(
								ArticleActivity.this, 1, 4,
								findViewById(R.id.adcontent), "");
						// The article is marked as read by its n_mark each time its page finishes.
						DataSource.insertRead(current_item.n_mark);
						super.onPageFinished(view, url);
						// The scroll restore waits 500 ms, presumably until the page has laid out;
						// a stored 0 scrolls to the top.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								wv.scrollTo(
										0,
										PerfHelper.getIntData("read_position"
												+ current_item.nid));
							}
						}, 500);
						// The page is exported only when no cached copy exists, so opening a
						// cached file does not rewrite it.
						File file = new File(FileUtils.sdPath + "html/"
								+ current_item.nid + ".html");
						if (!file.exists()) {
							// Calls the bridge registered as "loadhtml" with nid, n_mark and the
							// document's inner HTML wrapped in a head tag; showHTML receives these
							// three strings.
							wv.loadUrl("javascript:window.loadhtml.showHTML('"
									+ current_item.nid
									+ "', '"
									+ current_item.n_mark
									+ "', '<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
						}
					}
				}
			}
		});
	}

	/**
	 * Set to true by selectAndCopyText; it is static, so it is shared across all instances.
	 */
	static boolean mIsSelectingText = false;

	/**
	 * Fallback for text selection: dispatches a synthetic left-shift key-down to the WebView and
	 * ignores any failure.
	 */
	public static synchronized void emulateShiftHeld(WebView view) {
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0,
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts text selection by reflecting on WebView's emulateShiftHeld. Apps targeting ECLAIR or
	 * lower use the boolean overload, others the no-argument one, and any reflection failure falls
	 * back to the key event above.
	 */
	public static synchronized void selectAndCopyText(WebView v) {
		try {
			mIsSelectingText = true;
			if (v.getContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.ECLAIR) {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] { Boolean.TYPE });
				m.invoke(v, false);
			} else {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] {});
				m.invoke(v);
			}
		} catch (Exception e) {
			emulateShiftHeld(v);
		}
	}

	public void addOptionMenus(Menu menu) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuitem;
		// The copy entry is only added on releases below Ice Cream Sandwich; the refresh entry is
		// added on every release.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			menuitem = menu.add(1, 1, 0, getResources().getString(
					R.string.menu_article_copy));
			menuitem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == 1) {
						selectAndCopyText(wv);
					}
					return false;
				}
			});
		}
		menuitem = menu.add(1, 2, 0, getResources().getString(
				R.string.menu_article_reflash));
		menuitem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 2) {
					// Refresh deletes the cached copy first, so initData goes to the network path
					// and the next finished page exports fresh HTML.
					File file = new File(FileUtils.sdPath + "html/"
							+ current_item.nid + ".html");
					if (file.exists()) {
						file.delete();
					}
					load.setVisibility(View.VISIBLE);
					try {
						wv.clearCache(false);
						wv.clearHistory();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Loading an empty data: page clears the old content; onPageFinished ignores
					// data: URLs, so this load does not restore a scroll position or export HTML.
					wv.loadData("", "", "");
					// Re-running initData also sets a new jiyi listener, a new SetApptime and a
					// new short-link request.
					initData();
				}
				return false;
			}
		});
		addOptionMenus(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the favorite icon from the database and the jiyi button from the saved position. It
	 * reads the share image and requests a short link through handler, then chooses what to load.
	 */
	public void initData() {

		Object select = null;
		ShareURL share = null;
		// Picture items look up the "picitem" extra's nid, others the current item's nid; a lookup
		// that throws is only logged and leaves select null, which shows the not-favorited icon.
		if (which.equals("listitempicfa")) {
			try {
				PicItem pc = (PicItem) getIntent().getSerializableExtra(
						"picitem");
				select = db.select_Obj_1(which, PicItem.class, "nid='"
						+ pc.nid + "'");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				select = db.select_Obj_1(which, Listitem.class, "nid='"
						+ current_item.nid + "'");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (select == null) {
			favorite_image.setImageResource(R.drawable.article_favorites_btn);
		} else {
			favorite_image.setImageResource(R.drawable.down_shouchang);
		}
		// A stored position of 0 means the position is not remembered; onDestroy stores 1 instead
		// of 0 for a remembered top-of-page position, so it still shows as on here.
		if (PerfHelper.getIntData("read_position" + current_item.nid) == 0) {
			jiyi_mark = false;
		} else {
			jiyi_mark = true;
			jiyi_btn_anxia = true;
			jiyi_btn.setImageResource(R.drawable.jiyi_open);
		}
		// Each tap flips jiyi_mark and its icon; onDestroy reads jiyi_mark to decide whether to
		// keep the offset.
		jiyi_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!jiyi_mark) {
					jiyi_btn.setImageResource(R.drawable.jiyi_open);
					jiyi_mark = true;
					jiyi_btn_anxia=false;
				} else {
					jiyi_btn.setImageResource(R.drawable.jiyi_btn);
					jiyi_mark = false;
					jiyi_btn_anxia=true;
				}
			}
		});

		// readitem rows are looked up by n_mark, the same key showHTML uses when it stores
		// share_image.
		try {
			share = (ShareURL) db.select_Obj("readitem", ShareURL.class,
					"nid='" + current_item.n_mark + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (share != null) {
			shareURL = share.share_image;
		}

		// The short link comes back to handler as message 10014.
		try {
			WeiboDao.weibo_get_shortid(current_item.nid, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		File file = new File(FileUtils.sdPath + "html/" + current_item.nid
				+ ".html");
		start_time = new Date();
		// A cached copy is loaded with its font size as a query parameter and timed as "cache".
		// Without a network the asset error page is shown, and otherwise the URL is built in
		// mHandler.
		if (file.exists()) {
			time = new SetApptime(start_time, "article",
					current_item.nid, "cache");
			wv.loadUrl("file://" + file.getAbsolutePath() + "?fontsize="
					+ PerfHelper.getStringData("set_text"));
		} else if (!Utils.isNetworkAvailable(ArticleActivity.this)) {
			wv.loadUrl("file:///android_asset/errorzh.html");
			time = new SetApptime(start_time, "article",
					current_item.nid, "net");
		} else {
			time = new SetApptime(start_time, "article",
					current_item.nid, "net");

			// When no user is stored yet, the user info is sent first on a worker thread. Success
			// posts message 1 and runs db.initparts; failure posts 4 and only shows a toast.
			if ("".equals(PerfHelper.getStringData("set_user"))) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ClientInfo.sendClient_UserInfo(FinalVariable.pid,ArticleActivity.this);
							mHandler.sendEmptyMessage(1);
							db.initparts();
						} catch (Exception e) {
							mHandler.sendEmptyMessage(4);
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Returning true lets the back key finish the activity.
	 */
	public boolean onKeyReturn() {
		return true;
	}

	/**
	 * Runs on the UI thread and receives messages from initData's worker thread. Case 1 builds the
	 * request URL, and case 4 reports a network error.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				// ShareApplication.mainurl is a shared query suffix with uid, key, platform, pid
				// and the URL-encoded device model, appended after the nid and font size.
				ShareApplication.mainurl = "&uid="
						+ PerfHelper.getStringData("set_user") + "&e="
						+ JniUtils.getkey() + "&platform=a&pid="
						+ FinalVariable.pid + "&mobile="
						+ URLEncoder.encode(Build.MODEL);
				System.out.println("网友抵制："
						+ getResources().getString(R.string.article_url)
						+ current_item.nid + "&fontsize="
						+ PerfHelper.getStringData("set_text"));
				wv.loadUrl(getResources().getString(R.string.article_url)
						+ current_item.nid
						+ "&fontsize="
						+ PerfHelper.getStringData("set_text")
						+ ShareApplication.mainurl);
				break;
			case 4:
				Utils.showToast(R.string.network_error);
				break;
			}
		}
	};

	public void onArticle_Click(View view) {

	}

	public void onArticleDestory() {

	}

	ImageView imageView = null;
	View big_text_huakuai_LinearLayout = null;
	/**
	 * UI-thread handler for the loading panel (1), send results (10000, 10001) and the short link
	 * reply (10014).
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				load.setVisibility(View.GONE);
				break;
			case 10000:
				Utils.showToast(R.string.send_success);
				break;
			case 10001:
				Utils.showToast(R.string.account_no_binding);
				break;
			// Storing the title before the link lets wxHandler later recover the bare link by
			// removing the title and trimming.
			case 10014:// 获取短链成功
				shortID = String.valueOf(message.obj);
				shortID = "  " + current_item.title + " " + shortID;
				break;
			}
		}
	};
	public IWXAPI api;
	View text;
	/**
	 * Static slide-in and slide-out animations for the text panel, moving by one view height;
	 * being static, they and their listeners are shared by every instance.
	 */
	public static final TranslateAnimation  botton_ta_in =new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	public static final TranslateAnimation  botton_ta_out =new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
	/**
	 * Every button registered in addListener goes through onArticle_MenuClick, which ends by
	 * calling the onArticle_Click hook.
	 */
	public OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onArticle_MenuClick(v);
		}
	};

	public void onArticle_MenuClick(View v) {
		if (v.getId() == R.id.article_favorite_btn) {
			// The favorite button toggles: o is looked up once and not changed, so exactly one of
			// the insert or delete branches runs for the chosen item.
			Object o = null;
			if (which.equals("listitempicfa")) {
				PicItem pc = (PicItem) getIntent().getSerializableExtra(
						"picitem");
				try {
					o = db.select_Obj_1(which, PicItem.class, "nid='" + pc.nid
							+ "'");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (o == null) {
					favorite_image
							.setImageResource(R.drawable.down_shouchang);
					try {
						db.insertObject(pc, which);
						Utils.showToast(R.string.collect_success);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (o != null) {
					favorite_image
							.setImageResource(R.drawable.article_favorites_btn);
					db.delete_fav(which, "nid=?",
							new String[] { pc.nid });
					Utils.showToast(R.string.cancel_collect);
				}
			} else {
				try {
					o = db.select_Obj_1(which, Listitem.class, "nid='"
							+ current_item.nid + "'");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (o == null) {
					favorite_image
							.setImageResource(R.drawable.down_shouchang);
					try {
						db.insertObject(current_item, which);
						Utils.showToast(R.string.collect_success);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (o != null) {
					favorite_image
							.setImageResource(R.drawable.article_favorites_btn);
					db.delete_fav(which, "nid=?",
							new String[] { current_item.nid });
					Utils.showToast(R.string.cancel_collect);
				}
			}
		} else if (v.getId() == R.id.article_share_btn) {
			// Sharing needs the network; without it the dialog is not shown.
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			new AlertDialog.Builder(this)
					.setTitle("分享方式")
					.setItems(getResources().getStringArray(R.array.article_wb_list_name),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// The labels and the codes come from two parallel arrays, so
									// the index chosen in one picks the code at the same index in
									// the other; the parameter named which hides the field here.
									String sname = getResources().getStringArray(R.array.article_wb_list_name_a)[which];
									if (sname.equals("wx")) {
										if (!api.isWXAppInstalled()) {
											Utils.showToast("尚未安装“微信”，无法使用此功能。");
										} else {
											load.setVisibility(View.VISIBLE);
											// Without a short link yet, one is requested with
											// wxHandler as the reply target, and its 10014 branch
											// then calls sendToWeixin.
											if ("".equals(shortID)) {
												try {
													WeiboDao.weibo_get_shortid(
															current_item.nid,
															wxHandler);
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												sendToWeixin();
											}
										}
									} else if ("yj".equals(sname)) {
										// "yj" shares by email with the short link text, the share
										// image path and the title.
										shareEmail(shortID, shareURL,current_item.title);
									} else {
										// Every other code opens WeibofenxiangActivity with the
										// code as "sname" along with the article's id, title,
										// share image and description.
										Intent i = new Intent();
										i.setClass(ArticleActivity.this,
												WeibofenxiangActivity.class);
										i.putExtra("sname", sname);
										i.putExtra("shortID", shortID);
										i.putExtra("aid", current_item.nid);
										i.putExtra("title",
												current_item.title);
										i.putExtra("shareURL", shareURL);
										i.putExtra("comment", current_item.des);
										startActivity(i);
									}
								}
							}).setNegativeButton("取消", null).show();
		} else if (v.getId() == R.id.article_date_btn) {
			// The night button flips "isdate", calls the page's nightMode() or dayMode() script,
			// and swaps the WebView and loading text colours.
			if (PerfHelper.getBooleanData("isdate")) {
				date_image.setImageResource(R.drawable.article_night_btn_n);
				PerfHelper.setInfo("isdate", false);
				wv.loadUrl("javascript:dayMode()");
				date_image.setImageResource(R.drawable.article_night_btn_n);
				wv.setBackgroundColor(getResources().getColor(R.color.white));
				loadtext.setTextColor(getResources().getColor(R.color.black));
			} else {
				date_image.setImageResource(R.drawable.article_night_btn_r);
				wv.loadUrl("javascript:nightMode()");
				date_image.setImageResource(R.drawable.article_night_btn_r);
				wv.setBackgroundColor(getResources().getColor(R.color.black));
				loadtext.setTextColor(getResources().getColor(R.color.white));
				PerfHelper.setInfo("isdate", true);
			}
		} else if (v.getId() == R.id.content_return) {
			finish();
		} else if (v.getId() == R.id.big_text_btn) {
			// set_text holds "s", "m" or "b"; temp is 2 for "m", 3 for "b" and 1 for anything
			// else, including "s" and an unset value.
			String text = PerfHelper.getStringData("set_text");
			int temp=1;
			if("m".equals(text)){
				temp=2;
			}else if("b".equals(text)){
				temp=3;
			}
			// From small or medium the page switches to big and the slider slides to the right
			// end; when the size is already big nothing happens.
			switch (temp) {
			case 1:
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
				// Deltas are relative to the view's layout position. For example, with a 300-wide
				// track, a 36-wide slider and left 0, case 1 slides from 0 to 300 - 0 - 36 = 264.
				textHuaDong(
						imageView,
						0 - imageView.getLeft(),
						big_text_huakuai_LinearLayout.getWidth()
								- imageView.getLeft() - imageView.getWidth(),
						400);
				break;
			case 2:
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
				// From medium, the same 300 and 36 sizes give a start of 300/2 - 36/2 - 0 = 132
				// and an end of 264.
				textHuaDong(
						imageView,
						big_text_huakuai_LinearLayout.getWidth() / 2
								- imageView.getWidth() / 2
								- imageView.getLeft(),
						big_text_huakuai_LinearLayout.getWidth()
								- imageView.getLeft() - imageView.getWidth(),
						400);
				break;
			case 3:
				break;
			default:
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
				break;
			}
		} else if (v.getId() == R.id.zhong_text_btn) {
			// Medium size moves the slider to the centre, starting from the left end when the size
			// is small and from the right end when it is big; nothing happens when the size is
			// already medium.
			String text = PerfHelper.getStringData("set_text");
			int temp=1;
			if("m".equals(text)){
				temp=2;
			}else if("b".equals(text)){
				temp=3;
			}
			switch (temp) {
			case 1:
				wv.loadUrl("javascript:fontSize('m')");
				PerfHelper.setInfo("set_text", "m");
				textHuaDong(
						imageView,
						0 - imageView.getLeft(),
						big_text_huakuai_LinearLayout.getWidth() / 2
								- imageView.getWidth() / 2
								- imageView.getLeft(), 400);
				break;
			case 3:
				wv.loadUrl("javascript:fontSize('m')");
				PerfHelper.setInfo("set_text", "m");
				textHuaDong(
						imageView,
						big_text_huakuai_LinearLayout.getWidth()
								- imageView.getWidth() - imageView.getLeft(),
						big_text_huakuai_LinearLayout.getWidth() / 2
								- imageView.getWidth() / 2
								- imageView.getLeft(), 400);
				break;
			default:
				break;
			}
		} else if (v.getId() == R.id.small_text_btn) {
			// Small size slides the slider back to the left edge; nothing happens when the size is
			// already small or unset.
			String text = PerfHelper.getStringData("set_text");
			int temp=1;
			if("m".equals(text)){
				temp=2;
			}else if("b".equals(text)){
				temp=3;
			}
			switch (temp) {
			case 1:

				break;
			case 2:
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
				// With a 300-wide track and left 0, case 2 starts at 300/2 - 18 - 0 = 132 and ends
				// at 0.
				textHuaDong(
						imageView,
						big_text_huakuai_LinearLayout.getWidth() / 2 - 18
								- imageView.getLeft(), 0 - imageView.getLeft(),
						400);
			
				break;
			case 3:
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
				textHuaDong(
						imageView,
						big_text_huakuai_LinearLayout.getWidth() - 36
								- imageView.getLeft(), 0 - imageView.getLeft(),
						400);
				break;
			default:
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
				break;
			}
		}
		onArticle_Click(v);
	}

	/**
	 * Returns the whole first match of regex in html, or null when nothing matches.
	 */
	private String shareURL(String regex, String html) {
		String msg = null;
		Pattern pattert = Pattern.compile(regex);
		Matcher matcher = pattert.matcher(html);
		if (matcher.find()) {
			msg = matcher.group(0);
		}
		return msg;
	}

	/**
	 * Receives the thumbnail from sendToWeixin (1), a short link (10014) or a failure (10002);
	 * every branch ends by hiding the loading panel.
	 */
	public Handler wxHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 1) {
				WXWebpageObject webpage = new WXWebpageObject();
				// With shortID "  T x" and title "T", replacing the title gives "   " plus " x",
				// and trimming leaves "x" as the webpage URL.
				String url = shortID.replace(current_item.title, " ");
				webpage.webpageUrl = url.trim();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = current_item.title;
				msg.description = current_item.des;
				// A null bitmap, from a failed decode or download, sends the page without a
				// thumbnail.
				if (message.obj != null) {
					msg.setThumbImage((Bitmap) message.obj);
				}
				Req req = new Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				api.sendReq(req);
			} else if (message.what == 10014) {
				shortID = String.valueOf(message.obj);
				shortID = "  " + current_item.title + " " + shortID;
				sendToWeixin();
			} else if (message.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
			load.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		// A remembered offset of 0 is stored as 1, because initData treats 0 as not remembered.
		if (jiyi_mark) {
			if (wv.getScrollY() == 0) {
				PerfHelper.setInfo("read_position" + current_item.nid, 1);
			} else {
				PerfHelper.setInfo("read_position" + current_item.nid,
						wv.getScrollY());
			}
		} else {
			PerfHelper.setInfo("read_position" + current_item.nid, 0);
		}
		super.onDestroy();
		// time is created in initData, so onCreate must have run it before onPause or onDestroy
		// can report the end time; "0" marks destroy and "1" marks pause.
		time.up_end_time(start_time, new Date(), current_item.nid, "0");
	}

	@Override
	protected void onPause() {
		super.onPause();
		time.up_end_time(start_time, new Date(), current_item.nid, "1");
	}

	/**
	 * Builds the thumbnail off the UI thread and posts it to wxHandler as message 1.
	 */
	public void sendToWeixin() {
		new Thread() {
			public void run() {
				String url = "";
				Bitmap bm = null;
				// Only a relative share image path is used, prefixed with Urls.main; a null,
				// empty, "null" or http path falls back to the launcher icon.
				if (shareURL != null && !"".equals(shareURL)
						&& !"null".equals(shareURL)
						&& !shareURL.startsWith("http")) {
					url = Urls.main + shareURL;
				}
				if (!"".equals(url)) {
					String imagename = FileUtils.converPathToName(url);
					// The local image/ copy saved by earlier downloads is preferred; otherwise the
					// image is read straight from the URL.
					if (FileUtils.isFileExist("image/" + imagename)) {
						try {
							bm = BitmapFactory.decodeFile(FileUtils.sdPath
									+ "image/" + imagename);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							InputStream in = new URL(url).openStream();
							Drawable drawable = Drawable.createFromStream(in, "image.png");
							in.close();
							if (drawable != null) {
								bm = ((BitmapDrawable) drawable).getBitmap();
							}
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					// If both reads failed, bm is null and compress throws; the catch only logs,
					// so the message carries null.
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(CompressFormat.JPEG, 100, baos);
						byte[] b = baos.toByteArray();
						// b.length / 1024 is integer division before it becomes a double, so
						// 32,767 bytes count as 31 KB and are not scaled.
						double mid = b.length / 1024;
						if (mid > 32) {
							// Both sides shrink by the square root of the ratio, so the pixel
							// count drops by that ratio: 128 KB gives i = 4, and each side is
							// halved.
							double i = mid / 32.0;
							bm = zoomImage(bm, bm.getWidth() / Math.sqrt(i),bm.getHeight() / Math.sqrt(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Used when there is no relative share image path.
					bm = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = bm;
				wxHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Scales with a Matrix to the requested size; for example 400x300 to 200x150 gives factors of
	 * 0.5 on both axes, and the result is a new Bitmap.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {

		float width = bgimage.getWidth();
		float height = bgimage.getHeight();

		Matrix matrix = new Matrix();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	/**
	 * The transaction tag is the type followed by the current milliseconds, so "webpage" gives
	 * "webpage" plus that millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Sends the short link text and title through ACTION_SEND; when the share image's local copy
	 * exists it is attached and the MIME type is set from its extension.
	 */
	public void shareEmail(String info,String picurl,String title) {
		System.out.println(picurl+"000");
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, info);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		if (picurl != null) {
			File file = new File(FileUtils.sdPath + "image/"
					+ FileUtils.converPathToName(picurl));
			System.out.println(file.getAbsolutePath() + "==");
			if (file.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				if (file.getName().endsWith(".gz")) {
					intent.setType("application/x-gzip");
				} else if (file.getName().endsWith(".txt")) {
					intent.setType("text/plain");
				} else {
					intent.setType("application/octet-stream");
				}
			} else {
				intent.setType("plain/text");
			}
		} else {
			intent.setType("plain/text");
		}
		// When no app can take the intent, a toast asks for a mail client instead.
		try {
			startActivity(intent);
		} catch (Exception e) {
			Utils.showToast("请安装邮件客户端");
		}
	}

	/**
	 * Slides the font slider horizontally between two offsets relative to its layout position,
	 * showing the pressed image while it moves.
	 */
	public void textHuaDong(final ImageView imageView, int fromXDelta, int toXDelta, int time) {
		imageView.setImageResource(R.drawable.big_text_huakuai_h);
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		animation.setDuration(time);
		// fillAfter keeps the slider drawn at toXDelta. The view's left does not change, so the
		// next slide again measures its offsets from getLeft().
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setImageResource(R.drawable.big_text_huakuai_n);
			}
		});
		imageView.startAnimation(animation);
	}

	// start of the last saved page, used to skip repeated calls for the same content
	String oldhtml = "fsfdsfas_23fdsfdsfds432_fsdaf";

	/**
	 * Object exposed to page scripts as "loadhtml"; its one method saves the rendered article to
	 * html/<nid>.html with image URLs rewritten to local files.
	 */
	public class LoadHtml {
		// showHTML runs on the bridge's thread; the WebView takes calls on its own
		final Runnable errorPage = new Runnable() {
			public void run() {
				wv.loadUrl("file:///android_asset/errorzh.html");
			}
		};

		/**
		 * Synchronized on the bridge object, so concurrent calls run one after another. If the
		 * HTML still contains the start of the last saved HTML, nothing is done.
		 */
		@JavascriptInterface
		public synchronized void showHTML(String nid, String n_mark,
				String html) {
			String regex1, regex2, regex3;
			if (html.indexOf(oldhtml) == -1) {
				handler.sendEmptyMessage(1);
				try {
					// Input shorter than 50 characters makes substring throw; that case posts the
					// error page.
					oldhtml = html.substring(0, 50);
				} catch (Exception e) {
					wv.post(errorPage);
					return;
				}
				// Pages containing this text, or the WebView's error image, are not cached; the
				// error image also switches to the error page.
				if (html.indexOf("Vertical centering in valid CSS") != -1) {
					return;
				}
				if (html.indexOf("android-weberror.png") != -1) {
					wv.post(errorPage);
					return;
				}
				// The patterns are tried in the order big, cross, top. The bracket at the end
				// matches one character from the set j, p, g, | and n, so "/upload/a/big_1.jpg"
				// matches up to its final g.
				regex1 = "/upload[\\w./]*big[\\w./]*[jpg|png]";
				regex2 = "/upload[\\w./]*cross[\\w./]*[jpg|png]";
				regex3 = "/upload[\\w./]*top[\\w./]*[jpg|png]";
				// The first match is also written to readitem's share_image for this n_mark, which
				// initData reads on the next open.
				shareURL = shareURL(regex1, html);
				if (shareURL != null) {
					DataSource.updateac("readitem", n_mark, "share_image",
							shareURL);
				} else {
					shareURL = shareURL(regex2, html);
					if (shareURL != null) {
						DataSource.updateac("readitem", n_mark, "share_image",
								shareURL);
					} else {
						shareURL = shareURL(regex3, html);
						if (shareURL != null) {
							DataSource.updateac("readitem", n_mark,
									"share_image", shareURL);
						}
					}
				}
				// Two fixed images are always mapped to local paths besides the ones collected in
				// onLoadResource.
				urls.put("/ms_images/plug_iphone4.png", "file://"
						+ FileUtils.sdPath + "/image/plug_iphone4.png");
				urls.put("/ms_images/look.png", "file://" + FileUtils.sdPath
						+ "/image/look.png");
				Iterator<Entry<String, String>> it = urls.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, String> item = it.next();
					html = html.replace(item.getKey(), item.getValue());
				}
				File f = new File(FileUtils.sdPath + "html/");
				if (!f.exists()) {
					f.mkdirs();
				}
				// nid comes from the page script, so the resolved path must stay inside the html
				// directory or nothing is written.
				File file = new File(FileUtils.sdPath + "html/" + nid + ".html");
				try {
					if (!file.getCanonicalPath().startsWith(
							f.getCanonicalPath() + File.separator)) {
						return;
					}
					// An existing copy is left as it is; only a new file is created and written as
					// UTF-8.
					if (!file.exists()) {
						file.createNewFile();
					} else {
						return;
					}
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(html.getBytes("utf-8"));
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

}
