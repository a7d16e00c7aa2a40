/*
 * Shows a pull-to-refresh list of teachers, fetching pages through ReqGetTeacherList, with results
 * delivered back to onUpdate. onUpdate replaces the adapter's rows when pull_down is set and
 * appends them otherwise. Two broadcast receivers are registered in initViewAfterOnCreate and
 * unregistered in onDestroy: one redraws the rows after a role change, the other refetches them
 * after teacher data changes. pull_down, current_page, has_loaded, records_of_page and handler
 * come from BaseFragment and are shared between the pull callbacks and onUpdate.
 */
package com.valdavex.module.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.teacher.adapters.TeacherAdapter;
import com.valdavex.module.teacher.https.ReqGetTeacherList;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TeacherAllFrag extends BaseFragment<TeacherModel> implements PullToRefreshBase.OnPullRefreshListener<ListView>, View.OnClickListener, ReqListener {

	private TeacherAdapter teacherAdapter;

	/**
	 * Holds only the rows of the latest reply, not everything the adapter shows.
	 */
	private List<TeacherModel> list = new ArrayList<TeacherModel>();
	private ReqGetTeacherList reqGetTeacherList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.frag_all_teacher_layout);
		super.onCreate(savedInstanceState);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.Broadcast.REFRESH_VIEW_BY_ROLE_CHANGED.equals(intent.getAction()))
				teacherAdapter.notifyDataSetChanged();

		}
	};
	/**
	 * 当教师列表数据有所改动的时候,为了及时更新用的广播接收器
	 */
	private BroadcastReceiver listDataChagenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.Broadcast.REFRESH_TEACHER_LIST_INFO.equals(intent.getAction())) {
				/** 为了拿到最新的列表数据,从头开始重新获取当前已显示的条数 */
				reqGetTeacherList = new ReqGetTeacherList(mContext, null, null, 1, teacherAdapter.getCount(), false);
				// A page size equal to the shown count lets one call cover every visible row, e.g.
				// 40 shown rows refetch page 1 of size 40.
				reqGetTeacherList.addListener(TeacherAllFrag.this);
				reqGetTeacherList.doWork();
				// Makes onUpdate call refreshData, so the refetched rows replace the old ones
				// instead of being appended.
				pull_down = true;
			}
		}
	};

	@Override
	public void initViewAfterOnCreate() {
		refresh_list = (PullToRefreshListView) contentView.findViewById(R.id.teacher_list);
		Utils.initListView(refresh_list, mContext, screen_width);
		refresh_list.setOnRefreshListener(this);
		mContext.registerReceiver(receiver, new IntentFilter(Constant.Broadcast.REFRESH_VIEW_BY_ROLE_CHANGED));
		mContext.registerReceiver(listDataChagenReceiver, new IntentFilter(Constant.Broadcast.REFRESH_TEACHER_LIST_INFO));
	};

	@Override
	public void initDataAfterOnCreate() {

		teacherAdapter = new TeacherAdapter(mContext, imageLoader, false, true);
		refresh_list.setAdapter(teacherAdapter);
	}

	@Override
	public void onResume() {
		// Redraws the rows on return, since the adapter may depend on state changed elsewhere.
		teacherAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Both receivers were registered on mContext, so they are unregistered from that same
		// context.
		mContext.unregisterReceiver(receiver);
		mContext.unregisterReceiver(listDataChagenReceiver);
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last argument is true only while list holds no rows.
		reqGetTeacherList = new ReqGetTeacherList(mContext, null, null, 1, records_of_page, list.size() == 0);
		pullDownRefresh(reqGetTeacherList, this);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// current_page is incremented before the request is built, so after page 1 the next pull
		// asks for page 2; the previous request is passed along with the new one.
		pullUpRefresh(reqGetTeacherList, new ReqGetTeacherList(mContext, null, null, ++current_page, records_of_page, list.size() == 0), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_filter:
			intent = new Intent(mContext, CategoryActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;

		default:
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_GET_TEACHER_LIST_SUCCESS:
			reqGetTeacherList = (ReqGetTeacherList) req;
			// Replaces list with this reply's rows, so list.size() later counts only the last page
			// received.
			list = reqGetTeacherList.getList();
			if (pull_down)
				teacherAdapter.refreshData(list);
			else
				teacherAdapter.addData(list);
			// Sent on success and on failure alike.
			handler.sendEmptyMessage(0);
			has_loaded = true;
			break;
		case EVENT_GET_TEACHER_LIST_FAIL:
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			// Leaving has_loaded false lets the next refreshFragData call retry.
			has_loaded = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshFragData() {
		// Fetches page 1 only until a load has succeeded.
		if (!has_loaded) {
			reqGetTeacherList = new ReqGetTeacherList(mContext, null, null, 1, records_of_page, list.size() == 0);
			reqGetTeacherList.addListener(this);
			reqGetTeacherList.doWork();
		}

	}

}
