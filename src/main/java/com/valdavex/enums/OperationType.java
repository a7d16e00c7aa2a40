/*
 * Pairs each review operation with the numeric code sent to the server and a display label.
 */
package com.valdavex.enums;

/**
 * 点评的操作类型 (sent as `type` of w/modify-review-info)
 */
public enum OperationType {
	/** 1：浏览 */
	BROWSE(1, "浏览"),
	/** 2：分享 */
	SHARE(2, "分享");

	private int value;
	private String text;

	private OperationType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
