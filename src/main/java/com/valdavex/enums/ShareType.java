package com.valdavex.enums;

/**
 * 分享平台
 */
public enum ShareType {
	/** 新浪微博 */
	SINA,
	/** QQ空间 */
	QQ,
	/** 微信朋友圈 */
	WEIXIN
}
