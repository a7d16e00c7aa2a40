/*
 * Shows one artwork passed in the launching intent (picture, name, description, labels), lets the
 * user choose a teacher, and then either opens a payment screen or uploads a scoring request. The
 * boolean "is_evaluate" extra picks the mode, the title and the right-button text. onResume reads
 * the chosen teacher from the shared global object, so returning from the teacher picker refreshes
 * the header and fills the shared pay-ids model. Submitting needs that teacher first, and upload
 * results come back through onUpdate.
 */
package com.valdavex.module.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.enums.Event;
import com.valdavex.home.MainActivity;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.evaluate.PayForAritistAcitivity;
import com.valdavex.module.evaluate.models.PayIdsModel;
import com.valdavex.module.mine.teacher.https.ReqUploadScoreArtist;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

public class EvaluatingArtistActivity extends BaseActivity<Object> implements
		View.OnClickListener, ReqListener {
	private View linear_menu;
	private LinearLayout linear_categories;

	private ImageView iv_teacher_icon, iv_img;
	private TextView tv_teacher_name, tv_belong_school, tv_select_teacher,
			tv_artist_name, tv_artist_description;
	/**
	 * True means the evaluate-and-pay path; false means the direct score upload. Defaults to false
	 * when the extra is absent.
	 */
	private boolean is_evaluate;
	private ReqUploadScoreArtist reqUploadScoreArtist;
	private TeacherArtistModel artistModel;
	private SimpleTeacherModel simpleTeacher;
	private PayIdsModel payIdsModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.artist_detail);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initViewAfterOnCreate() {
		linear_menu = findViewById(R.id.linear_menu);
		linear_categories = (LinearLayout) findViewById(R.id.linear_categories);

		iv_teacher_icon = (ImageView) findViewById(R.id.iv_teacher_icon);
		tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
		tv_belong_school = (TextView) findViewById(R.id.tv_belong_school);
		tv_select_teacher = (TextView) findViewById(R.id.tv_select_teacher);

		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_artist_name = (TextView) findViewById(R.id.tv_artist_name);
		tv_artist_description = (TextView) findViewById(R.id.tv_artist_description);

		iv_img.setOnClickListener(this);
		tv_select_teacher.setOnClickListener(this);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);

	}

	@Override
	public void initDataAfterOnCreate() {
		linear_menu.setVisibility(View.GONE);

		intent = getIntent();
		if (intent != null) {
			is_evaluate = intent.getBooleanExtra("is_evaluate", false);
			artistModel = (TeacherArtistModel) intent
					.getSerializableExtra("data");
			// Sizes the image from the screen width with a 0.8 factor before loading, so the view
			// has its final size.
			iv_img.setLayoutParams(Utils.getParamLH(iv_img, screen_width, 0.8));
			imageLoader.displayImage(artistModel.pic_small, iv_img,
					Global.getBigImgOption());
			tv_artist_name.setText(artistModel.artist_name);
			tv_artist_description.setText(artistModel.artist_desc);
			if (artistModel.artist_labels != null
					&& artistModel.artist_labels.size() > 0) {
				linear_categories.removeAllViews();
				int label_size = artistModel.artist_labels.size();
				// Walks the labels from last to first: for labels [a, b, c], i = 1 reads index 2,
				// so the views are added as c, b, a.
				for (int i = 1; i <= label_size; i++) {
					String label = artistModel.artist_labels.get(label_size - i);
					linear_categories.addView(Utils.labelTextView(label,
							mContext));
				}
			}
			// Sets the title to the artist name, but the mode check below sets it again, so the
			// mode title is the one that remains.
			setTitleStr(artistModel.artist_name);
		}

		if (is_evaluate) {
			setTitleStrId(R.string.menu_ask_for_evaluate);
			getRightTV(R.string.submit_to_evaluate).setOnClickListener(this);
		} else {
			setTitleStrId(R.string.menu_ask_for_score);
			getRightTV(R.string.submit_to_score).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		// Reads the teacher in onResume, not in onCreate, so a choice made in
		// SelectTeacherActivity appears when this screen comes back to the front.
		simpleTeacher = global.getSimpleTeacherModel();
		if (simpleTeacher != null) {
			payIdsModel = global.getPayIdsModel();
			// Clears rid and fills tid and uid on the shared pay-ids object, which the payment
			// screen opened below reads later; uid falls back to an empty string when no user id
			// is stored.
			payIdsModel.rid = null;
			payIdsModel.tid = simpleTeacher.teacherId;
			payIdsModel.uid = SharePreManager.getString("user_id", "", true);
			imageLoader.displayImage(simpleTeacher.exp_avatar_200,
					iv_teacher_icon, Global.getPortraitOption());
			tv_teacher_name.setText(simpleTeacher.teacher_name);
			tv_belong_school.setText(simpleTeacher.school_name);
			tv_select_teacher.setText(R.string.re_slect_teacher);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 选择老师 **/
		case R.id.tv_select_teacher:
			// Sets the list type on the global object before opening the picker, so the picker
			// knows it serves an evaluation with an artwork.
			global.setEvaluateListType(EvaluateListType.FOR_EVALUATE_WITH_ARTIST);
			intent = new Intent(mContext, SelectTeacherActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.iv_img:
			if (artistModel != null
					&& !TextUtils.isEmpty(artistModel.pic_big)) {
				Intent intent = new Intent(mContext,
						ImageBrowserActivity.class);
				intent.putExtra("data", artistModel.pic_big);
				Utils.toFadeIn(mContext, intent, false);
			} else
				toShow(R.string.invalid_img_path);
			break;

		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;

		case R.id.tv_right:
			if (simpleTeacher == null)
				toShow(R.string.please_select_teacher);
			else {
				// The teacher id is copied into the artwork model here because both the payment
				// path and the score upload take their data from that model.
				artistModel.teacher_id = simpleTeacher.teacherId;
				if (is_evaluate) {
					// Only the evaluate path adds the work id to the shared pay-ids model before
					// the payment screen opens.
					payIdsModel.wid = artistModel.work_id;
					intent = new Intent(mContext, PayForAritistAcitivity.class);
					Utils.toLeftAnim(mContext, intent, false);
				} else {
					reqUploadScoreArtist = new ReqUploadScoreArtist(mContext,
							artistModel);
					reqUploadScoreArtist.addListener(this);
					// Runs the upload with this activity as listener, so the outcome arrives in
					// onUpdate.
					reqUploadScoreArtist.doWork();
				}
			}
			break;

		}
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_STU_UPLOAD_SCORE_ARTIST_SUCCESS:
			// Sends the mine-tab broadcast, then brings the existing MainActivity to the front;
			// CLEAR_TOP with SINGLE_TOP closes the activities above it instead of starting a new
			// copy.
			mContext.sendBroadcast(new Intent(Constant.TabDirection.TAB_MINE));
			intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Utils.toLeftAnim(mContext, intent, true);
			// Clears the shared pay ids and the local teacher so the next request starts with no
			// teacher selected.
			global.setPayIdsModel(null);
			simpleTeacher = null;
			break;
		case EVENT_STU_UPLOAD_SCORE_ARTIST_FAIL:
			toShow(req.getFailInfo());
			break;

		}
	}
}
