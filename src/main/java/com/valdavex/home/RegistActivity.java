/*
 * Runs the phone registration screen. The user types a phone number, nickname, verification code
 * and password, can ask for a code for the number, and then waits a 60-second countdown before
 * asking again. Submitting is only possible while the agreement toggle is selected. Both network
 * requests report back through onUpdate, which turns their events into toasts, resets the code
 * button on failure, or shows a confirm dialog on success. Confirming that dialog hands the saved
 * phone number and password on through an intent.
 */
package com.valdavex.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.ActiveCodeOperationType;
import com.valdavex.enums.Event;
import com.valdavex.home.https.ReqRegist;
import com.valdavex.home.https.ReqSendActiveCode;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.CallBackInterface;
import com.valdavex.interfaces.TimeCounterCallback;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.TimeCounter;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalEditView;

/**
 * 注册
 *
 */
public class RegistActivity extends BaseActivity<Object> implements View.OnClickListener, ReqListener {

    /**
     * 手机号码
     */
    private NormalEditView et_phone_number;
    /**
     * 获取验证码按钮
     */
    private TextView tv_get_identifying_code;
    /**
     * 昵称
     */
    private NormalEditView et_nickname_phone;
    /**
     * 验证码
     */
    private NormalEditView et_identifying_code;
    /**
     * 密码
     */
    private NormalEditView et_password_phone;
    /**
     * 是否已阅读协议按钮
     */
    private TextView tv_has_read_protocol_phone;
    /**
     * 提交按钮
     */
    private TextView tv_submit_phone;
    /**
     * 重新获取验证码前的倒计时秒数
     */
    private static final int MAXSECONDS = 60;
    /**
     * 验证码的计时器
     */
    private TimeCounter timeCounter;
    /**
     * 协议
     */
    private TextView tv_protocol;
    /**
     * 发送验证码请求
     */
    private ReqSendActiveCode reqSentActiveCode;
    /**
     * 注册
     */
    private ReqRegist reqRegist;

    /**
     * Set only after every submit check passes, just before the registration request is sent; read
     * later by the success branch of onUpdate and by the dialog callback.
     */
    private String user_name;
    private String user_pass;
    /**
     * 倒计时回调
     */
    private TimeCounterCallback counterCallback = new TimeCounterCallback() {

        @Override
        public void callback(int counter) {
            // A counter above MAXSECONDS means the wait is over, so the button is re-enabled with
            // its normal label; otherwise the remaining seconds are shown, e.g. counter 15 gives
            // 60 - 15 = 45 in the counter_args text.
            if (counter > MAXSECONDS) {
                tv_get_identifying_code.setEnabled(true);
                tv_get_identifying_code.setText(mContext.getString(R.string.send_verify_code));
            } else {
                tv_get_identifying_code.setText(mContext.getString(R.string.counter_args, (MAXSECONDS - counter)));
            }
        }
    };

    private ConfirmDialog confirmDialog;

