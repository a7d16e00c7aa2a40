/*
 * Flattens a student-center summary JSON into counts and latest-item texts; absent counts become 0
 * and absent texts become empty strings.
 */
package com.valdavex.module.mine.student.models;

import org.json.JSONObject;

public class StudentCenterInfo {
    
    public int msg_count;            //未读私信总数
    public String msg_text;          //最新私信
    
    public int notice_count;         //未读通知总数
    public String notice_text;       //最新通知
    
    public String newly_evaluate;    //最新评价
    public String score_text;        //最新圈币
    public String newly_consume_record; //最新交易记录
    
    public String work_info;         //最新投稿作品
    public int work_num;             //投稿作品总数
    
    public int collection_count;     //收藏的作品数量
    public String newly_collection;   //最新收藏
    
    public int follow_count;         //关注数量
    public String newly_follow;       //最新关注
    
    /**
     * Field names differ from the JSON keys, for example follow_count reads "favorite_num",
     * newly_follow reads "favorite_teacher" and collection_count reads "collect_num".
     */
    public static StudentCenterInfo parse(JSONObject jData){
        StudentCenterInfo centerInfo = new StudentCenterInfo();
        centerInfo.msg_count = jData.optInt("message_num");
        centerInfo.msg_text = jData.optString("message_lastData");
        centerInfo.notice_count = jData.optInt("notice_num");
        centerInfo.notice_text = jData.optString("notice_lastData");
        centerInfo.newly_evaluate = jData.optString("dp_content");
        // Both price values are kept as raw strings from "score_price" and "trade_price", so no
        // numeric parsing or formatting happens here.
        centerInfo.score_text = jData.optString("score_price");
        centerInfo.newly_consume_record = jData.optString("trade_price");
        centerInfo.work_info = jData.optString("work_info");
        centerInfo.work_num = jData.optInt("work_num");
        centerInfo.collection_count = jData.optInt("collect_num");
        centerInfo.newly_collection = jData.optString("collect_workname");
        centerInfo.follow_count = jData.optInt("favorite_num");
        centerInfo.newly_follow = jData.optString("favorite_teacher");
        return centerInfo;
    }
    
}
