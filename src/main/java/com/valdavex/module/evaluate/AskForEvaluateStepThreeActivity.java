/*
 * Final step of submitting a work for evaluation or scoring: it shows the work's cover, prepares
 * share content, lets the user share to three services, collects a description and uploads the
 * work. The work model comes from global state and the evaluate list type chooses both the share
 * text and the upload request. The upload result comes back through onUpdate, which picks the next
 * screen.
 */
package com.valdavex.module.evaluate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.enums.Event;
import com.valdavex.home.MainActivity;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.teacher.https.ReqUploadArtist;
import com.valdavex.module.mine.teacher.https.ReqUploadScoreArtist;
import com.valdavex.module.teacher.TeacherArtistModel;
import com.valdavex.utils.ImageUtil;
import com.valdavex.utils.ShareManager;
import com.valdavex.utils.Utils;

/**
 * 提交作品最后页面-完善信息
 * 
 */
public class AskForEvaluateStepThreeActivity extends BaseActivity<Object>
		implements View.OnClickListener, ReqListener {

	private ImageView iv_first_img;
	private ImageView iv_share_to_sina;
	private ImageView iv_share_to_tencent;
	private ImageView iv_share_to_wechat;
	private EditText et_artist_description;

	private TeacherArtistModel artistModel;

	private ReqUploadArtist reqUploadArtist;
	private ReqUploadScoreArtist reqUploadScoreArtist;

	private String teacher_name;// 老师的姓名
	private String first_img_url;// 作品的封面图像

	private ShareManager shareManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ask_for_evaluate_step_three);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		iv_first_img = (ImageView) findViewById(R.id.iv_first_img);

		iv_share_to_sina = (ImageView) findViewById(R.id.iv_share_to_sina);
		iv_share_to_tencent = (ImageView) findViewById(R.id.iv_share_to_tencent);
		iv_share_to_wechat = (ImageView) findViewById(R.id.iv_share_to_wechat);
		et_artist_description = (EditText) findViewById(R.id.et_artitst_description);

		iv_share_to_sina.setOnClickListener(this);
		iv_share_to_tencent.setOnClickListener(this);
		iv_share_to_wechat.setOnClickListener(this);

		setTitleStrId(R.string.ask_for_evaluate_title);

		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		getRightTV(R.string.submit_text).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		shareManager = new ShareManager(this);
		// The model read from global state supplies the cover path, and the description typed on
		// this page is written into it before upload.
		artistModel = global.getArtistModel();

		imageLoader.displayImage("file://" + artistModel.pic_small,
				iv_first_img, Global.getOptionsFadein());

		intent = getIntent();
		if (intent != null) {
			// The teacher name is read from the "data" extra; with no intent or extra it stays
			// null and is formatted into the share text as it is.
			teacher_name = intent.getStringExtra("data");
		}
		
		first_img_url = artistModel.pic_small;
		Bitmap bitmap = ImageUtil.decodeBitmap(first_img_url, 60);
		// If the cover cannot be decoded, or the bitmap is already recycled, the app logo becomes
		// the share thumbnail.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		}
		// FOR_SCORE uses the score share template and every other type uses the evaluate template;
		// both carry the teacher name, the site address and the cover path.
		if (global.getEvaluateListType() == EvaluateListType.FOR_SCORE) {
			shareManager.setShareContent(getString(R.string.app_name), getString(
					R.string.share_ask_for_score_args, teacher_name),bitmap, getString(R.string.h5_webiste), first_img_url);
		}else{
			shareManager.setShareContent(getString(R.string.app_name), getString(
					R.string.share_ask_for_evlaute_args, teacher_name),bitmap, getString(R.string.h5_webiste), first_img_url);

		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share_to_sina:
			shareManager.sendToWeibo();
			break;
		case R.id.iv_share_to_tencent:
			shareManager.sendToQQ();
			break;
		case R.id.iv_share_to_wechat:
			shareManager.sendToWX();
			break;
		// The back button only runs the right-slide transition; nothing is uploaded.
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_right:// 提交
			// The description is stored in the model before it is checked, so empty text stays in
			// the model even though the upload is stopped.
			artistModel.artist_desc = et_artist_description.getText()
					.toString();
			if (TextUtils.isEmpty(artistModel.artist_desc)) {
				toShow(R.string.artist_description_is_empty);
				return;
			}
			// This is the same FOR_SCORE check as the share text, so share wording and upload
			// endpoint always match; the listener routes the result to onUpdate.
			if (global.getEvaluateListType() == EvaluateListType.FOR_SCORE) {
				reqUploadScoreArtist = new ReqUploadScoreArtist(mContext,
						artistModel);
				reqUploadScoreArtist.addListener(this);
				reqUploadScoreArtist.doWork();
			} else {
				reqUploadArtist = new ReqUploadArtist(mContext, artistModel);
				reqUploadArtist.addListener(this);
				reqUploadArtist.doWork();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_STU_UPLOAD_ARTIST_SUCCESS:// 上传作品成功
			// A successful evaluate upload moves on to the payment screen.
			intent = new Intent(mContext, PayForAritistAcitivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case EVENT_STU_UPLOAD_ARTIST_FAIL:
			// Both failure cases show the failure text held by the request.
			toShow(req.getFailInfo());
			break;
		case EVENT_STU_UPLOAD_SCORE_ARTIST_SUCCESS:// 上传作品成功
			// After a scored upload, the mine tab is notified by broadcast before navigating.
			sendBroadcast(new Intent(Constant.TabDirection.TAB_MINE));// 通知“我的”页面刷新
			intent = new Intent(mContext, MainActivity.class);
			// 清除上层Activity并复用已有的主页面
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			Utils.toLeftAnim(mContext, intent, true);
			// The pay ids model is cleared once the scored upload has succeeded.
			global.setPayIdsModel(null);
			break;
		case EVENT_STU_UPLOAD_SCORE_ARTIST_FAIL:
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}
	}

}
