/*
 * Tells scoring (code 0) apart from evaluation (code 1), and offers lookup by code and a
 * TextValueObj list built from the constants.
 */
package com.valdavex.enums;

import com.valdavex.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum ScoreEvaluateType {
	/** 0：打分类别  */
	SCORE_TYPE(0, "打分类别"),
	/** 1：点评类型  */
	EVALUATE_TYPE(1, "点评类型");
	
	private int value;
	private String text;
	
	private ScoreEvaluateType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	/**
	 * A linear scan over values(); any code other than 0 or 1 returns null, so callers must check
	 * the result before using it.
	 */
	public static ScoreEvaluateType getType(int value) {
		ScoreEvaluateType[] list = ScoreEvaluateType.values();
		if (list != null) {
			for (ScoreEvaluateType obj : list) {
				if (obj.getValue() == value)
					return obj;
			}
		}
		return null;
	}
	
	/**
	 * Builds a new list on each call, with entries in declaration order: scoring first, then
	 * evaluation.
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<TextValueObj>();
		for (ScoreEvaluateType obj : ScoreEvaluateType.values()) {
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
