/*
 * Lets the user view and edit bank payment details: name, ID number, bank and card number. After
 * creation it fetches the current details with ReqBankAndPrice, and onUpdate stores the returned
 * TeaBankInfo and fills the four fields. Save copies each field back into that same object,
 * stopping with a message at the first empty one, then sends ReqModifyBankInfo. A successful
 * update leaves the screen, and any failure shows the request's fail text.
 */
package com.valdavex.module.mine.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.teacher.https.ReqBankAndPrice;
import com.valdavex.module.mine.teacher.https.ReqModifyBankInfo;
import com.valdavex.module.mine.teacher.models.TeaBankInfo;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalEditView;

public class BankCardManageActivity extends BaseActivity<Object> implements View.OnClickListener, ReqListener {

	private NormalEditView et_payee_name; // 收款人姓名
	private NormalEditView et_id_num; // 身份证号

	private NormalEditView et_card_from_bank; // 开户银行
	private NormalEditView et_bank_card_num; // 银行卡号

	private TextView tv_save; // 保存

	private TeaBankInfo teaBankInfo;

	private ReqModifyBankInfo reqModifyBankInfo;

	private ReqBankAndPrice reqGetBankInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bank_card_manage);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {

		et_payee_name = (NormalEditView) findViewById(R.id.et_payee_name);
		et_id_num = (NormalEditView) findViewById(R.id.et_id_num);

		et_card_from_bank = (NormalEditView) findViewById(R.id.et_card_from_bank);
		et_bank_card_num = (NormalEditView) findViewById(R.id.et_bank_card_num);

		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);

		setTitleStrId(R.string.bank_title);
		
		getLeftIV(R.drawable.back_gray).setOnClickListener(this);

	}

	@Override
	public void initDataAfterOnCreate() {

		// The listener is added before doWork so the reply events reach onUpdate.
		reqGetBankInfo = new ReqBankAndPrice(mContext);
		reqGetBankInfo.addListener(this);
		reqGetBankInfo.doWork();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_save:
			// Until the bank info has loaded there is no object to save into, so the tap does nothing.
			if (teaBankInfo == null) {
				break;
			}
			// Each field is written into teaBankInfo before it is checked. If a later field is
			// empty, the earlier values are already changed in the object even though nothing is
			// sent.
			teaBankInfo.account_name = et_payee_name.getContentText();
			if (TextUtils.isEmpty(teaBankInfo.account_name)) {
				toShow(R.string.payee_name_is_empty);
				return;
			}

			teaBankInfo.id_card = et_id_num.getContentText();
			if (TextUtils.isEmpty(teaBankInfo.id_card)) {
				toShow(R.string.id_num_is_empty);
				return;
			}

			teaBankInfo.bank_of_deposit = et_card_from_bank.getContentText();
			if (TextUtils.isEmpty(teaBankInfo.bank_of_deposit)) {
				toShow(R.string.card_from_bank_is_empty);
				return;
			}

			teaBankInfo.card_no = et_bank_card_num.getContentText();
			if (TextUtils.isEmpty(teaBankInfo.card_no)) {
				toShow(R.string.bank_card_num_is_empty);
				return;
			}
			
			// A new request is built on each valid tap, carrying the shared teaBankInfo object
			// with the edited values.
			reqModifyBankInfo = new ReqModifyBankInfo(mContext, teaBankInfo);
			reqModifyBankInfo.addListener(this);
			reqModifyBankInfo.doWork();

			break;

		// Taps on the back icon registered in initViewAfterOnCreate arrive here and leave the
		// screen the same way a successful save does.
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;

		default:
			break;
		}
	}

	/**
	 * 刷新界面
	 */
	private void refreshData() {
		// Runs only after the fetch succeeds, so teaBankInfo has just been set from the request.
		et_payee_name.setContentText(teaBankInfo.account_name);
		et_id_num.setContentText(teaBankInfo.id_card);
		et_card_from_bank.setContentText(teaBankInfo.bank_of_deposit);
		et_bank_card_num.setContentText(teaBankInfo.card_no);
	}
	
	@Override
	public void onUpdate(Event event, Request<?> req) {

		switch (event) {
		case EVENT_GET_BANK_INFO_SUCCESS:
			reqGetBankInfo = (ReqBankAndPrice) req;
			teaBankInfo = reqGetBankInfo.getTeaBankInfo();
			refreshData();
			break;

		case EVENT_GET_BANK_INFO_FAIL:
			// After a failed fetch, teaBankInfo stays null, so later taps on save do nothing.
			toShow(req.getFailInfo());
			break;

		case EVENT_UPDATE_BANK_INFO_SUCCESS:
			Utils.toRightAnim(mContext);
			break;

		case EVENT_UPDATE_BANK_INFO_FAIL:
			toShow(req.getFailInfo());
			break;

		default:
			break;
		}
	}

}
