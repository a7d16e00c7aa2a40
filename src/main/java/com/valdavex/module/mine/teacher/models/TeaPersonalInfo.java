/*
 * Parses a teacher's profile from JSON. As a side effect of every parse, it also writes the name,
 * avatar, school, department and two review counts into SharePreManager, so stored preferences
 * change even if the caller discards the result. The class is Serializable so the object can be
 * passed between screens, and its public fields are filled only by parse.
 */
package com.valdavex.module.mine.teacher.models;

import com.valdavex.enums.GenderType;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Description: 老师的基本信息
 * 
 */
public class TeaPersonalInfo implements Serializable {

	private static final long serialVersionUID = -8399428710449398675L;
	public String nick_name;// 昵称
	public String real_name;// 真实姓名
	public long birthday;// 生日
	public GenderType genderType;// 性别
	public String city_id;
	public String city_text;// 所在城市
	public String province_id;
	public String province_text;// 所在省
	public String area_id;
	public String area_text;// 所在地区

	public String qq_num;// qq号
	public String mobile_phone; // 电话
	public String exp_avatar_200;// 头像
	public String exp_avatar_400;// 头像
	public String exp_avatar_800;// 头像
	public String weixin;

	public String school_id;
	public String school_name;// 学校

	public String department_id;
	public String department_name;// 院系

	public int duty_id;
	public String duty_name;// 职务

	public String domain_ids;// 擅长的领域
	public String domain_names;// 擅长的领域文字字符串

	public static TeaPersonalInfo parse(JSONObject jData) {
		TeaPersonalInfo info = new TeaPersonalInfo();
		info.nick_name = jData.optString("");
		info.real_name = jData.optString("name");

		String birthday = jData.optString("birthday");
		// The placeholder date "0000-00-00" is stored as 0 instead of being handed to
		// Utils.strToTime.
		if ("0000-00-00".equals(birthday)) {
			info.birthday = 0;
		} else {
			info.birthday = Utils.strToTime(jData.optString("birthday"));
		}

		info.city_id = jData.optString("city_id");
		info.city_text = jData.optString("city");
		info.province_id = jData.optString("province_id");
		info.province_text = jData.optString("province");
		info.area_id = jData.optString("district_id");
		info.area_text = jData.optString("district");

		// gender defaults to 0 when absent, and GenderType.getType maps the int to a GenderType.
		info.genderType = GenderType.getType(jData.optInt("gender", 0));
		info.qq_num = jData.optString("qq");
		info.mobile_phone = jData.optString("mobile");
		info.exp_avatar_200 = jData.optString("exp_avatar_200");
		info.exp_avatar_400 = jData.optString("exp_avatar_400");
		info.exp_avatar_800 = jData.optString("exp_avatar_800");
		info.weixin = jData.optString("weixin");
		// JSON keys differ from field names here: firm fills the school fields, district fills the
		// area fields, and area_id and area fill the domain fields.
		info.school_id = jData.optString("firm_id");
		info.school_name = jData.optString("firm");
		info.department_id = jData.optString("department_id");
		info.department_name = jData.optString("department");
		info.duty_id = jData.optInt("duty_id");
		info.duty_name = jData.optString("duty");
		info.domain_ids = jData.optString("area_id");
		info.domain_names = jData.optString("area");
		// 保存用户基本信息
		SharePreManager.setString(SharePreManager.PrivateProperty.TEA_NAME, info.real_name, false);
		// Only exp_avatar_200 is stored as the portrait URL; the 400 and 800 variants stay only on
		// the returned object.
		SharePreManager.setString(SharePreManager.PrivateProperty.TEA_PORTRAIT_URL, info.exp_avatar_200, false);
		SharePreManager.setString(SharePreManager.PrivateProperty.TEA_SCHOOL_NAME, info.school_name, false);
		// These preference writes run after every field is set, so the stored values match the
		// returned object.
		SharePreManager.setString(SharePreManager.PrivateProperty.TEA_DEPART_NAME, info.department_name, false);
		// 保存 点评的学生数量 和 作品数量

		SharePreManager.setInt(SharePreManager.PrivateProperty.TEA_PEOPLE_NUM_OF_EVALUATE, jData.optInt("student_num"), false);
		SharePreManager.setInt(SharePreManager.PrivateProperty.TEA_ARTIST_NUM_OF_EVALUATE, jData.optInt("review_num"), false);

		return info;
	}
}
