package com.valdavex.enums;

public enum Event {

	/** 登陆请求成功事件 */
	EVENT_LOGIN_SUCCESS,
	/** 登陆请求失败事件 */
	EVENT_LOGIN_FAIL,
	/** 退出请求成功事件 */
	EVENT_LOGOUT_SUCCESS,
	/** 退出请求失败事件 */
	EVENT_LOGOUT_FAIL,
	/** 评价操作的请求成功事件 */
	EVENT_EVALUATE_OPERATION_SUCCESS,
	/** 评价操作的请求失败事件 */
	EVENT_EVALUATE_OPERATION_FAIL,
	/** 疑问请求成功事件 */
	EVENT_ASWER_QUESTION_SUCCESS,
	/** 疑问请求失败事件 */
	EVENT_ASWER_QUESTION_FAIL,
	/** 验证码请求成功事件 */
	EVENT_IDENTIFY_CODE_SUCCESS,
	/** 验证码请求失败事件 */
	EVENT_IDENTIFY_CODE_FAIL,
	/** 注册请求成功事件 */
	EVENT_REGIST_SUCCESS,
	/** 注册请求失败事件 */
	EVENT_REGIST_FAIL,
	/** 找回密码请求成功事件 */
	EVENT_RETRIEVE_PASSWORD_SUCCESS,
	/** 找回密码失败事件 */
	EVENT_RETRIEVE_PASSWORD_FAIL,
	/** 获取老师列表请求成功事件 */
	EVENT_GET_TEACHER_LIST_SUCCESS,
	/** 获取老师列表请求失败事件 */
	EVENT_GET_TEACHER_LIST_FAIL,
	/** 新的选择条件下获取老师列表请求成功事件 */
	EVENT_GET_TEACHER_BY_CONDITION_SUCCESS,
	/** 新的选择条件下获取老师列表请求失败事件 */
	EVENT_GET_TEACHER_BY_CONDITION_FAIL,
	/** 获取学生或老师点评列表请求成功事件 */
	EVENT_GET_EVALUATE_LIST_SUCCESS,
	/** 获取学生或老师点评列表请求失败事件 */
	EVENT_GET_EVALUATE_LIST_FAIL,
	/** 获取学院列表请求成功事件 */
	EVENT_GET_SHCOOL_LIST_SUCCESS,
	/** 获取学院列表请求失败事件 */
	EVENT_GET_SHCOOL_LIST_FAIL,
	/** 获取学生消息列表请求成功事件 */
	EVENT_STU_MESSAGE_LIST_SUCCESS,
	/** 获取学生消息列表请求失败事件 */
	EVENT_STU_MESSAGE_LIST_FAIL,
	/** 获取老师消息列表请求成功事件 */
	EVENT_TEA_MESSAGE_LIST_SUCCESS,
	/** 获取老师消息列表列表请求失败事件 */
	EVENT_TEA_MESSAGE_LIST_FAIL,
	/** 获取我的学生列表请求成功事件 */
	EVENT_GET_MINE_EVALUATE_STU_LIST_SUCCESS,
	/** 获取我的学生列表请求失败事件 */
	EVENT_GET_MINE_EVALUATE_STU_LIST_FAIL,
	/** 获取交易记录列表请求成功事件 */
	EVENT_GET_TRADE_RECORD_LIST_SUCCESS,
	/** 获取交易记录列表请求失败事件 */
	EVENT_GET_TRADE_RECORD_LIST_FAIL,
	/** 获取收藏列表请求成功事件 */
	EVENT_GET_FAVORITE_LIST_SUCCESS,
	/** 获取收藏列表请求失败事件 */
	EVENT_GET_FAVORITE_LIST_FAIL,
	/** 获取关注列表请求成功事件 */
	EVENT_GET_FOLLOWED_TEACHER_LIST_SUCCESS,
	/** 获取关注列表请求失败事件 */
	EVENT_GET_FOLLOWED_TEACHER_LIST_FAIL,
	/** 获取粉丝列表请求成功事件 */
	EVENT_GET_TEACHER_FANS_LIST_SUCCESS,
	/** 获取粉丝列表请求失败事件 */
	EVENT_GET_TEACHER_FANS_LIST_FAIL,
	/** 获取点评过的老师列表请求成功事件 */
	EVENT_GET_MINE_EVALUATE_TEA_LIST_SUCCESS,
	/** 获取点评过的老师列表请求失败事件 */
	EVENT_GET_MINE_EVALUATE_TEA_LIST_FAIL,
	/** 获取分类列表请求成功事件 */
	EVENT_GET_CATEGORY_LIST_SUCCESS,
	/** 获取分类列表请求失败事件 */
	EVENT_GET_CATEGORY_LIST_FAIL,
	/** 个人中心请求成功事件 */
	EVENT_STU_PERSONAL_DETAIL_INFO_SUCCESS,
	/** 个人中心请求失败事件 */
	EVENT_STU_PERSONAL_DETAIL_INFO_FAIL,
	/** 保存个人信息请求成功事件 */
	EVENT_STU_SAVE_PERSONAL_INFO_SUCCESS,
	/** 保存个人信息请求失败事件 */
	EVENT_STU_SAVE_PERSONAL_INFO_FAIL,
	/** 发布评价接口请求成功事件 */
	EVENT_STU_UPLOAD_ARTIST_SUCCESS,
	/** 发布评价接口请求失败事件 */
	EVENT_STU_UPLOAD_ARTIST_FAIL,
	/** 学生修改消息为已读请求成功事件 */
	EVENT_UDPATE_MSG_TO_READ_SUCCESS,
	/** 学生修改消息为已读请求失败事件 */
	EVENT_UDPATE_MSG_TO_READ_FAIL,
	
