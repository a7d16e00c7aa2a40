/*
 * Pairs refund states with codes 0, 1 and 3; getType scans the constants and returns null for
 * unmatched codes, so code 2 yields null.
 */
package com.valdavex.enums;

public enum RefoundType {
	NORMAL(0, "正常状态"), 
	REFUND_ING(1, "退款中"), 
	REFUSE(3, "已驳回");
	
	private int value;
	private String text;
	
	private RefoundType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public static RefoundType getType(int value) {
		RefoundType[] list = RefoundType.values();
		if (list != null) {
			for (RefoundType obj : list) {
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
