/*
 * Pairs score list sources with codes 0, 1, 3, 4 and 5; getType scans the constants and returns
 * null for unmatched codes, so code 2 has no constant and yields null.
 */
package com.valdavex.enums;

public enum ScoreSourceType {
	/** 0：公开打分   */
	COMMON_SCORE(0, "公开打分"),
	STU_HAS_SCORE(1, "学生的已打分"),
	STU_UN_SCORE(3, "学生的未打分"),
	TEA_HAS_SCORE(4, "老师的已打分"),
	TEA_UN_SCORE(5, "老师的未打分");
	
	private int value;
	private String text;
	
	private ScoreSourceType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public static ScoreSourceType getType(int value) {
		ScoreSourceType[] list = ScoreSourceType.values();
		if (list != null) {
			for (ScoreSourceType obj : list) {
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
