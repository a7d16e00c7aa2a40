/*
 * Names seven evaluation list sources with codes 0 to 6: the public list, the student and teacher
 * tabs, and the student's favorites; getType maps a code back to its constant.
 */
package com.valdavex.enums;

public enum EvaluateSourceType {

	COMMON_EVALUATE(0, "公开点评"),

	STU_HAS_EVALUATE(1, "学生的已点评"),
	
	STU_UN_EVALUATE(2, "学生的未点评"),
	
	STU_UN_PAY(3,"学生的待付款"),
	
	TEA_HAS_EVALUATE(4,"老师的已点评"),
	
	TEA_UN_EVALUATE(5,"老师的未点评"),
	
	STUDENT_FAVORITE_EVALUATE(6,"学生的收藏");

	private int value;
	private String text;

	private EvaluateSourceType(int value, String text)
	{
		this.value = value;
		this.text = text;
	}

	/**
	 * Codes run from 0 to 6 without gaps, so only values in that range resolve and any other value
	 * gives null.
	 */
	public static EvaluateSourceType getType(int value) {
		EvaluateSourceType[] types = EvaluateSourceType.values();
		if (types != null) {
			for (EvaluateSourceType type : types) {
				if (type.getValue() == value) {
					return type;
				}
			}
		}
		return null;
	}

	public int getValue() {
		return value;
	}

	public String getText()
	{
		return text;
	}

}
