/*
 * List adapter that shows one art-major category per row: the formatted major name and its count
 * of people. Rows are reused through convertView with a ViewHolder tag. getView picks one of three
 * text sizes and count paddings from the formatted name's character length, so longer names are
 * drawn smaller. getTextViewLength returns the pixel width a TextView's paint gives a string.
 */
package com.valdavex.module.teacher.adapters;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.education.R;
import com.valdavex.home.CategoryAcademeModel;

import java.util.List;

/**
 * 艺术专业
 */

public class ArttisCategoryAdapter extends TBaseAdapter<CategoryAcademeModel> {
    public ArttisCategoryAdapter(Context mContext,
                                 List<CategoryAcademeModel> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CategoryAcademeModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root's layout parameters are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.artist_category_item, null);

            holder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
            holder.tv_category_count = (TextView) convertView.findViewById(R.id.tv_category_count);
            holder.tv_parenthesis = (TextView) convertView.findViewById(R.id.tv_parenthesis);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The name is wrapped in the artist_name_args format before its length is checked, so the
        // thresholds apply to the formatted text.
        String artistText = mContext.getString(R.string.artist_name_args, model.academe_name);

        // The thresholds count characters. For example, 11 or more characters gives size 10 with 7
        // and 8 top and bottom count padding, 9 or 10 gives size 12 with 4 and 4, and 8 or fewer
        // gives size 14 with none. Every branch sets all three views, because a recycled row still
        // carries the sizes of the row it last showed.
        if (artistText.length() > 10) {
            holder.tv_category_name.setTextSize(10);
            holder.tv_category_count.setTextSize(10);
            holder.tv_category_count.setPadding(0, 7,0,8);
            holder.tv_parenthesis.setTextSize(10);
        } else if (artistText.length() > 8) {
            holder.tv_category_name.setTextSize(12);
            holder.tv_category_count.setTextSize(12);
            holder.tv_category_count.setPadding(0, 4,0,4);
            holder.tv_parenthesis.setTextSize(12);
        } else {
            holder.tv_category_name.setTextSize(14);
            holder.tv_category_count.setTextSize(14);
            holder.tv_category_count.setPadding(0, 0,0,0);
            holder.tv_parenthesis.setTextSize(14);
        }

        holder.tv_category_name.setText(artistText);
        // The count is joined directly to the count_of_people suffix text.
        holder.tv_category_count.setText(model.count + mContext.getString(R.string.count_of_people));
        return convertView;
    }

    class ViewHolder {
        TextView tv_category_name;
        TextView tv_parenthesis;
        TextView tv_category_count;
    }

    public float getTextViewLength(TextView textView, String text) {
        // measureText uses the paint's current text size, so the width depends on the size last
        // set on that view.
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        float textLength = paint.measureText(text);
        return textLength;
    }

}
