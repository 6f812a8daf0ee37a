/*
 * Central table of API addresses, all static. Most are built on main, and those ending in '='
 * expect the caller to append a value, such as a part id or a record id, before the request is
 * made.
 */
package com.elnoren.entiy;

import android.app.Activity;

public class Urls {

	/**
	 * Also used as the prefix for the relative icon paths that the list API returns.
	 */
	public static final String main = "http://nsns.vendor.example";
	public static final String list_url = main+"/api_v2.php?action=list&mobile=android&sa=";//列表接口
	public static final String exit_url = "http://dbms.vendor.example/api/api_member.php?action=exit";// 退出
	public static String start = "";
	public static final String draw_list = main+"/api_v2.php?action=piclist&mobile=android&sa=";
	public static final String draw_content_url = main+"/api_v2.php?action=picture&mobile=android&gid=";
	public static final String xiaoshuo_mulu = main+"/api_v2.php?action=jplist&mobile=android";// 小说的目录
	public static final String article_url = main+"/api_v2.php?action=article&mobile=android&id=";// 通用文章详情
	public static final String review_url = main+"/api_v2.php?action=xswz&id=";
	
	/**
	 * These are not final, unlike the endpoints above, so they can be reassigned at runtime.
	 */
	public static String suggest_url = main+"/api_v2.php?action=suggest";// 用户建议提交
	public static String pinglun_url = main+"/api_v2.php?action=wzpl";// 设置评论
	
	//微博接口
	public static String userinfo_url  = "http://push.vendor.example/wb/api_v2.php";//用户信息接口地址
	public static String bind_url = "http://push.vendor.example/wb/bind_v2.php?cid=3&pid=";//绑定用户信息接口
	public static String get_downpath_url = main + "/offline_zip.php?gid=";

	
	
	public static Activity setting_ac;
}
