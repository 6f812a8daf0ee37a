/*
 * Splits a flat picture list into rows of a fixed size for display, and flattens rows back;
 * unboxing reverses packing.
 */
package com.utils.cache;

import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表按行打包/拆包
 */
public class PictorialOperate {

	/**
	 * 每 size 个一行，最后一行可能不满
	 */
	public static List<Pictorial> packing(List<PicItem> items, int size) {
		ArrayList<Pictorial> rows = new ArrayList<Pictorial>();
		// With 7 items and size 3, the rows hold 3, 3 and 1. size must be positive, because 0
		// never advances i on a non-empty list.
		for (int i = 0; i < items.size(); i += size) {
			Pictorial row = new Pictorial();
			// The sublist is copied, so a row does not change when the source list later does.
			row.piclist = new ArrayList<PicItem>(items.subList(i, Math.min(i + size, items.size())));
			rows.add(row);
		}
		return rows;
	}

	public static List<PicItem> unboxing(List<Pictorial> rows) {
		ArrayList<PicItem> items = new ArrayList<PicItem>();
		for (Pictorial row : rows) {
			items.addAll(row.piclist);
		}
		return items;
	}
}
