/*
 * Each sort option combines a field flag and a direction flag with its own code from 1 to 4 and a
 * label; getType finds an option by that code, not by the flags.
 */
package com.valdavex.enums;

public enum SortType {
	
	/**
	 * condition_num 1 selects score and 0 selects time; order_num 0 is ascending and 1 descending,
	 * so TIME_SORT_DESC carries (0, 1) with code 4.
	 */
	SCORE_SORT_ASC(1, 0 , 1, "按分数升序"),
	SCORE_SORT_DESC(1, 1 , 2, "按分数降序"),
	TIME_SORT_ASC(0, 0, 3, "按时间升序"),
	TIME_SORT_DESC(0, 1, 4, "按时间降序");
	
	/** 0按时间，1按分数*/
	private int condition_num;
	/** 0升序，1降序*/
	private int order_num;
	/** value*/
	private int value;
	/** text*/
	private String text;
	
	private SortType(int condition_num, int order_num, int value, String text) {
		this.condition_num = condition_num;
		this.order_num = order_num;
		this.value = value;
		this.text = text;
	}
	
	/**
	 * Returns null for any code outside 1 to 4.
	 */
	public static SortType getType(int value) {
		SortType[] list = SortType.values();
		if (list != null) {
			for (SortType obj : list) {
				if (obj.getValue() == value)
					return obj;
			}
		}
		return null;
	}

	public int getCondition_num() {
		return condition_num;
	}
	
	public int getOrder_num() {
		return order_num;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
	
	
}
