/*
 * Shows one teacher's profile: avatar, gender badge, city, age, school line, up to four artwork
 * thumbnails, and follow, share and evaluate actions. The teacher comes from the shared global
 * model, or from a ReqTeacherDetail fetch keyed by the "teacherId" extra when the launching
 * intent's boolean "data" extra is true. On either path refreshData fills the views once
 * teacherModel is set. Taps go through onClick, which opens image browsers, info dialogs or other
 * screens, or starts a follow request. Network results arrive in onUpdate, which updates the
 * follow label, sends refresh broadcasts, or replaces teacherModel and fills the screen again.
 */
package com.valdavex.module.teacher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.dialogs.TeacherInfoDialog;
import com.valdavex.education.R;
import com.valdavex.enums.ArtistSourceType;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.enums.Event;
import com.valdavex.enums.GenderType;
import com.valdavex.enums.RoleType;
import com.valdavex.home.LoginActivity;
import com.valdavex.home.https.ReqFollowedTeacher;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.evaluate.AskForEvaluateStepOneActivity;
import com.valdavex.module.mine.teacher.https.ReqTeacherDetail;
import com.valdavex.utils.ImageUtil;
import com.valdavex.utils.ShareManager;
import com.valdavex.utils.Utils;
import com.valdavex.view.RoundImageView;

/**
 * 老师详情页面
 */
public class TeacherDetailActivity extends BaseActivity<Object> implements View.OnClickListener, ReqListener{
	private ImageView iv_share;
	private ReqTeacherDetail reqTeacherDetail;
	private TeacherInfoDialog teacherInfoDialog;
	private ImageView iv_one, iv_two, iv_three, iv_four;
	private TextView tv_teacher_name, tv_teacher_honour, tv_teacher_info, tv_teacher_style, tv_gender_border,
					tv_teacher_city, tv_teacher_age, tv_belong_school, tv_more, tv_followed_count, tv_ask_for_evaluate;
	
	/**
	 * Container of the share controls; refreshData hides it when the current user is a teacher.
	 */
	private View linear_share_menu;
	/**
	 * True when the launching intent asks for a server fetch instead of the global teacher model;
	 * stays false when the intent or the extra is absent.
	 */
	private boolean needQuery;
	
