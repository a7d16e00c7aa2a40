/*
 * Shows a paged pull-to-refresh list of teacher evaluation orders, pending or already evaluated
 * depending on a boolean argument. refreshFragData loads page 1 once, guarded by has_loaded.
 * Pull-down requests page 1 again, and pull-up requests the next page. Every result arrives in
 * onUpdate, which replaces or appends adapter rows according to pull_down.
 */
package com.valdavex.module.mine.teacher;

import android.os.Bundle;
import android.widget.ListView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.mine.teacher.adapters.MineTeaEvaluateOrderAdapter;
import com.valdavex.module.mine.teacher.https.ReqGetMineTeaEvaluate;
import com.valdavex.module.mine.teacher.models.TeacherEvluateOrder;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的教师 待评价/已评价
 * 
 */
public class MineTeaEvaluateFragment extends BaseFragment<TeacherEvluateOrder> implements PullToRefreshBase.OnPullRefreshListener<ListView>,
		ReqListener {

	/**
	 * Read from the "data" argument; false, the default, selects the pending orders.
	 */
	private boolean has_evaluated = false;
	/**
	 * Holds only the latest response page, not every loaded row, because onUpdate replaces it on
	 * each success.
	 */
	private List<TeacherEvluateOrder> list = new ArrayList<TeacherEvluateOrder>();
	private MineTeaEvaluateOrderAdapter adapter;
	private ReqGetMineTeaEvaluate reqGetMineTeaEvaluate;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.single_list_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		// 刷新列表
		refresh_list = (PullToRefreshListView) contentView.findViewById(R.id.refresh_list);
		Utils.initListView(refresh_list, mContext, screen_width);
		refresh_list.setOnRefreshListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		bundle = getArguments();
		if (bundle != null) {
			has_evaluated = bundle.getBoolean("data", false);
		}
		// Built after has_evaluated is read, so the adapter gets the mode chosen by the arguments.
		adapter = new MineTeaEvaluateOrderAdapter(mContext, has_evaluated, imageLoader);
		refresh_list.setAdapter(adapter);
		if (first_page) {
			refreshFragData();
		}
	}

	@Override
	public void onResume() {
		// Only the pending list reacts to the global flag, and clearing it right after sending
		// means one fetch per flag.
		if (global.isNeedRefresh() && !has_evaluated) {
			reqGetMineTeaEvaluate = new ReqGetMineTeaEvaluate(mContext, has_evaluated, 1, records_of_page, list.size() == 0);
			reqGetMineTeaEvaluate.addListener(this);
			reqGetMineTeaEvaluate.doWork();
			global.setNeedRefresh(false);
		}
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reqGetMineTeaEvaluate = new ReqGetMineTeaEvaluate(mContext, has_evaluated, 1, records_of_page, list.size() == 0);
		pullDownRefresh(reqGetMineTeaEvaluate, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// current_page is raised before the request is built, e.g. from 1 to 2, and the previous
		// request is passed alongside the new one.
		pullUpRefresh(reqGetMineTeaEvaluate, new ReqGetMineTeaEvaluate(mContext, has_evaluated,
				++current_page, records_of_page, list.size() == 0), this);
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {

		switch (event) {
		case EVENT_GET_MINE_EVALUATE_TEA_LIST_SUCCESS:
			reqGetMineTeaEvaluate = (ReqGetMineTeaEvaluate) req;
			list = reqGetMineTeaEvaluate.getList();
			if (pull_down) {
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			has_loaded = true;
			// Sent on both success and failure, so the refresh view is signalled either way.
			handler.sendEmptyMessage(0);
			break;
		case EVENT_GET_MINE_EVALUATE_TEA_LIST_FAIL:
			handler.sendEmptyMessage(0);
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}

	}

	@Override
	public void refreshFragData() {
		// has_loaded turns true after the first success, so later calls do nothing.
		if (!has_loaded) {
			reqGetMineTeaEvaluate = new ReqGetMineTeaEvaluate(mContext, has_evaluated, 1, records_of_page, list.size() == 0);
			reqGetMineTeaEvaluate.addListener(this);
			reqGetMineTeaEvaluate.doWork();
		}
	}
}
