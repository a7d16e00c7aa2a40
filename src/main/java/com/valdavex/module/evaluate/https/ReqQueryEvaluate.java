/*
 * Loads one evaluation by review id with an HTTP POST and parses the response's data object into a
 * single EvaluateModel. The base constructor receives true, and onStart and onFinish call the
 * loading methods without checking a flag. The request then reports a detail success or fail
 * event, after which listeners read getEvaluateModel.
 */
package com.valdavex.module.evaluate.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqQueryEvaluate extends Request<Object>
{

	private String action_url;
	private String reviewId;
	private EvaluateModel evaluateModel;

	public ReqQueryEvaluate(Context mContext, String reviewId)
	{
		super(mContext, true);
		action_url = BASE_URL + "w/dping-detail";
		this.reviewId = reviewId;
	}

    @Override
    public void doWork()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        // The review id is sent under the lowercase key reviewid.
        params.put("reviewid", reviewId);
        client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content)
            {
                switch (statusCode)
                {
                case HttpStatus.SC_OK:
                    int code = -1;
                    JSONObject json = null;
                    try
                    {
                        json = new JSONObject(content);
                        // error_code falls back to -1 when absent, which routes to requestError
                        // below.
                        code = json.optInt("error_code", -1);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                        notifyListener(Event.EVENT_EVALUATE_DETAIL_FAIL, ReqQueryEvaluate.this);
                        return;
                    }
                    switch (code)
                    {
                    case 0:
                        JSONObject jData = json.optJSONObject("data");
                        // If data is absent the model stays null, yet the success event still
                        // fires. So getEvaluateModel can return null after success.
                        if (jData != null)
                        {
                            evaluateModel = EvaluateModel.parse(jData, mContext);
                        }
                        notifyListener(Event.EVENT_EVALUATE_DETAIL_SUCCESS, ReqQueryEvaluate.this);
                        break;
                    default:
                        requestError(code);
                        notifyListener(Event.EVENT_EVALUATE_DETAIL_FAIL, ReqQueryEvaluate.this);
                        break;
                    }
                    break;
                default:
                    // A non-200 status reaching onSuccess is reported as a detail failure.
                    requestHttpError(statusCode);
                    notifyListener(Event.EVENT_EVALUATE_DETAIL_FAIL, ReqQueryEvaluate.this);
                    break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                // Network-level failures are recorded through setOnFailure before the fail event.
                setOnFailure(error, content);
                notifyListener(Event.EVENT_EVALUATE_DETAIL_FAIL, ReqQueryEvaluate.this);
            }

            @Override
            public void onFinish()
            {
                hideLoading();
                super.onFinish();
            }

        });
    }

	/**
	 * @return the evaluateModel
	 */
	public EvaluateModel getEvaluateModel()
	{
		// Null until a successful response that carried a data object.
		return evaluateModel;
	}


}
