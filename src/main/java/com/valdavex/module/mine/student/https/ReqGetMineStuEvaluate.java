/*
 * Fetches one page of evaluation entries of a given source type with a GET request and collects
 * them as EvaluateModel objects. The caller supplies the page number, page size, source type and
 * whether a loading indicator is shown, and doWork sends these as page, pagesize and type. On a
 * 200 reply with error_code 0, the handler parses each element of data.data into the list, passes
 * the list and page size to generateHasMore, and fires the success event. Every other outcome
 * records failure info and fires the fail event. Listeners read the parsed entries through getList
 * after the success event.
 */
package com.valdavex.module.mine.student.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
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

public class ReqGetMineStuEvaluate extends Request<EvaluateModel> {
    /**
     * The response handler fills this list and getList returns it as-is. doWork does not clear it,
     * so running the same instance again appends to the entries it already holds.
     */
    private List<EvaluateModel> list = new ArrayList<EvaluateModel>();

    private int current_page;
    private int records_of_page;
    private String action_url = BASE_URL + "s/dping";
    /**
     * The constructor always overwrites this default. The value is sent as the type parameter and
     * is also passed to each parseStu call.
     */
    private EvaluateSourceType sourceType = EvaluateSourceType.STU_HAS_EVALUATE;

    public ReqGetMineStuEvaluate(Context mContext, EvaluateSourceType sourceType, int current_page, int records_of_page, boolean showLoading) {
        super(mContext, showLoading);
        this.current_page = current_page;
        this.records_of_page = records_of_page;
        this.sourceType = sourceType;
    }

    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(current_page));
        params.put("pagesize", String.valueOf(records_of_page));
        // The type is taken from the enum's getValue result, so a null sourceType throws here
        // before any request is made.
        params.put("type", String.valueOf(sourceType.getValue()));

        client.get(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // showLoading is the inherited flag set by the constructor argument. When it is
                // false, onStart opens no indicator and onFinish closes none.
                if (showLoading)
                    showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                switch (statusCode) {
                    case HttpStatus.SC_OK:

                        JSONObject json = null;
                        // -1 is what optInt returns for a missing or non-numeric error_code, which
                        // routes the reply to requestError and the fail event.
                        int code = -1;
                        try {
                            json = new JSONObject(content);
                            code = json.optInt("error_code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                            notifyListener(Event.EVENT_GET_MINE_EVALUATE_STU_LIST_FAIL, ReqGetMineStuEvaluate.this);
                            return;
                        }

                        switch (code) {
                            case 0:
                                // The entries sit one level down: the top-level data object holds
                                // its own data array. A missing or non-object data leaves the list
                                // unchanged but is still reported as success.
                                JSONObject jData = json.optJSONObject("data");
                                if (jData != null) {
                                    JSONArray jsonArray = jData.optJSONArray("data");
                                    // Utils.JSonArray calls parse once for each element along with
                                    // its index. The parameter named jData shadows the outer jData
                                    // inside this callback.
                                    Utils.JSonArray(jsonArray, new JsonInterface() {
                                        @Override
                                        public void parse(JSONObject jData, int index) {
                                            list.add(EvaluateModel.parseStu(jData, sourceType));
                                        }
                                    });
                                }
                                // This runs even when data was absent, with a list that may be
                                // empty and records_of_page as the page size.
                                generateHasMore(list, records_of_page);

                                notifyListener(Event.EVENT_GET_MINE_EVALUATE_STU_LIST_SUCCESS, ReqGetMineStuEvaluate.this);
                                break;
                            default:
                                requestError(code);
                                notifyListener(Event.EVENT_GET_MINE_EVALUATE_STU_LIST_FAIL, ReqGetMineStuEvaluate.this);
                                break;
                        }
                        break;
                    default:
                        requestHttpError(statusCode);
                        notifyListener(Event.EVENT_GET_MINE_EVALUATE_STU_LIST_FAIL, ReqGetMineStuEvaluate.this);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setOnFailure(error, content);
                notifyListener(Event.EVENT_GET_MINE_EVALUATE_STU_LIST_FAIL, ReqGetMineStuEvaluate.this);
            }

            @Override
            public void onFinish() {
                if (showLoading)
                    hideLoading();
                super.onFinish();
            }
        });
    }

    public List<EvaluateModel> getList() {
        return list;
    }

}
