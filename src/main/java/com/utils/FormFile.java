/*
 * Plain holder for one file part of a multipart upload, as HttpUtil.post reads it: field name,
 * file name, content type and raw bytes.
 */
package com.utils;

/**
 * multipart 上传的一个文件
 */
public class FormFile {
	public String filename;
	public byte[] data;
	/** 表单字段名 */
	public String formname;
	public String contentType;

	public FormFile(String filename, byte[] data, String formname, String contentType) {
		this.filename = filename;
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
	}
}
