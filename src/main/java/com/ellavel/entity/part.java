package com.ellavel.entity;

/**
 * 栏目：part_type 所属频道，part_sa 栏目id，part_name 名称（表 parts）
 */
public class part {
	public String part_name;
	public String part_sa;
	public String part_type;
}
