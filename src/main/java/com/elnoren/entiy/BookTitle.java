/*
 * Plain holder of a book's title data; every field except bookicon and c_id starts as an empty
 * string.
 */
package com.elnoren.entiy;

public class BookTitle {

	public String bookid = "";
	public String bookname = "";
	public String bookuser = "";
	public String bookdate = "";
	public String bookdes = "";
	public String bookicon;
	public String c_id;
	
}
