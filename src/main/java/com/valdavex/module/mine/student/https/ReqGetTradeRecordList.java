/*
 * Fetches one page of trade records with a POST and, from the same reply, three trade counters.
 * The constructor takes the page number, the page size and the loading flag, and doWork sends page
 * and pagesize. On a 200 reply with error_code 0, each element of data.data becomes a
 * TradeRecordModel appended to the list. Then payNums, paySuccess and payRefund are copied into
 * the counters, followed by generateHasMore and the success event. Every other outcome records
 * failure info and fires the fail event. Getters expose the list and the counters to listeners.
 */
package com.valdavex.module.mine.student.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.mine.student.models.TradeRecordModel;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易记录列表
 */
public class ReqGetTradeRecordList extends Request<TradeRecordModel> {
    /**
     * The handler appends to this list, and getList hands it out directly. doWork never clears it,
     * so reusing an instance accumulates entries.
     */
    private List<TradeRecordModel> list = new ArrayList<TradeRecordModel>();

    private int current_page;
    private int records_of_page;

    private String action_url = BASE_URL + "s/dp-log";

    /**
     * These counters stay 0 until a successful reply with a data object arrives. optInt also
     * yields 0 for any counter key that is missing from that object.
     */
    private int trade_count;
    private int trade_success_cout;
    private int trade_refound_cout;

    public ReqGetTradeRecordList(Context mContext, int current_page, int records_of_page, boolean showLoading) {
        super(mContext, showLoading);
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
                // The same flag gates both this call and hideLoading in onFinish, so the indicator
                // is opened and closed in pairs.
                if (showLoading)
                    showLoading(R.string.trade_recorde_loading, -1);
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
                            // A missing or non-numeric error_code leaves code at -1, which the
                            // switch below treats as a server error.
                            code = json.optInt("error_code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                            notifyListener(Event.EVENT_GET_TRADE_RECORD_LIST_FAIL, ReqGetTradeRecordList.this);
                            return;
                        }

                        switch (code) {
                            case 0:
                                JSONObject jData = json.optJSONObject("data");
                                if (jData != null) {
                                    JSONArray jsonArray = jData.optJSONArray("data");
                                    Utils.JSonArray(jsonArray, new JsonInterface() {
                                        @Override
                                        public void parse(JSONObject jData, int index) {
                                            // TradeRecordModel.parse receives the context as well
                                            // as the element.
                                            list.add(TradeRecordModel.parse(jData, mContext));
                                        }
                                    });
                                    // 交易数量
                                    trade_count = jData.optInt("payNums");
                                    // 成功交易数
                                    trade_success_cout = jData.optInt("paySuccess");
                                    // 退款交易数
                                    trade_refound_cout = jData.optInt("payRefund");
                                }

                                // This is called after the counters are set, and even when data
                                // was absent, with records_of_page as the page size.
                                generateHasMore(list, records_of_page);
                                notifyListener(Event.EVENT_GET_TRADE_RECORD_LIST_SUCCESS, ReqGetTradeRecordList.this);
                                break;
                            default:
                                requestError(code);
                                notifyListener(Event.EVENT_GET_TRADE_RECORD_LIST_FAIL, ReqGetTradeRecordList.this);
                                break;
                        }
                        break;
                    default:
                        requestHttpError(statusCode);
                        notifyListener(Event.EVENT_GET_TRADE_RECORD_LIST_FAIL, ReqGetTradeRecordList.this);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setOnFailure(error, content);
                notifyListener(Event.EVENT_GET_TRADE_RECORD_LIST_FAIL, ReqGetTradeRecordList.this);
            }

            @Override
            public void onFinish() {
                if (showLoading)
                    hideLoading();
                super.onFinish();
            }
        });
    }

    public List<TradeRecordModel> getList() {
        return list;
    }

    public int getTrade_count() {
        return trade_count;
    }

    public int getTrade_success_cout() {
        return trade_success_cout;
    }

    public int getTrade_refound_cout() {
        return trade_refound_cout;
    }

}
