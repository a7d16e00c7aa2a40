/*
 * Turns one JSON record into three display strings whose meaning depends on the DetailInfoType: an
 * income row, a withdrawal row or a payment row. Money values are formatted through the
 * rmb_unit_args string resource.
 */
package com.valdavex.module.mine.teacher.models;

import android.content.Context;

import com.valdavex.education.R;
import com.valdavex.enums.ApplyForType;
import com.valdavex.enums.DetailInfoType;
import com.valdavex.enums.PayType;

import org.json.JSONObject;

/**
 * Description: 老师个人账户明细
 * 
 */
public class AccountRecord {
	public String text1;// 金额
	public String text2;// 数量或日期
	public String text3;// 统计时间或状态

	/**
	 * Any other DetailInfoType returns a record whose three fields are all null.
	 */
	public static AccountRecord parse(JSONObject jData, Context mContext, DetailInfoType detailInfoType) {
		AccountRecord model = new AccountRecord();
		switch (detailInfoType) {
		case INCOME_DETAIL:// 收益明细
			model.text1 = mContext.getString(R.string.rmb_unit_args, jData.optString("total"));
			model.text2 = jData.optString("num");
			model.text3 = jData.optString("stattime");
			break;
		case DRAW_MONEY_DETAIL:// 提现明细
			model.text1 = mContext.getString(R.string.rmb_unit_args, jData.optString("money"));
			String time = jData.optString("time");
			// Only the first ten characters of time are kept, so time must hold at least ten
			// characters or substring throws StringIndexOutOfBoundsException.
			model.text2 = time.substring(0, 10);
			// The status int is turned into a label by ApplyForType here and by PayType in the
			// payment case.
			model.text3 = ApplyForType.getType(jData.optInt("status")).getText();
			break;
		case PAY_DETAIL:// 支出明细
			model.text1 = mContext.getString(R.string.rmb_unit_args, jData.optString("money"));
			String timestr = jData.optString("time");
			model.text2 = timestr.substring(0, 10);
			model.text3 = PayType.getType(jData.optInt("status")).getText();
			break;
		default:
			break;
		}
		return model;
	}
}
