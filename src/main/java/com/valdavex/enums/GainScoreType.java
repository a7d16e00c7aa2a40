/*
 * Pairs each share or sign-in action with an integer code and a label; getType scans values() for
 * a matching code and returns null when none matches, e.g. getType(4) against codes 3, 5, 6 and
 * 12.
 */
package com.valdavex.enums;

public enum GainScoreType {

	/** 首次分享*/
	FIRST_SHARE(3, "首次分享"),
	/** 签到 */
	SIGN_IN(5, "签到"),
	/** 学生分享*/
	STU_SHARE(6, "学生分享"),
	/** 老师分享*/
	TEA_SHARE(12, "老师分享");
	
	private int value;
	private String text;
	
	private GainScoreType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public static GainScoreType getType(int value) {
		GainScoreType[] list = GainScoreType.values();
		if (list != null) {
			for (GainScoreType obj : list) {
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