	private ImageView iv_back;
	private ShareManager shareManager;
	private RoundImageView iv_mine_portrait;
	private ReqFollowedTeacher reqFollowedTeacher;
	/**
	 * Avatar bitmap captured by the image loader callback in refreshData and reused as the share
	 * thumbnail; onClick falls back to the app logo while it is null or recycled.
	 */
	private Bitmap teacherBitmap;
	/**
	 * The teacher being shown; refreshData and every click handler read it, and a successful
	 * detail fetch replaces it.
	 */
	private TeacherModel teacherModel;
	/**
	 * Read only to build the detail request when needQuery is true.
	 */
	private String teacherId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, because the findViewById lookups in
		// initViewAfterOnCreate return null unless this layout is already in place.
		setContentView(R.layout.teacher_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		linear_share_menu = findViewById(R.id.linear_share_menu);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_mine_portrait = (RoundImageView) findViewById(R.id.iv_mine_portrait);
		tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
		tv_gender_border = (TextView) findViewById(R.id.tv_gender_border);
		tv_teacher_city = (TextView) findViewById(R.id.tv_teacher_city);
		tv_teacher_age = (TextView) findViewById(R.id.tv_teacher_age);
		tv_belong_school = (TextView) findViewById(R.id.tv_belong_school);
		tv_teacher_honour = (TextView) findViewById(R.id.tv_teacher_honour);
		tv_teacher_info = (TextView) findViewById(R.id.tv_teacher_info);
		tv_teacher_style = (TextView) findViewById(R.id.tv_teacher_style);
		iv_one = (ImageView) findViewById(R.id.iv_one);
		iv_two = (ImageView) findViewById(R.id.iv_two);
		iv_three = (ImageView) findViewById(R.id.iv_three);
		iv_four = (ImageView) findViewById(R.id.iv_four);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_followed_count = (TextView) findViewById(R.id.tv_followed_count);
		tv_ask_for_evaluate = (TextView) findViewById(R.id.tv_ask_for_evaluate);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		
		// Every listener is this activity, so all taps funnel into onClick and are dispatched by
		// view id; the portrait, name, city, age and school views get no listener.
		iv_back.setOnClickListener(this);
		tv_teacher_honour.setOnClickListener(this);
		tv_teacher_info.setOnClickListener(this);
		tv_teacher_style.setOnClickListener(this);
		tv_gender_border.setOnClickListener(this);
		iv_one.setOnClickListener(this);
		iv_two.setOnClickListener(this);
		iv_three.setOnClickListener(this);
		iv_four.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		tv_followed_count.setOnClickListener(this);
		tv_ask_for_evaluate.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		shareManager = new ShareManager(this);
		teacherInfoDialog = new TeacherInfoDialog(mContext);
		// The global model is read first so teacherModel is already set on the fetch path too; a
		// successful fetch overwrites it in onUpdate.
		teacherModel = global.getTeacherModel();
		
		intent = getIntent();
		if (intent != null) {
			needQuery = intent.getBooleanExtra("data", false);
			teacherId = intent.getStringExtra("teacherId");
		}
		// On the fetch path refreshData runs only from onUpdate after
		// EVENT_TEACHER_DETAIL_SUCCESS, so if the request fails the views keep their layout
		// defaults and only the failure message is shown.
		if (needQuery) {
			reqTeacherDetail = new ReqTeacherDetail(mContext, teacherId);
			reqTeacherDetail.addListener(this);
			reqTeacherDetail.doWork();
		} else {
			refreshData();
		}
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Teachers get no share menu on this page; other roles keep whatever visibility the layout
		// sets.
		if (global.getRoleType() == RoleType.TEACHER) {
			linear_share_menu.setVisibility(View.GONE);
		}
		
		// Each thumbnail takes half of the screen width left after the side padding, given as a
		// fraction of the screen width. For example, with screen_width 1080 and a padding of 60
		// the rate is (1080 - 60) / 2 / 1080 ≈ 0.472. Dividing by 2d moves the arithmetic into
		// floating point, so the fraction is not truncated to zero.
		double itemWidthRate = (screen_width - getResources().getDimensionPixelOffset(R.dimen.leftRightPadding)) / 2d / screen_width;
		iv_one.setLayoutParams(Utils.getParamR(iv_one, screen_width, itemWidthRate, 1));
		iv_two.setLayoutParams(Utils.getParamR(iv_two, screen_width, itemWidthRate, 1));
		iv_three.setLayoutParams(Utils.getParamR(iv_three, screen_width, itemWidthRate, 1));
		iv_four.setLayoutParams(Utils.getParamR(iv_four, screen_width, itemWidthRate, 1));
		
		// The avatar loads asynchronously, so teacherBitmap stays null until this callback runs,
		// and a share tapped before then uses the logo.
		imageLoader.loadImage(teacherModel.exp_avatar_200, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				teacherBitmap = loadedImage;
				// The uncropped bitmap is stored before cropping, so a failure while cropping or
				// setting the portrait still leaves a share thumbnail.
				try {
					iv_mine_portrait.refreshData(ImageUtil.centerSquareScaleBitmap(loadedImage, 100));
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
		
		// Any gender other than male or female, including null, gets the unknown border.
		if (teacherModel.teacherGender == GenderType.male) {
			tv_gender_border.setBackgroundResource(R.drawable.gender_male_border);
		} else if (teacherModel.teacherGender == GenderType.female) {
			tv_gender_border.setBackgroundResource(R.drawable.gender_female_border);
		} else {
			tv_gender_border.setBackgroundResource(R.drawable.gender_unknow_border);
		}
		
		// The label names the action a tap will take: cancel when already followed, follow
		// otherwise.
		if (teacherModel.hasFollowed) {
			tv_followed_count.setText(R.string.cancel_follow);
		} else {
			tv_followed_count.setText(R.string.follow_him);
		}
		
		tv_teacher_name.setText(teacherModel.teacher_name);
		tv_teacher_city.setText(teacherModel.city);
		// A birthday of zero or less counts as unknown, and the age view is left as it was.
		if (teacherModel.birthday > 0) {
			tv_teacher_age.setText(Utils.getAge(teacherModel.birthday, mContext));
		}
		// School, academy and department are joined with two spaces; onClick builds the same
		// string again for the evaluate request.
		tv_belong_school.setText(new StringBuilder().append(teacherModel.belong_school)
								.append("  ").append(teacherModel.belong_academe).append("  ")
								.append(teacherModel.belong_depart).toString());
		
		// Thumbnails are filled from the front of the list, four at most. Five artists fill all
		// four slots, while two artists fill only iv_one and iv_two and leave the other slots
		// untouched. A null or empty list fills none.
		if (null != teacherModel.artists && teacherModel.artists.size() > 0) {
			if (teacherModel.artists.size() > 3) {
				imageLoader.displayImage(teacherModel.artists.get(0).pic_small, iv_one, Global.getMiddleImgOption());
				imageLoader.displayImage(teacherModel.artists.get(1).pic_small, iv_two, Global.getMiddleImgOption());
				imageLoader.displayImage(teacherModel.artists.get(2).pic_small, iv_three, Global.getMiddleImgOption());
				imageLoader.displayImage(teacherModel.artists.get(3).pic_small, iv_four, Global.getMiddleImgOption());
			} else if (teacherModel.artists.size() > 2) {
				imageLoader.displayImage(teacherModel.artists.get(0).pic_small, iv_one, Global.getMiddleImgOption());
				imageLoader.displayImage(teacherModel.artists.get(1).pic_small, iv_two, Global.getMiddleImgOption());
				imageLoader.displayImage(teacherModel.artists.get(2).pic_small, iv_three, Global.getMiddleImgOption());
			} else if (teacherModel.artists.size() > 1) {
				imageLoader.displayImage(teacherModel.artists.get(0).pic_small, iv_one, Global.getMiddleImgOption());
				imageLoader.displayImage(teacherModel.artists.get(1).pic_small, iv_two, Global.getMiddleImgOption());
			} else {
				imageLoader.displayImage(teacherModel.artists.get(0).pic_small, iv_one, Global.getMiddleImgOption());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Visitors are sent to login instead of the evaluate flow, and the return skips the rest
		// of this case.
		case R.id.tv_ask_for_evaluate:
			if (global.getRoleType() == RoleType.VISITOR) {
				intent = new Intent(mContext, LoginActivity.class);
				Utils.toLeftAnim(mContext, intent, false);
				return;
			}
			// The evaluate flow gets a SimpleTeacherModel with the id, name, avatar, joined school
			// line and price. The global list type is set to FOR_EVALUATE before that screen
			// opens.
			intent = new Intent(mContext, AskForEvaluateStepOneActivity.class);
			SimpleTeacherModel simpleTeacher = new SimpleTeacherModel(teacherModel.teacherId, teacherModel.teacher_name,
					teacherModel.exp_avatar_200, new StringBuilder().append(teacherModel.belong_school).append("  ")
							.append(teacherModel.belong_academe).append("  ").append(teacherModel.belong_depart).toString(),
					teacherModel.price);
			intent.putExtra("data", simpleTeacher);
			global.setEvaluateListType(EvaluateListType.FOR_EVALUATE);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.iv_back:
			Utils.toRightAnim(mContext);
			break;
		case R.id.iv_share:
			if (global.getRoleType() == RoleType.VISITOR) {
				toShow(R.string.un_login_for_share);
				return;
			}
			// The bundled logo stands in when the avatar has not loaded yet or its bitmap has been
			// recycled.
			if (teacherBitmap == null || teacherBitmap.isRecycled()) {
				teacherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			}
			// The share text and page link are formatted from string resources with the teacher's
			// name and id.
			shareManager.shareToThirdPlatform(null, teacherModel.teacher_name, getString(R.string.share_teacher_info, teacherModel.teacher_name),
					teacherBitmap, getString(R.string.teacher_info_page, teacherModel.teacherId), teacherModel.exp_avatar_200);
			break;
		case R.id.tv_gender_border:
			// Tapping the gender badge opens the large avatar; this case alone checks teacherModel
			// for null.
			if (teacherModel == null || TextUtils.isEmpty(teacherModel.exp_avatar_800)) {
				toShow(R.string.invalid_img_path);
				return;
			}
			intent = new Intent(mContext, ImageBrowserActivity.class);
			intent.putExtra("data", teacherModel.exp_avatar_800);
			Utils.toFadeIn(mContext, intent, false);
			break;
		// Each thumbnail opens its artwork's large image only when that index exists and has a
		// non-empty pic_big; otherwise the tap does nothing.
		case R.id.iv_one:
			if (null != teacherModel.artists && teacherModel.artists.size() > 0 && !TextUtils.isEmpty(teacherModel.artists.get(0).pic_big)) {
				intent = new Intent(mContext, ImageBrowserActivity.class);
				intent.putExtra("data", teacherModel.artists.get(0).pic_big);
				Utils.toFadeIn(mContext, intent, false);
			}
			break;
		case R.id.iv_two:
			intent = new Intent(mContext, ImageBrowserActivity.class);
			if (null != teacherModel.artists && teacherModel.artists.size() > 1 && !TextUtils.isEmpty(teacherModel.artists.get(1).pic_big)) {
				intent.putExtra("data", teacherModel.artists.get(1).pic_big);
				Utils.toFadeIn(mContext, intent, false);
			}
			break;
		case R.id.iv_three:
			if (null != teacherModel.artists && teacherModel.artists.size() > 2 && !TextUtils.isEmpty(teacherModel.artists.get(2).pic_big)) {
				intent = new Intent(mContext, ImageBrowserActivity.class);
				intent.putExtra("data", teacherModel.artists.get(2).pic_big);
				Utils.toFadeIn(mContext, intent, false);
			}
			break;
		case R.id.tv_followed_count:
			if (global.getRoleType() == RoleType.VISITOR) {
				toShow(R.string.un_login_for_follow);
				return;
			}
			// The request asks for the opposite of the current follow state; the label and
			// hasFollowed change only when onUpdate reports success.
			reqFollowedTeacher = new ReqFollowedTeacher(mContext, teacherModel.teacherId, !teacherModel.hasFollowed);
			reqFollowedTeacher.addListener(this);
			reqFollowedTeacher.doWork();
			break;
		case R.id.tv_teacher_honour:
			// The three info labels share one dialog instance, each showing its own text under its
			// own title, or a no-data toast when that text is empty.
			if (!TextUtils.isEmpty(teacherModel.experience)) {
				teacherInfoDialog.showDialog(R.string.teacher_achievement, teacherModel.experience);
			} else {
				toShow(R.string.current_no_data);
				return;
			}
			break;
		case R.id.tv_teacher_info:
			if (!TextUtils.isEmpty(teacherModel.intro)) {
				teacherInfoDialog.showDialog(R.string.teacher_personal_details, teacherModel.intro);
			} else {
				toShow(R.string.current_no_data);
				return;
			}
			break;
		case R.id.tv_teacher_style:
			if (!TextUtils.isEmpty(teacherModel.style_text)) {
				teacherInfoDialog.showDialog(R.string.view_point_and_style, teacherModel.style_text);
			} else {
				toShow(R.string.current_no_data);
				return;
			}
			break;
		case R.id.iv_four:
			if (null != teacherModel.artists && teacherModel.artists.size() > 3 && !TextUtils.isEmpty(teacherModel.artists.get(3).pic_big)) {
				intent = new Intent(mContext, ImageBrowserActivity.class);
				intent.putExtra("data", teacherModel.artists.get(3).pic_big);
				Utils.toFadeIn(mContext, intent, false);
			}
			break;
		case R.id.tv_more:
			// The full artwork list is wrapped in ArtistData, and the source type tells
			// ArtistActivity it was opened from this page; a null or empty list makes the tap do
			// nothing.
			if (null != teacherModel.artists && teacherModel.artists.size() > 0) {
				intent = new Intent(mContext, ArtistActivity.class);
				intent.putExtra("data", new ArtistData(teacherModel.artists));
				intent.putExtra("sourceType", ArtistSourceType.TEACHER_DETAIL.getValue());
				Utils.toLeftAnim(mContext, intent, false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_FOLLOW_TEACHER_SUCCESS:
			// The follow state is the one this request asked for, so two quick taps that ask
			// for the same state leave it as the server holds it.
			teacherModel.hasFollowed = ((ReqFollowedTeacher) req).isFollowed();
			if (teacherModel.hasFollowed) {
				tv_followed_count.setText(R.string.cancel_follow);
			} else {
				tv_followed_count.setText(R.string.follow_him);
			}
			// Both refresh broadcasts are sent so that other screens showing follow state can
			// reload.
			sendBroadcast(new Intent(Constant.Broadcast.REFRESH_STU_MINE_INFO));
			sendBroadcast(new Intent(Constant.Broadcast.REFRESH_TEACHER_LIST_INFO));
			break;
		// A failure leaves the label and hasFollowed unchanged but still sends the same two
		// broadcasts as a success.
		case EVENT_FOLLOW_TEACHER_FAIL:
			toShow(req.getFailInfo());
			sendBroadcast(new Intent(Constant.Broadcast.REFRESH_STU_MINE_INFO));
			sendBroadcast(new Intent(Constant.Broadcast.REFRESH_TEACHER_LIST_INFO));
			break;
		case EVENT_TEACHER_DETAIL_SUCCESS:
			// The request's model replaces the one read from global, and then the whole screen is
			// filled again.
			reqTeacherDetail = (ReqTeacherDetail) req;
			teacherModel = reqTeacherDetail.getTeacherModel();
			refreshData();
			break;
		case EVENT_TEACHER_DETAIL_FAIL:
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}
	}
}
