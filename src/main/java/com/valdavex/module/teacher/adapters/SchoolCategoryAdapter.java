/*
 * Adapter that shows one school per row with its professor count, reusing rows through a
 * ViewHolder tag. The count text comes from a format string, and the count's digits are coloured
 * pink and enlarged by 1.1 with spans.
 */
package com.valdavex.module.teacher.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.education.R;
import com.valdavex.home.CategorySchoolModel;

import java.util.List;

/**
 * 学校----专业---城市----类型
 */
public class SchoolCategoryAdapter extends TBaseAdapter<CategorySchoolModel> {

	public SchoolCategoryAdapter(Context mContext, List<CategorySchoolModel> list) {
		super(mContext, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CategorySchoolModel model = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.school_category_item, null);

			holder.tv_school_name = (TextView) convertView
					.findViewById(R.id.tv_school_name);
			holder.tv_professor_count = (TextView) convertView
					.findViewById(R.id.tv_professor_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_school_name.setText(model.school_name);

		// 教授人数高亮并放大
		SpannableStringBuilder style = new SpannableStringBuilder(
				mContext.getString(R.string.count_of_professor_args, model.teacher_count));
		int pinkColor = mContext.getResources().getColor(R.color.pink_text);
		// The span starts at index 4 and is as long as the count's digit string; e.g.
		// teacher_count 25 spans indexes 4 to 6. It covers the number only if the formatted text
		// places it at index 4.
		style.setSpan(new ForegroundColorSpan(pinkColor), 4, ("" + model.teacher_count).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Uses the same range; SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at the edges
		// is not styled.
		style.setSpan(new RelativeSizeSpan(1.1f), 4, ("" + model.teacher_count).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Setting the builder as the text keeps both spans in what is displayed.
		holder.tv_professor_count.setText(style);
		return convertView;
	}

	class ViewHolder {
		TextView tv_school_name;
		TextView tv_professor_count;
	}

}
