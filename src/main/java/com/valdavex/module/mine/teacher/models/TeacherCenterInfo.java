/*
 * Reads the teacher center summary from one JSON object: profile basics, pending and received
 * income, and a text plus a count for each menu entry. Each text and count pair comes from
 * matching keys such as order_content and order_num, so a menu row can show a label together with
 * its number.
 */
package com.valdavex.module.mine.teacher.models;

import com.valdavex.enums.GenderType;
import com.valdavex.utils.Utils;

import org.json.JSONObject;

/**
 * Description: 老师中心页面的个人资料信息
 * 
 */
public class TeacherCenterInfo {
	public String name;// 昵称
	public GenderType genderType;// 性别
	public long birthday;// 生日
	public String city;// 所在城市

	public String will_income;// 将要获得的收益
	public String has_income;// 已经获得的收益

	public String scoreorder_content;// 穷点待评
	public int score_num;

	public String menu_evaluate_text;// 我的点评
	public int new_evaluate_count;

	public String menu_message_text;// 我的信件
	public int new_message_count;

	public String menu_announcement_text;// 课堂公告
	public int new_announcement_count;

	public String menu_fans_text;// 我的粉丝
	public int new_fans_count;

	public static TeacherCenterInfo parse(JSONObject jData) {
		TeacherCenterInfo simpleInfo = new TeacherCenterInfo();
		simpleInfo.name = jData.optString("name");
		simpleInfo.genderType = GenderType.getType(jData.optInt("gender", 0));
		String birthday = jData.optString("birthday");
		// Same rule as the profile parser: "0000-00-00" becomes 0, and any other value goes
		// through Utils.strToTime.
		if ("0000-00-00".equals(birthday)) {
			simpleInfo.birthday = 0;
		} else {
			simpleInfo.birthday = Utils.strToTime(jData.optString("birthday"));
		}
		simpleInfo.city = jData.optString("city");
		// needpaymoney and payedmoney are kept as raw strings, with no number parsing.
		simpleInfo.will_income = jData.optString("needpaymoney");
		simpleInfo.has_income = jData.optString("payedmoney");
		simpleInfo.scoreorder_content = jData.optString("scoreorder_content");
		simpleInfo.score_num = jData.optInt("scoreorder_num");

		simpleInfo.menu_evaluate_text = jData.optString("order_content");
		// Each count defaults to 0 when its key is missing.
		simpleInfo.new_evaluate_count = jData.optInt("order_num");

		simpleInfo.menu_message_text = jData.optString("message_content");
		simpleInfo.new_message_count = jData.optInt("message_num");

		simpleInfo.menu_announcement_text = jData.optString("notice_content");
		simpleInfo.new_announcement_count = jData.optInt("notice_num");

		simpleInfo.menu_fans_text = jData.optString("funs_content");
		simpleInfo.new_fans_count = jData.optInt("funs_num");

		return simpleInfo;
	}
}
