/*
 * Lets a teacher request a withdrawal from their balance. The balance comes in as the intent extra
 * "unpay". As the amount is typed, a watcher previews the net payout and the tax using
 * calculateAfterTax. On submit, the input is checked against zero and the balance before a
 * ReqPickupAmount is sent. onUpdate then reacts to its success or failure event.
 */
package com.valdavex.module.mine.teacher;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.student.https.ReqPickupAmount;
import com.valdavex.utils.Utils;

/**
 * 老师账户界面申请提现界面
 */
public class ApplyForDrawMoneyActivity extends BaseActivity<Object> implements
		View.OnClickListener, ReqListener {

	private ReqPickupAmount reqPickupAmount;

	private TextView tv_total_acmount;
	private EditText et_acmount;
	private TextView tv_valid_amount;
	private TextView tv_tax;
	private TextView tv_submit;

	/**
	 * Withdrawable balance, read once in initDataAfterOnCreate; it is the upper bound checked on
	 * submit.
	 */
	private double unpay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.apply_for_draw_money);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViewAfterOnCreate() {
		tv_total_acmount = (TextView) findViewById(R.id.tv_total_acmount);
		et_acmount = (EditText) findViewById(R.id.et_acmount);
		tv_valid_amount = (TextView) findViewById(R.id.tv_valid_amount);
		tv_tax = (TextView) findViewById(R.id.tv_tax);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		tv_submit.setOnClickListener(this);
		et_acmount.addTextChangedListener(textWatcher);

		//标题部分
		setTitleStrId(R.string.draw_money_apply_for);
		this.getLeftIV(R.drawable.back_gray)	// 返回
				.setOnClickListener(this);

	}
	
	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		if (intent != null ) {
			// A missing extra yields 0, so every positive amount is later rejected as exceeding
			// the balance.
			unpay = intent.getDoubleExtra("unpay", 0);
			tv_total_acmount.setText(mContext.getString(R.string.valid_amount, unpay));
		}
		
		tv_valid_amount.setText(getString(R.string.draw_money_fact, 0));
		tv_tax.setText(getString(R.string.draw_money_tip, 0));
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (TextUtils.isEmpty(s)) {
				tv_valid_amount.setText(getString(R.string.draw_money_fact, 0));
				tv_tax.setText(getString(R.string.draw_money_tip, 0));
			} else {
				double money = 0;// 不完整的数字(如".")按0计算
				try {
					money = Double.valueOf(s.toString());
				} catch (NumberFormatException e) {
				}
				// The tax line is derived rather than computed separately: input minus net, so
				// both lines always add up to the typed amount.
				double valid_money = calculateAfterTax(money);
				tv_valid_amount.setText(getString(R.string.draw_money_fact,
						String.format("%.2f", valid_money)));
				tv_tax.setText(getString(R.string.draw_money_tip,
						String.format("%.2f", money - valid_money)));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left: // 返回
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_submit: {
			String input_text = et_acmount.getText().toString();
			if (TextUtils.isEmpty(input_text)) {
				toShow(R.string.pick_amount_is_empty);
				return;
			}
			
			double money = 0;// 不完整的数字(如".")按0处理
			try {
				money = Double.valueOf(input_text);
			} catch (NumberFormatException e) {
			}
			// Unparseable input has already fallen back to 0 above, so it is rejected here along
			// with zero and negatives.
			if (money <= 0) {
				toShow(R.string.pick_amount_invalid);
				return;
			}
			
			if (money > unpay) {
				toShow(R.string.balance_is_not_enough);
				return;
			}
			
			// The raw text is sent, not the parsed double, so the server receives exactly what was
			// typed.
			reqPickupAmount = new ReqPickupAmount(mContext, input_text);
			reqPickupAmount.addListener(this);
			reqPickupAmount.doWork();
			break;
		}
		}
		
	}

	/**
	 * @Description 计算扣税后的实际到账金额
	 * @param money 提现金额
	 * @return 扣税后金额
	 */
	private double calculateAfterTax(double money) {
		// Tiered deduction. For example, 3000 gives 3000 - 2200*0.2 = 2560, and 10000 gives 10000
		// - 8000*0.2 = 8400. 30000 has 24000 taxable, so it gives 30000 - (7200 - 2000) = 24800.
		if (money <= 800) { // 不需要交税
			return money;
		}
		
		if (money < 4000) {
			return (money - (money - 800) * 0.2);
		}
		
		// From 4000 up, 80% of the amount is taxable; the constants 2000 and 7000 offset the
		// higher rates.
		if (money * 0.8 <= 20000) {
			return (money - money * 0.8 * 0.2);
		} else if (money * 0.8 <= 50000) {
			return (money - (money * 0.8 * 0.3 - 2000));
		} else { // 其他情况
			return (money - (money * 0.8 * 0.4 - 7000));
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {

		case EVENT_PICK_UP_MONEY_SUCCESS:
			toShow(R.string.pick_money_submit_success);
			// Success leaves this screen through the result-returning transition.
			Utils.toRightAnimForResult(mContext, null);
			break;

		case EVENT_PICK_UP_MONEY_FAIL:
			// On failure the user stays on the screen with the server's message, so they can
			// correct the amount and resubmit.
			toShow(req.getFailInfo());
			break;
		}
	}
}
