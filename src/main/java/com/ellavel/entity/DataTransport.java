package com.ellavel.entity;

import android.graphics.drawable.Drawable;

/**
 * 图片下载完成后随 Message 传回的图片
 */
public class DataTransport {
	public Drawable bit;
}
