/*
 * List capped at six elements; add returns false instead of growing past maxLength.
 */
package com.allarex.doulao.utils;

import java.util.ArrayList;

public class MyArrayList<T> extends ArrayList<Object>{
	
	private int maxLength = 6; // 定义可容纳元素的上限
	@Override
	public boolean add(Object object) {
		if (size() >= maxLength) {
			return false;
		}
		return super.add(object);
	}
}
