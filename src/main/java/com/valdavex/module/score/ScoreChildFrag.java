/*
 * Shows a pull-to-refresh grid of score items that are loaded page by page through ReqScoreList
 * requests. The grid is wired up first, then the adapter is attached and the first page is
 * requested, with this fragment as listener. Pulling down or up hands a new request to the
 * base-class helpers. onUpdate receives each result, then either replaces or appends the adapter
 * data, and records whether loading succeeded.
 */
package com.valdavex.module.score;

import android.os.Bundle;
import android.widget.GridView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.score.adapter.ScoreAdapter;
import com.valdavex.module.score.https.ReqScoreList;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshGridView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScoreChildFrag extends BaseFragment<ScoreModel>
		implements PullToRefreshBase.OnPullRefreshListener<GridView>, ReqListener {

	private ScoreAdapter adapter;
	private ReqScoreList reqScoreOrRecommend;
	private List<ScoreModel> list = new ArrayList<ScoreModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base
		// onCreate runs.
		setContenLayout(R.layout.score_recom_child_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		gridView = (PullToRefreshGridView) contentView
				.findViewById(R.id.gridview);

		Utils.initListView(gridView, mContext, screen_width);
		gridView.setOnRefreshListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {

		adapter = new ScoreAdapter(mContext);
		gridView.setAdapter(adapter);

		// The last flag is true only while list is empty, and list is replaced by every successful
		// response.
		reqScoreOrRecommend = new ReqScoreList(mContext, 1, records_of_page,
				list.size() == 0);
		reqScoreOrRecommend.addListener(this);
		reqScoreOrRecommend.doWork();

	}

	@Override
	public void refreshFragData() {
		// Requests again only if nothing has loaded yet or the last request failed.
		if (!has_loaded) {
			reqScoreOrRecommend = new ReqScoreList(mContext, 1, records_of_page, list.size() == 0);
			reqScoreOrRecommend.addListener(this);
			reqScoreOrRecommend.doWork();
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		reqScoreOrRecommend = new ReqScoreList(mContext, 1, records_of_page,
				list.size() == 0);
		pullDownRefresh(reqScoreOrRecommend, this);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// current_page is incremented before the request is built, so after page 1 the first pull
		// up asks for page 2.
		pullUpRefresh(
				reqScoreOrRecommend,
				new ReqScoreList(mContext, ++current_page
						, records_of_page, list.size() == 0), this);
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_SCORE_OR_RECOMMEND_SUCCESS:

			reqScoreOrRecommend = (ReqScoreList) req;
			list = reqScoreOrRecommend.getList();

			// pull_down chooses between replacing everything and appending the new page.
			if (pull_down) {
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			handler.sendEmptyMessage(0);
			
			has_loaded = true;

			break;
		case EVENT_SCORE_OR_RECOMMEND_FAIL:
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			
			// Clearing the flag lets refreshFragData retry.
			has_loaded = false;

			break;
		default:
			break;
		}

	}

}
