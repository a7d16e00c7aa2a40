/*
 * Submits the student's edited profile as a multipart POST, optionally with an avatar image read
 * from a local file path. doWork turns the given StuPersonalInfo into form fields, adds the common
 * parameters, attaches the image when the path names an existing file, and posts. On success with
 * error_code 0, it reads first_fill and total from the data object and updates the global total
 * score and the first_fill flag of the global StuPersonalInfo. It then fires the save success
 * event. Every other outcome records failure info and fires the save fail event.
 */
package com.valdavex.module.mine.student.https;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.mine.student.models.StuPersonalInfo;
import com.valdavex.utils.PinYinUtils;
import com.valdavex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 修改学员基本信息
 */
public class ReqModifyStuPersonalInfo extends Request<Object> {

    /**
     * The caller supplies this object, and doWork only reads it; its fields become the form
     * parameters.
     */
    private StuPersonalInfo info;
    /**
     * This is set from first_fill in a successful reply and copied to the global StuPersonalInfo.
     * Nothing in this class reads it back.
     */
    private boolean complete_self_info;

    private String action_url = BASE_URL + "s/modify-detail";

    public ReqModifyStuPersonalInfo(Context mContext, StuPersonalInfo info) {
        super(mContext, true);
        this.info = info;
    }

    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The header is set on the client rather than in the parameter map.
        client.addHeader("Content-Type", "multipart/form-data");

        params.put("nick", info.nick_name);
        params.put("name", info.real_name);
        // initials is sent only when real_name is non-empty, and PinYinUtils.theFristLetter
        // derives it from that name.
        if (!TextUtils.isEmpty(info.real_name))
            params.put("initials", PinYinUtils.theFristLetter(info.real_name));
        params.put("birthday", Utils.getDateStr(info.birthday));
        // The gender field is left out entirely when genderType is null, rather than sent empty.
        if (info.genderType != null) {
            params.put("gender", String.valueOf(info.genderType.getValue()));
        }

        params.put("prev", String.valueOf(info.province_id));
        params.put("city", String.valueOf(info.city_id));
        params.put("area", String.valueOf(info.area_id));

        params.put("mobile", info.mobile_phone);
        params.put("qq", info.qq_num);
        params.put("weixin", info.weixin);

        // The image is added to the RequestParams after addCommonParams has built them from the
        // map, so the image is not part of what that call received.
        RequestParams requestParams = Utils.addCommonParams(params, action_url);
        try {
            // No image part is added if the path is empty, names no existing file, or cannot be
            // opened; in each case the profile fields are still posted. A FileNotFoundException is
            // only printed.
            if (!TextUtils.isEmpty(info.stu_avatar_200)) {
                File photo = new File(info.stu_avatar_200);
                if (photo.exists()) {
                    // The part's file name is the last path segment taken from getName; for
                    // example, "/sdcard/a/b.jpg" gives "b.jpg".
                    requestParams.put("image", new FileInputStream(photo), getName(info.stu_avatar_200), "multipart/form-data");
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        client.post(mContext, action_url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading(R.string.subimt_ing, -1);
                super.onStart();

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                switch (statusCode) {
                    case HttpStatus.SC_OK:
                        JSONObject json = null;
                        int code = -1;
                        try {
                            json = new JSONObject(content);
                            code = json.optInt("error_code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                            notifyListener(Event.EVENT_STU_SAVE_PERSONAL_INFO_FAIL, ReqModifyStuPersonalInfo.this);
                            return;
                        }

                        switch (code) {
                            // When data is absent, the success event still fires and neither the
                            // score nor first_fill changes.
                            case 0:
                                JSONObject jData = json.optJSONObject("data");
                                // first_fill equal to 1 sets complete_self_info, and any other
                                // value or a missing key clears it. A missing total, or one of 0
                                // or below, leaves the global score as it was, so only positive
                                // totals overwrite it.
                                if (jData != null) {
                                    // 是否提示完善资料
                                    complete_self_info = jData.optInt("first_fill") == 1 ? true : false;
                                    // 学员总积分
                                    if (jData.optInt("total", 0) > 0)
                                        global.setTotalScore(jData.optInt("total"));
                                    // The flag is written even when it is false, so a later reply
                                    // can clear a flag that was set earlier.
                                    global.getStuPersonalInfo().first_fill = complete_self_info;
                                }
                                notifyListener(Event.EVENT_STU_SAVE_PERSONAL_INFO_SUCCESS, ReqModifyStuPersonalInfo.this);
                                break;
                            default:
                                requestError(code);
                                notifyListener(Event.EVENT_STU_SAVE_PERSONAL_INFO_FAIL, ReqModifyStuPersonalInfo.this);
                                break;
                        }
                        break;
                    default:
                        requestHttpError(statusCode);
                        notifyListener(Event.EVENT_STU_SAVE_PERSONAL_INFO_FAIL, ReqModifyStuPersonalInfo.this);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setOnFailure(error, content);
                notifyListener(Event.EVENT_STU_SAVE_PERSONAL_INFO_FAIL, ReqModifyStuPersonalInfo.this);
            }

            @Override
            public void onFinish() {
                // This closes the "submitting" indicator from onStart after every outcome.
                hideLoading();
                super.onFinish();
            }
        });
    }

    /**
     * Returns the text after the last "/". A path with no "/" is returned whole, because
     * lastIndexOf gives -1 and substring starts at 0. A null or empty path gives an empty string.
     */
    private String getName(String path) {
        return TextUtils.isEmpty(path) ? "" : path.substring(path.lastIndexOf("/") + 1, path.length());
    }
}
