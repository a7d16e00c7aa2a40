/*
 * Asks the w/surplus-score endpoint for the user's remaining score and stores it in global. doWork
 * posts only the common parameters. On status 200 with error_code 0, the integer in data goes to
 * global.setTotalScore before EVENT_GET_REMAIN_SCORE_SUCCESS is sent. Parse errors, non-zero
 * codes, other statuses and transport failures each record the failure and send
 * EVENT_GET_REMAIN_SCORE_FAIL.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqGetRemainScore extends Request<Object> {

    private String action_url = BASE_URL + "w/surplus-score";

    public ReqGetRemainScore(Context mContext) {
        super(mContext, false);
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();
        client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, String response) {
                switch (statusCode) {
                case HttpStatus.SC_OK:
                    JSONObject json = null;
                    int code = -1;
                    try {
                        json = new JSONObject(response);
                        // Without error_code the code stays -1 and is reported by requestError.
                        code = json.optInt("error_code", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                        notifyListener(Event.EVENT_GET_REMAIN_SCORE_FAIL, ReqGetRemainScore.this);
                        return;
                    }
                    switch (code) {
                    case 0:
                        // data is read as a plain number; if it is missing or not numeric, optInt
                        // returns 0, so the stored total becomes 0 instead of the request failing.
                        int totalScore = json.optInt("data");
                        global.setTotalScore(totalScore);
                        notifyListener(Event.EVENT_GET_REMAIN_SCORE_SUCCESS, ReqGetRemainScore.this);
                        break;
                    default:
                        requestError(code);
                        notifyListener(Event.EVENT_GET_REMAIN_SCORE_FAIL, ReqGetRemainScore.this);
                        break;
                    }
                    break;
                default:
                    requestHttpError(statusCode);
                    notifyListener(Event.EVENT_GET_REMAIN_SCORE_FAIL, ReqGetRemainScore.this);
                    break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures leave the total stored in global unchanged; this class has no
                // getter of its own for the score.
                setOnFailure(error, content);
                notifyListener(Event.EVENT_GET_REMAIN_SCORE_FAIL, ReqGetRemainScore.this);
            }
        });

    }
}
