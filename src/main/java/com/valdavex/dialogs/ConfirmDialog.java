/*
 * Shows a modal with a title and message plus either one confirm button or confirm and cancel, and
 * reports the choice through a CallBackInterface. The constructor inflates the layout and fixes
 * the button mode. setButtonText and setContetnTextSize should come before showDialog, because
 * labels are applied only when the dialog is shown. Every overload ends in one of the two that
 * fill the views and call show.
 */
package com.valdavex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.interfaces.CallBackInterface;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private CallBackInterface confirmInterface;
    private Boolean singleBtn = false;
    private TextView tv_title, tv_text, tv_content, tv_confirm, tv_cancel, tv_line;
    private String btn_cancel_text, btn_confirm_text;

    /**
     * When flag is true the dialog is single-button: cancel and its divider are hidden, and
     * touches no longer dismiss it (see onTouchEvent).
     */
    public ConfirmDialog(Context context, CallBackInterface confirmInterface, boolean flag) {
        super(context, R.style.dialog_notitlebar);

        setContentView(R.layout.confirm_dialog);
        getWindow().setWindowAnimations(R.style.load_anim);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_line = (TextView) findViewById(R.id.tv_line);

        if (flag) {
            tv_cancel.setVisibility(View.GONE);
            tv_line.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
            tv_line.setVisibility(View.VISIBLE);
        }

        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        this.mContext = context;
        this.confirmInterface = confirmInterface;
        this.singleBtn = flag;
    }

    public void showDialog(int resTitle, int resContent) {
        showDialog(mContext.getString(resTitle), mContext.getString(resContent));
    }

    /**
     * Replaces the callback held since construction, so the new one also serves later shows that
     * pass no callback.
     */
    public void showDialog(int resTitle, int resContent, CallBackInterface confirmInterface) {
        this.confirmInterface = confirmInterface;
        showDialog(mContext.getString(resTitle), mContext.getString(resContent));
    }

    public void showDialog(String title, String content, CallBackInterface confirmInterface) {
        this.confirmInterface = confirmInterface;
        showDialog(title, content);
    }

    /**
     * Swaps the title and content views for the single tv_text view. A later showDialog still sets
     * title and content text but does not make those views visible again.
     */
    public void setContentText(String text) {
        tv_text.setVisibility(View.VISIBLE);
        tv_text.setText(text);

        tv_title.setVisibility(View.GONE);
        tv_content.setVisibility(View.GONE);
    }

    public void showDialog(String title, String content) {
        tv_title.setText(title);
        // Labels from setButtonText are used only when non-empty, so null or an empty string keeps
        // the button's current text.
        if (!TextUtils.isEmpty(btn_cancel_text))
            tv_cancel.setText(btn_cancel_text);
        if (!TextUtils.isEmpty(btn_confirm_text))
            tv_confirm.setText(btn_confirm_text);

        tv_content.setText(content);
        // show is guarded so that an exception is printed instead of reaching the caller.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the String version, but the content keeps the spans from the builder.
     */
    public void showDialog(String title, SpannableStringBuilder builder) {
        tv_title.setText(title);
        if (!TextUtils.isEmpty(btn_cancel_text))
            tv_cancel.setText(btn_cancel_text);
        if (!TextUtils.isEmpty(btn_confirm_text))
            tv_confirm.setText(btn_confirm_text);
        tv_content.setText(builder);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setButtonText(String cancel, String confirm) {
        this.btn_cancel_text = cancel;
        this.btn_confirm_text = confirm;
    }

    public void setContetnTextSize(int resId) {
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(resId));
    }

    /**
     * In two-button mode, any touch-down delivered to the dialog itself dismisses it without
     * calling the callback. In single-button mode the user has to press confirm.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isShowing()) {
            if (!singleBtn) {
                dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the callback runs, so the callback sees it already
        // closed. A press with a null callback only closes the dialog.
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                if (confirmInterface != null)
                    confirmInterface.operation(false);
                break;
            case R.id.tv_confirm:
                dismiss();
                if (confirmInterface != null)
                    confirmInterface.operation(true);
                break;
            default:
                break;
        }
    }

}
