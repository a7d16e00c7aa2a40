/*
 * Drives a student's personal-center screen: a header with avatar, name, city, age, gender badge,
 * score and a sign-in button, plus a list of entry rows that open other screens. Two requests,
 * basic info and center info, are always sent as a pair from initDataAfterOnCreate,
 * refreshFragData, pull-down refresh and the REFRESH_STU_MINE_INFO broadcast. Their results return
 * through onUpdate, which fills the header or the rows and then posts message 0 to the inherited
 * handler. The sign-in request disables the button on success. The avatar screen exchanges
 * personalInfo through global and is read back in onActivityResult.
 */
package com.valdavex.module.mine.student;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.ArtistSourceType;
import com.valdavex.enums.Event;
import com.valdavex.enums.GainScoreType;
import com.valdavex.enums.GenderType;
import com.valdavex.home.https.ReqGainScore;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.mine.MessageActivity;
import com.valdavex.module.mine.SettingActivity;
import com.valdavex.module.mine.student.https.ReqGetStuPersonalInfo;
import com.valdavex.module.mine.student.https.ReqStuPersonalCenter;
import com.valdavex.module.mine.student.models.StuPersonalInfo;
import com.valdavex.module.mine.student.models.StudentCenterInfo;
import com.valdavex.module.teacher.ArtistActivity;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshScrollView;
import com.valdavex.utils.ImageUtil;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalMsgView;
import com.valdavex.view.RoundImageView;

/**
 * 学员个人中心fragment
 */
public class MineStudentFrag extends BaseFragment<Object> implements PullToRefreshBase.OnPullRefreshListener<ScrollView>, View.OnClickListener, ReqListener {

	private View linear_header; // 最上面试图、需要按照比例设置试图大小
	private ImageView iv_settings; // 按钮-设置
	private TextView tv_user_city;// 用户居住城市
	private TextView tv_user_age; // 用户年龄
	private TextView tv_user_name; // 用户姓名
	private RoundImageView iv_mine_portrait; // 用户头像
	private TextView tv_gender_border; // 用户性别

	private TextView tv_my_score; // 我的积分
	private TextView tv_sign_in; // 按钮-签到
	private NormalMsgView tv_msg; // 按钮-消息
	private NormalMsgView tv_notice; // 按钮-公告
	private NormalMsgView tv_score; // 按钮-我的积分
	private NormalMsgView tv_evaluate; // 按钮-我的评价
	private NormalMsgView tv_consume; // 按钮-消费记录
	private NormalMsgView tv_my_artist; // 按钮-我的作品
	private NormalMsgView tv_collections; // 按钮-收藏
	private NormalMsgView tv_follow; // 按钮-关注

