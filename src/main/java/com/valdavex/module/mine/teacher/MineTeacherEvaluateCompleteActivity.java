/*
 * Screen shown after a teacher finishes an evaluation, offering two exits: recommend the review to
 * the home page, or go back to the evaluation list. The review id arrives as the "data" intent
 * extra and is read in initDataAfterOnCreate. A recommend tap starts a ReqRecommondToHome request
 * with this activity as its listener, and onUpdate receives the result. On success it sends two
 * broadcasts and then returns to MainActivity. On failure it shows the request's failure text.
 */
package com.valdavex.module.mine.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.home.MainActivity;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.evaluate.https.ReqRecommondToHome;
import com.valdavex.utils.Utils;

/**
 * 
 * @ClassName: MineTeacherEvaluateCompleteActivity 
 * @Description: 评价完成
 *
 */
public class MineTeacherEvaluateCompleteActivity extends BaseActivity<Object> implements View.OnClickListener,ReqListener {
	private TextView tv_recomment_to_home,tv_evaluate_continue;
	private ReqRecommondToHome reqRecommondToHome;
	/**
	 * Stays null when no "data" extra is present, and is then passed to the request unchanged.
	 */
	private String reviewId;//评价id
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_teacher_evaluate_complete);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_recomment_to_home=(TextView) findViewById(R.id.tv_recomment_to_home);
		tv_evaluate_continue=(TextView) findViewById(R.id.tv_evaluate_continue);
		tv_recomment_to_home.setOnClickListener(this);
		tv_evaluate_continue.setOnClickListener(this);
		setTitleStrId(R.string.evaluate_success_tip);
		
	}

	@Override
	public void initDataAfterOnCreate() {
		intent=getIntent();
		if (intent!=null) {
			reviewId=intent.getStringExtra("data");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_recomment_to_home:
			// A new request object is built on every tap, so repeated taps send repeated requests.
			reqRecommondToHome=new ReqRecommondToHome(mContext, reviewId);
			reqRecommondToHome.addListener(this);
			reqRecommondToHome.doWork();
					
			break;
		case R.id.tv_evaluate_continue://返回评价列表
			intent = new Intent(mContext, MineTeaEvaluateActivity.class);
			// 清空最上面的Activity，然后跳转
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Utils.toLeftAnim(mContext, intent, true);
			break;
		default:
			break;			
		}		

	}
	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch(event){
			case EVENT_RECOMMOND_TO_HOME_SUCCESS:
				//已推荐至首页
				sendBroadcast(new Intent(Constant.Broadcast.REFRESH_TEA_MINE_INFO));
				mContext.sendBroadcast(new Intent(Constant.TabDirection.TAB_EVALUATE));
				//跳转首页
				intent=new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// CLEAR_TOP plus SINGLE_TOP delivers the intent to a running MainActivity's
				// onNewIntent instead of recreating it.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Utils.toLeftAnim(mContext, intent, true);				
				break;
			case EVENT_RECOMMOND_TO_HOME_FAIL:
				toShow(req.getFailInfo());			
				break;
			default:
				break;
		}		
	}
}
