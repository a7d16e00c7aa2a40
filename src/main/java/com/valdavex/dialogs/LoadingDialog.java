/*
 * Shows a spinning frame animation with a message while work runs, and closes itself after a
 * timeout, then shows an optional toast. Every showDialog overload inflates the layout, starts the
 * animation, arms a delayed handler message and shows the dialog. However the dialog closes,
 * onDismiss removes the pending timeout message. When an AsyncHttpClient was given, onDismiss also
 * cancels that client's requests for the context and broadcasts ACTION_SHRINK_REFRESH_VIEW.
 */
package com.valdavex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.valdavex.common.Constant;
import com.valdavex.common.THandler;
import com.valdavex.education.R;
import com.valdavex.interfaces.CallBackInterface;

public class LoadingDialog extends Dialog implements DialogInterface.OnDismissListener {
    private ImageView iv_loading;
    private AnimationDrawable anim;
    private static final int MSG_WHAT = 0xaa;
    private TextView tv_loading;
    private Context mContext;
    private CallBackInterface callBackInterface;
    private AsyncHttpClient client;
    private String toast;
    // 设置超时时间 ， 默认是30S
    private long DEFAULT_TIMEOUT = 30 * 1000;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_notitlebar);
        mContext = context;
    }

    /**
     * With a client, every dismissal, whether from the timeout or from code, also cancels that
     * client's requests.
     */
    public LoadingDialog(Context context, AsyncHttpClient client) {
        super(context, R.style.dialog_notitlebar);
        mContext = context;
        this.client = client;
    }

    public void showDialog() {
        setContentView(R.layout.loading_dialog);
        getWindow().setWindowAnimations(R.style.load_anim);

        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        tv_loading = (TextView) findViewById(R.id.tv_loading);

        sendMsg(mContext.getString(R.string.loading), null, mContext.getString(R.string.loading_fail));

        setOnDismissListener(this);
        showAnimaction();
        show();
    }

    public void showDialog(String text) {
        setContentView(R.layout.loading_dialog);
        getWindow().setWindowAnimations(R.style.load_anim);

        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        tv_loading = (TextView) findViewById(R.id.tv_loading);


        sendMsg(text, null, mContext.getString(R.string.loading_fail));

        setOnDismissListener(this);
        showAnimaction();
        show();
    }

    /**
     * 显示
     */
    public void showDialog(String text, Long timeout, String toast) {
        // A null, zero or negative timeout falls back to DEFAULT_TIMEOUT, and a null or empty
        // toast suppresses the message on timeout.
        setContentView(R.layout.loading_dialog);
        getWindow().setWindowAnimations(R.style.load_anim);

        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        tv_loading = (TextView) findViewById(R.id.tv_loading);

        setOnDismissListener(this);
        showAnimaction();

        sendMsg(text, timeout, toast);
        show();
    }

    /**
     * Runs only if the timeout elapses while the dialog is still up, because onDismiss removes the
     * pending message.
     */
    private THandler handler = new THandler() {
        @Override
        public void handleMessage(Message msg) {
            // Calling dismiss here also triggers onDismiss, so a timeout cancels the client's
            // requests just as a manual close does, and the toast follows.
            if (isShowing()) {
                dismiss();
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                }
                if (!TextUtils.isEmpty(toast)) {
                    Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stores toast for the timeout handler and sets the label, using the default loading string
     * when text is null or empty. For example, a timeout of 0 becomes 30 * 1000, so the dialog
     * closes itself after that delay unless it is dismissed first.
     */
    private void sendMsg(String text, Long timeout, String toast) {
        this.toast = toast;
        if (TextUtils.isEmpty(text)) {
            tv_loading.setText(mContext.getString(R.string.loading));
        } else {
            tv_loading.setText(text);
        }

        // 未设置有效超时则使用默认值
        if (timeout == null || timeout <= 0)
            timeout = DEFAULT_TIMEOUT;

        // Every call posts another message with the same code, and removeMessages(MSG_WHAT) in
        // onDismiss clears them together.
        handler.sendEmptyMessageDelayed(MSG_WHAT, timeout);
    }

    private void showAnimaction() {
        // A fresh AnimationDrawable is loaded on every show and replaces anim, so dismiss and the
        // timeout stop the current one.
        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.loading_frame);
        iv_loading.setImageDrawable(anim);
        anim.start();
    }

    @Override
    public void dismiss() {
        // Stops the animation before closing. super.dismiss then fires onDismiss, which clears the
        // timeout and cancels any requests.
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 取消请求并通知收起刷新视图
        if (client != null) {
            client.cancelRequests(mContext, true);
            mContext.sendBroadcast(new Intent(Constant.Broadcast.ACTION_SHRINK_REFRESH_VIEW));
        }
        if (callBackInterface != null)
            callBackInterface.operation(true);
        handler.removeMessages(MSG_WHAT);

    }
}
