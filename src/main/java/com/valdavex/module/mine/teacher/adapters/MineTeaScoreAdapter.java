/*
 * Lists score entries for a teacher's scored or unscored screen, each showing artwork, artist
 * name, a score widget, student avatar, student name and relative creation time. The has_score
 * flag set at construction controls two things: whether the NormalScoreView is shown, and which
 * source type goes with the whole model to ScoreDetailActivity on a tap. The adapter takes the
 * ImageLoader singleton itself rather than receiving one. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.valdavex.module.mine.teacher.adapters;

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

public class MineTeaScoreAdapter extends TBaseAdapter<ScoreModel>
{

	private ImageLoader imageLoader;
	private boolean has_score;

	public MineTeaScoreAdapter(Context mContext, boolean has_score)
	{
		super(mContext, null);
		this.has_score = has_score;
		// ImageLoader.getInstance returns the library's shared singleton, which must be configured
		// with init before the first displayImage call.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ScoreModel model = list.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mine_score_item, null);
			holder.relative_img = convertView.findViewById(R.id.relative_img);
			holder.iv_score_image = (ImageView) convertView.findViewById(R.id.iv_score_image);
			holder.normal_score_view = (NormalScoreView) convertView.findViewById(R.id.normal_score_view);
			holder.tv_artist_name = (TextView) convertView.findViewById(R.id.tv_artist_name);
			holder.iv_student_icon = (ImageView) convertView.findViewById(R.id.iv_student_icon);
			holder.tv_student_name = (TextView) convertView.findViewById(R.id.tv_student_name);
			holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.relative_asker = convertView.findViewById(R.id.relative_asker);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Set visible on every bind regardless of the model, so no row keeps it hidden.
		holder.relative_asker.setVisibility(View.VISIBLE);
		// The score is pushed into the widget even when has_score hides that widget further down.
		holder.normal_score_view.refreshScore(model.score_value, true);
		holder.tv_artist_name.setText(model.score_artist_name);
		imageLoader.displayImage(model.pic_small, holder.iv_score_image, Global.getBigImgOption());
		// Unlike the evaluate-order adapter, this resizes the image view itself, using
		// Utils.getParamR with screen_width and the factors 1 and 0.8.
		holder.iv_score_image.setLayoutParams(Utils.getParamR(holder.iv_score_image, screen_width, 1, 0.8));
		// Both branches set visibility so that a recycled row cannot keep a state from an earlier
		// bind.
		if (has_score)
		{
			holder.normal_score_view.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.normal_score_view.setVisibility(View.GONE);
		}
		imageLoader.displayImage(model.stu_avatar_200, holder.iv_student_icon, Global.getPortraitOption());
		holder.tv_student_name.setText(model.user_name);
		holder.tv_create_time.setText(Utils.getTimeDiff(model.create_time, mContext));
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ScoreDetailActivity.class);
				// The whole ScoreModel goes under "data"; this compiles only because it matches
				// one of the putExtra overloads for Serializable or Parcelable values.
				intent.putExtra("data", model);
				if (has_score)
				{
					intent.putExtra("sourceType", ScoreSourceType.TEA_HAS_SCORE.getValue());
				}
				else
				{
					intent.putExtra("sourceType", ScoreSourceType.TEA_UN_SCORE.getValue());
				}
				Utils.toLeftAnim(mContext, intent, false);
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		View relative_img, relative_asker;
		TextView tv_student_name, tv_artist_name, tv_create_time;
		NormalScoreView normal_score_view;
		ImageView iv_student_icon, iv_score_image;
	}
}
