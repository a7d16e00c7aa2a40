/*
 * Lets the user attach a work to an evaluation request for one teacher, then either go to the next
 * step, go to payment or upload it for scoring. The image comes from the camera, the gallery or an
 * existing work picked in ArtistActivity. onActivityResult rebuilds artistModel from that result,
 * sets fromAblum and calls refreshData to switch the artist panel and the right button. The
 * right-button branch in onClick depends on fromAblum and on the shared evaluate list type held in
 * Global. Upload results come back through onUpdate. The pay ids in Global are shared with later
 * screens.
 */
package com.valdavex.module.evaluate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.dialogs.ListDialog;
import com.valdavex.education.R;
import com.valdavex.enums.ArtistPhotoType;
import com.valdavex.enums.ArtistSourceType;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.enums.Event;
import com.valdavex.home.MainActivity;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.SelectInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.evaluate.models.PayIdsModel;
import com.valdavex.module.mine.teacher.https.ReqUploadScoreArtist;
import com.valdavex.module.teacher.ArtistActivity;
import com.valdavex.module.teacher.SimpleTeacherModel;
import com.valdavex.module.teacher.TeacherArtistModel;
import com.valdavex.utils.ImageUtil;
import com.valdavex.utils.SDCardUtils;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.io.File;

/**
 * 申请大师评鉴
 * 
 */
