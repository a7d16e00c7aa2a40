/*
 * Lets a teacher enter a whole-number score for a piece of work and submit it. The review id and
 * work id are read from the launching intent. The submit button parses the score, rejects it if it
 * is not a number or is above 100, and sends a ReqTeacherScoring request with this activity as its
 * listener. On success it opens TeacherScoringSubmitActivity with the work id and the request's
 * canView flag; on failure it shows the request's fail message.
 */
package com.valdavex.module.score;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.score.https.ReqTeacherScoring;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalEditViewUnit;

/**
 * 老师打分
 */
public class TeacherScoringActivity extends BaseActivity<Object> implements
		OnClickListener, ReqListener {
	private TextView tv_score_tip;
	private NormalEditViewUnit normal_edit_view_score;
	/**
	 * Taken from the "data" intent extra and sent with the score.
	 */
	private String reviewId;
	private ReqTeacherScoring reqTeacherScoring;
	private String work_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.scoring_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_score_tip = (TextView) findViewById(R.id.tv_score_tip);
		normal_edit_view_score = (NormalEditViewUnit) findViewById(R.id.normal_edit_view_score);
		setTitleStrId(R.string.score_text);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		getRightTV(R.string.submit_text).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// Assigns the inherited intent field; both extras stay null if they are absent.
		if ((intent = getIntent()) != null) {
			reviewId = intent.getStringExtra("data");
			work_id = intent.getStringExtra("work_id");
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(
				mContext.getString(R.string.scoring_gain_score));
		ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext
				.getResources().getColor(R.color.pink_text));
		// Colours and enlarges characters 11 to 13 (the end index 14 is exclusive) of the resource
		// text. If the text is shorter than 14 characters, setSpan throws an
		// IndexOutOfBoundsException.
		builder.setSpan(redSpan, 11, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(1.2f), 11, 14,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_score_tip.setText(builder);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_right:
			// 提交分数
			String score_text = normal_edit_view_score.getContentText();
			int score;
			try {
				// Empty or non-integer text such as "" or "9.5" throws here and gets the same
				// out-of-range message as a score that is too large.
				score = Integer.valueOf(score_text);
			} catch (NumberFormatException e) {
				toShow(R.string.score_exceeding_range);
				return;
			}
			// Only the upper bound is checked: 100 passes and 101 is rejected.
			if (score > 100) {
				toShow(R.string.score_exceeding_range);
				return;
			}
			// Each tap builds a new request and replaces the field.
			reqTeacherScoring = new ReqTeacherScoring(mContext, score,
					reviewId, work_id);
			reqTeacherScoring.addListener(this);
			reqTeacherScoring.doWork();
			break;
		default:
			break;
		}
	}


	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_SCORING_ARTIST_SUCCESS:
			// The event's request is the scoring request, so it is cast back to read canView.
			reqTeacherScoring = (ReqTeacherScoring) req;
			intent = new Intent(mContext, TeacherScoringSubmitActivity.class);
			intent.putExtra("work_id", work_id);
			intent.putExtra("canView", reqTeacherScoring.isCanView());
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case EVENT_SCORING_ARTIST_FAIL:
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}
	}
}
