/*
 * Shows one message or announcement passed in the intent extra "data" as a MessageModel, with its
 * formatted time and body text, and picks the title from the "is_message" flag. After showing it,
 * the screen sends a ReqUpdateMsgToRead request with the message id. It then broadcasts a refresh
 * intent to the teacher or student side, chosen by the current role.
 */
package com.valdavex.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.RoleType;
import com.valdavex.home.https.ReqUpdateMsgToRead;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;

public class MessageDetailActivity extends BaseActivity<Object> implements View.OnClickListener, ReqListener {

    private boolean is_message=true;
    private MessageModel messageModel ;
    private TextView message_info_time, message_info_context;
    private Intent intent;
    private ReqUpdateMsgToRead reqUpdateMsgToRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so it is already in place during the base
        // class's onCreate.
        setContentView(R.layout.message_detail_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        message_info_time = (TextView) findViewById(R.id.message_info_time);
        message_info_context = (TextView) findViewById(R.id.message_info_context);
        getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        intent=getIntent();
        if(intent!=null){
            messageModel=(MessageModel)intent.getSerializableExtra("data");
            // The flag defaults to true, so a missing extra gives the system-message title.
            is_message=intent.getBooleanExtra("is_message",true);
        }
        if (is_message) {
            setTitleStrId(R.string.system_msg_detail);
        } else {
            setTitleStrId(R.string.system_announcement_detail);
        }
        if(messageModel!=null){
            // createTime is in milliseconds, because parse multiplies the server value by 1000.
            message_info_time.setText(Utils.collectionTime(messageModel.createTime));
            message_info_context.setText(messageModel.contentText);
        }
        if(messageModel!=null){
            // The request needs the message id, so it is sent only when a model arrived.
            reqUpdateMsgToRead=new ReqUpdateMsgToRead(mContext,messageModel.message_id,is_message);
            reqUpdateMsgToRead.addListener(this);
            reqUpdateMsgToRead.doWork();

        }
        // This broadcast is sent even when no model was passed.
        if(global.getRoleType()== RoleType.TEACHER){
            sendBroadcast(new Intent(Constant.Broadcast.REFRESH_TEA_MINE_INFO));
        }else {
            sendBroadcast(new Intent(Constant.Broadcast.REFRESH_STU_MINE_INFO));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Only the back icon is handled here; clicks on any other view id do nothing.
                Utils.toRightAnim(mContext);
                break;
            default:
                break;
        }
    }


    @Override
    public void onUpdate(Event event, Request<?> req) {
        // Events from the read request are ignored, so its result never changes this screen.
        switch (event) {
            default:
                break;
        }
    }
}
