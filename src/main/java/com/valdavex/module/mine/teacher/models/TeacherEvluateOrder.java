/*
 * Builds a review request from JSON and can convert it into the EvaluateModel used by the evaluate
 * module. parse fills the plain fields and copies the image URLs and creation time into the
 * embedded ArtistImgModel. It also turns the comma-separated area codes into label text through
 * Global. scoreToEvaluate then hands these values over.
 */
package com.valdavex.module.mine.teacher.models;

import android.content.Context;
import android.text.TextUtils;

import com.valdavex.common.Global;
import com.valdavex.module.evaluate.models.ArtistImgModel;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 老师的点评申请
 * 
 */
public class TeacherEvluateOrder implements Serializable {

	private static final long serialVersionUID = 1666988509251556062L;

	public String reviewid;
	public String student_name;
	public String work_id;
	public String artist_name;
	public String artist_description;
	public List<String> artist_labels;// 作品标签文字
	public ArtistImgModel artistImgModel;// 作品图片
	public long create_time;// 创建时间
	/**
	 * 原图链接地址
	 */
	public String pic_big;
	/**
	 * 缩略图链接地址
	 */
	public String pic_small;

	public String stu_avatar_200;// 用户头像

	public String stu_avatar_400;// 用户头像

	public String stu_avatar_800;// 用户头像

	/**
	 * Both objects start non-null, so parse can assign into artistImgModel and scoreToEvaluate can
	 * pass artist_labels without null checks.
	 */
	public TeacherEvluateOrder(){
		 artist_labels = new ArrayList<String>();
		 artistImgModel = new ArtistImgModel();
	}
	
	public static TeacherEvluateOrder parse(JSONObject jData, Context mContext) {
		Global global = Global.getInstance(mContext);
		TeacherEvluateOrder evluateOrder = new TeacherEvluateOrder();
		evluateOrder.work_id = jData.optString("workid");
		evluateOrder.reviewid = jData.optString("reviewid");
		evluateOrder.artist_name = jData.optString("workname");
		evluateOrder.artist_description = jData.optString("desc");
		evluateOrder.student_name = jData.optString("studentname");
		evluateOrder.stu_avatar_200 = jData.optString("stu_avatar_200");
		evluateOrder.stu_avatar_400 = jData.optString("stu_avatar_400");
		evluateOrder.stu_avatar_800 = jData.optString("stu_avatar_800");

		String str_time = jData.optString("createtime");
		// A missing or empty createtime leaves create_time at 0, and that 0 is also copied into
		// the image model.
		if (!TextUtils.isEmpty(str_time)) {
			evluateOrder.create_time = Utils.strToCompleteTime(str_time);
		}
		evluateOrder.pic_small = jData.optString("pic_small");
		evluateOrder.pic_big = jData.optString("pic_big");

		// The image model must be filled after pic_small, pic_big and create_time are set, because
		// it copies their current values.
		evluateOrder.artistImgModel.pic_small = evluateOrder.pic_small;
		evluateOrder.artistImgModel.pic_big = evluateOrder.pic_big;
		evluateOrder.artistImgModel.artist_create_time = evluateOrder.create_time;

		String area = jData.optString("area");
		if (area != null && area.length() > 0) {
			// For example, area "3,7" splits into {"3","7"}, and the labels that
			// Global.getDomainname returns replace the empty list.
			evluateOrder.artist_labels = global.getDomainname(area.split(","));// 获得领域文字
		}

		return evluateOrder;
	}

	// 转换成点评的数据类型EvaluateModel型
	public EvaluateModel scoreToEvaluate() {
		EvaluateModel model = new EvaluateModel();
		model.work_id = work_id;
		model.reviewId = reviewid;
		model.stu_name = student_name;
		model.artist_name = artist_name;
		model.artist_desc = artist_description;

		model.stu_avatar_200 = stu_avatar_200;
		model.stu_avatar_400 = stu_avatar_400;
		model.stu_avatar_800 = stu_avatar_800;

		// These are reference assignments, so the EvaluateModel and this order share one label
		// list and one ArtistImgModel, and a change made through either shows in both.
		model.artist_labels = artist_labels;
		model.artistImgModel = artistImgModel;
		return model;
	}

}
