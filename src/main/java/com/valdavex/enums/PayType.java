/*
 * Pairs two payment outcomes with codes 0 and 2 and labels; getType returns the constant with the
 * given code and null for any other code, including 1.
 */
package com.valdavex.enums;

public enum PayType {

	/** 未成功*/
	DELETE(0, "未成功"),
	/** 成功 */
	IN_REVIEW(2, "成功");
	
	private int value;
	private String text;
	
	private PayType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public static PayType getType(int value) {
		PayType[] list = PayType.values();
		if (list != null) {
			for (PayType obj : list) {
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
