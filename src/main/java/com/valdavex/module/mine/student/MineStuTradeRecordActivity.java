/*
 * Shows a student's trade records in a pull-to-refresh list, with three highlighted counters for
 * total, successful and refunded trades. initDataAfterOnCreate must run after
 * initViewAfterOnCreate, because it sets the adapter on the refresh_list that
 * initViewAfterOnCreate assigns. The first request is then sent with this activity as its
 * listener. A pull-down builds a new page-1 request and a pull-up builds one for the next page,
 * and both hand it to base-class helpers together with this listener. Every response comes back
 * through onUpdate, which replaces or appends rows depending on pull_down and rewrites the
 * counters.
 */
package com.valdavex.module.mine.student;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.student.adapters.TradeRecordAdapter;
import com.valdavex.module.mine.student.https.ReqGetTradeRecordList;
import com.valdavex.module.mine.student.models.TradeRecordModel;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.List;
import java.util.Stack;

/**
 * 我的交易记录
 */
public class MineStuTradeRecordActivity extends BaseActivity<TradeRecordModel> implements
PullToRefreshBase.OnPullRefreshListener<ListView>,View.OnClickListener,ReqListener {
	/**
	 * Holds only the rows of the latest response, since onUpdate replaces it with the request's
	 * list; its emptiness becomes the last argument of each new request.
	 */
	private List<TradeRecordModel> list = new Stack<TradeRecordModel>();
	private ReqGetTradeRecordList reqGetTradeRecordList;
	private TradeRecordAdapter adapter;
	private TextView tv_total_trade_times,tv_success_trade_times,tv_refund_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup the base class makes inside
		// its onCreate finds this layout.
		setContentView(R.layout.student_trade_record);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_total_trade_times = (TextView) findViewById(R.id.tv_total_trade_times);
		tv_success_trade_times = (TextView) findViewById(R.id.tv_success_trade_times);
		tv_refund_time = (TextView) findViewById(R.id.tv_refund_time);
		
		refresh_list = (PullToRefreshListView) findViewById(R.id.trade_record_list);
		Utils.initListView(refresh_list, mContext,screen_width);
		refresh_list.setOnRefreshListener(this);
		
		setTitleStrId(R.string.trade_record_title);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		adapter = new TradeRecordAdapter(mContext);
		refresh_list.setAdapter(adapter);
		
		// Asks for page 1; the last argument is true while no response has replaced the initially
		// empty Stack.
		reqGetTradeRecordList = new ReqGetTradeRecordList(mContext, 1, records_of_page,list.size()==0);
		reqGetTradeRecordList.addListener(this);
		reqGetTradeRecordList.doWork();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		reqGetTradeRecordList = new ReqGetTradeRecordList(mContext, 1, records_of_page,list.size()==0);
		pullDownRefresh(reqGetTradeRecordList, this);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// current_page is incremented before the request is built, so a value of 1 makes the new
		// request ask for page 2; the previously stored request is passed alongside it.
		pullUpRefresh(reqGetTradeRecordList, new ReqGetTradeRecordList(mContext, ++current_page, records_of_page,
				list.size()==0), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only a click on iv_left reacts, running the rightward transition; every other id does
		// nothing.
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_GET_TRADE_RECORD_LIST_SUCCESS:
			// Keeps the answered request so the next pull-up passes it to pullUpRefresh, and so
			// its counts can feed the labels below.
			reqGetTradeRecordList = (ReqGetTradeRecordList) req;
			list = reqGetTradeRecordList.getList();
			// pull_down decides between replacing the adapter rows and appending them after those
			// already shown.
			if (pull_down)
				adapter.refreshData(list);
			else
				adapter.addData(list);
			
			SpannableStringBuilder ssb1 = new SpannableStringBuilder(
					mContext.getString(R.string.trade_record_total_args, reqGetTradeRecordList.getTrade_count()));
	    	// The highlight starts at index 4 and covers as many chars as the count has digits, so
	    	// a count of 15 styles indices 4 to 6. Colour and the 1.2x size share this range,
	    	// which is exclusive at both ends, so text inserted at either edge stays unstyled.
	    	ssb1.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)),
	    			4, 4+(""+reqGetTradeRecordList.getTrade_count()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	ssb1.setSpan(new RelativeSizeSpan(1.2f),4, 4+(""+reqGetTradeRecordList.getTrade_count()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_total_trade_times.setText(ssb1);
			
			SpannableStringBuilder ssb2 = new SpannableStringBuilder(
					mContext.getString(R.string.trade_record_success_args, reqGetTradeRecordList.getTrade_success_cout()));
	    	ssb2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)),
	    			4, 4+(""+reqGetTradeRecordList.getTrade_success_cout()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	ssb2.setSpan(new RelativeSizeSpan(1.2f),4, 4+(""+reqGetTradeRecordList.getTrade_success_cout()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_success_trade_times.setText(ssb2);
			
			SpannableStringBuilder ssb3 = new SpannableStringBuilder(
					mContext.getString(R.string.trade_record_refund_args, reqGetTradeRecordList.getTrade_refound_cout()));
	    	// The refund label starts its highlight at index 2 instead of 4, so a count of 3
	    	// styles only index 2.
	    	ssb3.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)),
	    			2, 2+(""+reqGetTradeRecordList.getTrade_refound_cout()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	ssb3.setSpan(new RelativeSizeSpan(1.2f),2, 2+(""+reqGetTradeRecordList.getTrade_refound_cout()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_refund_time.setText(ssb3);
			
			// The same empty message 0 is sent to handler on success and on failure.
			handler.sendEmptyMessage(0);
			break;
		case EVENT_GET_TRADE_RECORD_LIST_FAIL:
			// Shows the request's failure text, while the adapter rows and the counters keep their
			// last values.
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}
}
