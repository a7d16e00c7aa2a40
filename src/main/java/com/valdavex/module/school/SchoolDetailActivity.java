/*
 * Shows one school's detail page, built from the SchoolModel passed in the intent under "data":
 * its name, banner image, styled professor count, motto, introduction and logo. Tapping the banner
 * opens the image in ImageBrowserActivity, and the left title button leaves the page through
 * Utils.toRightAnim. initViewAfterOnCreate looks up the views and initDataAfterOnCreate fills
 * them, so the lookup must run first.
 */
package com.valdavex.module.school;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;

/**
 * Description: 学校风采详情
 * 
 */
public class SchoolDetailActivity extends BaseActivity<Object> implements View.OnClickListener {
	private TextView tv_school_name, tv_count_of_teacher, tv_school_motto, tv_school_detail;
	private ImageView iv_school_img, iv_logo;
	private SchoolModel schoolModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.school_detail_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_school_name = (TextView) findViewById(R.id.tv_school_name);
		iv_school_img = (ImageView) findViewById(R.id.iv_school_img);
		tv_count_of_teacher = (TextView) findViewById(R.id.tv_count_of_teacher);
		tv_school_motto = (TextView) findViewById(R.id.tv_school_motto);
		tv_school_detail = (TextView) findViewById(R.id.tv_school_detail);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		setTitleStrId(R.string.school_detail_title);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		if (intent != null) {
			// The extra is cast to SchoolModel, which matches what SchoolAdapter puts under the
			// same key.
			schoolModel = (SchoolModel) intent.getSerializableExtra("data");
			tv_school_name.setText(schoolModel.school_name);
			iv_school_img.setLayoutParams(Utils.getParamL(iv_school_img, screen_width, 1.0, 0.44));
			imageLoader.displayImage(schoolModel.school_img_url, iv_school_img, Global.getBigImgOption());
			// The banner listener is attached only after a model is loaded, so without an intent
			// the banner ignores taps.
			iv_school_img.setOnClickListener(this);
			tv_school_name.setText(schoolModel.school_name);
			SpannableStringBuilder professorSpan = new SpannableStringBuilder(mContext.getString(R.string.count_of_professor,
					schoolModel.count_of_professor));
			// Same span rule as the list row: index 4 up to 4 plus the count's digit count, so a
			// count of 5 styles index 4 only.
			professorSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)), 4, ("" + schoolModel.count_of_professor)
					.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			professorSpan.setSpan(new RelativeSizeSpan(1.3f), 4, ("" + schoolModel.count_of_professor).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_count_of_teacher.setText(professorSpan);
			tv_school_motto.setText(schoolModel.motto);
			tv_school_detail.setText(schoolModel.school_introduce);
			iv_logo.setLayoutParams(Utils.getParamL(iv_logo, screen_width, 0.4, 0.565));
			imageLoader.displayImage(schoolModel.scholl_logo_url, iv_logo, Global.getBigImgOption());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.iv_school_img:
			// The browser opens only when a model was loaded and its image URL is non-empty;
			// otherwise the invalid_img_path message is shown.
			if (schoolModel != null && !TextUtils.isEmpty(schoolModel.school_img_url)) {
				intent = new Intent(mContext, ImageBrowserActivity.class);
				intent.putExtra("data", schoolModel.school_img_url);
				Utils.toFadeIn(mContext, intent, false);
			} else {
				toShow(R.string.invalid_img_path);
			}
		}
	}
}
