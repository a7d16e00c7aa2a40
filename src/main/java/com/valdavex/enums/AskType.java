package com.valdavex.enums;

/**
 * 请求的类型
 */
public enum AskType {

	REGIST_ACCOUNT(1, "注册积分"),

	COMPLEMENT_PERSONAL_INFO(3, "完善个人资料"),

	SIGN_IN(2, "签到");

	private int value;
	private String text;

	private AskType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	/**
	 * Each constant has its own value, so getType returns that constant; any other value gives
	 * null.
	 */
	public static AskType getType(int value) {
		AskType[] types = AskType.values();
		if (types != null) {
			for (AskType type : types) {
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
