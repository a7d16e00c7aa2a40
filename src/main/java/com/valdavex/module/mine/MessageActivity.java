/*
 * Shows a pull-to-refresh list of either system messages or announcements, chosen by the
 * "is_message" intent extra, and loads pages through a teacher or student request chosen by the
 * global role type. initDataAfterOnCreate sends the first page request and binds the adapter to
 * the shared list. Pull gestures build new requests and pass them to base-class helpers. onUpdate
 * then receives results and replaces or appends adapter data according to pull_down.
 */
package com.valdavex.module.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.RoleType;
import com.valdavex.home.https.ReqStuMessageList;
import com.valdavex.home.https.ReqTeaMessageList;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity<MessageModel> implements
		PullToRefreshBase.OnPullRefreshListener<ListView>, View.OnClickListener, ReqListener {
	private boolean is_message = true;
	private ReqStuMessageList reqStuMessageList;
	private ReqTeaMessageList reqTeaMessageList;
	private MessageAdapter adapter;
	private List<MessageModel> list = new ArrayList<MessageModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist if the base class
		// looks them up during its own onCreate.
		setContentView(R.layout.message_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		refresh_list = (PullToRefreshListView) findViewById(R.id.message_list);
		Utils.initListView(refresh_list, mContext, screen_width);
		refresh_list.setOnRefreshListener(this);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		if (null != intent) {
			// Defaults to true, so a missing extra shows system messages.
			is_message = intent.getBooleanExtra("is_message", true);
			if (is_message) {
				setTitleStrId(R.string.system_message);
			} else {
				setTitleStrId(R.string.system_announcement);
			}

			if (global.getRoleType() == RoleType.TEACHER) {
				// Requests page 1; on this first call the list is still empty, so the last
				// argument is true.
				reqTeaMessageList = new ReqTeaMessageList(mContext, 1,
						records_of_page, is_message, list.size() == 0);
				reqTeaMessageList.addListener(this);
				reqTeaMessageList.doWork();
			} else {
				reqStuMessageList = new ReqStuMessageList(mContext, 1,
						records_of_page, is_message, list.size() == 0);
				reqStuMessageList.addListener(this);
				reqStuMessageList.doWork();
			}
		}
		// Built even when the intent is null; in that case no request is sent and the list stays
		// empty.
		adapter = new MessageAdapter(mContext, list, is_message);
		refresh_list.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (global.getRoleType() == RoleType.TEACHER) {
			// Kept in the field so a later pull-up can hand this request to pullUpRefresh.
			reqTeaMessageList = new ReqTeaMessageList(mContext, 1,
					records_of_page, is_message, list.size() == 0);
			pullDownRefresh(reqTeaMessageList, this);
		} else {
			reqStuMessageList = new ReqStuMessageList(mContext, 1,
					records_of_page, is_message, list.size() == 0);
			pullDownRefresh(reqStuMessageList, this);
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (global.getRoleType() == RoleType.TEACHER) {
			// The page counter is advanced before the request is built, so a counter holding 1
			// asks for page 2.
			pullUpRefresh(reqTeaMessageList, new ReqTeaMessageList(mContext,
					++current_page, records_of_page, is_message,
					list.size() == 0), this);
		} else {
			pullUpRefresh(reqStuMessageList, new ReqStuMessageList(mContext,
					++current_page, records_of_page, is_message,
					list.size() == 0), this);
		}

	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_STU_MESSAGE_LIST_SUCCESS:
			reqStuMessageList = (ReqStuMessageList) req;
			// The field now holds only the returned page, so later list.size() == 0 checks reflect
			// that page, not the whole adapter.
			list = reqStuMessageList.getList();
			if (pull_down) {
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			// Sent on both success and failure, so the handler runs after every finished request.
			handler.sendEmptyMessage(0);
			break;
		case EVENT_STU_MESSAGE_LIST_FAIL:
			handler.sendEmptyMessage(0);
			toShow(req.getFailInfo());
			break;
		case EVENT_TEA_MESSAGE_LIST_SUCCESS:
			reqTeaMessageList = (ReqTeaMessageList) req;
			list = reqTeaMessageList.getList();
			if (pull_down) {
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			handler.sendEmptyMessage(0);
			break;
		case EVENT_TEA_MESSAGE_LIST_FAIL:
			handler.sendEmptyMessage(0);
			toShow(req.getFailInfo());
			break;

		default:
			break;
		}
	}
}
