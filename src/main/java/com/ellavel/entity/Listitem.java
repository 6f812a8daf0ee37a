package com.ellavel.entity;

import java.io.Serializable;

/**
 * 列表项（文章、列表头、首页推荐、收藏）；公有字段即表 listitemarticle、listitemhead、listitemfa 的列。
 */
public class Listitem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String cid;
	public String title;
	public String des;
	public String icon;
	public String author;
	public String u_date;
	public String n_mark;
	public String ishead;
	/** 首页推荐的来源：0 文章，1 图片 */
	public int sugfrom;

	/**
	 * 已读表 readitem 以 n_mark 记录，这里取文章的 nid。
	 */
	public void getMark() {
		n_mark = nid;
	}
}
