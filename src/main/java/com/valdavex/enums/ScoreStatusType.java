/*
 * Pairs score states (unscored, scored, refused, expired) with the codes 0 to 3, and offers lookup
 * by code and a TextValueObj list.
 */
package com.valdavex.enums;

import com.valdavex.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum ScoreStatusType {
	/** 0：	未打分   */
	NO_SCORE(0, "未打分"),
	/** 1：	已打分  */
	HAS_SCORE(1, "已打分"),
	/** 2：	已拒绝   */
	REFUSE_SCORE(2, "已拒绝"),
	/** 3：	过期   */
	EXPIRE_SCORE(3, "过期");
	
	private int value;
	private String text;
	
	private ScoreStatusType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	/**
	 * Returns null for any code outside 0 to 3, e.g. -1 or 4.
	 */
	public static ScoreStatusType getType(int value) {
		ScoreStatusType[] list = ScoreStatusType.values();
		if (list != null) {
			for (ScoreStatusType obj : list) {
				if (obj.getValue() == value)
					return obj;
			}
		}
		return null;
	}
	
	/**
	 * Each call returns a new list of four entries in ascending code order, because the
	 * declaration order matches the codes.
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<TextValueObj>();
		for (ScoreStatusType obj : ScoreStatusType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
	
	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
	
}
