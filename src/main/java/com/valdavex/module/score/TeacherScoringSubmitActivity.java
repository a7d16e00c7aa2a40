/*
 * Shows the result of a teacher's score submission and lists the other teachers who scored the
 * same work. The gained and total scores and the other teachers' list all come from the shared
 * global object, while work_id and canView come from the intent extras. canView decides two
 * things: whether each teacher row shows its score, and whether the look-over button and its tip
 * appear. Tapping look-over needs a total score of at least 50; a successful ReqShowAllScoring
 * sets canView and rebuilds the rows through refreshData.
 */
package com.valdavex.module.score;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.common.Global;
import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.home.https.ReqShowAllScoring;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.teacher.MineTeaScoreActivity;
import com.valdavex.module.teacher.SimpleTeacherModel;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalScoreView;

import java.util.ArrayList;
import java.util.List;

public class TeacherScoringSubmitActivity extends BaseActivity<Object> implements OnClickListener, ReqListener {
	/**
	 * Replaced with the global list on every refreshData call, so it may become null.
	 */
	public List<SimpleTeacherModel> list = new ArrayList<SimpleTeacherModel>();
	private View linear_other_teachers;
	private LinearLayout linear_teacher_score;
	private TextView tv_return_to_score;
	private TextView tv_score_result;
	private TextView tv_look_over_others;
	private TextView tv_look_over_tip;
	private LayoutInflater inflater;
	private String work_id;
	/**
	 * Defaults to false when the intent lacks the extra, which hides every teacher's score.
	 */
	private boolean canView;
	private ConfirmDialog scoreNotEnoughDialog;
	private  ReqShowAllScoring reqShowAllScoring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.scoring_submit_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		linear_other_teachers = findViewById(R.id.linear_other_teachers);
		linear_teacher_score = (LinearLayout) findViewById(R.id.linear_teacher_score);
		tv_return_to_score = (TextView) findViewById(R.id.tv_return_to_score);
		tv_score_result = (TextView) findViewById(R.id.tv_score_result);
		tv_look_over_tip = (TextView) findViewById(R.id.tv_look_over_tip);
		tv_look_over_others = (TextView) findViewById(R.id.tv_look_over_others);
		tv_look_over_others.setOnClickListener(this);
		tv_return_to_score.setOnClickListener(this);
		setTitleStrId(R.string.score_success_text);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// Created once and reused for every low-score tap.
		scoreNotEnoughDialog = new ConfirmDialog(mContext, null, true);
		inflater = LayoutInflater.from(mContext);
		intent = getIntent();
		if (intent != null) {
			work_id = intent.getStringExtra("work_id");
			canView = intent.getBooleanExtra("canView", false);
		}
		tv_score_result.setText(scoreResult(global.getAddScore(), global.getToatalScore()));
		// The 50 here is the same value onClick checks against the total score.
		tv_look_over_tip.setText(lookOverTip(50));
		refreshData();
	}

	/**
	 * Formats both numbers into the resource string, then colours and enlarges each number by
	 * fixed offsets; for example, gain 5 and total 120 span characters 4–5 and 11–14.
	 */
	private SpannableStringBuilder scoreResult(int gain_score, int total_score) {
		String first_args = String.valueOf(gain_score);
		String second_args = String.valueOf(total_score);
		SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(
				R.string.socring_success_result_args, first_args, second_args));
		// offsets follow the placeholder positions in the formatted string resource
		builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)), 4,
				4 + first_args.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second number's start shifts with the first number's length: 10 plus 1 for "5" gives
		// 11.
		builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)),
				10 + first_args.length(), 10 + first_args.length() + second_args.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(1.2f), 4, 4 + first_args.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(1.2f), 10 + first_args.length(), 10 + first_args.length()
				+ second_args.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * For 50 the coloured, enlarged span covers characters 20–22.
	 */
	private SpannableStringBuilder lookOverTip(int consume_score) {
		String first_args = String.valueOf(consume_score);
		SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(R.string.look_over_score_args,
				first_args));
		// offset follows the placeholder position in the formatted string resource
		builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)), 20,
				20 + first_args.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(1.2f), 20, 20 + first_args.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * May run more than once, first at start-up and again after a successful look-over, so
	 * existing rows are removed before the list is re-added. For a null or empty list, only the
	 * button and tip are hidden; linear_other_teachers keeps its layout default.
	 */
	private void refreshData() {
		list = global.getOtherTeachreScoreList();
		if (list != null && list.size() > 0) {
			linear_other_teachers.setVisibility(View.VISIBLE);
			linear_teacher_score.removeAllViews();
			for (SimpleTeacherModel model : list) {
				linear_teacher_score.addView(generateTeacherItem(model));
			}
			// The look-over controls are offered only while the scores are still hidden.
			if (!canView) {
				tv_look_over_others.setVisibility(View.VISIBLE);
				tv_look_over_tip.setVisibility(View.VISIBLE);
			} else {
				tv_look_over_others.setVisibility(View.GONE);
				tv_look_over_tip.setVisibility(View.GONE);
			}
		} else {
			tv_look_over_others.setVisibility(View.GONE);
			tv_look_over_tip.setVisibility(View.GONE);
		}
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_return_to_score:
			intent = new Intent(mContext, MineTeaScoreActivity.class);
			// The flag is set before navigating. CLEAR_TOP with SINGLE_TOP reuses an existing
			// MineTeaScoreActivity and closes the activities above it instead of stacking a new
			// copy.
			global.setNeedRefresh(true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Utils.toLeftAnim(mContext, intent, true);
			break;
		case R.id.tv_look_over_others:
			// Below 50 no request is sent; a dialog explains the shortfall and the handler returns
			// early.
			if (global.getToatalScore() < 50) {
				SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.socre_not_enough_args,
						50));
				// Unlike the other spans, this range is fixed at characters 8 to 10 and is not
				// computed from the formatted argument.
				builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)), 8, 11,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new RelativeSizeSpan(1.1f), 8, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				scoreNotEnoughDialog.showDialog(getString(R.string.tip_text), builder);
				return;
			}
			// A new request is built on each tap, with this activity as its listener, so the
			// result arrives in onUpdate.
			reqShowAllScoring = new ReqShowAllScoring(mContext, false, work_id);
			reqShowAllScoring.addListener(this);
			reqShowAllScoring.doWork();
			break;
		}
	}

	/**
	 * Inflates one row per teacher with avatar, name, school and relative time. The score widget
	 * appears only when canView is true, and the evaluation section is always hidden.
	 */
	private View generateTeacherItem(SimpleTeacherModel teacherModel) {
		View view = inflater.inflate(R.layout.relative_teacher_score_detail, null, false);
		View linear_for_evaluate = view.findViewById(R.id.linear_for_evaluate);
		NormalScoreView normal_score_view = (NormalScoreView) view.findViewById(R.id.normal_score_view);
		ImageView iv_teacher_icon = (ImageView) view.findViewById(R.id.iv_teacher_icon);
		TextView tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
		TextView tv_belong_shcool = (TextView) view.findViewById(R.id.tv_belong_shcool);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		imageLoader.displayImage(teacherModel.exp_avatar_200, iv_teacher_icon, Global.getPortraitOption());
		tv_teacher_name.setText(teacherModel.teacher_name);
		tv_belong_shcool.setText(teacherModel.school_name);
		tv_time.setText(Utils.getTimeDiff(teacherModel.score_time, mContext));
		if (canView) {
			normal_score_view.setVisibility(View.VISIBLE);
			normal_score_view.refreshScore(teacherModel.score, false);
		} else {
			normal_score_view.setVisibility(View.GONE);
		}
		linear_for_evaluate.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_LOOK_OVER_SCORE_SUCCESS:
			tv_look_over_others.setVisibility(View.GONE);
			canView = true;
			refreshData();
			break;
		case EVENT_LOOK_OVER_SCORE_FAIL:
			toShow(req.getFailInfo());
			break;
		
		}
	}
}
