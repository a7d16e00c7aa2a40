/*
 * Shows a pull-to-refresh list of the teachers the user follows, with a line giving how many there
 * are. The first page is requested when the screen is created. Pulling down requests page 1 again,
 * and pulling up requests the next page. onUpdate then replaces or appends the adapter's data,
 * depending on the inherited pull_down flag. onResume drops a teacher whom the user unfollowed
 * from that teacher's page, using the teacher model shared through global.
 */
package com.valdavex.module.mine.student;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.teacher.TeacherModel;
import com.valdavex.module.teacher.adapters.TeacherAdapter;
import com.valdavex.module.teacher.https.ReqGetFollowedTeacherList;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**************************************************
 * 类描述：我关注的老师 
 */
public class MineFollowedTeacherActivity extends BaseActivity<TeacherModel> implements PullToRefreshBase.OnPullRefreshListener<ListView>,View.OnClickListener,ReqListener
{
	private TeacherAdapter adapter;
	private List<TeacherModel> list = new ArrayList<TeacherModel>();
	private ReqGetFollowedTeacherList reqGetFollowedTeacherList;
	private TextView tv_summary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.common_list_with_title_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate()
	{
		tv_summary = (TextView)findViewById(R.id.tv_summary);
		
		refresh_list = (PullToRefreshListView)findViewById(R.id.refresh_list);
		Utils.initListView(refresh_list,mContext, screen_width);
		refresh_list.setOnRefreshListener(this);
		//标题栏
		setTitleStrId(R.string.my_followed_title);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate()
	{
		global.setEvaluateListType(null);
		
		adapter = new TeacherAdapter(mContext, imageLoader, true, false);
		refresh_list.setAdapter(adapter);
		
		//获取关注的老师数据
		reqGetFollowedTeacherList = new ReqGetFollowedTeacherList(mContext, 1, records_of_page, list.size() == 0);
		reqGetFollowedTeacherList.addListener(this);
		reqGetFollowedTeacherList.doWork();//开始请求
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		reqGetFollowedTeacherList = new ReqGetFollowedTeacherList(mContext, 1, records_of_page, list.size() == 0);
		pullDownRefresh(reqGetFollowedTeacherList, this);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// The page number is advanced before the request is built, so from page 1 the new request
		// asks for page 2.
		pullUpRefresh(reqGetFollowedTeacherList, new ReqGetFollowedTeacherList(mContext, ++current_page, records_of_page, list.size() == 0), this);
	}
	
	@Override
	public void onResume()
	{
		//从老师主页返回时，若已取消关注则从列表中移除该老师
		if(list != null)
		{
			TeacherModel teacher = global.getTeacherModel();
			if(teacher != null)
			{
				// Removal needs both flags: the teacher was opened from this list and is no longer
				// followed.
				if(teacher.fromFollowList && !teacher.hasFollowed)//从我关注的老师列表进入老师主页时
				{
					// remove relies on TeacherModel equality, so nothing is removed unless the
					// shared model matches an item in the adapter's list.
					adapter.getList().remove(teacher);
					adapter.notifyDataSetChanged();
					
					// The shared model is cleared so the next resume does not try the same removal
					// again.
					global.setTeacherModel(null);
					// After a local removal, the count is taken from the adapter rather than from
					// the server.
					refreshSummary(adapter.getCount());
				}
			}
		}
		
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_left://返回按钮
				Utils.toRightAnim(mContext);
				break;
	
			default:
				break;
		}
	}
	
	private void refreshSummary(int count)
	{
		if(count > 0)
		{
			tv_summary.setVisibility(View.VISIBLE);
			tv_summary.setText(mContext.getString(R.string.follwed_teacher_count, count));
		}
		else
		{
			tv_summary.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUpdate(Event eventType, Request<?> request)
	{
		switch (eventType)
		{
			case EVENT_GET_FOLLOWED_TEACHER_LIST_SUCCESS://获取我关注的老师列表
				reqGetFollowedTeacherList = (ReqGetFollowedTeacherList)request;
				// The summary uses the total count reported by the request, not the size of this
				// page.
				int count = reqGetFollowedTeacherList.getTeacherCount();
				refreshSummary(count);
				// list now holds only this page's items, not everything shown.
				list = reqGetFollowedTeacherList.getList();
				if (pull_down)
				{
					adapter.refreshData(list);
				}
				else
				{
					adapter.addData(list);
				}
				// The same message is sent on success and on failure.
				handler.sendEmptyMessage(0);
				break;
			case EVENT_GET_FOLLOWED_TEACHER_LIST_FAIL://获取我关注的老师列表失败
				handler.sendEmptyMessage(0);
				toShow(request.getFailInfo());
				break;
			default:
				break;
		}
	}
}
