/*
 * Fetches one page of recommended evaluations with an HTTP GET, filtered by a search text. Each
 * element of the response's data array becomes an EvaluateModel. doWork builds the page, pagesize
 * and searchText parameters, adds the common parameters and sends the request. The response
 * handler then reports a success or fail event to the listener, and callers read the parsed items
 * from getList.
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

/**
 * 获取评价列表
 */
public class ReqGetEvaluateList extends Request<EvaluateModel>
{

	private String action_url;
	private int current_page;
	private int records_of_page;
	private String searchText;
	/**
	 * Created once per instance and only appended to by the success path. It is not cleared in
	 * doWork.
	 */
	private List<EvaluateModel> list = new ArrayList<EvaluateModel>();

	/**
	 * @param searchText 搜索关键字
	 * @param showLoading 是否显示加载页面
	 */
	public ReqGetEvaluateList(Context mContext, int current_page, int records_of_page, String searchText, boolean showLoading)
	{
		super(mContext, showLoading);
		action_url = BASE_URL + "w/recommend-list";
		this.current_page = current_page;
		this.records_of_page = records_of_page;
		this.searchText = searchText;
		// The handler's onStart and onFinish read this flag to decide whether to show and hide the
		// loading view.
		this.showLoading = showLoading;
	}

    @Override
    public void doWork()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(current_page));
        params.put("pagesize", String.valueOf(records_of_page));
        params.put("searchText", searchText);
        // Utils.addCommonParams receives the action URL along with the parameters before the GET
        // is sent.
        client.get(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                if (showLoading)
                {
                    showLoading();
                }
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content)
            {
                switch (statusCode)
                {
                case HttpStatus.SC_OK:
                    // error_code defaults to -1 when absent, which falls into the default branch
                    // below. A body that is not valid JSON fails in the catch instead, with the
                    // exception message in the fail info.
                    int code = -1;
                    JSONObject json = null;
                    try
                    {
                        json = new JSONObject(content);
                        code = json.optInt("error_code", -1);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                        notifyListener(Event.EVENT_GET_EVALUATE_LIST_FAIL, ReqGetEvaluateList.this);
                        return;
                    }
                    switch (code)
                    {
                    // Code 0 is the success case: each element of the data array is parsed and
                    // appended in order.
                    case 0:
                        JSONArray jsonArray = json.optJSONArray("data");
                        Utils.JSonArray(jsonArray, new JsonInterface()
                        {
                            @Override
                            public void parse(JSONObject jData, int index)
                            {
                                list.add(EvaluateModel.parse(jData, mContext));
                            }
                        });
                        // generateHasMore is called before listeners are notified, so whatever it
                        // derives from the list and page size is already set when they run.
                        generateHasMore(list, records_of_page);
                        notifyListener(Event.EVENT_GET_EVALUATE_LIST_SUCCESS, ReqGetEvaluateList.this);
                        break;
                    default:
                        // Any non-zero code goes to requestError and then the fail event.
                        requestError(code);
                        notifyListener(Event.EVENT_GET_EVALUATE_LIST_FAIL, ReqGetEvaluateList.this);
                        break;
                    }
                    break;
                default:
                    // An HTTP status other than 200 that reaches onSuccess is treated as a
                    // failure.
                    requestHttpError(statusCode);
                    notifyListener(Event.EVENT_GET_EVALUATE_LIST_FAIL, ReqGetEvaluateList.this);
                    break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                // Network-level failures go through setOnFailure before the fail event.
                setOnFailure(error, content);
                notifyListener(Event.EVENT_GET_EVALUATE_LIST_FAIL, ReqGetEvaluateList.this);
            }

            @Override
            public void onFinish()
            {
                // Hides the loading view only when onStart showed it, keeping the pair balanced.
                if (showLoading)
                {
                    hideLoading();
                }
                super.onFinish();
            }

        });
    }

	/**
	 * @return the list
	 */
	public List<EvaluateModel> getList()
	{
		// Returns the live list, which stays empty unless the success path ran.
		return list;
	}

}
