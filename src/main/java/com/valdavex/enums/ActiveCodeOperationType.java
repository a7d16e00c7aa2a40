/*
 * Maps each activation-code operation, registration or password retrieval, to a numeric code and a
 * display text; getType finds a constant by its code.
 */
package com.valdavex.enums;

/**
 * 激活码业务编码
 */
public enum ActiveCodeOperationType {

	REGIST_TYPE(0, "注册"),

	RETRIVE_PASSWORD(1, "找回密码");

	private int value;
	private String text;

	private ActiveCodeOperationType(int value, String text){

		this.value = value;
		this.text = text;

	}

	/**
	 * Linear scan over values(); returns null for any code other than 0 or 1.
	 */
	public static ActiveCodeOperationType getType(int value) {
		ActiveCodeOperationType[] types = ActiveCodeOperationType.values();
		if (types != null && types.length > 0) {
			for (ActiveCodeOperationType type : types) {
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
