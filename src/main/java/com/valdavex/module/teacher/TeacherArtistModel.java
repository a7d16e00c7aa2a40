/*
 * Holds one teacher's work: its name, description, two picture paths, publish time and labels. It
 * is built from JSON in two shapes. parse reads the fuller form: it converts the time string and
 * turns the comma-separated "area" field into labels through the shared Global object.
 * parseTeacherDetail reads the shorter form nested in a teacher's detail, where the name comes
 * from "title" and no id, time or labels are set.
 */
package com.valdavex.module.teacher;

import android.content.Context;
import android.text.TextUtils;

import com.valdavex.common.Global;
import com.valdavex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeacherArtistModel implements Serializable {
    private static final long serialVersionUID = -8896895117126796810L;
    public String work_id;//作品的id
    public String teacher_id;//老师的id

    public String artist_name;	    //作品名字
    public String artist_desc;			//作品简介
    public String pic_small;		//专辑 small图片路径
    public String pic_big;			//专辑 big图片路径
    public long create_time;		        //发布时间

    /**
     * Starts as an empty list; parse replaces it only when the "area" string is non-empty.
     */
    public List<String> artist_labels = new ArrayList<>();
    public String artist_label_str;
    public boolean isEvaluate; //是否是我的艺评

    public TeacherArtistModel() {
    }

    /**
     * Sets only the evaluation flag; every other field keeps its default.
     */
    public TeacherArtistModel(boolean isEvaluate) {
        this.isEvaluate = isEvaluate;
    }

    public static TeacherArtistModel parse(JSONObject jData, Context mContext) {
        Global global = Global.getInstance(mContext);
        TeacherArtistModel model = new TeacherArtistModel();
        model.work_id = jData.optString("workid");
        model.artist_name = jData.optString("name");
        model.artist_desc = jData.optString("desc");

        model.pic_small = jData.optString("pic_small");
        model.pic_big = jData.optString("pic_big");
        String str_time = jData.optString("createtime");
        // create_time stays 0 when the field is missing or empty; otherwise
        // Utils.strToCompleteTime converts it.
        if (!TextUtils.isEmpty(str_time))
            model.create_time = Utils.strToCompleteTime(str_time);

        model.artist_label_str = jData.optString("area");
        // optString gives an empty string rather than null for a missing key, so the length check
        // is the one that decides; e.g. "3,7" splits into two codes, and the list
        // Global.getDomainname returns for them replaces artist_labels.
        if (model.artist_label_str != null && model.artist_label_str.length() > 0) {
            model.artist_labels = global.getDomainname(model.artist_label_str
                    .split(","));
        }
        return model;
    }


    public static TeacherArtistModel parseTeacherDetail(JSONObject jData){
        TeacherArtistModel model = new TeacherArtistModel();
        model.artist_name = jData.optString("title");
        model.artist_desc = jData.optString("desc");
        model.pic_small = jData.optString("pic_small");
        model.pic_big = jData.optString("pic_big");
        return model;
    }
}
