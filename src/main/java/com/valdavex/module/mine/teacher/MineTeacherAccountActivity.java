/*
 * Shows a teacher's account: four summary labels for income and withdrawals, a three-page pager of
 * detail lists, and links to price settings, bank cards and withdrawal. After the views are bound,
 * three TeacherAccountDetailFragment instances are built, each told its list type through an int
 * argument under "data", and placed in a FragPagerAdapter. A ReqAccountSummary request is then
 * started with this activity as its listener. A success event stores the AccountSummary and fills
 * the labels, and a failure event shows the request's fail message. The summary is requested again
 * when the withdrawal screen returns RESULT_OK.
 */
package com.valdavex.module.mine.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valdavex.adapter.FragPagerAdapter;
import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.DetailInfoType;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.mine.teacher.https.ReqAccountSummary;
import com.valdavex.module.mine.teacher.models.AccountSummary;
import com.valdavex.utils.Utils;

public class MineTeacherAccountActivity extends BaseActivity<Object> implements OnClickListener,ReqListener{
	
	private ViewPager pager;
	private FragPagerAdapter adapter;
	private TeacherAccountDetailFragment incomeFragment,drawmoneyFragment,payDetailFragment;

	/**总收入条数*/
	private TextView tv_total_count;
	/**总收入金额*/
	private TextView tv_total_amount;
	/**已提现*/
	private TextView tv_has_pick_up;
	/**未提现*/
	private TextView tv_has_no_pick_up;
	/**收入明细*/
	private TextView tv_menu_income_detail;
	/**提现申请*/
	private TextView tv_menu_draw_money_apply_for;
	/**支出明细*/
	private TextView tv_menu_pay_for_detail;
	/**评课价格设置*/
	private TextView tv_evaluate_price;
	/**银行卡管理*/
	private TextView tv_bank_num;
	/**申请提现*/
	private TextView tv_draw_money_apply_for;
	
	private ReqAccountSummary reqAccountSummary;
	
