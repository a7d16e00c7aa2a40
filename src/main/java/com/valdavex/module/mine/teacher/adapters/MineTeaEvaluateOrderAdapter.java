/*
 * Lists a teacher's evaluation orders, each with an artwork image, artist name, student avatar,
 * student name and relative creation time. The has_evaluated flag, fixed at construction, decides
 * what a tap sends to EvaluateDetailActivity. Evaluated orders send their work_id, and pending
 * ones send the result of scoreToEvaluate(), each with a matching source type. Images load through
 * the ImageLoader passed in by the caller, and rows are recycled through a ViewHolder kept in the
 * view tag.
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
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.module.evaluate.EvaluateDetailActivity;
import com.valdavex.module.mine.teacher.models.TeacherEvluateOrder;
import com.valdavex.utils.Utils;

public class MineTeaEvaluateOrderAdapter extends TBaseAdapter<TeacherEvluateOrder> {
    private ImageLoader imageLoader;
    /**
     * One adapter instance serves either the evaluated list or the pending list, never a mix,
     * because this flag does not change after construction.
     */
    private boolean has_evaluated;

    public MineTeaEvaluateOrderAdapter(Context mContext, boolean has_evaluated, ImageLoader imageLoader) {
        super(mContext, null);
        this.imageLoader = imageLoader;
        this.has_evaluated = has_evaluated;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TeacherEvluateOrder model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mine_tea_evaluate_item, null);
            holder = new ViewHolder();
            holder.relative_img = convertView.findViewById(R.id.relative_img);
            holder.iv_artist_img = (ImageView) convertView.findViewById(R.id.iv_artist_img);
            holder.tv_artist_name = (TextView) convertView.findViewById(R.id.tv_artist_name);
            // The student avatar is found by id iv_teacher_icon and the time text by id
            // tv_to_evaluate; the holder field names follow the data shown, not the ids.
            holder.iv_student_icon = (ImageView) convertView.findViewById(R.id.iv_teacher_icon);
            holder.tv_student_name = (TextView) convertView.findViewById(R.id.tv_student_name);
            holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_to_evaluate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Re-applied on every bind, recycled rows included; the container's size comes from
        // Utils.getParamL given screen_width and the factors 1 and 0.8.
        holder.relative_img.setLayoutParams(Utils.getParamL(holder.relative_img, screen_width, 1, 0.8));
        imageLoader.displayImage(model.pic_small, holder.iv_artist_img, Global.getBigImgOption());
        holder.tv_artist_name.setText(model.artist_name);
        imageLoader.displayImage(model.stu_avatar_200, holder.iv_student_icon, Global.getPortraitOption());
        // create_time is turned into display text relative to now by Utils.getTimeDiff, which also
        // takes the context.
        holder.tv_create_time.setText(Utils.getTimeDiff(model.create_time, mContext));
        holder.tv_student_name.setText(model.student_name);
        // A fresh listener is attached on each bind so that a recycled row opens the model of its
        // current position, captured through the final local.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EvaluateDetailActivity.class);
                // Both branches write the same "data" key, so the receiving screen must read it
                // according to the sourceType sent alongside.
                if (has_evaluated) {
                    intent.putExtra("sourceType", EvaluateSourceType.TEA_HAS_EVALUATE.getValue());
                    intent.putExtra("data", model.work_id);
                } else {
                    intent.putExtra("sourceType", EvaluateSourceType.TEA_UN_EVALUATE.getValue());
                    intent.putExtra("data", model.scoreToEvaluate());
                }
                Utils.toLeftAnim(mContext, intent, false);
            }
        });
        return convertView;
    }

    class ViewHolder {
        View relative_img;
        TextView tv_student_name, tv_artist_name, tv_create_time;
        ImageView iv_student_icon, iv_artist_img;
    }
}
