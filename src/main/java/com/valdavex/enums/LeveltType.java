package com.valdavex.enums;

/**
 * 等级类型
 */
public enum LeveltType {
	/**
	 * 一级
	 */
	TOP_LEVEL,
	/**
	 * 二级
	 */
	SECOND_LEVEL,

}
