/*
 * Sends a POST that adds or removes a collection mark for one work id, choosing the endpoint from
 * the flag given to the constructor. doWork builds the parameter map, picks the URL and posts
 * through the inherited client. The anonymous handler shows a loading message while the call runs
 * and then reports either the success or the fail event to listeners. Each failure path records
 * failure info before it sends the fail event, so listeners can read that info from the request
 * object they receive; these paths are an unparsable body, a non-zero error_code, a non-200 status
 * and a transport failure.
 */
package com.valdavex.module.mine.student.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqCollection extends Request<Object> {
    private String work_id;
    private boolean collection;
    /**
     * This starts as the remove endpoint, but doWork reassigns it from collection before the post,
     * so this initial value is never the one that is sent.
     */
    private String action_url = BASE_URL + "s/remove-collect";

    public ReqCollection(Context mContext, String work_id, boolean collection) {
        super(mContext, true);
        this.work_id = work_id;
        this.collection = collection;
    }

    @Override
    public void doWork() {
        // Only the work id is sent as a request field. The URL is also passed to addCommonParams
        // along with the map.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("workid", work_id);

        if (collection) {
            action_url = BASE_URL + "s/do-collect";
        } else {
            action_url = BASE_URL + "s/remove-collect";
        }

        client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The message matches the direction of the request: one string for adding and
                // another for cancelling.
                if (collection) {
                    showLoading(R.string.collection_ing, -1);
                } else {
                    showLoading(R.string.collection_cancel_ing, -1);
                }
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                switch (statusCode) {
                    case HttpStatus.SC_OK:
                        JSONObject json = null;
                        // -1 means there is no usable error_code. optInt returns it when the key
                        // is absent or not numeric, so such a body falls into the default branch
                        // and is reported as a failure.
                        int code = -1;
                        try {
                            json = new JSONObject(content);
                            code = json.optInt("error_code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                            notifyListener(Event.EVENT_COLLECTION_FAIL, ReqCollection.this);
                            return;
                        }

                        switch (code) {
                            case 0:
                                notifyListener(Event.EVENT_COLLECTION_SUCCESS, ReqCollection.this);
                                break;
                            default:
                                requestError(code);
                                notifyListener(Event.EVENT_COLLECTION_FAIL, ReqCollection.this);
                                break;
                        }
                        break;
                    default:
                        requestHttpError(statusCode);
                        notifyListener(Event.EVENT_COLLECTION_FAIL, ReqCollection.this);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setOnFailure(error, content);
                notifyListener(Event.EVENT_COLLECTION_FAIL, ReqCollection.this);
            }

            @Override
            public void onFinish() {
                // This runs after success and failure alike, so the loading message opened in
                // onStart is closed on every outcome.
                hideLoading();
                super.onFinish();
            }
        });
    }

}
