/*
 * Shows a pull-to-refresh list of a teacher's score records. Pages are loaded through
 * ReqTeaScoredList and fed into MineTeaScoreAdapter. The "data" argument selects the source type,
 * and that choice sets is_score, which goes to the adapter and to every request. Loads start from
 * several places: creation, a resume while the global refresh flag is set, refreshFragData before
 * any success, pull gestures, or refresh with a new sort order. All results arrive in onUpdate,
 * where pull_down decides whether they replace or extend the adapter's rows.
 */
package com.valdavex.module.mine.teacher;

import android.os.Bundle;
import android.widget.ListView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.ScoreSourceType;
import com.valdavex.enums.SortType;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.mine.teacher.adapters.MineTeaScoreAdapter;
import com.valdavex.module.mine.teacher.https.ReqTeaScoredList;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师已评分和已推荐
 */
public class MineTeaScoreFragment extends BaseFragment<ScoreModel> implements PullToRefreshBase.OnPullRefreshListener<ListView>,ReqListener{

	private ReqTeaScoredList reqTeaScoredList;
	private MineTeaScoreAdapter adapter;
	private Bundle bundle;
	
	/**
	 * True only when the source type is TEA_HAS_SCORE. It stays false when the fragment has no
	 * arguments.
	 */
	private boolean is_score;
	
	/**
	 * Holds only the most recent page returned. Its emptiness is passed as the last request
	 * argument, so that argument becomes false once a non-empty page has arrived.
	 */
	private List<ScoreModel> list = new ArrayList<ScoreModel>();
	
	private SortType sortType = SortType.TIME_SORT_DESC;

	private ScoreSourceType scoreType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.single_list_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {

		refresh_list = (PullToRefreshListView)contentView.findViewById(R.id.refresh_list);
		Utils.initListView(refresh_list,mContext,screen_width);
		refresh_list.setOnRefreshListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		
		bundle = getArguments();
		if(bundle!=null){
			
			// A missing "data" key falls back to 1.
			scoreType = ScoreSourceType.getType(bundle.getInt("data",1));
			
			is_score = scoreType==ScoreSourceType.TEA_HAS_SCORE?true:false;
		}
		// Built after is_score is resolved so the adapter gets the same mode as the requests.
		adapter = new MineTeaScoreAdapter(mContext,is_score);
		refresh_list.setAdapter(adapter);							
		if(first_page){
			
			reqTeaScoredList = new ReqTeaScoredList(mContext, 1, records_of_page,is_score, sortType,list.size()==0?true:false);
			reqTeaScoredList.addListener(this);
			reqTeaScoredList.doWork();
		}
	}
	
	@Override
	public void onResume() {
		
		if(global.isNeedRefresh()){
			
			reqTeaScoredList = new ReqTeaScoredList(mContext, 1, records_of_page,
					is_score, sortType,list.size()==0?true:false);
			reqTeaScoredList.addListener(this);
			reqTeaScoredList.doWork();
			// Cleared after the request starts, so later resumes do not reload again.
			global.setNeedRefresh(false);
		}
		
		super.onResume();
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		reqTeaScoredList = new ReqTeaScoredList(mContext, 1, records_of_page,
				is_score, sortType,list.size()==0?true:false);
		pullDownRefresh(reqTeaScoredList, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// current_page is incremented before the request is built, so after page 1 this asks for
		// page 2.
		pullUpRefresh(
				reqTeaScoredList,
				new ReqTeaScoredList(mContext, ++current_page,
						records_of_page, is_score, sortType,list.size()==0?true:false),
				this);
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {

		switch (event) {
		case EVENT_SCORE_OR_RECOMMEND_SUCCESS:

			reqTeaScoredList = (ReqTeaScoredList) req;
			
			list = reqTeaScoredList.getList();
			
			if(pull_down)
				adapter.refreshData(list);
			else
				adapter.addData(list);
			
			handler.sendEmptyMessage(0);
			has_loaded = true;
			break;
			
		case EVENT_SCORE_OR_RECOMMEND_FAIL:

			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			// Leaving has_loaded false lets refreshFragData retry the first page.
			has_loaded = false;
			break;
		}
	}

	@Override
	public void refreshFragData() {

		if(!has_loaded){
			reqTeaScoredList = new ReqTeaScoredList(mContext, 1, records_of_page,
					is_score, sortType,list.size()==0?true:false);
			reqTeaScoredList.addListener(this);
			reqTeaScoredList.doWork();
		}
	}
	
	public void refresh(SortType sortType){
		
		// Stored so later pulls and reloads keep the chosen order.
		this.sortType = sortType;
		
		reqTeaScoredList = new ReqTeaScoredList(mContext, 1, records_of_page,
				is_score, sortType,list.size()==0?true:false);
		reqTeaScoredList.addListener(this);
		reqTeaScoredList.doWork();
		// Resetting these makes the result replace the rows, and makes the next pull-up ask for
		// page 2.
		pull_down = true;
		current_page = 1;
	}

	
}