    private CallBackInterface callBackInterface = new CallBackInterface() {

        @Override
        public void operation(boolean isFinish) {
            // Only a true result acts: the phone number and password kept from the last submit are
            // put into the intent as user_name and user_pass; a false result does nothing.
            if (isFinish) {
                Intent intent = new Intent();
                intent.putExtra("user_name", user_name);
                intent.putExtra("user_pass", user_pass);
                Utils.toRightAnimForResult(mContext, intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set ahead of super.onCreate, so any view lookup the base class triggers
        // during onCreate already finds these views.
        setContentView(R.layout.regist_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_phone_number = (NormalEditView) findViewById(R.id.et_phone_number);
        tv_get_identifying_code = (TextView) findViewById(R.id.tv_get_identifying_code);
        et_nickname_phone = (NormalEditView) findViewById(R.id.et_nickname_phone);
        et_identifying_code = (NormalEditView) findViewById(R.id.et_activation_code);
        et_password_phone = (NormalEditView) findViewById(R.id.et_password_phone);
        tv_has_read_protocol_phone = (TextView) findViewById(R.id.tv_has_read_protocol_phone);
        tv_submit_phone = (TextView) findViewById(R.id.tv_submit_phone);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(this);
        tv_get_identifying_code.setOnClickListener(this);
        tv_has_read_protocol_phone.setOnClickListener(this);
        tv_submit_phone.setOnClickListener(this);
        // The back arrow shares this listener; onClick matches its click against R.id.iv_left.
        getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
        setTitleStrId(R.string.phone_regist);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Runs before any click, so the submit button's look and enabled state match the toggle's
        // starting selection, which is off unless the layout sets it.
        refreshView();
        confirmDialog = new ConfirmDialog(mContext, callBackInterface, false);
    }

    /**
     * 界面状态
     */
    private void refreshView() {
        // Both branches set the padding again after the background, because setBackgroundResource
        // can replace the view's padding with the drawable's own. Submit is enabled only while the
        // toggle is selected.
        if (tv_has_read_protocol_phone.isSelected()) {
            tv_submit_phone.setBackgroundResource(R.drawable.btn_orange_selector);
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.regist_btn_padding);
            tv_submit_phone.setPadding(padding, padding, padding, padding);
            tv_submit_phone.setEnabled(true);
        } else {
            tv_submit_phone.setBackgroundResource(R.drawable.btn_dis_able);//按钮不可点击状态
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.regist_btn_padding);
            tv_submit_phone.setPadding(padding, padding, padding, padding);
            tv_submit_phone.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                //返回
                Utils.toRightAnim(mContext);
                break;
            case R.id.tv_get_identifying_code:
                // The only phone check here is emptiness and an exact length of 11 characters; the
                // characters themselves are not checked.
                String phone_num = et_phone_number.getContentText();
                if (TextUtils.isEmpty(phone_num)) {
                    toShow(R.string.phone_num_is_empty);
                } else if (phone_num.length() != 11) {
                    toShow(R.string.phone_num_is_11_count);
                } else {
                    // The button is disabled and a fresh timer is started before the request goes
                    // out. A second tap cannot fire during the countdown, and the failure branch
                    // of onUpdate always finds timeCounter set.
                    tv_get_identifying_code.setEnabled(false);
                    timeCounter = new TimeCounter(mContext, counterCallback, MAXSECONDS);
                    timeCounter.start();
                    reqSentActiveCode = new ReqSendActiveCode(mContext, phone_num,
                            ActiveCodeOperationType.REGIST_TYPE);
                    reqSentActiveCode.addListener(this);
                    reqSentActiveCode.doWork();
                }
                break;
            case R.id.tv_has_read_protocol_phone:
                // Flips the toggle's selected state, then refreshView updates the submit button to
                // match.
                if (tv_has_read_protocol_phone.isSelected()) {
                    tv_has_read_protocol_phone.setSelected(false);
                } else {
                    tv_has_read_protocol_phone.setSelected(true);
                }
                refreshView();
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(mContext, RegistProtocolActivity.class);
                Utils.toLeftAnim(mContext, intent, false);
                break;
            case R.id.tv_submit_phone:
                // The checks run in order: nickname, phone, code, password, then password length.
                // The first one that fails shows its toast and stops the submit, e.g. a
                // five-character password ends at invalid_password_length. Unlike the code
                // request, the phone length is not checked here.
                String nickname_phone = et_nickname_phone.getContentText();
                if (TextUtils.isEmpty(nickname_phone)) {
                    Toast.makeText(mContext, R.string.nickname_is_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                String submit_phone_num = et_phone_number.getContentText();
                if (TextUtils.isEmpty(submit_phone_num)) {
                    Toast.makeText(mContext, R.string.phone_num_is_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                String submit_identity_code = et_identifying_code.getContentText();
                if (TextUtils.isEmpty(submit_identity_code)) {
                    Toast.makeText(mContext, R.string.phone_identity_code_is_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                String submit_password_phone = et_password_phone.getContentText();
                if (TextUtils.isEmpty(submit_password_phone)) {
                    Toast.makeText(mContext, R.string.regist_password_is_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (submit_password_phone.length() < 6) {
                    Toast.makeText(mContext, R.string.invalid_password_length, Toast.LENGTH_SHORT).show();
                    break;
                }
                /**
                 * 注册的手机号码
                 */
                user_name = submit_phone_num;
                // The credentials are kept before doWork, so they are in place whenever the
                // success event and the dialog callback read them.
                user_pass = submit_password_phone;
                // Each submit builds a new request object and registers this activity as its
                // listener.
                reqRegist = new ReqRegist(mContext, submit_phone_num, submit_password_phone, nickname_phone,
                        submit_identity_code);
                reqRegist.addListener(this);
                reqRegist.doWork();
                break;

            default:
                break;
        }
    }

    @Override
    public void onUpdate(Event event, Request<?> req) {
        switch (event) {
            case EVENT_IDENTIFY_CODE_SUCCESS:
                Toast.makeText(mContext, R.string.sent_inactive_code, Toast.LENGTH_SHORT).show();
                break;
            case EVENT_IDENTIFY_CODE_FAIL:
                // On failure the countdown is cut short and the button is restored at once,
                // instead of waiting for the timer to pass MAXSECONDS.
                timeCounter.stopCounter();
                tv_get_identifying_code.setEnabled(true);
                tv_get_identifying_code.setText(mContext.getString(R.string.send_verify_code));
                Toast.makeText(mContext, req.getFailInfo(), Toast.LENGTH_SHORT).show();
                break;
            case EVENT_REGIST_SUCCESS:
                // On success the dialog offers a cancel button and a re-login button, and its
                // callback runs callBackInterface. A boolean preference is then stored under the
                // registered phone number as its key.
                confirmDialog.setButtonText(mContext.getString(R.string.cancle_text),
                        mContext.getString(R.string.re_login));
                confirmDialog.showDialog(R.string.tip_text, R.string.regist_success);
                SharePreManager.setBoolean(user_name, true, true);
                break;
            case EVENT_REGIST_FAIL:
                // A failed registration only shows the server's failure text; every field keeps
                // its input, so the user can correct it and submit again.
                Toast.makeText(mContext, req.getFailInfo(), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
