/*
 * Shows a student's scores in a pull-to-refresh list, loading pages through ReqStudentScore and
 * receiving the results in onUpdate. The bundle's "data" int picks the score source type, which
 * sets the adapter's is_score flag and is passed to every request. A pull down asks for page 1
 * again, and a pull up asks for the next page. Results replace the adapter data when pull_down is
 * set and are appended otherwise.
 */
package com.valdavex.module.mine.student;

import android.os.Bundle;
import android.widget.ListView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.ScoreSourceType;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.mine.student.adapters.MineStuScoreAdapter;
import com.valdavex.module.mine.student.https.ReqStudentScore;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class StuScoreFragment extends BaseFragment<ScoreModel> implements PullToRefreshBase.OnPullRefreshListener<ListView>, ReqListener {

	private List<ScoreModel> list = new ArrayList<ScoreModel>();
	private MineStuScoreAdapter adapter;

	private ReqStudentScore reqStudentScore;
	private Bundle bundle;

	private boolean is_score;
	private ScoreSourceType scoreType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.single_list_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		refresh_list = (PullToRefreshListView) contentView.findViewById(R.id.refresh_list);
		Utils.initListView(refresh_list, mContext, screen_width);

		refresh_list.setOnRefreshListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		bundle = getArguments();
		if (bundle != null) {
			// A missing "data" key defaults to 1. With no bundle at all, scoreType stays null and
			// is_score stays false, so every request passes false for the score flag.
			scoreType = ScoreSourceType.getType(bundle.getInt("data", 1));
			is_score = scoreType == ScoreSourceType.STU_HAS_SCORE;
		}
		adapter = new MineStuScoreAdapter(mContext, is_score);
		refresh_list.setAdapter(adapter);

		if (first_page) {
			// The last argument is true only while list is empty. list holds only the most recent
			// page returned, not every row shown.
			reqStudentScore = new ReqStudentScore(mContext, 1, records_of_page, scoreType == ScoreSourceType.STU_HAS_SCORE, list.size() == 0);
			reqStudentScore.addListener(this);
			reqStudentScore.doWork();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reqStudentScore = new ReqStudentScore(mContext, 1, records_of_page, scoreType == ScoreSourceType.STU_HAS_SCORE, list.size() == 0);
		pullDownRefresh(reqStudentScore, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pre-increment means the page after current_page is requested. The previous request
		// is handed to pullUpRefresh alongside the new one.
		pullUpRefresh(reqStudentScore, new ReqStudentScore(mContext, ++current_page, records_of_page, scoreType == ScoreSourceType.STU_HAS_SCORE, list.size() == 0), this);
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_STUDENT_SCORE_LIST_SUCCESS:
			reqStudentScore = (ReqStudentScore) req;
			// The page's rows replace list rather than being merged into it.
			list = reqStudentScore.getList();
			if (pull_down)
				adapter.refreshData(list);
			else
				adapter.addData(list);

			// The handler is signalled on both success and failure.
			handler.sendEmptyMessage(0);
			has_loaded = true;
			break;
		case EVENT_STUDENT_SCORE_LIST_FAIL:
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			has_loaded = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshFragData() {
		// Page 1 is re-requested only when no successful load has happened, including after a
		// failure.
		if (!has_loaded) {
			reqStudentScore = new ReqStudentScore(mContext, 1, records_of_page, scoreType == ScoreSourceType.STU_HAS_SCORE, list.size() == 0);
			reqStudentScore.addListener(this);
			reqStudentScore.doWork();
		}
	}

}
