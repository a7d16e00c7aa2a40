/*
 * Shows one artist from the TeacherArtistModel passed as "data": picture, name, description and
 * labels, with the screen title set to the name. Tapping the picture opens its large version in
 * ImageBrowserActivity. Two buttons open EvaluatingArtistActivity with the same model, with
 * "is_evaluate" set to false for the score request and true for the evaluation request. The score
 * request first requires a total score of at least 100. Both requests clear the global
 * SimpleTeacherModel before navigating.
 */
package com.valdavex.module.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;

/**
 * 约稿，详情页面
 * 
 */
public class ArtistDetailActivity extends BaseActivity<Object> implements View.OnClickListener {
	
	private TextView tv_artist_description;
	private TextView tv_artist_name;
	private ImageView iv_img;
	private LinearLayout linear_categories;
	private TeacherArtistModel artistModel;
	private TextView tv_ask_for_score;
	private TextView tv_ask_for_evaluate;
	private View linear_teacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.artist_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		linear_teacher = findViewById(R.id.linear_teacher);
		linear_categories = (LinearLayout) findViewById(R.id.linear_categories);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_artist_name = (TextView) findViewById(R.id.tv_artist_name);
		tv_artist_description = (TextView) findViewById(R.id.tv_artist_description);
		tv_ask_for_score = (TextView) findViewById(R.id.tv_ask_for_score);
		tv_ask_for_evaluate = (TextView) findViewById(R.id.tv_ask_for_evaluate);
		
		iv_img.setOnClickListener(this);
		tv_ask_for_score.setOnClickListener(this);
		tv_ask_for_evaluate.setOnClickListener(this);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// The teacher section of the shared layout is hidden on this screen.
		linear_teacher.setVisibility(View.GONE);
		intent = getIntent();
		if(intent != null){
			artistModel = (TeacherArtistModel) intent.getSerializableExtra("data");
			
			// The picture is resized from the screen width and the 0.8 factor before the small
			// image is loaded into it.
			iv_img.setLayoutParams(Utils.getParamLH(iv_img,screen_width, 0.8));
			imageLoader.displayImage(artistModel.pic_small, iv_img,Global.getBigImgOption());
			
			tv_artist_name.setText(artistModel.artist_name);
			tv_artist_description.setText(artistModel.artist_desc);
			
			if(artistModel.artist_labels != null && artistModel.artist_labels.size() > 0){
				// Clears existing children first, so only this model's labels appear.
				linear_categories.removeAllViews();
				int label_size = artistModel.artist_labels.size();
				// labels are added in reverse order
				for (int i = 1; i <= label_size; i++) {
					// With 3 labels, i runs 1..3 and reads indices 2, 1 and 0, so the last label
					// is shown first.
					String label = artistModel.artist_labels.get(label_size-i);
					linear_categories.addView(Utils.labelTextView(label,mContext));
				}
			}
			
			setTitleStr(artistModel.artist_name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_img:
			if(artistModel != null && !TextUtils.isEmpty(artistModel.pic_big)){
				Intent intent =new Intent(mContext, ImageBrowserActivity.class);
				intent.putExtra("data", artistModel.pic_big);
				Utils.toFadeIn(mContext, intent, false);
			}else{
				// Reached when there is no model or the large picture path is empty; no browser is
				// opened.
				toShow(R.string.invalid_img_path);
			}
			break;
		case R.id.tv_ask_for_score:
			// Below 100 points, an alert is shown and the method returns without navigating.
			if(global.getToatalScore() < 100){
				Utils.showAlertForScoring(mContext, 100);
				return;
			}
			// Resets the shared teacher selection, so the next screen starts with none.
			global.setSimpleTeacherModel(null);
			intent = new Intent(mContext, EvaluatingArtistActivity.class);
			intent.putExtra("data", artistModel);
			intent.putExtra("is_evaluate", false);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_ask_for_evaluate:
			global.setSimpleTeacherModel(null);
			intent = new Intent(mContext, EvaluatingArtistActivity.class);
			intent.putExtra("data", artistModel);
			intent.putExtra("is_evaluate", true);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		}
	}
}
