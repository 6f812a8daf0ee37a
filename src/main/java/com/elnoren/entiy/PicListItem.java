/*
 * Plain holder for one picture-list entry; every field starts null, and c_id is a boxed Integer
 * unlike the String ids elsewhere.
 */
package com.elnoren.entiy;

public class PicListItem {

	
	public String uindex;
	public String icon;
	public String title;
	public String position;
	public String author;
	public String quote;
	public Integer c_id;
	public String adddate;
	public String des;
	public String nid;
	public String n_mark;
	
}
