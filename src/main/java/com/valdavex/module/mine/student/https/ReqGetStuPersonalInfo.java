/*
 * Loads the student personal detail with a POST that carries only the common parameters. On
 * success it keeps a parsed StuPersonalInfo for getInfo and stores the score in the shared global
 * state. The handler checks the HTTP status, then the error_code in the JSON body, and fires
 * either the detail success event or the detail fail event. Each fail path records failure info
 * before it notifies. The handler overrides no onStart or onFinish, so it opens no loading
 * indicator of its own.
 */
package com.valdavex.module.mine.student.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.mine.student.models.StuPersonalInfo;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqGetStuPersonalInfo extends Request<Object> {
    /**
     * This stays null until a successful reply carries a data object. getInfo returns null before
     * that point, and also when data was missing.
     */
    private StuPersonalInfo info;

    private String action_url = BASE_URL + "s/detail";

    public ReqGetStuPersonalInfo(Context mContext) {
        super(mContext, true);
    }

    @Override
    public void doWork() {
        // The map is empty, so the request sends only what addCommonParams adds for this URL.
        HashMap<String, String> params = new HashMap<String, String>();
        client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                switch (statusCode) {
                    case HttpStatus.SC_OK:
                        JSONObject json = null;
                        // optInt falls back to -1 when error_code is missing or not numeric, and
                        // such a reply is treated as an error code.
                        int code = -1;
                        try {
                            json = new JSONObject(content);
                            code = json.optInt("error_code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                            notifyListener(Event.EVENT_STU_PERSONAL_DETAIL_INFO_FAIL, ReqGetStuPersonalInfo.this);
                            return;
                        }

                        switch (code) {
                            case 0:
                                JSONObject jData = json.optJSONObject("data");
                                // When data is missing, the event still reports success, with info
                                // left null and the global score unchanged.
                                if (jData != null) {
                                    // The whole data object is parsed into info, and its score
                                    // field is also read on its own into the global total. optInt
                                    // gives 0 when score is absent, so such a reply sets the
                                    // global total to 0.
                                    info = StuPersonalInfo.parse(jData);
                                    // 学员总积分（整数）
                                    global.setTotalScore(jData.optInt("score"));
                                }
                                notifyListener(Event.EVENT_STU_PERSONAL_DETAIL_INFO_SUCCESS, ReqGetStuPersonalInfo.this);
                                break;
                            default:
                                requestError(code);
                                notifyListener(Event.EVENT_STU_PERSONAL_DETAIL_INFO_FAIL, ReqGetStuPersonalInfo.this);
                                break;
                        }
                        break;
                    default:
                        requestHttpError(statusCode);
                        notifyListener(Event.EVENT_STU_PERSONAL_DETAIL_INFO_FAIL, ReqGetStuPersonalInfo.this);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setOnFailure(error, content);
                // A transport failure goes through setOnFailure rather than setFailInfo, but it
                // sends the same fail event as the other error paths.
                notifyListener(Event.EVENT_STU_PERSONAL_DETAIL_INFO_FAIL, ReqGetStuPersonalInfo.this);
            }

        });
    }

    public StuPersonalInfo getInfo() {
        return info;
    }

}
