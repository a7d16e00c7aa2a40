/*
 * Shows one titled block of text in a reusable dialog. The constructor builds the layout and wires
 * the close button, showDialog fills in the title and text before showing, and onClick sends the
 * close button to dismiss.
 */
package com.valdavex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valdavex.education.R;

/**
 * 老师详情页的信息弹出框(教学成果、个人简介、观点与风格): a title, the text and a close button.
 */
public class TeacherInfoDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tv_title, tv_text, tv_close;

    public TeacherInfoDialog(Context context) {
        super(context, R.style.dialog_notitlebar);

        // setContentView must run before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.teacher_info_dialog);
        getWindow().setWindowAnimations(R.style.load_anim);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);

        // The context is kept only to resolve the title string resource in showDialog.
        this.mContext = context;
    }

    /**
     * The same dialog is reused for every item: each call replaces title and text. Exceptions from
     * show() are printed and not rethrown, as in ConfirmDialog.
     */
    public void showDialog(int titleRes, String text) {
        tv_title.setText(mContext.getString(titleRes));
        tv_text.setText(text);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from dismissing are printed and swallowed, the same as those from show(), so a
     * failing dismiss does not reach the click handler.
     */
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

}
