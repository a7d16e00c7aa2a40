/*
 * Holds a teacher's bank payout details, filled by one static parse from JSON keys that differ
 * from the field names, such as name into account_name.
 */
package com.valdavex.module.mine.teacher.models;

import org.json.JSONObject;

/**
 * Description: 老师的银行信息
 * 
 */
public class TeaBankInfo {
	public String account_name;// 户主
	public String id_card;// 证件号
	public String bank_of_deposit;// 开户行
	public String card_no;// 银行卡号
	public String price;
	public int rate = 0;

	public static TeaBankInfo parse(JSONObject jData) {
		TeaBankInfo bankInfo = new TeaBankInfo();
		bankInfo.account_name = jData.optString("name");
		bankInfo.id_card = jData.optString("idcard");
		bankInfo.bank_of_deposit = jData.optString("bank");
		bankInfo.card_no = jData.optString("account");
		bankInfo.price = jData.optString("price");
		// rate falls back to 0 when the key is missing or not a number.
		bankInfo.rate = jData.optInt("rate", 0);
		return bankInfo;
	}
}
