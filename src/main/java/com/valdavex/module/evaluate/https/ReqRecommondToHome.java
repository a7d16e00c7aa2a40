/*
 * Posts a review id to the expert-recommend endpoint and reports the outcome as a success or fail
 * event. Only error_code is read from the response and no data is kept, so listeners learn the
 * result from the event alone. The loading view always shows a recommending message while the
 * request runs, since onStart and onFinish call it without a flag.
 */
package com.valdavex.module.evaluate.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 推荐 到首页
 * 
 */
public class ReqRecommondToHome extends Request<Object>
{

	private String action_url;
	private String reviewId;

	public ReqRecommondToHome(Context mContext, String reviewId)
	{
		super(mContext, true);
		action_url = BASE_URL + "a/expert-recommend";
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
                showLoading(R.string.recommond_ing, -1L);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content)
            {
                switch (statusCode)
                {
                case HttpStatus.SC_OK:
                    int code = -1;
                    // The parsed JSON stays local because nothing beyond error_code is needed.
                    try
                    {
                        JSONObject json = new JSONObject(content);
                        code = json.optInt("error_code", -1);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                        notifyListener(Event.EVENT_RECOMMOND_TO_HOME_FAIL, ReqRecommondToHome.this);
                        return;
                    }
                    switch (code)
                    {
                    // Code 0 is the only success. Any other value, including -1 for a missing
                    // code, goes to requestError.
                    case 0:
                        notifyListener(Event.EVENT_RECOMMOND_TO_HOME_SUCCESS, ReqRecommondToHome.this);
                        break;
                    default:
                        requestError(code);
                        notifyListener(Event.EVENT_RECOMMOND_TO_HOME_FAIL, ReqRecommondToHome.this);
                        break;
                    }
                    break;
                default:
                    // A non-200 status reaching onSuccess is reported as a recommend failure.
                    requestHttpError(statusCode);
                    notifyListener(Event.EVENT_RECOMMOND_TO_HOME_FAIL, ReqRecommondToHome.this);
                    break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                // Network-level failures are recorded through setOnFailure before the fail event.
                setOnFailure(error, content);
                notifyListener(Event.EVENT_RECOMMOND_TO_HOME_FAIL, ReqRecommondToHome.this);
            }

            @Override
            public void onFinish()
            {
                // Hides the loading view that onStart showed, whichever way the request ended.
                hideLoading();
                super.onFinish();
            }

        });
    }

}
