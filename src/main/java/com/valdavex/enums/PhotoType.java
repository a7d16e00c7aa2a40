/*
 * Pairs each picture source (camera or album) with an integer code and a label, and offers lookup
 * by code plus a TextValueObj list for display.
 */
package com.valdavex.enums;

import com.valdavex.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum PhotoType {
	/** 1：拍照   */
	TAKE_SHOT(1, "拍照"),
	/** 2：相册  */
	ALBUM(2, "相册");
	
	private int value;
	private String text;
	
	private PhotoType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public int getValue() {
		return value;
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * Returns null for any code other than 1 or 2.
	 */
	public static PhotoType getType(int value) {
		PhotoType[] list = PhotoType.values();
		if (list != null) {
			for (PhotoType obj : list) {
				if (obj.getValue() == value)
					return obj;
			}
		}
		return null;
	}
	
	/**
	 * 获取图片来源List
	 */
	public static List<TextValueObj> getList() {
		// A new list is built on each call, one entry per constant in declaration order, so a
		// caller can change it without touching another call's list.
		List<TextValueObj> list = new ArrayList<TextValueObj>();
		for (PhotoType obj : PhotoType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
