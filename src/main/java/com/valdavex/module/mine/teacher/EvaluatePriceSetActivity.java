/*
 * Screen where a teacher sets a price and sees what they gain from it. Setup starts a request for
 * the reference price and a rate. When it succeeds, the share is stored and the price field is
 * filled. A text watcher recomputes the gain on every edit, using the stored share. Save sends the
 * entered text, and success closes the screen.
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
import com.valdavex.module.mine.teacher.https.RepSetPrice;
import com.valdavex.module.mine.teacher.https.ReqBankAndPrice;
import com.valdavex.module.mine.teacher.models.TeaBankInfo;
import com.valdavex.utils.Utils;

public class EvaluatePriceSetActivity extends BaseActivity<Object> implements View.OnClickListener, ReqListener {
	private ReqBankAndPrice reqGetPrice;
	private RepSetPrice reqSetPrice;
	private TextView tv_save, tv_student_pay, tv_gain_percent, tv_note;
	private EditText et_price;
	private TeaBankInfo priceInfo;
	/**
	 * Percentage kept by the teacher, 100 minus the fetched rate; it stays 0 until the fetch
	 * succeeds, so any gain computed before then is 0.
	 */
	private int my_gain_rate;
	
	private double my_gain_acmount;//我的收益金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.evaluate_price_set_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		et_price = (EditText) findViewById(R.id.et_price);
		tv_student_pay = (TextView) findViewById(R.id.tv_student_pay);
		tv_gain_percent = (TextView) findViewById(R.id.tv_gain_percent);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_note = (TextView) findViewById(R.id.tv_note);
		tv_save.setOnClickListener(this);
		et_price.addTextChangedListener(watcher);
		setTitleStrId(R.string.evaluate_price);
		getLeftIV(R.drawable.back_gray).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// Both requests report back through onUpdate, which tells them apart by event.
		reqGetPrice = new ReqBankAndPrice(mContext);
		reqGetPrice.addListener(this);
		reqGetPrice.doWork();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save://保存
			String price = et_price.getText().toString();
			// Only emptiness is checked before sending; the text goes to the request unparsed.
			if (TextUtils.isEmpty(price)) {//金额为空
				toShow(R.string.invalid_price);
			} else {//金额不为空
				reqSetPrice = new RepSetPrice(mContext, price);
				reqSetPrice.addListener(this);
				reqSetPrice.doWork();
			}
			break;
		case R.id.iv_left://退出
			Utils.toRightAnim(mContext);
			break;

		default:
			break;
		}
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs for user edits and for the programmatic setText in onUpdate alike.
			if (TextUtils.isEmpty(s)) {//输入框为空,则学生支付及我的收益显示零
				tv_student_pay.setText(getString(R.string.teacher_gain_amount, 0));
				my_gain_acmount = 0;
			} else {//输入框不为空
				double temp_price = 0;// 不完整的数字(如".")按0计算
				try {
					temp_price = Double.valueOf(s.toString());
				} catch (NumberFormatException e) {
				}
				// Example: rate 20 gives share 80, and price 50 gives 80 * 50 / 100 = 40.
				my_gain_acmount = my_gain_rate * temp_price / 100;
				// The gain is formatted to two decimals, so 40 shows as 40.00; this is written
				// into tv_student_pay.
				tv_student_pay.setText(getString(R.string.teacher_gain_amount, String.format("%.2f", my_gain_acmount)));
			}
		}
	};

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_GET_BANK_INFO_SUCCESS://获取四元素和参考价格
			// The listener receives a generic Request, so it is cast back to read the fetched
			// info.
			reqGetPrice = (ReqBankAndPrice) req;
			priceInfo = reqGetPrice.getTeaBankInfo();
			my_gain_rate = 100 - priceInfo.rate;//我的收益比例
			// This must come after my_gain_rate is set. setText fires the watcher, which then
			// recomputes the displayed gain with the new share.
			et_price.setText(priceInfo.price+"");
			tv_gain_percent.setText(getString(R.string.gain_percent, my_gain_rate));
			tv_note.setText(mContext.getString(R.string.price_note, my_gain_rate));
			break;
		case EVENT_GET_BANK_INFO_FAIL://获取四元素和参考价格失败
			// On failure the share stays 0 and the fields keep their layout defaults.
			toShow(req.getFailInfo());
			break;
		case EVENT_SET_PRICE_SUCCESS://设置金额成功
			toShow(R.string.price_set_success);
			// Leaves the screen once the server accepts the price.
			Utils.toRightAnim(mContext);
			break;
		case EVENT_SET_PRICE_FAIL://设置金额失败
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}
	}

}
