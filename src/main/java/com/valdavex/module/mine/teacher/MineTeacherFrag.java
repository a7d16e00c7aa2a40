/*
 * Fragment for a teacher's own profile page, filled by two server requests: one for personal
 * details (name, avatar, gender, city, birthday) and one for centre counts and texts (income
 * summary, messages, announcements, evaluations, scores, fans). Both requests report to onUpdate,
 * which stores the result in personalInfo or simpleInfo and redraws the matching views. They start
 * on first load, refreshFragData and pull-down; a local broadcast reloads only the centre info.
 * Personal info is also shared through global with the detail screen, which writes it back for
 * onActivityResult.
 */
package com.valdavex.module.mine.teacher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.GenderType;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.mine.MessageActivity;
import com.valdavex.module.mine.SettingActivity;
import com.valdavex.module.mine.teacher.https.ReqGetTeaPersonalInfo;
import com.valdavex.module.mine.teacher.https.ReqTeaCenterInfo;
import com.valdavex.module.mine.teacher.models.TeaPersonalInfo;
import com.valdavex.module.mine.teacher.models.TeacherCenterInfo;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshScrollView;
import com.valdavex.utils.ImageUtil;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalMsgView;
import com.valdavex.view.RoundImageView;

public class MineTeacherFrag extends BaseFragment<Object> implements
		PullToRefreshBase.OnPullRefreshListener<ScrollView>, View.OnClickListener, ReqListener {

	/**
	 * Counter rows. The layout id tv_follow is bound to tv_fans.
	 */
	private NormalMsgView tv_evaluate, tv_score, tv_fans, tv_msg, tv_announce;
	/**
	 * Last personal-details result; null until the first success, so refreshPesonalInfo must not
	 * run before then.
	 */
	private TeaPersonalInfo personalInfo;
	/**
	 * Last centre-info result; refreshData reads it without a null check, so it runs only after a
	 * success event sets it.
	 */
	private TeacherCenterInfo simpleInfo;
	private TextView tv_user_name, tv_gender_border, tv_user_age, tv_user_city,
			tv_my_account, tv_my_score;
	private RoundImageView iv_mine_portrait;
	private ImageView iv_settings;
	private View linear_header;
	private ReqGetTeaPersonalInfo reqGetTeaPersonalInfo;
	private ReqTeaCenterInfo reqTeaCenterInfo;

	/**
	 * Reloads only the centre info when the REFRESH_TEA_MINE_INFO action arrives. It passes false
	 * to ReqTeaCenterInfo, as pull-down does, while the initial load passes true.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.Broadcast.REFRESH_TEA_MINE_INFO.equals(intent.getAction())) {
				reqTeaCenterInfo = new ReqTeaCenterInfo(mContext, false);
				reqTeaCenterInfo.addListener(MineTeacherFrag.this);
				reqTeaCenterInfo.doWork();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.frag_mine_teacher_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		scrollview = (PullToRefreshScrollView) contentView
				.findViewById(R.id.scrollview);
		linear_header = contentView.findViewById(R.id.linear_header);
		iv_settings = (ImageView) contentView.findViewById(R.id.iv_settings);
		tv_user_city = (TextView) contentView.findViewById(R.id.tv_user_city);
		tv_user_age = (TextView) contentView.findViewById(R.id.tv_user_age);
		tv_user_name = (TextView) contentView.findViewById(R.id.tv_user_name);
		iv_mine_portrait = (RoundImageView) contentView
				.findViewById(R.id.iv_mine_portrait);
		tv_gender_border = (TextView) contentView
				.findViewById(R.id.tv_gender_border);

		tv_my_account = (TextView) contentView.findViewById(R.id.tv_my_account);
		tv_my_score = (TextView) contentView.findViewById(R.id.tv_my_score);
		tv_msg = (NormalMsgView) contentView.findViewById(R.id.tv_msg);
		tv_announce = (NormalMsgView) contentView
				.findViewById(R.id.tv_announce);
		tv_evaluate = (NormalMsgView) contentView
				.findViewById(R.id.tv_evaluate);
		tv_score = (NormalMsgView) contentView.findViewById(R.id.tv_score);
		tv_fans = (NormalMsgView) contentView.findViewById(R.id.tv_follow);

		// Registered here and unregistered in onDestroy. Both calls use mContext and must stay
		// paired.
		mContext.registerReceiver(receiver, new IntentFilter(
				Constant.Broadcast.REFRESH_TEA_MINE_INFO));

		scrollview.setOnRefreshListener(this);
		iv_mine_portrait.setOnClickListener(this);
		tv_my_account.setOnClickListener(this);
		tv_msg.setOnClickListener(this);
		tv_announce.setOnClickListener(this);
		tv_evaluate.setOnClickListener(this);
		tv_score.setOnClickListener(this);
		tv_fans.setOnClickListener(this);
		iv_settings.setOnClickListener(this);

	}

	@Override
	public void initDataAfterOnCreate() {
		// Header params are recomputed from screen_width before the first requests start.
		linear_header.setLayoutParams(Utils.getParamL(linear_header,
				screen_width, 1.0, 0.45));

		// A fresh request object is built for each load. Its field is overwritten so later events
		// refer to the newest request.
		reqGetTeaPersonalInfo = new ReqGetTeaPersonalInfo(mContext);
		reqGetTeaPersonalInfo.addListener(this);
		reqGetTeaPersonalInfo.doWork();

		reqTeaCenterInfo = new ReqTeaCenterInfo(mContext, true);
		reqTeaCenterInfo.addListener(this);
		reqTeaCenterInfo.doWork();
	}

	@Override
	public void onResume() {
		// Score text is refreshed on every resume, not only after a request, so changes made on
		// other screens show up.
		Utils.refreshScore(tv_my_score, mContext);
		super.onResume();
	}

	private void refreshData() {

		// Both income values are put into a format string resource. The span offsets below are
		// fixed positions in that formatted text, so editing the resource moves the highlighted
		// ranges. will_income and has_income must be non-null, because their lengths are read.
		SpannableStringBuilder builder = new SpannableStringBuilder(
				mContext.getString(R.string.mine_teacher_account_summary,
						simpleInfo.will_income, simpleInfo.has_income));
		// First highlight runs from index 5 to will_income.length()+6. For example, will_income
		// "120" (length 3) gives [5, 9): the span is one character longer than the value.
		builder.setSpan(new ForegroundColorSpan(mContext.getResources()
				.getColor(R.color.pink_text)), 5,
				simpleInfo.will_income.length() + 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Second highlight starts at will_income.length()+14 and ends at
		// will_income.length()+15+has_income.length(). With "120" and has_income "80" this is [17,
		// 20).
		builder.setSpan(
				new ForegroundColorSpan(mContext.getResources().getColor(
						R.color.pink_text)),
				simpleInfo.will_income.length() + 14,
				simpleInfo.will_income.length() + 15
						+ simpleInfo.has_income.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Same two ranges are enlarged by 10% so colour and size line up. Any offset change must
		// be made in all four setSpan calls.
		builder.setSpan(new RelativeSizeSpan(1.1f), 5,
				simpleInfo.will_income.length() + 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		builder.setSpan(
				new RelativeSizeSpan(1.1f),
				simpleInfo.will_income.length() + 14,
				simpleInfo.will_income.length() + 15
						+ simpleInfo.has_income.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_my_account.setText(builder);

		tv_evaluate.setContentText(simpleInfo.menu_evaluate_text);

		tv_score.setContentText(simpleInfo.scoreorder_content);
		tv_score.setMessageCount(simpleInfo.score_num);

		tv_evaluate.setMessageCount(simpleInfo.new_evaluate_count);

		tv_msg.setContentText(simpleInfo.menu_message_text);
		tv_msg.setMessageCount(simpleInfo.new_message_count);

		tv_announce.setContentText(simpleInfo.menu_announcement_text);
		tv_announce.setMessageCount(simpleInfo.new_announcement_count);

		tv_fans.setContentText(simpleInfo.menu_fans_text);
		tv_fans.setMessageCount(simpleInfo.new_fans_count);
	}

	private void refreshPesonalInfo() {

		// Cached image for this avatar URL is dropped before loading, so a changed avatar under
		// the same URL is fetched again instead of served from cache.
		Utils.cleanImageCache(personalInfo.exp_avatar_200);
		if (!TextUtils.isEmpty(personalInfo.exp_avatar_200)) {

			if (personalInfo.exp_avatar_200.startsWith("http://")) {
				imageLoader.loadImage(personalInfo.exp_avatar_200,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								try {
									// Loaded bitmap is cropped to a centre square at size 100
									// before display. If this throws, the exception is printed and
									// the previous portrait stays.
									iv_mine_portrait.refreshData(ImageUtil
											.centerSquareScaleBitmap(bitmap,
													100));
								} catch (Exception e) {
									e.printStackTrace();
								}
								super.onLoadingComplete(imageUri, view, bitmap);
							}

						});

			} else {
				imageLoader.loadImage("file://" + personalInfo.exp_avatar_200,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								try {
									iv_mine_portrait.refreshData(ImageUtil
											.centerSquareScaleBitmap(bitmap,
													100));
								} catch (Exception e) {
									e.printStackTrace();
								}
								super.onLoadingComplete(imageUri, view, bitmap);
							}

						});
			}
		}

		// Anything other than male or female, including a null genderType, gets the unknown
		// border.
		if (personalInfo.genderType == GenderType.male) {

			tv_gender_border.setBackgroundResource(R.drawable.gender_male_border);
		} else if (personalInfo.genderType == GenderType.female) {

			tv_gender_border
					.setBackgroundResource(R.drawable.gender_female_border);

		} else {
			tv_gender_border
					.setBackgroundResource(R.drawable.gender_unknow_border);
		}

		tv_user_name.setText(personalInfo.real_name);
		tv_user_city.setText(personalInfo.city_text);

		// 0 marks a missing birthday. Age text is then cleared instead of computed from the epoch.
		if (personalInfo.birthday != 0L) {
			tv_user_age.setText(Utils.getAge(personalInfo.birthday, mContext));
		} else {
			tv_user_age.setText("");
		}

		Utils.refreshScore(tv_my_score, mContext);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs only when the personal-info screen returns RESULT_OK. Details are read back from
		// global, where that screen's edits are expected, and redrawn without a new request.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == Constant.RequestCode.SHOW_TEA_DETAIL_INFO_CODE) {
			personalInfo = global.getTeaPersonalInfo();
			refreshPesonalInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_mine_portrait:
			intent = new Intent(mContext, TeaPersonalInfoActivity.class);
			// Current details are stored in global before the screen opens, so it starts from what
			// this fragment shows. onActivityResult reads global back under the same request code.
			global.setTeaPersonalInfo(personalInfo);
			Utils.toLeftAnimForResult(mContext, intent,
					Constant.RequestCode.SHOW_TEA_DETAIL_INFO_CODE);
			break;
		case R.id.iv_settings:
			intent = new Intent(mContext, SettingActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_msg:
			intent = new Intent(mContext, MessageActivity.class);
			// Messages and announcements open the same activity. The is_message extra picks which
			// one: true for messages, false for announcements.
			intent.putExtra("is_message", true);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_announce:
			intent = new Intent(mContext, MessageActivity.class);
			intent.putExtra("is_message", false);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_evaluate:
			intent = new Intent(mContext, MineTeaEvaluateActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_follow:
			intent = new Intent(mContext, MineTeacherFansActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_my_account:

			intent = new Intent(mContext, MineTeacherAccountActivity.class);
			Utils.toLeftAnim(mContext, intent, false);

			break;
		case R.id.tv_score:

			intent = new Intent(mContext, MineTeaScoreActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		default:
			break;
		}
	};

	/**
	 * Four request outcomes are handled. Each success casts req to its own request type and reads
	 * its result; each failure shows req.getFailInfo(). All four end by sending empty message 0 to
	 * handler, and other events are ignored.
	 */
	@Override
	public void onUpdate(Event event, Request<?> req) {

		switch (event) {
		case EVENT_TEA_PERSONAL_DETAIL_INFO_SUCCESS:

			reqGetTeaPersonalInfo = (ReqGetTeaPersonalInfo) req;
			personalInfo = reqGetTeaPersonalInfo.getInfo();
			// Fresh details are also stored in global, so the portrait screen opened later sees
			// the latest data.
			global.setTeaPersonalInfo(personalInfo);
			refreshPesonalInfo();

			handler.sendEmptyMessage(0);

			break;

		case EVENT_TEA_PERSONAL_DETAIL_INFO_FAIL:
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			break;
		case EVENT_TEA_PERSONAL_SIMPLE_INFO_SUCCESS:
			reqTeaCenterInfo = (ReqTeaCenterInfo) req;
			simpleInfo = reqTeaCenterInfo.getTeacherSimpleInfo();
			refreshData();

			handler.sendEmptyMessage(0);
			break;
		case EVENT_TEA_PERSONAL_SIMPLE_INFO_FAIL:
			toShow(req.getFailInfo());

			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Same two requests as the initial load, with the same true flag, but the header size is not
	 * set again.
	 */
	@Override
	public void refreshFragData() {

		reqGetTeaPersonalInfo = new ReqGetTeaPersonalInfo(mContext);
		reqGetTeaPersonalInfo.addListener(this);
		reqGetTeaPersonalInfo.doWork();

		reqTeaCenterInfo = new ReqTeaCenterInfo(mContext, true);
		reqTeaCenterInfo.addListener(this);
		reqTeaCenterInfo.doWork();
	}

	/**
	 * Pull-down reloads both parts but passes false to ReqTeaCenterInfo, unlike refreshFragData.
	 * The handler message sent from onUpdate follows each result, success or failure.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		reqGetTeaPersonalInfo = new ReqGetTeaPersonalInfo(mContext);
		reqGetTeaPersonalInfo.addListener(this);
		reqGetTeaPersonalInfo.doWork();

		reqTeaCenterInfo = new ReqTeaCenterInfo(mContext, false);
		reqTeaCenterInfo.addListener(this);
		reqTeaCenterInfo.doWork();
	}

	/**
	 * Pull-up does nothing. Only pull-down reloads this page.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

}
