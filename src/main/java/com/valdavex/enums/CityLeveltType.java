package com.valdavex.enums;

/**
 * 表示城市的层级
 */
public enum CityLeveltType {

	/**顶级*/
	TOP_LEVEL,

	/**二级*/
	SECOND_LEVEL,

	/**三级*/
	THIRD_LEVEL;
}