	/**
	 * Stays null until the first success event, so onClick checks it before reading applyMoney.
	 */
	private AccountSummary accountModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_teacher_account);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		pager = (ViewPager) findViewById(R.id.pager);
		tv_total_count = (TextView) findViewById(R.id.tv_total_count);
		tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
		tv_has_pick_up = (TextView) findViewById(R.id.tv_has_pick_up);
		tv_has_no_pick_up = (TextView) findViewById(R.id.tv_has_no_pick_up);
		tv_menu_income_detail = (TextView) findViewById(R.id.tv_menu_income_detail);
		tv_menu_draw_money_apply_for = (TextView) findViewById(R.id.tv_menu_draw_money_apply_for);
		tv_menu_pay_for_detail = (TextView) findViewById(R.id.tv_menu_pay_for_detail);
		tv_evaluate_price = (TextView) findViewById(R.id.tv_evaluate_price);
		tv_bank_num = (TextView) findViewById(R.id.tv_bank_num);
		tv_draw_money_apply_for = (TextView) findViewById(R.id.tv_draw_money_apply_for);
		
		
		tv_menu_income_detail.setOnClickListener(this);
		tv_menu_draw_money_apply_for.setOnClickListener(this);
		tv_menu_pay_for_detail.setOnClickListener(this);
		
		tv_evaluate_price.setOnClickListener(this);
		tv_bank_num.setOnClickListener(this);
		tv_draw_money_apply_for.setOnClickListener(this);
		setTitleStrId(R.string.my_account_title);
		getLeftIV(R.drawable.back_gray).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// Each fragment gets its own Bundle, and only the "data" value differs, taken from
		// DetailInfoType.
		incomeFragment = new TeacherAccountDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("data", DetailInfoType.INCOME_DETAIL.getValue());
		incomeFragment.setArguments(bundle);
		
		drawmoneyFragment = new TeacherAccountDetailFragment();
		Bundle mbundle = new Bundle();
		mbundle.putInt("data", DetailInfoType.DRAW_MONEY_DETAIL.getValue());
		drawmoneyFragment.setArguments(mbundle);
		
		payDetailFragment = new TeacherAccountDetailFragment();
		Bundle pbundle = new Bundle();
		pbundle.putInt("data", DetailInfoType.PAY_DETAIL.getValue());
		payDetailFragment.setArguments(pbundle);
		
		// The array order fixes the page indexes: 0 is income, 1 is withdrawal and 2 is payment,
		// which the menu cases in onClick rely on.
		adapter = new FragPagerAdapter(getSupportFragmentManager()
				, new BaseFragment[] { incomeFragment, drawmoneyFragment, payDetailFragment });
		pager.setAdapter(adapter);
		// The tabs and fragments are passed in the same order as the adapter's pages.
		Utils.addChangeListener(pager, tv_menu_income_detail, tv_menu_draw_money_apply_for, tv_menu_pay_for_detail
				, incomeFragment, drawmoneyFragment, payDetailFragment);
		pager.setCurrentItem(0);
		// With three pages, a limit of 3 on each side keeps every page alive, so switching tabs
		// does not rebuild a list.
		pager.setOffscreenPageLimit(3);
		// The pager opens on page 0, so the first tab is marked selected to match.
		tv_menu_income_detail.setSelected(true);
		incomeFragment.setFirst_page(true);
		reqAccountSummary = new ReqAccountSummary(mContext);
		reqAccountSummary.addListener(this);
		// The labels stay unfilled until onUpdate receives the success event.
		reqAccountSummary.doWork();
	}
	/**
	 * Reads accountModel without a null check. It is called only after onUpdate has just assigned
	 * it.
	 */
	private void refreshData(){
		tv_total_count.setText(mContext.getString(R.string.total_income_count,accountModel.income_num));
		tv_total_amount.setText(mContext.getString(R.string.total_income_amount,accountModel.income_amount));
		tv_has_pick_up.setText(mContext.getString(R.string.total_has_pick_up,accountModel.has_pick_up));
		tv_has_no_pick_up.setText(mContext.getString(R.string.total_has_not_pick_up,accountModel.has_no_pick_up));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Cancelled results and other request codes leave the summary as it is. A new request
		// object is built and given this listener again before it runs.
		if(resultCode==Activity.RESULT_OK && requestCode==Constant.RequestCode.PICK_UP_MONEY_CODE){
			reqAccountSummary = new ReqAccountSummary(mContext);
			reqAccountSummary.addListener(this);
			reqAccountSummary.doWork();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//评课价格设置
		case R.id.tv_evaluate_price:
			intent = new Intent(mContext,EvaluatePriceSetActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_bank_num:
			intent = new Intent(mContext, BankCardManageActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_draw_money_apply_for:
			// Until the summary has loaded the available amount is unknown, so the tap does nothing.
			if (accountModel == null) {
				break;
			}
			//判断状态，
			if(accountModel.applyMoney>0.0){
				toShow(R.string.you_has_apply_money);
			}else{
				intent = new Intent(mContext,ApplyForDrawMoneyActivity.class);
				intent.putExtra("unpay", accountModel.has_no_pick_up);
				Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.PICK_UP_MONEY_CODE);
			}
			break;
		//收入明细
		case R.id.tv_menu_income_detail:
			// The indexes follow the adapter's array order.
			pager.setCurrentItem(0);
			break;
		//提现申请
		case R.id.tv_menu_draw_money_apply_for:
			pager.setCurrentItem(1);
			break;
		//支出明细
		case R.id.tv_menu_pay_for_detail:
			pager.setCurrentItem(2);
			break;
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		}
	}
	
	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_ACCOUNT_SUMMARY_SUCCESS:
			// Keeps the request that reported, so the field holds the one whose model was just
			// read.
			reqAccountSummary = (ReqAccountSummary) req;
			accountModel = reqAccountSummary.getTeacherAccountModel();
			refreshData();
			break;
		case EVENT_ACCOUNT_SUMMARY_FAIL:
			// On failure accountModel keeps its earlier value, which stays null if no load has yet
			// succeeded.
			toShow(req.getFailInfo());
			break;
		}
	}
}
