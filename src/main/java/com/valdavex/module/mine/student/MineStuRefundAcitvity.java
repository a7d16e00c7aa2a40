/*
 * Lets a student request a refund: the order number comes from the launching intent's "data" extra
 * and the reason comes from the text field. Tapping the right title button checks the reason and
 * sends a ReqRefund with this activity as its listener. onUpdate then reports the outcome: on
 * success it leaves the screen, and on failure it stays open.
 */
package com.valdavex.module.mine.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.student.https.ReqRefund;
import com.valdavex.utils.Utils;

/**
 * @functional 学生退款
 */
public class MineStuRefundAcitvity extends BaseActivity<Object> implements View.OnClickListener, ReqListener {
    private EditText et_refound_text;
    private String orderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.stu_refund_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_refound_text = (EditText) findViewById(R.id.et_refound_text);
        setTitleStrId(R.string.refund_apply_for);
        getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
        getRightTV(R.string.confim_text).setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Stores the intent in the inherited field rather than in a local variable.
        intent = getIntent();
        if (intent != null) {
            // orderNum stays null when there is no intent or no "data" extra, and is passed to the
            // request unchanged.
            orderNum = intent.getStringExtra("data");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                Utils.toRightAnim(mContext);
                break;
            case R.id.tv_right:
                String refound_reason = et_refound_text.getText().toString();
                // Only an empty field is rejected; a reason made only of spaces, such as "  ",
                // passes this check and is sent.
                if (TextUtils.isEmpty(refound_reason)) {
                    toShow(R.string.refund_tip);
                    return;
                }
                ReqRefund reqRefund = new ReqRefund(mContext, orderNum, refound_reason);
                // The listener must be added before doWork so that the success or fail event
                // reaches onUpdate.
                reqRefund.addListener(this);
                reqRefund.doWork();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Event event, Request<?> req) {
        switch (event) {
            case EVENT_REFOUND_SUCCESS:
                toShow(R.string.aplly_for_refund_success);
                // Leaves the screen through the for-result transition, passing null as the data.
                Utils.toRightAnimForResult(mContext, null);
                break;
            case EVENT_REFOUND_FAIL:
                // The screen stays open here, so the user can edit the reason and submit again.
                toShow(req.getFailInfo());
                break;

            default:
                break;
        }
    }
}
