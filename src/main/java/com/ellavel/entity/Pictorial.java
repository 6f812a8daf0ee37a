/*
 * Groups several PicItem entries to be shown as one row.
 */
package com.ellavel.entity;

import java.util.List;

/**
 * 图片列表的一行
 */
public class Pictorial {
	public List<PicItem> piclist;
}
