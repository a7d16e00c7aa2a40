/*
 * Pairs user roles with codes -1 (visitor), 0 (student) and 1 (teacher); getType returns the
 * matching constant, or null for any other code.
 */
package com.valdavex.enums;

/**
 * 角色类型
 */
public enum RoleType {

	VISITOR(-1, "游客"),
	STUDENT(0, "学生"),
	TEACHER(1, "名师");

	private int value;
	private String text;

	private RoleType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public static RoleType getType(int value) {
		RoleType[] list = RoleType.values();
		if (list != null) {
			for (RoleType obj : list) {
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
