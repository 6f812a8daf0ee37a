/*
 * Result container passed between list loaders and their callers: a list of rows, an optional
 * single object, and a date or total string.
 */
package com.elnoren.entiy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Data implements Serializable{
	private static final long serialVersionUID = 1L;
	public int type;
	public List list;  //数据数组
	public Object obj;//数据实体类
	public String date;
	
	public List<List<Book>> child  = null;
	public List<Map<String, String>> group = null;
	
	/**
	 * list starts as an empty ArrayList, so a Data built without rows still has a non-null list.
	 */
	public Data(){
		list = new ArrayList();
	}
}
