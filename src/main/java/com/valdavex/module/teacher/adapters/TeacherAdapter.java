/*
 * Binds a list of teacher rows and routes taps on them to login, evaluation, scoring, detail or
 * artist-picking screens. The constructor reads the evaluation mode from the shared global object
 * once. getView reuses row views through a ViewHolder, can draw alphabetical letter headers, and
 * attaches click listeners whose targets depend on the user's role and that mode. The chosen
 * teacher is passed on either as a SimpleTeacherModel intent extra or by storing it on the global
 * object before the next activity starts.
 */
package com.valdavex.module.teacher.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.enums.RoleType;
import com.valdavex.home.LoginActivity;
import com.valdavex.module.evaluate.AskForEvaluateStepOneActivity;
import com.valdavex.module.teacher.EvaluatingArtistActivity;
import com.valdavex.module.teacher.SimpleTeacherModel;
import com.valdavex.module.teacher.TeacherArtistModel;
import com.valdavex.module.teacher.TeacherDetailActivity;
import com.valdavex.module.teacher.TeacherModel;
import com.valdavex.utils.Utils;

public class TeacherAdapter extends TBaseAdapter<TeacherModel> {
	private ImageLoader imageLoader;
	/**
	 * Written onto every model each time it is bound, not only at construction.
	 */
	private boolean from_follow;
	private boolean showLetter = false;
	/**
	 * Read from global only in the constructor. Later calls such as the ask button's
	 * setEvaluateListType change the global value but not this copy, so the adapter keeps its
	 * original mode. Null means the plain list with ask and score buttons.
	 */
	private EvaluateListType evaluateListType;
	class ViewHolder {
		View relative_header;
		TextView tv_letter;
		ImageView iv_teacher_icon;
		TextView tv_teacher_name;
		TextView tv_teacher_school;
		TextView tv_ask_for_evaluate;
		TextView tv_to_score;
		TextView tv_select_ta;
	}

	/**
	 * Overwritten on every ask, score or select tap; it only carries the payload for the intent
	 * being built.
	 */
	private SimpleTeacherModel simpleTeacher;

