/*
 * Shows teacher results either as a department/area filter or as a keyword search, depending on
 * whether the launching intent carried search text. Each request is built with a page number and
 * page size. Its outcome comes back through onUpdate as a success or fail event. The pull_down
 * flag, set by the pull gestures, decides whether a successful page replaces the adapter's rows or
 * is appended to them. current_page and the two kept request objects are shared between the pull
 * handlers and onUpdate, so paging continues from the last response received.
 */
package com.valdavex.module.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.teacher.adapters.TeacherAdapter;
import com.valdavex.module.teacher.https.ReqGetTeacherByCondition;
import com.valdavex.module.teacher.https.ReqGetTeacherList;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TeacherSearchResultActivity extends BaseActivity<TeacherModel> implements PullToRefreshBase.OnPullRefreshListener<ListView>,View.OnClickListener,ReqListener{

	/**
	 * Holds only the page from the latest success, since onUpdate replaces it each time; its
	 * emptiness is passed as the last argument of every new request.
	 */
	private List<TeacherModel> list = new ArrayList<TeacherModel>();
	private TeacherAdapter adapter;
	private TextView tv_search_count;
	
	/**
	 * Result total shown above the list; it starts from the intent extra and, in keyword mode, is
	 * overwritten by the total each response reports.
	 */
	private int count;
	private String searchText;
	private String depart_id;
	private String area_id;
	
	/**
	 * The latest request of each kind is kept so a pull-up can ask it whether more pages exist
	 * before requesting the next one.
	 */
	private ReqGetTeacherByCondition reqGetTeacherByCondition;
	private ReqGetTeacherList reqGetTeacherList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so the views exist before the base
		// class's set-up continues.
		setContentView(R.layout.teacher_search_result);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_search_count = (TextView) findViewById(R.id.tv_search_count);
		refresh_list = (PullToRefreshListView) findViewById(R.id.teacher_search_list);
		Utils.initListView(refresh_list, mContext, screen_width);
		refresh_list.setOnRefreshListener(this);
		refresh_list.setPullToRefreshOverScrollEnabled(true);
		
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		if (intent != null) {
			count = intent.getIntExtra("count", 0);
			searchText = intent.getStringExtra("searchText");
			depart_id = intent.getStringExtra("depart_id");
			area_id = intent.getStringExtra("area_id");
			// An empty or missing search text selects filter mode by department and area;
			// otherwise keyword mode is used, and every later request follows the same choice.
			if(TextUtils.isEmpty(searchText)){
				setTitleStrId(R.string.filter_result_title);
				reqGetTeacherList = new ReqGetTeacherList(mContext, depart_id, area_id, 1, records_of_page,list.size()==0);
				reqGetTeacherList.addListener(this);
				reqGetTeacherList.doWork();
				tv_search_count.setVisibility(View.GONE);
			} else {
				setTitleStrId(R.string.evaluate_search_title);
				reqGetTeacherByCondition = new ReqGetTeacherByCondition(mContext, 1, records_of_page, searchText, list.size()==0);
				reqGetTeacherByCondition.addListener(this);
				reqGetTeacherByCondition.doWork();
				tv_search_count.setVisibility(View.GONE);
			}
		}
		
		// The count line is hidden by both branches above and shown only when the count is
		// positive, so a zero or absent count leaves it hidden.
		if(count >0){
			tv_search_count.setVisibility(View.VISIBLE);
			tv_search_count.setText(mContext.getString(R.string.search_result_args,count));
		}
		adapter = new TeacherAdapter(mContext,imageLoader,false,true);
		refresh_list.setAdapter(adapter);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(TextUtils.isEmpty(searchText)){
			reqGetTeacherList = new ReqGetTeacherList(mContext, depart_id, area_id, 1, records_of_page,list.size()==0);
			reqGetTeacherList.addListener(this);
			reqGetTeacherList.doWork();
		} else {
			reqGetTeacherByCondition = new ReqGetTeacherByCondition(mContext, 1, records_of_page, searchText, list.size()==0);
			reqGetTeacherByCondition.addListener(this);
			reqGetTeacherByCondition.doWork();
		}
		// A pull-down always reloads page 1 and marks the result to replace, not append to, the
		// current rows.
		current_page = 1;
		pull_down = true;
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(TextUtils.isEmpty(searchText)){
			// This relies on an earlier request of the same mode having been created, which
			// initDataAfterOnCreate does whenever an intent is present.
			if(!reqGetTeacherList.isHasMore()){
				toShow(R.string.no_more_data);
				handler.sendEmptyMessage(0);
			} else {
				// The page is pre-incremented, so after pages 1 and 2 have loaded this requests
				// page 3.
				reqGetTeacherList = new ReqGetTeacherList(mContext,depart_id, area_id, ++current_page,records_of_page,list.size()==0);
				reqGetTeacherList.addListener(this);
				reqGetTeacherList.doWork();
				pull_down = false;
			}
		} else {
			if(!reqGetTeacherByCondition.isHasMore()){
				toShow(R.string.no_more_data);
				handler.sendEmptyMessage(0);
			} else {
				reqGetTeacherByCondition = new ReqGetTeacherByCondition(mContext, ++current_page, records_of_page, searchText, list.size()==0);
				reqGetTeacherByCondition.addListener(this);
				reqGetTeacherByCondition.doWork();
				pull_down = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		case EVENT_GET_TEACHER_LIST_SUCCESS:
			reqGetTeacherList = (ReqGetTeacherList) req;
			list = reqGetTeacherList.getList();
			// pull_down is still true from the first load unless a pull-up has since cleared it.
			if(pull_down){
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			handler.sendEmptyMessage(0);
			break;
		case EVENT_GET_TEACHER_LIST_FAIL:
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			break;
		case EVENT_GET_TEACHER_BY_CONDITION_SUCCESS:
			reqGetTeacherByCondition = (ReqGetTeacherByCondition) req;
			list = reqGetTeacherByCondition.getList();
			if(pull_down){
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			count = reqGetTeacherByCondition.getCount();
			if(count >0){
				tv_search_count.setVisibility(View.VISIBLE);
				tv_search_count.setText(mContext.getString(R.string.search_result_args,count));
			}
			handler.sendEmptyMessage(0);
			break;
		case EVENT_GET_TEACHER_BY_CONDITION_FAIL:
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}
	
}
