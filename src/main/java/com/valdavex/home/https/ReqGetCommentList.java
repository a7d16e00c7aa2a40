/*
 * Loads one page of comments for a work from the w/comment endpoint with a GET request and keeps
 * the parsed CommentModel objects on the request. The constructor stores the page, page size, work
 * id, evaluation type and loading flag, and doWork turns them into query parameters. When
 * showLoading is true, onStart shows the loading indicator and onFinish hides it. A response with
 * status 200 and error_code 0 fills the list and calls generateHasMore before
 * EVENT_GET_COMMENT_LIST_SUCCESS is sent. Every other outcome sends EVENT_GET_COMMENT_LIST_FAIL.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.ScoreEvaluateType;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.score.modes.CommentModel;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取评论列表
 * 
 */
public class ReqGetCommentList extends Request<CommentModel> {

    private List<CommentModel> list = new ArrayList<CommentModel>();
    private String action_url = BASE_URL + "w/comment";
    private int current_page;
    /**
     * Sent as pagesize and also passed to generateHasMore together with the parsed list.
     */
    private int records_of_page;
    private String work_id;
    /**
     * Must not be null, because doWork calls getValue on it to build the type parameter.
     */
    private ScoreEvaluateType scoreEvaluateType;


    public ReqGetCommentList(Context mContext, int current_page, int records_of_page, String work_id, ScoreEvaluateType scoreEvaluateType, boolean showLoading) {
        super(mContext, showLoading);
        this.current_page = current_page;
        this.records_of_page = records_of_page;
        this.work_id = work_id;
        this.scoreEvaluateType = scoreEvaluateType;
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();
        // Numbers become strings by concatenation: current_page 2 and records_of_page 20 give
        // page=2 and pagesize=20.
        params.put("page", current_page + "");
        params.put("pagesize", records_of_page + "");
        params.put("workid", work_id);
        params.put("type", scoreEvaluateType.getValue()+"");
        client.get(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Shown only when the caller asked for it; onFinish checks the same flag, so the
                // show and hide calls stay paired.
                if (showLoading)
                    showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                switch (statusCode) {
                    case HttpStatus.SC_OK:
                        JSONObject json = null;
                        int code = -1;
                        try {
                            json = new JSONObject(response);
                            // A body without error_code yields -1 and is reported through
                            // requestError.
                            code = json.optInt("error_code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                            notifyListener(Event.EVENT_GET_COMMENT_LIST_FAIL, ReqGetCommentList.this);
                            return;
                        }
                        switch (code) {
                            case 0:
                                // Here data is read as a top-level array of comments rather than
                                // as an object holding arrays.
                                JSONArray jsonArray = json.optJSONArray("data");
                                Utils.JSonArray(jsonArray, new JsonInterface() {

                                    public void parse(JSONObject jData, int i) {
                                        list.add(CommentModel.parse(jData));
                                    }
                                });
                                // Called after parsing, with the filled list and the requested
                                // page size, before the success event is sent.
                                generateHasMore(list, records_of_page);
                                notifyListener(Event.EVENT_GET_COMMENT_LIST_SUCCESS, ReqGetCommentList.this);
                                break;
                            default:
                                requestError(code);
                                notifyListener(Event.EVENT_GET_COMMENT_LIST_FAIL, ReqGetCommentList.this);
                                break;
                        }
                        break;
                    default:
                        requestHttpError(statusCode);
                        notifyListener(Event.EVENT_GET_COMMENT_LIST_FAIL, ReqGetCommentList.this);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures skip the status and error_code checks and go straight to the
                // fail event.
                setOnFailure(error, content);
                notifyListener(Event.EVENT_GET_COMMENT_LIST_FAIL, ReqGetCommentList.this);
            }

            @Override
            public void onFinish() {
                if (showLoading)
                    hideLoading();
                super.onFinish();
            }
        });
    }

    /**
     * Returns the list this instance filled, not a copy; it is empty until the success path runs.
     */
    public List<CommentModel> getList() {
        return list;
    }
}
