/*
 * Binds each SchoolModel to a list row that shows its image, its name and a styled professor
 * count. Tapping a row opens SchoolDetailActivity with that model. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.valdavex.module.school;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.utils.Utils;

import java.util.Calendar;

/**
 * Description: 学校列表的适配器
 * 
 */
public class SchoolAdapter extends TBaseAdapter<SchoolModel> {
	private ImageLoader imageLoader;
	private int today_year;

	public SchoolAdapter(Context mContext, ImageLoader imageLoader) {
		super(mContext, null);
		this.imageLoader = imageLoader;
		today_year = Calendar.getInstance().get(Calendar.YEAR);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// list, inflater and screen_width come from TBaseAdapter; the constructor passes null as
		// the initial list.
		final SchoolModel model = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.school_item, null);
			holder = new ViewHolder();
			holder.tv_school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
			holder.iv_school_img = (ImageView) convertView.findViewById(R.id.iv_school_img);
			holder.tv_count_of_professor = (TextView) convertView.findViewById(R.id.tv_count_of_teacher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The layout params and the image are reset on every bind, because a recycled row may
		// still show another school.
		holder.iv_school_img.setLayoutParams(Utils.getParamL(holder.iv_school_img, screen_width, 1.0, 0.44));
		imageLoader.displayImage(model.school_img_url, holder.iv_school_img, Global.getBigImgOption());
		holder.tv_school_name.setText(model.school_name);
		SpannableStringBuilder professorSpan = new SpannableStringBuilder(mContext.getString(R.string.count_of_professor,
				model.count_of_professor));
		// The color span and the size span both cover index 4 up to 4 plus the digit count of
		// count_of_professor, exclusive at the end; a count of 12 styles indices 4 and 5.
		professorSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)), 4, ("" + model.count_of_professor).length() + 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		professorSpan.setSpan(new RelativeSizeSpan(1.3f), 4, ("" + model.count_of_professor).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tv_count_of_professor.setText(professorSpan);
		// The listener is set again on each bind, so it captures this position's model and not one
		// from an earlier use of the recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, SchoolDetailActivity.class);
				// "data" is the key that SchoolDetailActivity reads back with
				// getSerializableExtra.
				intent.putExtra("data", model);
				Utils.toLeftAnim(mContext, intent, false);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_school_name, tv_count_of_professor;
		ImageView iv_school_img;
	}
}
