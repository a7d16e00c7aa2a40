/*
 * Shows a pull-to-refresh list of evaluations that is fetched page by page through
 * ReqGetEvaluateList, with an entry button that is hidden for teachers. initViewAfterOnCreate
 * binds the views and registers two broadcast receivers, and onDestroy unregisters both.
 * initDataAfterOnCreate builds the adapter and sends the first request. Every request reports back
 * to onUpdate, which replaces the adapter data when pull_down is set and otherwise appends to it.
 */
package com.valdavex.module.evaluate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.enums.Event;
import com.valdavex.enums.RoleType;
import com.valdavex.home.LoginActivity;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.evaluate.adapters.EvaluateAdapter;
import com.valdavex.module.evaluate.https.ReqGetEvaluateList;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.teacher.SelectTeacherActivity;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives list results as a ReqListener and pull gestures as an OnPullRefreshListener.
 */
public class EvaluateFrag extends BaseFragment<EvaluateModel> implements
		PullToRefreshBase.OnPullRefreshListener<ListView>, View.OnClickListener, ReqListener {
	private TextView tv_ask_for_evaluate;
	/**
	 * Holds only the page from the latest successful response, not the whole list the adapter
	 * shows.
	 */
	private List<EvaluateModel> list = new ArrayList<EvaluateModel>();
	private EvaluateAdapter adapter;
	private EvaluateSourceType sourceType = EvaluateSourceType.COMMON_EVALUATE;
	private ReqGetEvaluateList reqGetEvaluateList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContenLayout(R.layout.frag_evaluate_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_ask_for_evaluate = (TextView) contentView.findViewById(R.id.tv_to_evaluate);
		refresh_list = (PullToRefreshListView) contentView.findViewById(R.id.evaluate_list);
		Utils.initListView(refresh_list, mContext, screen_width);
		refresh_list.setOnRefreshListener(this);
		tv_ask_for_evaluate.setOnClickListener(this);
		// 注册一个观察role改变的广播
		mContext.registerReceiver(receiver, new IntentFilter(Constant.Broadcast.REFRESH_VIEW_BY_ROLE_CHANGED));
		// 注册一个观察评测列表数据改变的广播
		mContext.registerReceiver(listDataChagenReceiver, new IntentFilter(Constant.Broadcast.REFRESH_EVLAUATE_LIST_INFO));
	}

	@Override
	public void initDataAfterOnCreate() {
		// The same role rule is applied again in receiver whenever the role changes.
		if (global.getRoleType() == RoleType.TEACHER) {
			tv_ask_for_evaluate.setVisibility(View.GONE);
		} else {
			tv_ask_for_evaluate.setVisibility(View.VISIBLE);
		}
		adapter = new EvaluateAdapter(mContext, imageLoader, sourceType, false, true, null);
		refresh_list.setAdapter(adapter);
		// Loads page 1. list is still empty at this point, so the last argument is true on the
		// first load.
		reqGetEvaluateList = new ReqGetEvaluateList(mContext, 1, records_of_page, null, list.size() == 0);
		reqGetEvaluateList.addListener(this);
		reqGetEvaluateList.doWork();
	}

	/**
	 * Only changes button visibility. The list itself is left alone on a role change.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.Broadcast.REFRESH_VIEW_BY_ROLE_CHANGED.equals(intent.getAction())) {
				if (global.getRoleType() == RoleType.TEACHER) {
					tv_ask_for_evaluate.setVisibility(View.GONE);
				} else {
					tv_ask_for_evaluate.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private BroadcastReceiver listDataChagenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.Broadcast.REFRESH_EVLAUATE_LIST_INFO.equals(intent.getAction())) {
				// Re-requests from page 1 every page loaded so far, and sets pull_down so
				// onUpdate replaces the adapter data rather than appending it.
				reqGetEvaluateList = new ReqGetEvaluateList(mContext, 1, current_page * records_of_page, null, false);
				reqGetEvaluateList.addListener(EvaluateFrag.this);
				reqGetEvaluateList.doWork();
				pull_down=true;
			}
		}
	};
	
	

	@Override
	public void onDestroy() {
		// Unregisters the two receivers registered in initViewAfterOnCreate, on the same mContext.
		mContext.unregisterReceiver(receiver);
		mContext.unregisterReceiver(listDataChagenReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case Constant.RequestCode.EVLAUTE_STATUS_CHANGED:
				if (data != null) {
					// -1 means the extra is absent; any other value is the row index in the adapter.
					int position = data.getIntExtra("data", -1);
					if (position != -1) {
						// Marks the row at that adapter index, so a returned index of 3 sets
						// hasCollection on the fourth row.
						adapter.getList().get(position).hasCollection=true;
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Always restarts from page 1, and pullDownRefresh is given this fragment as the listener.
		reqGetEvaluateList = new ReqGetEvaluateList(mContext, 1, records_of_page, null, list.size() == 0);
		pullDownRefresh(reqGetEvaluateList, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pre-increment means a fragment on page 1 requests page 2, and current_page is
		// already 2 before any response arrives. The previous request is passed along as well.
		pullUpRefresh(reqGetEvaluateList, new ReqGetEvaluateList(mContext, ++current_page, records_of_page, null, list
				.size() == 0), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_to_evaluate:
			// The list type is set before branching, so it is recorded even when a visitor is sent
			// to log in instead of choosing a teacher.
			global.setEvaluateListType(EvaluateListType.FOR_EVALUATE);
			if(global.getRoleType()==RoleType.VISITOR){
				intent=new Intent(mContext, LoginActivity.class);
				Utils.toLeftAnim(mContext, intent, false);
			}else{
				intent = new Intent(mContext, SelectTeacherActivity.class);
				Utils.toLeftAnim(mContext, intent, false);
			}
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> request) {
		switch (event) {
		case EVENT_GET_EVALUATE_LIST_SUCCESS:
			// Keeps the request that answered as the current one, so the next pull-up passes it as
			// the previous request.
			this.reqGetEvaluateList = (ReqGetEvaluateList) request;
			list = reqGetEvaluateList.getList();
			if (pull_down) {
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			// Both the success and failure paths send message 0 to handler, so the same follow-up
			// runs whatever the outcome.
			handler.sendEmptyMessage(0);
			break;
		case EVENT_GET_EVALUATE_LIST_FAIL:
			toShow(request.getFailInfo());
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshFragData() {
		// Repeats the initial page-1 load but keeps the existing adapter. The result is appended
		// or replaced according to the current pull_down value.
		reqGetEvaluateList = new ReqGetEvaluateList(mContext, 1, records_of_page, null, list.size() == 0);
		reqGetEvaluateList.addListener(this);
		reqGetEvaluateList.doWork();
	}
}
