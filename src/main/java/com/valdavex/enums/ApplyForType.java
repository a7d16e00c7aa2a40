/*
 * Pairs the application status codes 0 to 3 with display texts; getType turns a code back into its
 * constant.
 */
package com.valdavex.enums;

/**
 * 申请：0删除1审核中2已通过3拒绝
 */
public enum ApplyForType {

	DELETE(0, "删除"),

	IN_REVIEW(1, "审核中"),

	PASSED(2, "已通过"),
	
	REFUSED(3,"拒绝");

	private int value;
	private String text;

	private ApplyForType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	/**
	 * Returns null for a code outside 0 to 3, so callers must check the result before use.
	 */
	public static ApplyForType getType(int value) {
		ApplyForType[] types = ApplyForType.values();
		if (types != null && types.length > 0) {
			for (ApplyForType type : types) {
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

	public String getText() {
		return text;
	}
}
