/*
 * Turns one trade record JSON into display strings, cutting the creation time to its first ten
 * characters and mapping the refund status code to a localized label from the given Context.
 */
package com.valdavex.module.mine.student.models;

import android.content.Context;
import android.text.TextUtils;

import com.valdavex.education.R;

import org.json.JSONObject;

public class TradeRecordModel {
    
    public String artist_name;
    public String teacher_name;
    public String evaluate_price;
    public String trade_time;
    public String trade_status_text;
    
    public static TradeRecordModel parse(JSONObject jData, Context mContext){
        TradeRecordModel model = new TradeRecordModel();
        model.artist_name = jData.optString("workname");
        model.teacher_name = jData.optString("expert_name");
        model.evaluate_price = jData.optString("actual_price");
        String trade_time = jData.optString("createtime");
        // Only values longer than ten characters are cut: a 19-character time keeps its first 10,
        // while an empty value or one of 10 or fewer characters leaves trade_time null.
        if(!TextUtils.isEmpty(trade_time) && trade_time.length() > 10){
            model.trade_time = trade_time.substring(0, 10);
        }
        
        int trade_status = jData.optInt("refundstatus");
        // Status 0 means success, 1 to 3 refund in progress, and any other value is shown as
        // refunded; a missing key gives 0 and so reads as success.
        if(trade_status == 0){
            model.trade_status_text = mContext.getString(R.string.trade_success);
        } else if (trade_status == 1 || trade_status == 2 || trade_status == 3){
            model.trade_status_text = mContext.getString(R.string.trade_refund_ing);
        } else {
            model.trade_status_text = mContext.getString(R.string.trade_refounded);
        }
        
        return model;
    }
    
}
