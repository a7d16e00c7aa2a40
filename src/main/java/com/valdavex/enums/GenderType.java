/*
 * Maps the numeric gender codes 1 and 2 to their display labels, both as a lookup from a code and
 * as a list of text/value pairs.
 */
package com.valdavex.enums;

import com.valdavex.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 性别
 */
public enum GenderType {
	/** 1：男 */
	male(1, "男"),
	/** 2：女 */
	female(2, "女");

	private int value;
	private String text;

	private GenderType(int value, String text) {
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
	 * 0 (no gender given) and any other unknown code return null.
	 */
	public static GenderType getType(int value) {
		// A linear scan over the two constants; for example getType(2) matches female on the
		// second comparison.
		GenderType[] list = GenderType.values();
		if (list != null) {
			for (GenderType obj : list) {
				if (obj.getValue() == value)
					return obj;
			}
		}
		return null;
	}

	/**
	 * 获取性别List: 男/1, 女/2
	 */
	public static List<TextValueObj> getList() {
		// A fresh list is built on each call, in declaration order, so callers may modify it.
		List<TextValueObj> list = new ArrayList<TextValueObj>();
		for (GenderType obj : GenderType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
