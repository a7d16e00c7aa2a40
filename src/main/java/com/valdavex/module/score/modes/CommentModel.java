/*
 * Holds one student's comment as parsed from a server JSON object. It keeps the student's avatars
 * in three sizes, the student's name, the text, and a time in milliseconds.
 */
package com.valdavex.module.score.modes;

import android.text.TextUtils;

import com.valdavex.utils.Utils;

import org.json.JSONObject;

/**
 * 点评人信息
 */
public class CommentModel {
	/**
	 * Defaults to the moment the model is built, and is kept whenever the JSON "time" value is
	 * missing or empty.
	 */
	public long comment_time = System.currentTimeMillis();// 点评时间

	public String stu_avatar_200;// 学生头像200
	
	public String stu_avatar_400;// 学生头像400

	public String stu_avatar_800;// 学生头像800
	
	public String user_name;// 学生姓名
	
	public String comment_text;// 点评内容
	
	/**
	 * Because optString is used, any missing key becomes an empty string rather than null.
	 */
	static public CommentModel parse(JSONObject jData) {
		CommentModel model = new CommentModel();

		model.stu_avatar_200 = jData.optString("stu_avatar_200");
		model.stu_avatar_400 = jData.optString("stu_avatar_400");
		model.stu_avatar_800 = jData.optString("stu_avatar_800");
		model.user_name = jData.optString("name");
		model.comment_text = jData.optString("content");
		String str_time = jData.optString("time");
		if (!TextUtils.isEmpty(str_time)) {
			model.comment_time = Utils.strToCompleteTime(str_time);
		}
		
		return model;
	}
}
