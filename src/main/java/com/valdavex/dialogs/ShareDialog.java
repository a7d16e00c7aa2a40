/*
 * Shows a dialog of share targets; tapping one passes the matching ShareType to
 * ShareInterface.share, sends a score-gain request and closes the dialog. The request reports back
 * through onUpdate. On success with a positive score, the handler toasts the score three seconds
 * later; on failure the failure text is toasted. showDialog must run first, because it inflates
 * the layout and wires the click listeners.
 */
package com.valdavex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavex.common.THandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.GainScoreType;
import com.valdavex.enums.ShareType;
import com.valdavex.home.https.ReqGainScore;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.ShareInterface;

/**
 * 分享Dialog，分享后请求获取积分
 */
public class ShareDialog extends Dialog implements View.OnClickListener,ReqListener {
	private Context mContext;
	private View view_top;
	//新浪微博分享
	private TextView tv_to_sina;
	//QQ分享
	private TextView tv_to_qq;
	//微信朋友圈分享
	private TextView tv_to_friends;
	//取消
	private TextView tv_cancel;
	private ShareInterface shareInterface;
	private ReqGainScore reqGainScore;
	
	public ShareDialog(Context context,ShareInterface shareInterface) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		this.shareInterface = shareInterface;
		// One request is built per dialog, with this dialog as its listener, and every share tap
		// reuses it.
		this.reqGainScore = new ReqGainScore(context, GainScoreType.STU_SHARE, false);
		this.reqGainScore.addListener(this);
	}


	/**
	 * Views are looked up only here, so onClick depends on this method having run.
	 */
	public void showDialog() { 
		this.setContentView(R.layout.share_dialog_layout);
		this.getWindow().setWindowAnimations(R.style.load_anim); 
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		view_top = findViewById(R.id.view_top);
		tv_to_sina = (TextView) findViewById(R.id.tv_to_sina);
		tv_to_qq = (TextView) findViewById(R.id.tv_to_qq);
		tv_to_friends = (TextView) findViewById(R.id.tv_to_friends);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		view_top.setOnClickListener(this);
		tv_to_sina.setOnClickListener(this);
		tv_to_qq.setOnClickListener(this);
		tv_to_friends.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// Exceptions from show() are printed instead of propagating to the caller.
		try {
			this.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel://取消
		// view_top closes the dialog like cancel, without sharing or requesting points.
		case R.id.view_top:
			dismiss();
			break;
		case R.id.tv_to_sina://新浪微博分享
			shareInterface.share(ShareType.SINA);
			// Dismissing does not remove the listener, so the result still reaches onUpdate after
			// the dialog closes.
			reqGainScore.doWork();
			dismiss();
			break;
		case R.id.tv_to_qq://QQ分享
			shareInterface.share(ShareType.QQ);
			reqGainScore.doWork();
			dismiss();
			break;
		case R.id.tv_to_friends://微信朋友圈分享
			shareInterface.share(ShareType.WEIXIN);
			reqGainScore.doWork();
			dismiss();
			break;
		default:
			break;
		}

	}
	private THandler handler = new THandler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the gained score; a score of 5 arrives as what = 5 and is formatted
			// into the string.
			Toast.makeText(mContext, mContext.getString(R.string.share_success_gain_score_args, msg.what), Toast.LENGTH_SHORT).show();

			super.handleMessage(msg);
		}

	};
	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_GAIN_SCORE_SUCCESS:
			reqGainScore = (ReqGainScore) req;
			if (reqGainScore.getGainScore()>0) {
				// A score of zero or less shows nothing; otherwise the toast appears after 3000
				// ms.
				handler.sendEmptyMessageDelayed(reqGainScore.getGainScore(), 3*1000);
			}
			break;
		case EVENT_GAIN_SCORE_FAIL:
			Toast.makeText(mContext, req.getFailInfo(), Toast.LENGTH_SHORT).show();

			break;
		default:
			break;
		}
	}

}
