/*
 * Shows a pull-to-refresh list of schools. The data step fetches the list once, and each pull down
 * starts a new fetch. Success and failure both come back through onUpdate as request events, and a
 * successful result replaces the adapter's data.
 */
package com.valdavex.module.school;

import android.os.Bundle;
import android.widget.ListView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

public class SchoolFrag extends BaseFragment<SchoolModel> implements ReqListener,
		PullToRefreshBase.OnPullRefreshListener<ListView> {

	private SchoolAdapter adapter;

	private ReqGetSchoolList reqGetSchoolList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content layout is set before the base class's onCreate runs.
		setContenLayout(R.layout.frag_school_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		refresh_list = (PullToRefreshListView) contentView
				.findViewById(R.id.school_list);
		Utils.initListView(refresh_list, mContext, screen_width);
		refresh_list.setOnRefreshListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// Relies on refresh_list being assigned in initViewAfterOnCreate, so that method must run
		// first.
		adapter = new SchoolAdapter(mContext, imageLoader);
		refresh_list.setAdapter(adapter);

		// The first load passes true, while pull-down refreshes pass false.
		reqGetSchoolList = new ReqGetSchoolList(mContext, true);
		reqGetSchoolList.addListener(this);
		reqGetSchoolList.doWork();
	}

	@Override
	public void refreshFragData() {


	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reqGetSchoolList = new ReqGetSchoolList(mContext, false);
		pullDownRefresh(reqGetSchoolList, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list has no paging, so a pull up only shows a notice and sends the same handler
		// message as a finished request.
		toShow(R.string.no_more_data);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_GET_SHCOOL_LIST_SUCCESS:
			// Reads the list from the request that raised the event.
			reqGetSchoolList = (ReqGetSchoolList) req;
			adapter.refreshData(reqGetSchoolList.getList());

			handler.sendEmptyMessage(0);
			break;
		case EVENT_GET_SHCOOL_LIST_FAIL:
			handler.sendEmptyMessage(0);
			toShow(req.getFailInfo());
			break;

		default:
			break;
		}
	}
}
