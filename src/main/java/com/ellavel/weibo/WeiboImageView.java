/*
 * A frame inflated from wb_imageview whose inner image is loaded by the caller. The view listens
 * to its own clicks. When isThumb is set and setImg gave a large-image address, a click starts
 * WeiboShowImageActivity with that address in the "path" extra; otherwise clicks do nothing.
 */
package com.ellavel.weibo;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellavel.R;

/**
 * 微博配图：显示缩略图 txt_view，点击后用 WeiboShowImageActivity 打开大图。
 */
public class WeiboImageView extends FrameLayout implements View.OnClickListener {
	public ImageView txt_view;
	/** true 表示显示的是缩略图，点击时打开大图 */
	public boolean isThumb;
	String big;

	public WeiboImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.wb_imageview, this, true);
		txt_view = (ImageView) findViewById(R.id.wb_myimageview_img);
		setOnClickListener(this);
	}

	/**
	 * thumb 由调用者载入 txt_view，这里只记下点击时打开的大图地址。
	 */
	public void setImg(String thumb, String big) {
		this.big = big;
	}

	@Override
	public void onClick(View v) {
		if (isThumb && big != null) {
			Intent intent = new Intent(getContext(), WeiboShowImageActivity.class);
			intent.putExtra("path", big);
			getContext().startActivity(intent);
		}
	}
}
