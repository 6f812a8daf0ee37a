package com.ellavel.entity;

/**
 * 文章的分享图片（表 readitem 的 share_image 列）
 */
public class ShareURL {
	public String share_image;
}
