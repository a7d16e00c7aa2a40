/*
 * Shows a first-login screen that asks the user to share the app to one of three networks or to
 * skip. initDataAfterOnCreate sets the share content (app name, first-login text, logo bitmap,
 * download and logo URLs), and the click handlers rely on it having run. Each share click sends
 * through ShareManager and then fires a FIRST_SHARE score request, with this activity as its
 * listener. A successful reply with a positive score is shown three seconds later through
 * tHandler. A failure shows the request's fail text, and skipping returns to MainActivity.
 */
package com.valdavex.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.valdavex.common.Constant;
import com.valdavex.common.THandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.GainScoreType;
import com.valdavex.home.https.ReqGainScore;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.ShareManager;
import com.valdavex.utils.Utils;

public class FirstLoginActivity extends BaseActivity<Object> implements View.OnClickListener, ReqListener {

	private ImageView iv_share_to_sina;
	private ImageView iv_share_to_tencent;
	private ImageView iv_share_to_wechat;
	private ShareManager shareManager;
	/**
	 * Treats the message's what field as the earned score, so a message whose what is 5 shows the
	 * success text formatted with 5.
	 */
	private THandler tHandler = new THandler() {
		public void handleMessage(final Message msg) {
			toShow(getString(R.string.share_success_gain_score_args, msg.what));
			super.handleMessage(msg);
		};
	};
	private ReqGainScore reqGainScore;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.first_login_lalyout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		iv_share_to_sina = (ImageView) findViewById(R.id.iv_share_to_sina);
		iv_share_to_tencent = (ImageView) findViewById(R.id.iv_share_to_tencent);
		iv_share_to_wechat = (ImageView) findViewById(R.id.iv_share_to_wechat);
		iv_share_to_sina.setOnClickListener(this);
		iv_share_to_tencent.setOnClickListener(this);
		iv_share_to_wechat.setOnClickListener(this);
		setTitleStrId(R.string.share_valdavex_title);
		getRightTV(R.string.skip_text).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		shareManager = new ShareManager(this);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		shareManager.setShareContent(getString(R.string.app_name), getString(R.string.first_login_text), bitmap,
				getString(R.string.app_download_url), getString(R.string.logo_url));
		// A single request object, built once here, serves all three share buttons.
		reqGainScore = new ReqGainScore(mContext, GainScoreType.FIRST_SHARE, false);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_share_to_sina:
			shareManager.sendToWeibo();
			// The listener is attached before doWork so that the result arrives in onUpdate.
			reqGainScore.addListener(this);
			reqGainScore.doWork();
			break;
		case R.id.iv_share_to_tencent:
			shareManager.sendToQQ();
			reqGainScore.addListener(this);
			reqGainScore.doWork();
			break;
		case R.id.iv_share_to_wechat:
			shareManager.sendToWX();
			reqGainScore.addListener(this);
			reqGainScore.doWork();
			break;
		case R.id.tv_right:
			mContext.sendBroadcast(new Intent(Constant.TabDirection.TAB_MINE));
			intent = new Intent(mContext, MainActivity.class);
			// CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity back to the top
			// and finishes the activities above it, instead of stacking a new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Utils.toLeftAnim(mContext, intent, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(final Event event, Request<?> req) {
		switch (event) {
		case EVENT_GAIN_SCORE_SUCCESS:
			// The field is replaced with the request that reported, and the score is read from
			// that request.
			reqGainScore = (ReqGainScore) req;
			// Zero or negative scores show nothing. A score of 10 is posted as a message whose
			// what is 10, and it appears 3000 ms later.
			if (reqGainScore.getGainScore() > 0) {
				tHandler.sendEmptyMessageDelayed(reqGainScore.getGainScore(), 3000);
			}
			break;
		case EVENT_GAIN_SCORE_FAIL:
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}
	}

}