	/**
	 * Each of these request fields is replaced by a new instance on every refresh, with this
	 * fragment added as listener each time.
	 */
	private ReqGetStuPersonalInfo reqGetStuPersonalInfo; // 获取学员基本个人信息
	/**
	 * Stays null until the first basic-info success; refreshPesonalInfo does nothing while it is
	 * null.
	 */
	private StuPersonalInfo personalInfo; // 用户基本信息
	private ReqStuPersonalCenter reqStuPersonalCenter; // 获取学员个人所有信息
	/**
	 * Null until the first center-info success; refreshCenterData is only reached after it has
	 * been assigned.
	 */
	private StudentCenterInfo centerInfo; // 个人中心信息
	private ReqGainScore reqGainScore; // 签到请求

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.frag_mine_student_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {

		scrollview = (PullToRefreshScrollView) contentView.findViewById(R.id.scrollview);
		linear_header = contentView.findViewById(R.id.linear_header);

		iv_settings = (ImageView) contentView.findViewById(R.id.iv_settings);
		tv_user_city = (TextView) contentView.findViewById(R.id.tv_user_city);
		tv_user_age = (TextView) contentView.findViewById(R.id.tv_user_age);
		tv_user_name = (TextView) contentView.findViewById(R.id.tv_user_name);
		iv_mine_portrait = (RoundImageView) contentView.findViewById(R.id.iv_mine_portrait);
		tv_gender_border = (TextView) contentView.findViewById(R.id.tv_gender_border);
		tv_my_score = (TextView) contentView.findViewById(R.id.tv_my_score);

		tv_sign_in = (TextView) contentView.findViewById(R.id.tv_sign_in);
		tv_msg = (NormalMsgView) contentView.findViewById(R.id.tv_msg);
		tv_notice = (NormalMsgView) contentView.findViewById(R.id.tv_announce);
		tv_score = (NormalMsgView) contentView.findViewById(R.id.tv_my_scores);
		tv_evaluate = (NormalMsgView) contentView.findViewById(R.id.tv_evaluate);
		tv_consume = (NormalMsgView) contentView.findViewById(R.id.tv_consume);
		tv_my_artist = (NormalMsgView) contentView.findViewById(R.id.tv_my_artist);
		tv_collections = (NormalMsgView) contentView.findViewById(R.id.tv_collections);
		tv_follow = (NormalMsgView) contentView.findViewById(R.id.tv_follow);

		// Registered here and unregistered in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two calls must stay paired.
		mContext.registerReceiver(receiver, new IntentFilter(Constant.Broadcast.REFRESH_STU_MINE_INFO));

		scrollview.setOnRefreshListener(this);

		// Every row sends its clicks to onClick, which switches on the view id; tv_notice and
		// tv_score are looked up as tv_announce and tv_my_scores, so those are the ids the switch
		// matches.
		tv_sign_in.setOnClickListener(this);
		iv_mine_portrait.setOnClickListener(this);
		tv_msg.setOnClickListener(this);
		tv_notice.setOnClickListener(this);
		tv_score.setOnClickListener(this);
		tv_evaluate.setOnClickListener(this);
		tv_consume.setOnClickListener(this);
		tv_my_artist.setOnClickListener(this);
		tv_collections.setOnClickListener(this);
		tv_follow.setOnClickListener(this);
		iv_settings.setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// Sizes the header from the screen width with the factors 1 and 0.45; Utils.getParamL
		// decides how each factor is applied.
		linear_header.setLayoutParams(Utils.getParamL(linear_header, screen_width, 1, 0.45));

		// The two requests run independently and each result arrives in onUpdate as its own event,
		// so either part of the screen can update first.
		reqGetStuPersonalInfo = new ReqGetStuPersonalInfo(mContext);
		reqGetStuPersonalInfo.addListener(this);
		reqGetStuPersonalInfo.doWork();

		// The second argument is true here and in refreshFragData, but false in the broadcast and
		// pull-down paths.
		reqStuPersonalCenter = new ReqStuPersonalCenter(mContext, true);
		reqStuPersonalCenter.addListener(this);
		reqStuPersonalCenter.doWork();
	}

	@Override
	public void onResume() {
		// Redrawn on every resume, so the score is current after returning from any opened screen,
		// including the score screen.
		Utils.refreshScore(tv_my_score, mContext);
		super.onResume();
	}

