/*
 * Maps the four tabs to codes 0 to 3, which follow their declaration order; getType scans the
 * constants and returns null for any code outside that range.
 */
package com.valdavex.enums;

public enum TabType {
	/** 0  点评*/
	EVALUATE(0, "点评"),
	/** 1  名师*/
	TEACHER(1, "名师"),
	/** 2  学院*/
	SCHOOL(2, "学院"),
	/** 3  我的*/
	MINE(3, "我的");
	
	
	private int value;
	private String text;
	
	private TabType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public static TabType getType(int value) {
		TabType[] list = TabType.values();
		if (list != null) {
			for (TabType obj : list) {
				if (obj.getValue() == value)
					return obj;
			}
		}
		return null;
	}
	
	
	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
	
}
