package com.ellavel.weibo;

/**
 * 绑定的微博账号，对应表 weibouser；userid 为 null 表示未绑定。
 */
public class WeiboUserInfor {
	public String sname;
	public String userid;
	public String username;
}