public class AskForEvaluateStepOneActivity extends BaseActivity<Object> implements
		View.OnClickListener, ReqListener {
	// 评估分数
	private TextView tv_evaluate_score;
	// 还可评估分数
	private TextView tv_remain_score;
	// 图标
	private ImageView iv_teacher_icon;
	// 老师名字
	private TextView tv_teacher_name;
	// 所属学校
	private TextView tv_belong_school;
	// 图片
	private ImageView iv_addtion_img;
	/**
	 * True only after a work is returned from ArtistActivity. Camera and gallery results set it to
	 * false. It picks the branch taken by the right button in onClick.
	 */
	private boolean fromAblum;
	/**
	 * Read from the "data" extra. Its teacherId is copied into payIdsModel and into every
	 * artistModel this screen builds.
	 */
	private SimpleTeacherModel simpleTeacher;

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while the
		// superclass's onCreate runs.
		setContentView(R.layout.ask_for_evaluate_step_one);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		relative_img = findViewById(R.id.relative_img);
		tv_evaluate_score = (TextView) findViewById(R.id.tv_evaluate_score);
		tv_remain_score = (TextView) findViewById(R.id.tv_remain_score);
		iv_teacher_icon = (ImageView) findViewById(R.id.iv_teacher_icon);
		tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
		tv_belong_school = (TextView) findViewById(R.id.tv_belong_school);
		iv_addtion_img = (ImageView) findViewById(R.id.iv_addtion_img);
		linear_artist = findViewById(R.id.linear_artist);
		tv_artist_name = (TextView) findViewById(R.id.tv_artist_name);
		tv_artist_description = (TextView) findViewById(R.id.tv_artist_description);
		linear_categories = (LinearLayout) findViewById(R.id.linear_categories);
		iv_addtion_img.setOnClickListener(this);
		setTitleStrId(R.string.ask_for_evaluate_title);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// 设置比例
		relative_img.setLayoutParams(Utils.getParamL(relative_img, screen_width,
				0.75, 0.9));
		// 创建 列表对话框
		listDialog = new ListDialog(mContext);
		intent = getIntent();
		// 获取老师数据
		if (null != intent) {
			simpleTeacher = (SimpleTeacherModel) intent
					.getSerializableExtra("data");
			// Reuses the pay ids object kept in Global: rid is cleared, and tid and uid are
			// refilled. uid becomes "" when no user id is stored.
			payIdsModel = global.getPayIdsModel();
			payIdsModel.rid = null;
			payIdsModel.tid = simpleTeacher.teacherId;
			payIdsModel.uid = SharePreManager.getString(
					"user_id", "", true);
		}

		// The flag is true only for FOR_EVALUATE. onActivityResult repeats the same expression, so
		// each new photo gets a fresh model built with the same flag.
		artistModel = global
				.createArtistModel(global.getEvaluateListType() == EvaluateListType.FOR_EVALUATE);
		artistModel.teacher_id = simpleTeacher.teacherId;
		// 设置老师图标
		imageLoader.displayImage(simpleTeacher.exp_avatar_200,
				iv_teacher_icon, Global.getPortraitOption());
		tv_teacher_name.setText(simpleTeacher.teacher_name);
		tv_belong_school.setText(simpleTeacher.school_name);
		resetScoreView();
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		// Starts as "next step" because no album work is chosen yet; refreshData switches it
		// later.
		getRightTV(R.string.next_step).setOnClickListener(this);
	}

	/**
	 * Builds the score header in one of two layouts. FOR_EVALUATE and FOR_EVALUATE_WITH_ARTIST
	 * show the teacher's price and hide the remaining-score line. Every other type shows the score
	 * tip with "100" and the remaining total score.
	 */
	private void resetScoreView() {
		SpannableStringBuilder evaluate_span = null;
		if (global.getEvaluateListType() == EvaluateListType.FOR_EVALUATE
				|| global.getEvaluateListType() == EvaluateListType.FOR_EVALUATE_WITH_ARTIST) {
			evaluate_span = new SpannableStringBuilder(mContext.getString(
					R.string.evaluate_tip_args, simpleTeacher.price));
			// Colours and enlarges the price inside the formatted text from a fixed offset of 5.
			// For example, price "150" gives a span from index 5 to 8, end exclusive.
			evaluate_span
					.setSpan(
							new ForegroundColorSpan(mContext.getResources()
									.getColor(R.color.pink_text)), 5,
							5 + simpleTeacher.price.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			evaluate_span.setSpan(new RelativeSizeSpan(1.2f), 5,
					5 + simpleTeacher.price.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_remain_score.setVisibility(View.GONE);
		} else {
			tv_remain_score.setVisibility(View.VISIBLE);
			evaluate_span = new SpannableStringBuilder(mContext.getString(
					R.string.score_score_tip_args, "100"));
			// The 8 to 11 span is three characters wide, the same length as the "100" argument.
			evaluate_span.setSpan(new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.pink_text)), 8, 11,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			evaluate_span.setSpan(new RelativeSizeSpan(1.2f), 8, 11,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// For example, a total of 85 becomes "85", and the highlight then runs from index 4 to
			// 6.
			String totalScore = String.valueOf(global.getToatalScore());
			SpannableStringBuilder remain_span = new SpannableStringBuilder(
					mContext.getString(R.string.step_remain_score_args,
							totalScore));
			remain_span.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.pink_text)), 4,
					4 + totalScore.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			remain_span.setSpan(new RelativeSizeSpan(1.2f), 4,
					4 + totalScore.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_remain_score.setText(remain_span);
		}
		tv_evaluate_score.setText(evaluate_span);
	}

	/**
	 * 图片来源选择回调
	 */
	private SelectInterface selectInterface = new SelectInterface() {

		@Override
		public void select(int position, String content) {

			// takePhotoPath receives the raw camera output through EXTRA_OUTPUT. photoPath is
			// where onActivityResult saves the rescaled copy. Each name is built from its own
			// currentTimeMillis call.
			if (position == 1) {// 拍照
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				photoPath = SDCardUtils
						.getCameraImgPath(mContext, System.currentTimeMillis()
								+ ".jpg");
				takePhotoPath = SDCardUtils.getImgPath(mContext, "temp"
						+ System.currentTimeMillis() + ".jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://"
						+ takePhotoPath));
				// With no camera app available, the exception is only printed and nothing else
				// happens.
				try {
					intent.putExtra("return-data", false);
					startActivityForResult(intent, Constant.RequestCode.MINE_TAKE_SHOOT_CODE);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (position == 2) {// 进入到图册
				intent = new Intent();
				intent.setType("image/jpeg");
				intent.setAction(Intent.ACTION_PICK);
				// photoPath is chosen before the pick so that onActivityResult knows where to save
				// the rescaled gallery image.
				photoPath = SDCardUtils
						.getCameraImgPath(mContext, System.currentTimeMillis()
								+ ".jpg");
				startActivityForResult(intent, Constant.RequestCode.PICK_PICTURE);

			} else if (position == 3) {// 进入历史资料
				// ArtistActivity returns the chosen work as a TeacherArtistModel in the "data"
				// extra, which is handled under PICK_PICTURE_FROM_NETWORK_ALBUM.
				intent = new Intent(mContext, ArtistActivity.class);
				intent.putExtra("sourceType",
						ArtistSourceType.ASK_FOR_EVALUATE.getValue());
				Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.PICK_PICTURE_FROM_NETWORK_ALBUM);
			}
		}
	};
	private LinearLayout linear_categories;
	private TextView tv_artist_description;
	private TextView tv_artist_name;
	private View linear_artist;
	private View relative_img;
	private PayIdsModel payIdsModel;
	private ListDialog listDialog;

	private String takePhotoPath;
	private String photoPath;
	private TeacherArtistModel artistModel;
	private ReqUploadScoreArtist reqUploadScoreArtist;

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_right:
			if (fromAblum == true) {
				// For FOR_EVALUATE, a new PayIdsModel replaces the global one, carrying the chosen
				// work's work_id, and payment opens next. Any other type uploads the work, and the
				// result arrives in onUpdate.
				if (global.getEvaluateListType() == EvaluateListType.FOR_EVALUATE) {
					PayIdsModel ids = new PayIdsModel();
					ids.tid = simpleTeacher.teacherId;
					ids.uid = SharePreManager.getString(
							"user_id", "", true);
					ids.wid = artistModel.work_id;
					global.setPayIdsModel(ids);
					intent = new Intent(mContext, PayForAritistAcitivity.class);
					Utils.toLeftAnim(mContext, intent, false);
				} else {
					reqUploadScoreArtist = new ReqUploadScoreArtist(mContext,
							artistModel);
					reqUploadScoreArtist.addListener(this);
					reqUploadScoreArtist.doWork();
				}
			} else {
				// 使用新拍或相册图片的作品
				if (TextUtils.isEmpty(artistModel.pic_small)) {
					toShow(R.string.add_one_picture_less);
					return;
				}
				intent = new Intent(mContext, AskForEvaluateStepTwoActivity.class);
				// Only the teacher name goes along as an extra.
				intent.putExtra("data", simpleTeacher.teacher_name);
				Utils.toLeftAnim(mContext, intent, false);
			}
			break;
		case R.id.iv_addtion_img:
			listDialog.showDialog(mContext, ArtistPhotoType.getList(), null,
					selectInterface);
			break;
		}
	}

	/**
	 * Shows the chosen work's name, description and labels when it came from the album and sets
	 * the right button to submit. Otherwise it hides that panel and restores "next step". The
	 * listener is set again because getRightTV is called with a new text.
	 */
	private void refreshData(boolean isAlbumAritst) {
		if (isAlbumAritst) {
			linear_artist.setVisibility(View.VISIBLE);
			tv_artist_name.setText(artistModel.artist_name);
			tv_artist_description.setText(artistModel.artist_desc);
			if (null != artistModel.artist_labels
					&& artistModel.artist_labels.size() > 0) {
				// Old label views are removed before adding, so choosing another work does not
				// stack its labels on the previous ones.
				linear_categories.removeAllViews();
				int label_size = artistModel.artist_labels.size();
				String label;
				// Reads from the end of the list, so labels [a, b, c] are added as c, b, a.
				for (int i = 1; i <= label_size; i++) {
					label = artistModel.artist_labels.get(label_size - i);
					linear_categories.addView(Utils.labelTextView(label,
							mContext));
				}
			}
			getRightTV(R.string.submit_text).setOnClickListener(this);
		} else {
			linear_artist.setVisibility(View.GONE);
			getRightTV(R.string.next_step).setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constant.RequestCode.PICK_PICTURE:
				// 从相册选取
				Uri mImageCaptureUri = intent.getData();
				// Resolves the file path from the DATA column of the returned Uri. It then decodes
				// at up to twice the screen width, saves a JPEG at photoPath and shows that file.
				// The cursor is closed on both the found and empty branches.
				Cursor cursor = getContentResolver().query(mImageCaptureUri,
						null, null, null, null);
				if (cursor != null && cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));
					Bitmap bitmap = ImageUtil.decodeBitmap(path,
							screen_width * 2);
					ImageUtil.saveJPEG_After(bitmap, photoPath);
					imageLoader.displayImage("file://" + photoPath,
							iv_addtion_img, Global.getBigImgOption());
					cursor.close();
				} else if (cursor != null) {
					cursor.close();
				}
				// A fresh model replaces any earlier one, including a work chosen from the album,
				// and it points at the saved photoPath.
				artistModel = global
						.createArtistModel(global.getEvaluateListType() == EvaluateListType.FOR_EVALUATE);
				artistModel.pic_small = photoPath;
				artistModel.teacher_id = simpleTeacher.teacherId;
				fromAblum = false;
				refreshData(fromAblum);
				break;
			case Constant.RequestCode.MINE_TAKE_SHOOT_CODE:
				// Same rescale-and-save as the gallery case, but read from the camera's temporary
				// file.
				Bitmap bitmap = ImageUtil.decodeBitmap(takePhotoPath,
						screen_width * 2);
				ImageUtil.saveJPEG_After(bitmap, photoPath);
				imageLoader.displayImage("file://" + photoPath,
						iv_addtion_img, Global.getBigImgOption());
				// 删除临时文件
				File file = new File(takePhotoPath);
				if (file.exists()) {
					file.delete();
				}
				artistModel = global
						.createArtistModel(global.getEvaluateListType() == EvaluateListType.FOR_EVALUATE);
				artistModel.pic_small = photoPath;
				artistModel.teacher_id = simpleTeacher.teacherId;
				fromAblum = false;
				refreshData(fromAblum);
				break;
			case Constant.RequestCode.PICK_PICTURE_FROM_NETWORK_ALBUM:
				// The returned model replaces artistModel entirely, so the teacher id is saved
				// first and put back.
				String teacherId = artistModel.teacher_id;
				artistModel = (TeacherArtistModel) intent
						.getSerializableExtra("data");
				artistModel.teacher_id = teacherId;
				// 当成选中
				imageLoader.displayImage(artistModel.pic_small, iv_addtion_img,
						Global.getBigImgOption());
				fromAblum = true;
				refreshData(fromAblum);
				break;
			}
		}
		// super receives every result, including cancelled ones that skip the switch above.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		// The work upload succeeded, so payment opens next.
		case EVENT_STU_UPLOAD_ARTIST_SUCCESS:
			intent = new Intent(mContext, PayForAritistAcitivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case EVENT_STU_UPLOAD_ARTIST_FAIL:
			toShow(req.getFailInfo());
			break;
		case EVENT_STU_UPLOAD_SCORE_ARTIST_SUCCESS:
			// The score upload succeeded. The tab broadcast is sent, MainActivity is brought back
			// with CLEAR_TOP and SINGLE_TOP so the existing instance is reused and the screens
			// above it close, and the global pay ids are cleared.
			sendBroadcast(new Intent(Constant.TabDirection.TAB_MINE));
			intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Utils.toLeftAnim(mContext, intent, true);
			global.setPayIdsModel(null);
			break;
		case EVENT_STU_UPLOAD_SCORE_ARTIST_FAIL:
			toShow(req.getFailInfo());
			break;
		}
	}
}
