/*
 * Serializable holder of one book entry's strings; only bookid and title start as empty rather
 * than null.
 */
package com.elnoren.entiy;

import java.io.Serializable;

public class Book implements Serializable{
	public String bookid = "";
	public String title = "";
	public String cid;
	public String zid;
	public String jieid;
	public String adddate;
	public String c_id;
}
