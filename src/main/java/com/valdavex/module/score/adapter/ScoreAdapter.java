/*
 * Binds score models to score_item rows. Each row shows an image, a score view and the artist,
 * school and teacher names, and a tap opens ScoreDetailActivity. Child views are cached in a
 * ViewHolder kept in the row tag. Every field and the click listener are reset on each bind, so a
 * recycled row carries nothing over from the item it showed before.
 */
package com.valdavex.module.score.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.ScoreSourceType;
import com.valdavex.module.score.ScoreDetailActivity;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalScoreView;

/**
 * 评分适配器
 */
public class ScoreAdapter extends TBaseAdapter<ScoreModel> {
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ScoreAdapter(Context mContext) {
		super(mContext, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ScoreModel model = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.score_item, null);
			holder.relative_img = convertView.findViewById(R.id.relative_img);
			holder.iv_score_image = (ImageView) convertView
					.findViewById(R.id.iv_score_image);
			holder.normal_score_view = (NormalScoreView) convertView
					.findViewById(R.id.normal_score_view);
			holder.tv_score_artist_name = (TextView) convertView
					.findViewById(R.id.tv_score_artist_name);
			holder.tv_school_name = (TextView) convertView
					.findViewById(R.id.tv_school_name);
			holder.tv_score_teacher_name = (TextView) convertView
					.findViewById(R.id.tv_score_teacher_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recomputed on every bind from screen_width with the factors 0.5 and 0.9, since the
		// holder may come from a recycled row.
		holder.iv_score_image
				.setLayoutParams(Utils.getParamR(holder.iv_score_image,
						screen_width, 0.5, 0.9));

		imageLoader.displayImage(model.pic_small, holder.iv_score_image,
				Global.getMiddleImgOption());

		holder.normal_score_view.refreshScore(model.score_value, true);

		holder.tv_score_artist_name.setText(model.score_artist_name);
		holder.tv_school_name.setText(model.firstSchoolName);
		holder.tv_score_teacher_name.setText(model.firstTeacherName);

		// A new listener per bind captures this row's final model, so a recycled view opens the
		// item it shows now and not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ScoreDetailActivity.class);
				// The whole model travels in the "data" extra, which Intent.putExtra accepts only
				// for Parcelable or Serializable objects; sourceType carries the COMMON_SCORE
				// value so the detail screen knows which path opened it.
				intent.putExtra("data", model);
				intent.putExtra("sourceType",
						ScoreSourceType.COMMON_SCORE.getValue());
				Utils.toLeftAnim(mContext, intent, false);
			}
		});
		return convertView;
	}

	class ViewHolder {
		View relative_img;
		ImageView iv_score_image;
		NormalScoreView normal_score_view;
		TextView tv_score_artist_name;
		TextView tv_school_name;
		TextView tv_score_teacher_name;
	}

}
