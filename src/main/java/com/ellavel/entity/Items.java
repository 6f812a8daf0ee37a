package com.ellavel.entity;

/**
 * 评论：title 昵称，des 内容，other 时间
 */
public class Items {
	public String title;
	public String des;
	public String other;
}