	/** 老师上传点评现场，评论内容请求成功事件 */
	EVENT_TEA_UPLOAD_EVALUATE_ARTIST_SUCCESS,
	/** 老师上传点评现场，评论内容请求失败事件 */
	EVENT_TEA_UPLOAD_EVALUATE_ARTIST_FAIL,
	
	/** 学生个人中心请求成功事件 */
	EVENT_STU_PERSONAL_CENTER_SUCCESS,
	/** 学生个人中心请求失败事件 */
	EVENT_STU_PERSONAL_CENTER_FAIL,
	
	/** 老师保存个人信息请求成功事件 */
	EVENT_TEA_SAVE_PERSONAL_INFO_SUCCESS,
	/** 老师保存个人信息请求失败事件 */
	EVENT_TEA_SAVE_PERSONAL_INFO_FAIL,
	
	/** 老师个人信息请求成功事件 */
	EVENT_TEA_PERSONAL_DETAIL_INFO_SUCCESS,
	/** 老师个人信息请求失败事件 */
	EVENT_TEA_PERSONAL_DETAIL_INFO_FAIL,
	
	/** 老师个人中心简单信息请求成功事件 */
	EVENT_TEA_PERSONAL_SIMPLE_INFO_SUCCESS,
	/** 老师个人中心简单信息请求失败事件 */
	EVENT_TEA_PERSONAL_SIMPLE_INFO_FAIL,
	
	/** 意见反馈请求成功事件 */
	EVENT_FEED_BACK_SUCCESS,
	/** 意见反馈请求失败事件 */
	EVENT_FEED_BACK_FAIL,
	
	/** 老师获取银行信息请求成功事件 */
	EVENT_GET_BANK_INFO_SUCCESS,
	/** 老师获取银行信息请求失败事件 */
	EVENT_GET_BANK_INFO_FAIL,
	
	/** 老师修改银行信息请求成功事件 */
	EVENT_UPDATE_BANK_INFO_SUCCESS,
	/** 老师修改银行信息请求失败事件 */
	EVENT_UPDATE_BANK_INFO_FAIL,
	
	/** 评价详情页面请求成功事件 */
	EVENT_EVALUATE_DETAIL_SUCCESS,
	/** 评价详情页面请求失败事件 */
	EVENT_EVALUATE_DETAIL_FAIL,
	
	/** 老师我的账户汇总信息请求成功事件 */
	EVENT_ACCOUNT_SUMMARY_SUCCESS,
	/** 老师我的账户汇总信息请求失败事件 */
	EVENT_ACCOUNT_SUMMARY_FAIL,
	
	/** 获取老师账户列表请求成功事件 */
	EVENT_GET_TEACHER_ACCOUNT_LIST_SUCCESS,
	/** 获取老师账户列表请求失败事件 */
	EVENT_GET_TEACHER_ACCOUNT_LIST_FAIL,
	
	/** 设置价格请求成功事件 */
	EVENT_SET_PRICE_SUCCESS,
	/** 设置价格请求失败事件 */
	EVENT_SET_PRICE_FAIL,
	
	/** 退款请求成功事件 */
	EVENT_REFOUND_SUCCESS,
	/** 退款请求失败事件 */
	EVENT_REFOUND_FAIL,
	
	/** 提现 请求成功事件 */
	EVENT_PICK_UP_MONEY_SUCCESS,
	/** 提现请求失败事件 */
	EVENT_PICK_UP_MONEY_FAIL,
	
	/** 我的收藏请求成功事件 */
	EVENT_COLLECTION_SUCCESS,
	/** 我的收藏 请求失败事件 */
	EVENT_COLLECTION_FAIL,
	
	/** 关注老师请求成功事件 */
	EVENT_FOLLOW_TEACHER_SUCCESS,
	/** 关注老师 请求失败事件 */
	EVENT_FOLLOW_TEACHER_FAIL,
	
	/** 推荐到首页，请求成功事件 */
	EVENT_RECOMMOND_TO_HOME_SUCCESS,
	/** 推荐到首页，请求失败事件 */
	EVENT_RECOMMOND_TO_HOME_FAIL,
	
	/** 老师详情，请求成功事件  */
	EVENT_TEACHER_DETAIL_SUCCESS,
	/** 老师详情，请求失败事件 */
	EVENT_TEACHER_DETAIL_FAIL,
	
