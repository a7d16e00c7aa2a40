/*
 * Fetches one page of collected works with an HTTP POST and parses them into EvaluateModel items.
 * The response's data field is an object holding both the item array, also named data, and a
 * count, which is stored on its own. doWork sends the page and pagesize parameters plus the common
 * ones. The handler then fires a favorite-list success or fail event, after which callers read
 * getList and getCount.
 */
package com.valdavex.module.evaluate.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReqGetStuFavorite extends Request<EvaluateModel> {

    private String action_url;
    private int current_page;
    private int records_of_page;
    /**
     * Appended to only by the success path.
     */
    private List<EvaluateModel> list = new ArrayList<EvaluateModel>();

    /**
     * Read from data.count with optInt, so it is 0 when that field or the data object is missing.
     */
    private int count;

    /**
     * @param showLoading 是否显示加载页面
     */
    public ReqGetStuFavorite(Context mContext, int current_page, int records_of_page, boolean showLoading) {
        super(mContext, showLoading);
        action_url = BASE_URL + "s/collect-works";
        this.current_page = current_page;
        this.records_of_page = records_of_page;
    }

    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(current_page));
        params.put("pagesize", String.valueOf(records_of_page));
        client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (showLoading) {
                    // Shows a collection-specific message resource instead of the default loading
                    // text.
                    showLoading(R.string.query_collection_data, -1L);
                }
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                switch (statusCode) {
                    case HttpStatus.SC_OK:
                        // error_code falls back to -1 when missing, which lands in the default
                        // branch and the fail event.
                        int code = -1;
                        JSONObject json = null;
                        try {
                            json = new JSONObject(content);
                            code = json.optInt("error_code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                            notifyListener(Event.EVENT_GET_FAVORITE_LIST_FAIL, ReqGetStuFavorite.this);
                            return;
                        }
                        switch (code) {
                            case 0:
                                JSONObject jData = json.optJSONObject("data");
                                // A missing data object still counts as success: the list stays
                                // empty, count stays 0, and the success event fires.
                                if (jData != null) {
                                    JSONArray jsonArray = jData.optJSONArray("data");
                                    Utils.JSonArray(jsonArray, new JsonInterface() {
                                        @Override
                                        public void parse(JSONObject jData, int index) {
                                            list.add(EvaluateModel.parse(jData, mContext));
                                        }
                                    });
                                    count = jData.optInt("count");
                                }
                                // count is not passed to generateHasMore; only the list and the
                                // page size are.
                                generateHasMore(list, records_of_page);
                                notifyListener(Event.EVENT_GET_FAVORITE_LIST_SUCCESS, ReqGetStuFavorite.this);
                                break;
                            default:
                                requestError(code);
                                notifyListener(Event.EVENT_GET_FAVORITE_LIST_FAIL, ReqGetStuFavorite.this);
                                break;
                        }
                        break;
                    default:
                        // A non-200 status reaching onSuccess becomes a fail event.
                        requestHttpError(statusCode);
                        notifyListener(Event.EVENT_GET_FAVORITE_LIST_FAIL, ReqGetStuFavorite.this);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network-level failures are recorded through setOnFailure before the fail event.
                setOnFailure(error, content);
                notifyListener(Event.EVENT_GET_FAVORITE_LIST_FAIL, ReqGetStuFavorite.this);
            }

            @Override
            public void onFinish() {
                // Pairs with onStart, which shows the loading view only under the same flag.
                if (showLoading) {
                    hideLoading();
                }
                super.onFinish();
            }

        });
    }

    /**
     * @return the list
     */
    public List<EvaluateModel> getList() {
        return list;
    }

    /**
     * Returns 0 until a response carrying a count has been parsed.
     */
    public int getCount() {
        return count;
    }
}
