/*
 * Holds one teacher's profile and builds it from a JSON object in a single static parse call.
 * Plain fields are copied by key, gender is mapped through GenderType, and the birthday string
 * becomes a timestamp only when present. The three avatar URLs are passed to Utils.cleanImageCache
 * as they are read. Each entry of the "works" array becomes a TeacherArtistModel through
 * parseTeacherDetail and is appended to artists in array order. fromFollowList and listPosition
 * are not touched by parse and are left for callers to set.
 */
package com.valdavex.module.teacher;

import android.text.TextUtils;

import com.valdavex.enums.GenderType;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师实体
 */
public class TeacherModel implements Serializable {

    private static final long serialVersionUID = 3282228902977320243L;
    public String teacherId; //老师id
    public String teacher_name; //老师名字
    /**
     * Defaults to male; parse replaces it with GenderType.getType of the numeric "gender" field.
     */
    public GenderType teacherGender = GenderType.male; //性别
    public long birthday; //生日
    public String city; //地域

    public String name_sort_letter; //拼音首字母
    public String exp_avatar_200;//头像200
    public String exp_avatar_400;//头像400
    public String exp_avatar_800;//头像800
    public String price;//老师一小时的价格

    /**
     * Start as empty strings; parse overwrites them with optString, which also gives an empty
     * string for a missing key.
     */
    public String belong_school = ""; //所属学校
    public String belong_academe = ""; //所属院系
    public String belong_duty = ""; //所属职务
    public String belong_depart = ""; //所属部门


    public String title;

    public String experience; //经历
    public String style_text; //教学的风格
    public String intro; //简介
    public boolean hasFollowed; //是否关注老师


    /**
     * Created empty, so a parsed teacher starts with a non-null list that the works loop appends
     * to.
     */
    public List<TeacherArtistModel> artists = new ArrayList<TeacherArtistModel>();

    public boolean fromFollowList;
    public int listPosition;


    public static TeacherModel parse(JSONObject jData) {
        final TeacherModel model = new TeacherModel();
        model.teacherId = jData.optString("expertid");
        model.teacher_name = jData.optString("name");
        model.teacherGender = GenderType.getType(jData.optInt("gender"));

        String birthday = jData.optString("birthday");
        if (!TextUtils.isEmpty(birthday)) {
            // birthday stays 0 when the field is missing or empty.
            model.birthday = Utils.strToTime(birthday);
        }

        model.city = jData.optString("city");
        model.name_sort_letter = jData.optString("char");
        model.exp_avatar_200 = jData.optString("exp_avatar_200");
        model.exp_avatar_400 = jData.optString("exp_avatar_400");
        model.exp_avatar_800 = jData.optString("exp_avatar_800");
        model.price = jData.optString("price");

        //刷新磁盘上的头像缓存
        Utils.cleanImageCache(model.exp_avatar_200);
        Utils.cleanImageCache(model.exp_avatar_400);
        Utils.cleanImageCache(model.exp_avatar_800);


        model.belong_school = jData.optString("firm");//所属学校
        model.belong_academe = jData.optString("branch");//所属院系
        model.belong_depart = jData.optString("department");//所属系
        // The JSON "title" key fills belong_duty; this class's own title field is not set here.
        model.belong_duty = jData.optString("title");//所属职务

        model.experience = jData.optString("experience");//老师经历
        model.intro = jData.optString("intro");//老师简介
        model.style_text = jData.optString("viewpoint");//教学风格

        // Only the integer 1 counts as followed; a missing key gives optInt's default of 0, so
        // false.
        model.hasFollowed = jData.optInt("Isfavorite") == 1 ? true : false;

        JSONArray jWorks = jData.optJSONArray("works");
        Utils.JSonArray(jWorks, new JsonInterface() {
            @Override
            public void parse(JSONObject jData, int index) {
                // This jData is the current works entry and shadows the outer parameter; entries
                // are appended in array order.
                model.artists.add(TeacherArtistModel.parseTeacherDetail(jData));
            }
        });
        return model;
    }
}