	public TeacherAdapter(Context mContext, ImageLoader mImageLoader,
			boolean isFromFollow, boolean showLetter) {
		// No list is passed here; rows come from whatever the base class's list holds when getView
		// runs.
		super(mContext, null);
		imageLoader = mImageLoader;

		evaluateListType = global.getEvaluateListType();
		this.from_follow = isFromFollow;
		this.showLetter = showLetter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final TeacherModel model = list.get(position);
		// A new row inflates the layout once and caches its views in a holder stored as the tag; a
		// recycled row reads the holder back. Every visibility and listener below is therefore set
		// again on each bind, or a recycled row would keep another teacher's state.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.teacher_item, null);
			holder = new ViewHolder();
			holder.relative_header = convertView
					.findViewById(R.id.relative_header);
			holder.tv_letter = (TextView) convertView
					.findViewById(R.id.tv_letter);
			holder.iv_teacher_icon = (ImageView) convertView
					.findViewById(R.id.iv_teacher_icon);
			holder.tv_teacher_name = (TextView) convertView
					.findViewById(R.id.tv_teacher_name);
			holder.tv_teacher_school = (TextView) convertView
					.findViewById(R.id.tv_teacher_school);
			holder.tv_ask_for_evaluate = (TextView) convertView
					.findViewById(R.id.tv_to_evaluate);
			holder.tv_to_score = (TextView) convertView
					.findViewById(R.id.tv_to_score);
			holder.tv_select_ta = (TextView) convertView
					.findViewById(R.id.tv_select_ta);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Updated on every bind, so the model holds the position it was last drawn at.
		model.listPosition = position;
		model.fromFollowList = from_follow;
		// The letter shows on the first row and wherever it differs from the previous row's
		// letter; rows that continue a letter hide it and get a top margin of 20. For letters A,
		// A, B: row 0 shows A with margin 0, row 1 hides its letter with margin 20, row 2 shows B
		// with margin 0. Rows are grouped only if the list is already sorted by letter.
		if (showLetter) {
			if (position == 0) {
				holder.tv_letter.setVisibility(View.VISIBLE);
				holder.tv_letter.setText(model.name_sort_letter);
				LinearLayout.LayoutParams relativelayoutParams = (android.widget.LinearLayout.LayoutParams) holder.relative_header.getLayoutParams();
				relativelayoutParams.topMargin = 0;
				holder.relative_header.setLayoutParams(relativelayoutParams);
			} else {
				String lastLetter = list.get(position - 1).name_sort_letter;
				// equals is called on the current row's letter, so a null name_sort_letter at any
				// position after 0 throws here.
				if (model.name_sort_letter.equals(lastLetter)) {
					holder.tv_letter.setVisibility(View.GONE);
					LinearLayout.LayoutParams relativelayoutParams = (android.widget.LinearLayout.LayoutParams) holder.relative_header.getLayoutParams();
					relativelayoutParams.topMargin = 20;
					holder.relative_header.setLayoutParams(relativelayoutParams);
				} else {
					holder.tv_letter.setVisibility(View.VISIBLE);
					holder.tv_letter.setText(model.name_sort_letter);
					LinearLayout.LayoutParams relativelayoutParams = (android.widget.LinearLayout.LayoutParams) holder.relative_header.getLayoutParams();
					relativelayoutParams.topMargin = 0;
					holder.relative_header.setLayoutParams(relativelayoutParams);					
				}
			}
		} else {
			holder.tv_letter.setVisibility(View.GONE);
		}
		// The avatar is resized against screen_width on every bind, before the image is loaded
		// into it.
		holder.iv_teacher_icon.setLayoutParams(Utils.getParamR(
				holder.iv_teacher_icon, screen_width, 0.260416d, 1d));
		imageLoader.displayImage(model.exp_avatar_400,
				holder.iv_teacher_icon, Global.getPortraitOption());
		holder.tv_teacher_name.setText(model.teacher_name);
		// School, academy and department on three separate lines.
		holder.tv_teacher_school.setText(model.belong_school + "\n"
				+ model.belong_academe + "\n" + model.belong_depart);
		// Teachers see no action buttons; their row tap, further down, opens the teacher detail.
		if (global.getRoleType() == RoleType.TEACHER) { // 如果是教师身份
			holder.tv_ask_for_evaluate.setVisibility(View.GONE);
			holder.tv_to_score.setVisibility(View.GONE);
			holder.tv_select_ta.setVisibility(View.GONE);
		} else {
			// With no mode set, the row offers both the ask and score buttons and hides the select
			// button.
			if (evaluateListType == null) {
				holder.tv_ask_for_evaluate.setVisibility(View.VISIBLE);
				holder.tv_to_score.setVisibility(View.VISIBLE);
				holder.tv_select_ta.setVisibility(View.GONE);
				// Visitors go to login first. A signed-in user goes to the first evaluation step
				// with the teacher as the "data" extra, and the global mode is set to FOR_EVALUATE
				// just before that step starts.
				holder.tv_ask_for_evaluate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// 去评价Tab -- 未登录状态跳到登录页面
						if (global.getRoleType() == RoleType.VISITOR) {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							Utils.toLeftAnim(mContext, intent, false);
						} else {
							Intent intent = new Intent(mContext,
									AskForEvaluateStepOneActivity.class);
							simpleTeacher = new SimpleTeacherModel(
									model.teacherId,
									model.teacher_name,
									model.exp_avatar_200,
									model.belong_school
											+ "  "
											+ model.belong_academe
											+ " "
											+ model.belong_depart, model.price);
							intent.putExtra("data", simpleTeacher);
							global.setEvaluateListType(EvaluateListType.FOR_EVALUATE);
							Utils.toLeftAnim(mContext, intent, false);
						}
					}
				});
				holder.tv_to_score.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// 去评分Tab -- 未登录状态跳到登录页面
						if (global.getRoleType() == RoleType.VISITOR) {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							Utils.toLeftAnim(mContext, intent, false);
						} else if (global.getToatalScore() < 100) {
							Utils.showAlertForScoring(mContext, 100);
						} else {
							Intent intent = new Intent(mContext,
									AskForEvaluateStepOneActivity.class);
							// The scoring subtitle uses belong_duty where the evaluation subtitle
							// uses belong_depart.
							simpleTeacher = new SimpleTeacherModel(
									model.teacherId,
									model.teacher_name,
									model.exp_avatar_200,
									model.belong_school
											+ "  "
											+ model.belong_academe
											+ "  "
											+ model.belong_duty, model.price);
							global.setEvaluateListType(EvaluateListType.FOR_SCORE); // 设置为为评分状态
							intent.putExtra("data", simpleTeacher);
							Utils.toLeftAnim(mContext, intent, false);
						}
					}
				});
			} else {
				// A mode is already set, so only the select button shows, and its action follows
				// the mode read in the constructor.
				holder.tv_ask_for_evaluate.setVisibility(View.GONE);
				holder.tv_to_score.setVisibility(View.GONE);
				holder.tv_select_ta.setVisibility(View.VISIBLE);
				holder.tv_select_ta.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (evaluateListType == EvaluateListType.FOR_EVALUATE) {
							Intent intent = new Intent(mContext,
									AskForEvaluateStepOneActivity.class);
							simpleTeacher = new SimpleTeacherModel(
									model.teacherId,
									model.teacher_name,
									model.exp_avatar_200,
									model.belong_school
											+ "  "
											+ model.belong_academe
											+ "  "
											+ model.belong_depart, model.price);
							intent.putExtra("data", simpleTeacher);
							Utils.toLeftAnim(mContext, intent, false);
						} else if (evaluateListType == EvaluateListType.FOR_SCORE) {
							if (global.getToatalScore() < 100) {
								Utils.showAlertForScoring(mContext, 100);
							} else {
								Intent intent = new Intent(mContext,
										AskForEvaluateStepOneActivity.class);
								simpleTeacher = new SimpleTeacherModel(
										model.teacherId, model.teacher_name,
										model.exp_avatar_200,
										model.belong_school + "  "
												+ model.belong_academe + "  "
												+ model.belong_duty, model.price);
								intent.putExtra("data", simpleTeacher);
								Utils.toLeftAnim(mContext, intent, false);
							}
						} else {
							// Any other mode returns to EvaluatingArtistActivity. CLEAR_TOP
							// together with SINGLE_TOP brings an existing instance forward, and
							// the teacher is handed over through global.setSimpleTeacherModel
							// rather than as an extra.
							Intent pick_intent = new Intent(mContext,
									EvaluatingArtistActivity.class);
							pick_intent
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							pick_intent
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							global.setSimpleTeacherModel(new SimpleTeacherModel(
									model.teacherId,
									model.teacher_name,
									model.exp_avatar_200,
									model.belong_school
											+ "  "
											+ model.belong_academe
											+ "  "
											+ model.belong_depart, model.price));
							Utils.toRightAnim(mContext, pick_intent, true);
						}
					}
				});
			}
		}
		// Row taps route like the select button, with two differences: teachers and mode-less
		// lists open the detail screen, and the evaluate and score paths also create the global
		// artist model and set its teacher id.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 教师身份，或 选择老师tab，则打开老师详情
				if (global.getRoleType() == RoleType.TEACHER | evaluateListType == null) {
					Intent intent = new Intent(mContext,
							TeacherDetailActivity.class);
					// The full TeacherModel reaches the detail screen through global, not through
					// the intent.
					global.setTeacherModel(model);
					Utils.toLeftAnim(mContext, intent, false);
				} else if (evaluateListType == EvaluateListType.FOR_EVALUATE) { // 如果是去评价的方式
					Intent intent = new Intent(mContext,
							AskForEvaluateStepOneActivity.class);
					simpleTeacher = new SimpleTeacherModel(model.teacherId,
							model.teacher_name, model.exp_avatar_200,
							model.belong_school + "  " + model.belong_academe
									+ "  " + model.belong_depart, model.price);
					intent.putExtra("data", simpleTeacher);
					// createArtistModel gets true for evaluation here and false for scoring below;
					// only the teacher id is filled in before the launch.
					TeacherArtistModel artistModel = global
							.createArtistModel(true);
					artistModel.teacher_id = model.teacherId;
					Utils.toLeftAnim(mContext, intent, false);
				} else if (evaluateListType == EvaluateListType.FOR_SCORE) { // 如果是去评分的方式
					if (global.getToatalScore() < 100) {
						Utils.showAlertForScoring(mContext, 100);
					} else {
						Intent intent = new Intent(mContext,
								AskForEvaluateStepOneActivity.class);
						simpleTeacher = new SimpleTeacherModel(model.teacherId,
								model.teacher_name, model.exp_avatar_200,
								model.belong_school + "  "
										+ model.belong_academe + "  "
										+ model.belong_duty, model.price);
						intent.putExtra("data", simpleTeacher);
						TeacherArtistModel artistModel = global
								.createArtistModel(false);
						artistModel.teacher_id = model.teacherId;
						Utils.toLeftAnim(mContext, intent, false);
					}
				} else {
					Intent pick_intent = new Intent(mContext,
							EvaluatingArtistActivity.class);
					pick_intent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pick_intent
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					global.setSimpleTeacherModel(new SimpleTeacherModel(
							model.teacherId, model.teacher_name,
							model.exp_avatar_200, model.belong_school
									+ "  " + model.belong_academe + "  "
									+ model.belong_depart, model.price));
					Utils.toRightAnim(mContext, pick_intent, true);
				}
			}
		});
		return convertView;
	}
}