	/** 赞或者点缀 操作结果，请求成功事件  */
	EVENT_SCORE_OR_RECOMMEND_SUCCESS,
	/** 赞或者点缀 操作结果，请求失败事件 */
	EVENT_SCORE_OR_RECOMMEND_FAIL,
	
	/** 个人相册 ，请求成功事件  */
	EVENT_PERSONAL_ALBUM_SUCCESS,
	/** 个人相册，请求失败事件 */
	EVENT_PERSONAL_ALBUM_FAIL,
	
	/** 查看评价详情，请求成功事件  */
	EVENT_CHECK_SCORE_SUCCESS,
	/** 查看评价详情，请求失败事件 */
	EVENT_CHECK_SCORE_FAIL,
	
	/** 获取评论列表  ，请求成功事件  */
	EVENT_GET_COMMENT_LIST_SUCCESS,
	/**  获取评论列表  ，请求失败事件 */
	EVENT_GET_COMMENT_LIST_FAIL,
	
	/** 学生上传照片请求成功事件 */
	EVENT_STU_ALBUM_SUCCESS,
	/** 学生上传照片请求失败事件 */
	EVENT_STU_ALBUM_FAIL,
	
	/** 学生删除照片请求成功事件 */
	EVENT_STU_DEL_ALBUM_SUCCESS,
	/** 学生删除照片请求失败事件 */
	EVENT_STU_DEL_ALBUM_FAIL,
	/** 推荐老师列表请求成功事件 */
	EVENT_RECOMMOND_TEACHER_LIST_SUCCESS,
	/** 推荐老师列表请求失败事件 */
	EVENT_RECOMMOND_TEACHER_LIST_FAIL, 
	
	/** 获取积分，请求成功事件 */
	EVENT_GAIN_SCORE_SUCCESS,
	/** 获取积分 ，请求失败事件 */
	EVENT_GAIN_SCORE_FAIL,
	
	/** 上传打分现场，请求成功事件 */
	EVENT_STU_UPLOAD_SCORE_ARTIST_SUCCESS,
	/**  上传打分现场，请求失败事件 */
	EVENT_STU_UPLOAD_SCORE_ARTIST_FAIL,
	
	/** 老师查看打分详情，请求成功事件 */
	EVENT_LOOK_OVER_SCORE_SUCCESS,
	/**  老师查看打分详情，请求失败事件 */
	EVENT_LOOK_OVER_SCORE_FAIL,
	
	/** 老师评价详情，请求成功事件 */
	EVENT_TEA_EVALUATED_DETAIL_SUCCESS,
	/**  老师评价详情，请求失败事件 */
	EVENT_TEA_EVALUATED_DETAIL_FAIL,
	
	/** 评论，请求成功事件 */
	EVENT_SEND_COMMENT_SUCCESS,
	/**  评论，请求失败事件 */
	EVENT_SEND_COMMENT_FAIL,
	
	/** 老师给学生的作品打分，请求成功事件 */
	EVENT_SCORING_ARTIST_SUCCESS,
	/**  老师给学生的作品打分，请求失败事件 */
	EVENT_SCORING_ARTIST_FAIL,
	
	/** 老师的学生的打分列表，请求成功事件 */
	EVENT_STUDENT_SCORE_LIST_SUCCESS,
	/**  老师的学生的打分列表，请求失败事件 */
	EVENT_STUDENT_SCORE_LIST_FAIL,
	
	/** 老师打分详情，请求成功事件 */
	EVENT_SCORE_DETAIL_SUCCESS,
	/**  老师打分详情，请求失败事件 */
	EVENT_SCORE_DETAIL_FAIL,
	
	/** 老师拒绝要服务列表，请求成功事件 */
	EVENT_REFUSE_SCORE_SUCCESS,
	/**  老师拒绝要服务列表，请求失败事件 */
	EVENT_REFUSE_SCORE_FAIL,
	
	/** 老师拒绝点评列表，请求成功事件 */
	EVENT_REFUSE_EVALUATE_SUCCESS,
	/**  老师拒绝点评列表，请求失败事件 */
	EVENT_REFUSE_EVALUATE_FAIL,
	
	/** 获取老师剩余打分数量，请求成功事件 */
	EVENT_GET_REMAIN_SCORE_SUCCESS,
	/**  获取老师剩余打分数量，请求失败事件 */
	EVENT_GET_REMAIN_SCORE_FAIL,
	
	/** 获取城市列表，请求成功事件 */
	EVENT_CITY_LIST_SUCCESS,
	/**  获取城市列表，请求失败事件 */
	EVENT_CITY_LIST_FAIL,
	
	/** 上传友盟设备 device_token，请求成功事件 */
	EVENT_UMENG_DEVICE_TOKEN_SUCCESS,
	/**  上传友盟设备 device_token，请求失败事件 */
	EVENT_UMENG_DEVICE_TOKEN_FAIL
	

}
