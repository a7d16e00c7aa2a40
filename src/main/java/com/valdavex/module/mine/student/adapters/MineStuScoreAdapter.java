/*
 * Binds student score records to list rows showing the artwork thumbnail, the artist name and a
 * score widget. The has_score flag, fixed at construction, decides on every bind whether the score
 * widget is visible and which ScoreSourceType value a row tap passes to ScoreDetailActivity along
 * with the record.
 */
package com.valdavex.module.mine.student.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MineStuScoreAdapter extends TBaseAdapter<ScoreModel>{
	private ImageLoader imageLoader;
	private boolean has_score;
	public MineStuScoreAdapter(Context mContext,boolean has_score) {
		super(mContext, null);
		this.has_score = has_score;
		// ImageLoader.getInstance() returns the library's shared singleton, which must be
		// initialised before any row is bound.
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ScoreModel model = list.get(position);
		ViewHolder holder;
		// The holder is created only on first inflation; recycled rows reuse the tagged holder,
		// which is why each view is set again below on every bind.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mine_score_item, null);
			holder.relative_img = convertView.findViewById(R.id.relative_img);
			holder.iv_score_image = (ImageView) convertView.findViewById(R.id.iv_score_image);
			holder.normal_score_view = (NormalScoreView) convertView.findViewById(R.id.normal_score_view);
			holder.tv_artist_name = (TextView) convertView.findViewById(R.id.tv_artist_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The score is refreshed even when has_score hides the widget, so the widget always holds
		// this row's value rather than a recycled row's.
		holder.normal_score_view.refreshScore(model.score_value, true);
		holder.tv_artist_name.setText(model.score_artist_name);
		imageLoader.displayImage(model.pic_small, holder.iv_score_image,
				Global.getBigImgOption());
		// Layout params are recomputed from screen_width each time a row is bound.
		holder.iv_score_image.setLayoutParams(Utils.getParamR(holder.iv_score_image, screen_width, 1, 0.8));
		
		if(has_score){
			holder.normal_score_view.setVisibility(View.VISIBLE);
		}else {
			holder.normal_score_view.setVisibility(View.GONE);
		}
		
		// A fresh listener per bind captures this row's model, so a recycled row opens its current
		// record.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ScoreDetailActivity.class);
				intent.putExtra("data", model);
				if(has_score){
					intent.putExtra("sourceType", ScoreSourceType.STU_HAS_SCORE.getValue());
				}else {
					intent.putExtra("sourceType", ScoreSourceType.STU_UN_SCORE.getValue());
				}
				Utils.toLeftAnim(mContext, intent,false);
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the row's views found at inflation; it is kept in the row's tag.
	 */
	class ViewHolder{
		View relative_img;
		ImageView iv_score_image;
		NormalScoreView normal_score_view;
		TextView tv_artist_name;
	}
}
