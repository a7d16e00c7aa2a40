/*
 * Shows a student's reviews of one category in a pull-to-refresh list, fetched a page at a time
 * with ReqGetMineStuEvaluate and shown by MineStuEvaluateAdapter. The category comes from the
 * "data" argument, read once in initDataAfterOnCreate and reused by every request. Loads start on
 * first creation, on resume when the global refresh flag is set, on pull gestures, and from
 * refreshFragData until a load succeeds; results arrive in onUpdate. Row actions come through
 * refundInterface and open either the refund screen, whose OK result marks that row as refunding,
 * or the payment screen after the needed ids are stored globally.
 */
package com.valdavex.module.mine.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.enums.Event;
import com.valdavex.enums.RefoundType;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.RefundInterface;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.evaluate.PayForAritistAcitivity;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.evaluate.models.PayIdsModel;
import com.valdavex.module.mine.student.adapters.MineStuEvaluateAdapter;
import com.valdavex.module.mine.student.https.ReqGetMineStuEvaluate;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** 
 * 学生-我的点评
*/
public class MineStuEvaluateFragment extends BaseFragment<EvaluateModel>
		implements PullToRefreshBase.OnPullRefreshListener<ListView>, ReqListener {
	private Bundle bundle;
	private EvaluateSourceType sourceType;
	private ReqGetMineStuEvaluate reqGetMineStuEvaluate;
	private List<EvaluateModel> list = new ArrayList<EvaluateModel>();
	private MineStuEvaluateAdapter adapter;
	/**
	 * Row chosen by the latest select call; onActivityResult later changes this same object.
	 */
	private EvaluateModel evaluateModel;
	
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
			// A missing "data" key gives 1; with no arguments at all sourceType stays null and is
			// passed on as null.
			sourceType = EvaluateSourceType.getType(bundle.getInt("data",1));
		}
		
		adapter = new MineStuEvaluateAdapter(mContext, imageLoader,refundInterface,sourceType);
		refresh_list.setAdapter(adapter);
		
		if (first_page) {
			// The flag is true only while list is empty, and list holds just the last loaded page,
			// not every row in the adapter.
			reqGetMineStuEvaluate = new ReqGetMineStuEvaluate(mContext, sourceType, 1, records_of_page,list.size() == 0 );
			reqGetMineStuEvaluate.addListener(this);
			reqGetMineStuEvaluate.doWork();
		}
	}
	
	@Override
	public void onResume() {
		// Reloads page 1 while the shared flag is set, then clears it so one set causes one
		// reload.
		if(global.isNeedRefresh()){
			reqGetMineStuEvaluate = new ReqGetMineStuEvaluate(mContext, sourceType, 1, records_of_page,true);
			reqGetMineStuEvaluate.addListener(this);
			reqGetMineStuEvaluate.doWork();
			global.setNeedRefresh(false);
		}
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always asks for page 1 again.
		reqGetMineStuEvaluate = new ReqGetMineStuEvaluate(mContext, sourceType, 1, records_of_page,list.size() == 0);
		pullDownRefresh(reqGetMineStuEvaluate, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// current_page is incremented before the request is built, so after page 1 this asks for
		// page 2.
		pullUpRefresh(reqGetMineStuEvaluate,
				new ReqGetMineStuEvaluate(mContext, sourceType, 
						++current_page, records_of_page,list.size() == 0), this);
	}
	
	/**
	 * 处理列表项的退款/支付选择
	 */
	private RefundInterface refundInterface = new RefundInterface() {
		
		@Override
		public void select(int position, EvaluateSourceType sourceType) {
			// position indexes the adapter's rows, not the list field, which holds only the last
			// page.
			evaluateModel = adapter.getList().get(position);
			if(sourceType == EvaluateSourceType.STU_UN_EVALUATE){//未点评
				//跳到退款页面
				intent = new Intent(mContext, MineStuRefundAcitvity.class);
				intent.putExtra("data", evaluateModel.order_num);
				Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.APPLAY_FOR_REFUND_CODE);
			}else if(sourceType == EvaluateSourceType.STU_UN_PAY ){
				
				//这里是直接跳到支付页面
				//本地存储需要支付的id
				PayIdsModel payIdsModel = new PayIdsModel();
				payIdsModel.tid = global.getUser_id();
				// tid comes from the global user while uid is read from shared preferences.
				payIdsModel.uid = SharePreManager.getString("user_id", "", true);
				payIdsModel.wid = evaluateModel.work_id;
				payIdsModel.rid = evaluateModel.reviewId;
				global.setPayIdsModel(payIdsModel);
								
				//进入支付页面
				intent = new Intent(mContext, PayForAritistAcitivity.class);
				Utils.toLeftAnim(mContext, intent, false);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case Constant.RequestCode.APPLAY_FOR_REFUND_CODE:
				// Relies on evaluateModel still being the row whose refund screen returned this
				// result.
				evaluateModel.refoundType = RefoundType.REFUND_ING;
				adapter.notifyDataSetChanged();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_GET_MINE_EVALUATE_STU_LIST_SUCCESS:
			reqGetMineStuEvaluate = (ReqGetMineStuEvaluate)req;
			has_loaded = true;
			list = reqGetMineStuEvaluate.getList();
			// With pull_down set the page replaces the adapter rows; otherwise it is appended.
			if(pull_down){
				adapter.refreshData(list);
			}else{
				adapter.addData(list);
			}
			// Sent on failure as well, so message 0 is handled either way.
			handler.sendEmptyMessage(0);
			break;
		case EVENT_GET_MINE_EVALUATE_STU_LIST_FAIL:
			// Keeps has_loaded false so refreshFragData will try again.
			has_loaded = false;
			handler.sendEmptyMessage(0);
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void refreshFragData() {
		
		// After one successful load this does nothing.
		if (!has_loaded) {
			reqGetMineStuEvaluate = new ReqGetMineStuEvaluate(mContext, sourceType, 1, records_of_page,list.size() == 0 );
			reqGetMineStuEvaluate.addListener(this);
			reqGetMineStuEvaluate.doWork();
		}
	}
	
}
