/*
 * Pairs each login method with an integer code and a label; getType scans the constants for a
 * matching code and returns null for unknown codes such as 0 or 4.
 */
package com.valdavex.enums;

/**
 * 登录类型
 */
public enum LoginType {
	ACCOUNT(1, "艺评帐号登录"), 
	QQ(2, "QQ登录"), 
	SINA(3, "新浪微博登录");

	private int value;
	private String text;

	private LoginType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public static LoginType getType(int value) {
		LoginType[] list = LoginType.values();
		if (list != null) {
			for (LoginType obj : list) {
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
