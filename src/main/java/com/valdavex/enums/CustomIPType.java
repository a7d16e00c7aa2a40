/*
 * Identifies which configurable address is meant, base, payment or direct payment, by code 1 to 3;
 * getType resolves a code.
 */
package com.valdavex.enums;

/**
 * 自定义的IP地址
 */
public enum CustomIPType {

	BASE_URL(1, "基本的URL"),

	PAY(2, "支付URL"),
	
	DIRECT_PAY(3,"直接支付URL");

	private int value;
	private String text;

	private CustomIPType(int value, String text){

		this.value = value;
		this.text = text;

	}

	/**
	 * Returns null for unknown codes, including 0.
	 */
	public static CustomIPType getType(int value) {
		CustomIPType[] types = CustomIPType.values();
		if (types != null && types.length > 0) {
			for (CustomIPType type : types) {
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