	/**
	 * 刷新返回页面显示，签到按钮
	 * 
	 * @param signin
	 */
	private void refreshView(boolean signin) {
		// true shows the enabled sign-in button; false disables it and shows the already-signed-in
		// text, e.g. first_here false gives a disabled button.
		if (signin) {
			tv_sign_in.setBackgroundResource(R.drawable.sign_up_btn_enable);
			tv_sign_in.setEnabled(true);
			tv_sign_in.setText(R.string.sign_in_text);
		} else {
			tv_sign_in.setBackgroundResource(R.drawable.sign_up_btn_disable);
			tv_sign_in.setEnabled(false);
			tv_sign_in.setText(R.string.has_sign_in_text);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_mine_portrait: // 按钮 - 头像
			intent = new Intent(mContext, StuPersonalInfoActivity.class);
			// personalInfo may still be null if basic info has not arrived; the edited value comes
			// back through global in onActivityResult under SHOW_STU_DETAIL_INFO_CODE.
			global.setStuPersonalInfo(personalInfo);
			Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.SHOW_STU_DETAIL_INFO_CODE);
			break;

		case R.id.iv_settings: // 按钮-设置
			intent = new Intent(mContext, SettingActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;

		case R.id.tv_sign_in: // 按钮-签到
			// A new request is built on each tap; its outcome arrives in onUpdate as
			// EVENT_GAIN_SCORE_SUCCESS or EVENT_GAIN_SCORE_FAIL.
			reqGainScore = new ReqGainScore(mContext, GainScoreType.SIGN_IN, true);
			reqGainScore.addListener(this);
			reqGainScore.doWork();
			break;

		case R.id.tv_msg: // 按钮- 消息
			intent = new Intent(mContext, MessageActivity.class);
			// Messages and announcements open the same activity; the is_message extra (true here,
			// false for announcements) selects which one it shows.
			intent.putExtra("is_message", true);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_announce: // 按钮- 公告
			intent = new Intent(mContext, MessageActivity.class);
			intent.putExtra("is_message", false);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_my_scores: // 按钮- 我的积分
			intent = new Intent(mContext, MineStuScoreActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_evaluate: // 按钮- 评价
			intent = new Intent(mContext, MineStuEvaluateActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_consume: // 按钮- 消费记录
			intent = new Intent(mContext, MineStuTradeRecordActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_my_artist: // 按钮- 我的作品集
			intent = new Intent(mContext, ArtistActivity.class);
			intent.putExtra("sourceType", ArtistSourceType.STUDENT_PERSONAL_CENTER.getValue());
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_collections: // 按钮- 我的收藏
			intent = new Intent(mContext, MineStudentFavoriteActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_follow: // 按钮-我关注的名师
			intent = new Intent(mContext, MineFollowedTeacherActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		}
	}

	/**
	 * 填充学员个人基本详细信息
	 */
	private void refreshPesonalInfo() {

		if (personalInfo != null) {
			// The cache entry for the avatar path is cleared first, so an avatar replaced under
			// the same path is loaded again rather than taken from cache.
			Utils.cleanImageCache(personalInfo.stu_avatar_200);
			if (!TextUtils.isEmpty(personalInfo.stu_avatar_200)) {
				if (personalInfo.stu_avatar_200.startsWith("http://")) { // 加载网络头像
					imageLoader.loadImage(personalInfo.stu_avatar_200, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							try {
								// The loaded bitmap goes through ImageUtil.centerSquareScaleBitmap
								// with 100 before reaching the round view; if that throws, the
								// trace is printed and the portrait is left as it was.
								iv_mine_portrait.refreshData(ImageUtil.centerSquareScaleBitmap(loadedImage, 100));
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
				} else { // 加载本地头像
					imageLoader.loadImage("file://" + personalInfo.stu_avatar_200, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							try {
								iv_mine_portrait.refreshData(ImageUtil.centerSquareScaleBitmap(loadedImage, 100));
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
				}
			}
			// null gives the unknown border, male the male border, and any other non-null value
			// the female border.
			if (personalInfo.genderType == null) {
				tv_gender_border.setBackgroundResource(R.drawable.gender_unknow_border);
			} else {
				if (personalInfo.genderType == GenderType.male) {
					tv_gender_border.setBackgroundResource(R.drawable.gender_male_border);
				} else {
					tv_gender_border.setBackgroundResource(R.drawable.gender_female_border);
				}
			}
			tv_user_name.setText(personalInfo.nick_name);
			tv_user_city.setText(personalInfo.city_text);
			// A birthday of 0 is treated as unset and leaves the age text empty.
			if (personalInfo.birthday != 0) {
				tv_user_age.setText(Utils.getAge(personalInfo.birthday, mContext));
			} else {
				tv_user_age.setText("");
			}
			// first_here decides whether the sign-in button is enabled.
			refreshView(personalInfo.first_here);
			Utils.refreshScore(tv_my_score, mContext);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.Broadcast.REFRESH_STU_MINE_INFO.equals(intent.getAction())) {
				reqGetStuPersonalInfo = new ReqGetStuPersonalInfo(mContext);
				reqGetStuPersonalInfo.addListener(MineStudentFrag.this);
				reqGetStuPersonalInfo.doWork();

				// Same pair of requests as the other refresh paths, with false passed to the
				// center request.
				reqStuPersonalCenter = new ReqStuPersonalCenter(mContext, false);
				reqStuPersonalCenter.addListener(MineStudentFrag.this);
				reqStuPersonalCenter.doWork();
			}
		}
	};

	/**
	 * 刷新中心页面数据
	 */
	private void refreshCenterData() {
		// Only messages, notices, works, collections and follows get a count badge; the score,
		// evaluate and consume rows show text only.
		tv_msg.setContentText(centerInfo.msg_text);
		tv_msg.setMessageCount(centerInfo.msg_count);
		tv_notice.setContentText(centerInfo.notice_text);
		tv_notice.setMessageCount(centerInfo.notice_count);
		tv_score.setContentText(centerInfo.score_text);
		tv_evaluate.setContentText(centerInfo.newly_evaluate);
		tv_consume.setContentText(centerInfo.newly_consume_record);
		tv_my_artist.setContentText(centerInfo.work_info);
		tv_my_artist.setMessageCount(centerInfo.work_num);
		tv_collections.setContentText(centerInfo.newly_collection);
		tv_collections.setMessageCount(centerInfo.collection_count);
		tv_follow.setContentText(centerInfo.newly_follow);
		tv_follow.setMessageCount(centerInfo.follow_count);
	}

	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads; the edited info is read from global, its real_name is stored as
		// STU_NAME in shared preferences, and the header is redrawn.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constant.RequestCode.SHOW_STU_DETAIL_INFO_CODE:
				personalInfo = global.getStuPersonalInfo();
				SharePreManager.setString(SharePreManager.PrivateProperty.STU_NAME, personalInfo.real_name, false);
				refreshPesonalInfo();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void refreshFragData() {
		// Repeats the request pair from initDataAfterOnCreate, with true passed to the center
		// request.
		reqGetStuPersonalInfo = new ReqGetStuPersonalInfo(mContext);
		reqGetStuPersonalInfo.addListener(MineStudentFrag.this);
		reqGetStuPersonalInfo.doWork();

		reqStuPersonalCenter = new ReqStuPersonalCenter(mContext, true);
		reqStuPersonalCenter.addListener(MineStudentFrag.this);
		reqStuPersonalCenter.doWork();
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_STU_PERSONAL_DETAIL_INFO_SUCCESS: // 获取学员基本信息成功
			// The request passed in is cast to the type matching the event, so each event must
			// come from the matching request class.
			reqGetStuPersonalInfo = (ReqGetStuPersonalInfo) req;
			personalInfo = reqGetStuPersonalInfo.getInfo();
			refreshPesonalInfo();
			// Message 0 is posted after both successes and both failures of the two info requests,
			// but not after sign-in events.
			handler.sendEmptyMessage(0);
			break;

		case EVENT_STU_PERSONAL_DETAIL_INFO_FAIL:
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			break;

		case EVENT_STU_PERSONAL_CENTER_SUCCESS: // 获取学员个人所有信息成功
			reqStuPersonalCenter = (ReqStuPersonalCenter) req;
			centerInfo = reqStuPersonalCenter.getCenterInfo();
			refreshCenterData();
			handler.sendEmptyMessage(0);
			break;

		case EVENT_STU_PERSONAL_CENTER_FAIL:
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			break;

		case EVENT_GAIN_SCORE_SUCCESS: // 签到成功
			toShow(R.string.sign_in_success);
			Utils.refreshScore(tv_my_score, mContext);
			// Clearing first_here in the held info keeps the button disabled if refreshPesonalInfo
			// runs again, for example after onActivityResult.
			if (personalInfo != null) { // the info may not have loaded yet
				personalInfo.first_here = false;
			}
			refreshView(false);
			break;

		case EVENT_GAIN_SCORE_FAIL:
			// On failure only the message is shown; the button keeps its previous state, so the
			// user can tap again.
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down refresh sends the same pair as the broadcast path, with false for the center
		// request.
		reqGetStuPersonalInfo = new ReqGetStuPersonalInfo(mContext);
		reqGetStuPersonalInfo.addListener(MineStudentFrag.this);
		reqGetStuPersonalInfo.doWork();

		reqStuPersonalCenter = new ReqStuPersonalCenter(mContext, false);
		reqStuPersonalCenter.addListener(MineStudentFrag.this);
		reqStuPersonalCenter.doWork();
	}

	/**
	 * Pulling up does nothing; all refreshing goes through pull-down.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

}
