/*
 * Plain holder for a reply's code and message strings.
 */
package com.ellavel.entity;

/**
 * 服务器返回的结果
 */
public class info {
	public String code;
	public String msg;
}
