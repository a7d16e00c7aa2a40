/*
 * Builds a student profile object from a JSON object in two shapes. parse fills the full profile,
 * including region ids and names, phone and the two first-time flags. It also writes the real name
 * and the 200-size avatar to SharePreManager, so each call overwrites those stored values.
 * parseFans fills a reduced copy that joins the region names into address and leaves the ids,
 * phone and flags unset. Missing keys become empty strings or 0 through optString and optInt.
 */
package com.valdavex.module.mine.student.models;

import com.valdavex.enums.GenderType;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.io.Serializable;

import org.json.JSONObject;

public class StuPersonalInfo implements Serializable{
    
    /**
     * Fixed so serialized instances stay readable; changing it makes previously serialized objects
     * fail to deserialize.
     */
    private static final long serialVersionUID = 2378860292539295960L;
    public String nick_name;             //昵称
    public String real_name;             //真实姓名
    public String weixin;                //微信
    /**
     * Holds what Utils.strToTime returns for the birthday string, or 0 for an all-zero date.
     */
    public long birthday;                //生日
    public String city_id;
    public String city_text;
    public String province_id;
    public String province_text;
    public String address;               //家庭住址
    public String area_id;
    public String area_text;
    public GenderType genderType;                //性别
    public String qq_num;                //QQ
    public String mobile_phone;          //手机
    public String stu_avatar_200;
    public String stu_avatar_400;
    public String stu_avatar_800;
    
    public boolean first_fill;   //是否是第一次填写个人信息
    public boolean first_here;   //是否第一次到这里
    
    public static StuPersonalInfo parse(JSONObject jData){
        StuPersonalInfo info = new StuPersonalInfo();
        info.nick_name = jData.optString("nick");
        info.real_name = jData.optString("name");
        String birthday = jData.optString("birthday");
        // An all-zero date is stored as 0 rather than passed to Utils.strToTime; a missing key
        // gives an empty string and still reaches strToTime.
        if("0000-00-00".equals(birthday)){
            info.birthday = 0;
        } else {
            info.birthday = Utils.strToTime(jData.optString("birthday"));
        }
        info.city_id = jData.optString("city");
        info.city_text = jData.optString("city_name");
        // Province id and name come from the "prev" and "prev_name" keys.
        info.province_id = jData.optString("prev");
        info.province_text = jData.optString("prev_name");
        info.area_id = jData.optString("area");
        info.area_text = jData.optString("area_name");
        // Gender code defaults to 0 when the key is absent or not numeric.
        info.genderType = GenderType.getType(jData.optInt("gender", 0));
        info.qq_num = jData.optString("qq");
        info.mobile_phone = jData.optString("mobile");
        info.stu_avatar_200 = jData.optString("stu_avatar_200");
        info.stu_avatar_400 = jData.optString("stu_avatar_400");
        info.stu_avatar_800 = jData.optString("stu_avatar_800");
        info.weixin = jData.optString("weixin");
        // True only when the value is exactly 1; a missing key, 0 or any other number gives false.
        info.first_fill = jData.optInt("first_fill") == 1;
        info.first_here = jData.optInt("first_here") == 1;
        // Runs on every parse, so an empty name or avatar still overwrites the stored values.
        SharePreManager.setString(SharePreManager.PrivateProperty.STU_NAME, info.real_name, false);
        SharePreManager.setString(SharePreManager.PrivateProperty.STU_PORTRAIT_URL, info.stu_avatar_200, false);
        return info;
    }
    
    public static StuPersonalInfo parseFans(JSONObject jData){
        StuPersonalInfo info = new StuPersonalInfo();
        info.nick_name = jData.optString("nick");
        info.real_name = jData.optString("name");
        String birthday = jData.optString("birthday");
        if("0000-00-00".equals(birthday)){
            info.birthday = 0;
        } else {
            info.birthday = Utils.strToTime(jData.optString("birthday"));
        }
        // Region names are joined with two spaces, so a missing city gives the province and area
        // separated by four spaces.
        info.address = jData.optString("prev_name") + "  " + jData.optString("city_name")
                + "  " + jData.optString("area_name");
        info.genderType = GenderType.getType(jData.optInt("gender", 0));
        info.stu_avatar_200 = jData.optString("stu_avatar_200");
        info.stu_avatar_400 = jData.optString("stu_avatar_400");
        info.stu_avatar_800 = jData.optString("stu_avatar_800");
        info.qq_num = jData.optString("qq");
        info.weixin = jData.optString("weixin");
        return info;
    }
    
}
