/*
 * Serializable summary of a teacher, built either from a few known values or from a JSON object.
 * The two static parsers are identical. They read fields with optString and optInt, so missing
 * keys give an empty string or 0. They join firm, department and duty into school_name, and they
 * set isSelf when expertid matches the USER_ID stored in SharePreManager. Any new instance
 * defaults to REFUSE_SCORE and stamps score_time with its creation time in milliseconds.
 */
package com.valdavex.module.teacher;

import com.valdavex.enums.ScoreStatusType;
import com.valdavex.utils.SharePreManager;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 约稿结果实体
 * 
 */
public class SimpleTeacherModel implements Serializable{
	
	private static final long serialVersionUID = 9196349976829242391L;
	
	public String teacher_name;		// 老师姓名
	public String exp_avatar_200;	// 老师头像
	public String exp_avatar_400;	// 老师头像
	public String exp_avatar_800;	// 老师头像
	public String school_name;		// 老师所在学校名称
	public int score;				// 积分
	/**
	 * Default status until a caller sets another.
	 */
	public ScoreStatusType scoreStatusType = ScoreStatusType.REFUSE_SCORE;
	/**
	 * Set when the object is created, not by either parser, so it records creation time rather
	 * than any time from the server.
	 */
	public long score_time = System.currentTimeMillis();
	public boolean isSelf;			// 是否是自己
	public String teacherId;
	public String price;

	public SimpleTeacherModel() {
	}

	/**
	 * The single image URL is stored only as exp_avatar_200; the 400 and 800 avatars stay null.
	 */
	public SimpleTeacherModel(String teacherId, String teacher_name, String teacher_imgUrl, String school_name, String price) {
		this.teacherId = teacherId;
		this.teacher_name = teacher_name;
		this.exp_avatar_200 = teacher_imgUrl;
		this.school_name = school_name;
		this.price = price;
	}

	public static SimpleTeacherModel parse(JSONObject jData) {
		SimpleTeacherModel teacherModel = new SimpleTeacherModel();
		// Read fresh on every parse, so the isSelf result follows whichever user is currently
		// stored.
		String currentUserId = SharePreManager.getString(SharePreManager.PublicProperty.USER_ID, "", true);
		teacherModel.teacherId = jData.optString("expertid");
		teacherModel.teacher_name = jData.optString("name");
		teacherModel.exp_avatar_200 = jData.optString("exp_avatar_200");
		teacherModel.exp_avatar_400 = jData.optString("exp_avatar_400");
		teacherModel.exp_avatar_800 = jData.optString("exp_avatar_800");
		// With firm "A", department "B" and duty "C", this gives "A B  C": one space, then two
		// spaces.
		teacherModel.school_name = jData.optString("firm") + " " + jData.optString("department") +"  "+ jData.optString("duty");
		teacherModel.score  = jData.optInt("score");
		// Otherwise isSelf keeps its default of false.
		if(currentUserId.equals(teacherModel.teacherId)){
			teacherModel.isSelf = true;
		}
		return teacherModel;
	}
	
	/**
	 * Same steps as parse, so scoreStatusType and score_time keep their constructor defaults here
	 * too.
	 */
	public static SimpleTeacherModel parseScoreSuccess(JSONObject jData) {
		SimpleTeacherModel teacherModel = new SimpleTeacherModel();
		String currentUserId = SharePreManager.getString(SharePreManager.PublicProperty.USER_ID, "", true);
		teacherModel.teacherId = jData.optString("expertid");
		teacherModel.teacher_name = jData.optString("name");
		teacherModel.exp_avatar_200 = jData.optString("exp_avatar_200");
		teacherModel.exp_avatar_400 = jData.optString("exp_avatar_400");
		teacherModel.exp_avatar_800 = jData.optString("exp_avatar_800");
		teacherModel.school_name = jData.optString("firm") + " " + jData.optString("department") +"  "+ jData.optString("duty");
		teacherModel.score  = jData.optInt("score");
		if(currentUserId.equals(teacherModel.teacherId)){
			teacherModel.isSelf = true;
		}
		return teacherModel;
	}
}
