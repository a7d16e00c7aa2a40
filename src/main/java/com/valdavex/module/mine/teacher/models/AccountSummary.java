/*
 * Copies a teacher's account totals from one JSON object into plain fields, with no checks beyond
 * the org.json opt getters.
 */
package com.valdavex.module.mine.teacher.models;

import org.json.JSONObject;

/**
 * Description: 老师个人账户信息--- 收益等
 * 
 */
public class AccountSummary {
	public int income_num;// 收益数量
	public String income_amount;// 总收益金额
	public String has_pick_up;// 已提现金额
	public double has_no_pick_up;// 可提现
	public double applyMoney;// 已申请提现金额

	public static AccountSummary parse(JSONObject jData) {
		AccountSummary summary = new AccountSummary();
		summary.income_num = jData.optInt("total_num");
		summary.income_amount = jData.optString("total");
		summary.has_pick_up = jData.optString("payed");
		// optDouble gives NaN, not zero, when the key is missing or not numeric.
		summary.has_no_pick_up = jData.optDouble("applyLimitMoney");
		summary.applyMoney = jData.optDouble("applyMoney");
		return summary;
	}
}
