/*
 * Holds one school's profile, which parse fills from a JSON object.
 */
package com.valdavex.module.school;

import java.io.Serializable;

import org.json.JSONObject;

public class SchoolModel implements Serializable {

	private static final long serialVersionUID = 8273497709313837196L;
	public String school_name;//学校名称
	public int teacher_of_doctor;//博士招生老师数量
	public int count_of_professor;//教授数量
	public String school_introduce;//学校简介
	public String school_img_url;//学校图片url路径
	public String scholl_logo_url;//学校logourl路径
	public String motto;//箴言 警句
	
	/**
	 * A missing key never throws, because optString and optInt fall back to defaults, with 0 for
	 * the numbers. Several fields read differently named keys: count_of_professor comes from
	 * "c_expert" and school_introduce from "content".
	 */
	public static SchoolModel parse(JSONObject jData) {
		SchoolModel model = new SchoolModel();
		model.school_name = jData.optString("name");
		model.teacher_of_doctor = jData.optInt("teacher_of_doctor");
		model.count_of_professor = jData.optInt("c_expert");
		model.school_introduce = jData.optString("content");
		model.school_img_url = jData.optString("images");
		model.scholl_logo_url = jData.optString("logo");
		model.motto = jData.optString("motto");
		
		return model;
	}

}
