/*
 * Shows a teacher's account records in a pull-to-refresh list, fetched page by page through
 * ReqGetTeacherAccountList. The "data" argument picks a DetailInfoType that both the adapter and
 * every request use. A request is built for the first load, for pull-down (page 1), for pull-up
 * (next page), or in refreshFragData while nothing has loaded. This fragment listens to each
 * request, and onUpdate puts the results into the adapter.
 */
package com.valdavex.module.mine.teacher;

import android.os.Bundle;
import android.widget.ListView;

import com.valdavex.education.R;
import com.valdavex.enums.DetailInfoType;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.mine.teacher.adapters.IncomeAdapter;
import com.valdavex.module.mine.teacher.https.ReqGetTeacherAccountList;
import com.valdavex.module.mine.teacher.models.AccountRecord;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TeacherAccountDetailFragment extends
		BaseFragment<AccountRecord> implements
		PullToRefreshBase.OnPullRefreshListener<ListView>, ReqListener {

	private List<AccountRecord> list = new ArrayList<AccountRecord>();

	private DetailInfoType detailInfoType;

	private ReqGetTeacherAccountList reqGetTeacherAccountList;

	private IncomeAdapter adapter;

	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.teacher_account_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		bundle = getArguments();
		// A missing "data" argument falls back to type 1.
		detailInfoType = DetailInfoType.getType(bundle.getInt("data", 1));
		refresh_list = (PullToRefreshListView) contentView
				.findViewById(R.id.refresh_list);
		Utils.initListView(refresh_list, mContext, screen_width);
		refresh_list.setOnRefreshListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		adapter = new IncomeAdapter(mContext, detailInfoType);
		refresh_list.setAdapter(adapter);
		// Only a first-page fragment loads here; others wait for refreshFragData.
		if (first_page) {
			reqGetTeacherAccountList = new ReqGetTeacherAccountList(mContext,
					1, records_of_page, detailInfoType, list.size() == 0);
			reqGetTeacherAccountList.addListener(this);
			reqGetTeacherAccountList.doWork();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reqGetTeacherAccountList = new ReqGetTeacherAccountList(mContext, 1,
				records_of_page, detailInfoType, list.size() == 0);
		pullDownRefresh(reqGetTeacherAccountList,this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pre-increment means a pull-up from page 1 builds a request for page 2; the previous
		// request is passed along too.
		pullUpRefresh(reqGetTeacherAccountList,
				new ReqGetTeacherAccountList(mContext, ++current_page,
						records_of_page, detailInfoType, list.size() == 0),
				this);
	}

	@Override
	public void refreshFragData() {
		if (!has_loaded) {
			reqGetTeacherAccountList = new ReqGetTeacherAccountList(mContext,
					1, records_of_page, detailInfoType, list.size() == 0);
			reqGetTeacherAccountList.addListener(this);
			reqGetTeacherAccountList.doWork();
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_GET_TEACHER_ACCOUNT_LIST_SUCCESS:
			// Message 0 is sent on success and on failure alike, before the result is handled.
			handler.sendEmptyMessage(0);
			reqGetTeacherAccountList = (ReqGetTeacherAccountList) req;
			// list now holds only the page just received, so later size checks see that page, not
			// every row shown.
			list = reqGetTeacherAccountList.getList();
			if (pull_down) {
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			has_loaded = true;
			break;

		case EVENT_GET_TEACHER_ACCOUNT_LIST_FAIL:
			handler.sendEmptyMessage(0);
			// Clearing has_loaded lets a later refreshFragData try again.
			has_loaded = false;
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}

	}

}
