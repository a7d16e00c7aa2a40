/*
 * Wraps one app-wide SharedPreferences file in static getters and setters for strings, booleans
 * and ints, each taking an isPublic flag. init opens the file once and keeps it and a single
 * Editor in static fields, so it must run before any other method. With isPublic false the key is
 * prefixed by the value stored under PublicProperty.USER_ID, which gives each user a separate set
 * of values in the same file. PublicProperty and PrivateProperty hold the key names.
 */
package com.valdavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreManager {
	public static final String SHARED_PREFERENCES_NAME = "ValdaVex";
	/**
	 * Both fields are set only by init and shared by every caller. edit is one Editor reused for
	 * all writes.
	 */
	public static SharedPreferences sp;
	public static SharedPreferences.Editor edit;

	/**
	 * 初始化sp
	 * @param context
	 */
	public static void init(Context context) {
		// The null check makes repeated calls harmless, because only the first call opens the
		// file.
		if (sp == null) {
			sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			edit = sp.edit();
		}
	}

	/**
	 * 写入字符串
	 * @param key
	 * @param value
	 */
	public static void setString(String key, String value, boolean isPublic) {
		if (isPublic){
			edit.putString(key, value);
		}
		else{
			edit.putString(userIdentity() + key, value);
		}
		// commit writes synchronously on the calling thread, and its boolean result is dropped.
		edit.commit();
	}

	/**
	 * 获取用户标识
	 * 
	 * @return
	 */
	private static String userIdentity() {
		// USER_ID is read without a prefix, so it must be written with isPublic true. Example:
		// user id "u1" and key "token" give the stored key "u1token". With no user id saved the
		// prefix is empty and the key is used as given.
		return sp.getString(PublicProperty.USER_ID, "");
	}

	/**
	 * 获取写入的字符串
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getString(String key, String defValue, boolean isPublic) {
		// defValue is returned when the prefixed or plain key is missing. After USER_ID changes,
		// the earlier user's private values stay in the file under their old prefix.
		return isPublic ? sp.getString(key, defValue) : sp.getString(userIdentity() + key, defValue);
	}

	/**
	 * 写入boolean的值
	 * @param key
	 * @param value
	 */
	public static void setBoolean(String key, boolean value, boolean isPublic) {
		if (isPublic){
			edit.putBoolean(key, value);
		}
		else{
			edit.putBoolean(userIdentity() + key, value);
		}
		edit.commit();
	}

	/**
	 * 获取boolean的值
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static boolean getBoolean(String key, boolean defValue, boolean isPublic) {
		return isPublic ? sp.getBoolean(key, defValue) : sp.getBoolean(userIdentity() + key, defValue);
	}

	/**
	 * 写入int的值
	 * @param key
	 * @param value
	 */
	public static void setInt(String key, int value, boolean isPublic) {
		if (isPublic){
			edit.putInt(key, value);
		}
		else{
			edit.putInt(userIdentity() + key, value);
		}
		edit.commit();
	}

	/**
	 * 获取int的值
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getInt(String key, int defValue, boolean isPublic) {
		return isPublic ? sp.getInt(key, defValue) : sp.getInt(userIdentity() + key, defValue);
	}

	public static class PublicProperty {
		public static final String LOCATION_DETAIL_ADDRESS = "location_detail_address";// 格式化后的具体地址
		public static final String COLOR_PICKER_LAST = "color_picker_last";
		public static final String STATUS_BAR_HEIGHT = "status_bar_height";
		public static final String SCREEN_WIDTH = "screen_width";
		public static final String SCREEN_HEIGHT = "screen_height";
		public static final String CITY_DB_PATH = "city_db_path";
		public static final String USER_ID = "user_id"; // guid
		public static final String PHONE_IMEI = "phone_imei";
		// 是否安装了快捷方式
		public static final String HAS_LAUNCH = "has_launch";
		public static final String USER_ROLE = "role_is_teacher";
		public static final String USER_HAS_LOGIN = "user_is_login";

		public static final String USER_REMAIN_SCORE = "user_remain_score";
		public static final String HAS_CHECK_UPGRADE = "has_check_upgrade";

		public static final String LOGIN_TYPE = "login_type";// 登录类型
		
		public static final String SENT_DEVICE_TOKEN = "sent_device_token";// 是否上传过友盟的device_token
		
		public static final String UMENG_DEVICE_TOKEN = "umeng_device_token";// 友盟的device_token
		
		//百度推送是否绑定了
		public static final String BAIDU_CLOUD_HAS_BIND = "baidu_cloud_has_bind";// 百度云推送是否绑定了
		public static final String CUSTOM_IP_ADDRESS = "custom_ip_address";//自定义ip地址
		public static final String READ_CONTACTS_TIME = "read_contacts_time";//读取通讯录的时间
	}

	/**
	 * These are key names only, and nothing ties them to the isPublic flag: each call chooses it.
	 */
	public static class PrivateProperty {
		public static final String TOKEN = "token"; // token
		public static final String TEA_NAME = "tea_name";// 用户姓名
		public static final String STU_NAME = "stu_name";// 用户姓名
		public static final String TEA_SCHOOL_NAME = "tea_school_name";// 用户学校
		public static final String TEA_DEPART_NAME = "tea_depart_name";// 用户院系
		public static final String TEA_PORTRAIT_URL = "tea_portrait_url";// 头像
		public static final String STU_PORTRAIT_URL = "stu_portrait_url";// 头像
		public static final String TEA_PEOPLE_NUM_OF_EVALUATE = "tea_people_num_of_evaluate";// 评价人数
		public static final String TEA_ARTIST_NUM_OF_EVALUATE = "tea_artist_num_of_evaluate";// 总作品数
	}
}
