/*
 * Constants shared across the app: a product id and a key-press vibration length.
 */
package com.utils;

public class FinalVariable {
	/** 产品id，注册用户与请求地址都带上 */
	public static final String pid = "1";
	/** 按键振动的时长（毫秒） */
	public static final long timer = 50;
}
