/*
 * Serializable picture entry, passed in Intent extras and stored in the picture cache and
 * favourite tables.
 */
package com.ellavel.entity;

import java.io.Serializable;

/**
 * 图片列表项（小说、漫画封面）；cid 为所在栏目。
 */
public class PicItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String cid;
	public String title;
	public String icon;
}
