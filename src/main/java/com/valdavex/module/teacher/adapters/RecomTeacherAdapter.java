/*
 * Adapter for recommended teachers: each row shows the exp_avatar_400 image, the name, and the
 * school with the duty, and a tap opens TeacherDetailActivity. The tapped teacher reaches the
 * detail screen through global.setTeacherModel rather than through the intent. The list is passed
 * to the base class as null, so items have to be supplied before getView runs.
 */
package com.valdavex.module.teacher.adapters;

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
import com.valdavex.module.teacher.TeacherDetailActivity;
import com.valdavex.module.teacher.TeacherModel;
import com.valdavex.utils.Utils;

/**
 * 推荐老师
 */

public class RecomTeacherAdapter extends TBaseAdapter<TeacherModel> {
    /**
     * One shared ImageLoader instance serves every row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public RecomTeacherAdapter(Context mContext) {
        super(mContext, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TeacherModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.recommend_teacher_item,
                    null);
            holder.iv_recommend_image = (ImageView) convertView.findViewById(R.id.iv_recommend_image);
            holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            holder.tv_teacher_school = (TextView) convertView.findViewById(R.id.tv_teacher_school);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Loaded with the shared portrait options, then sized from screen_width with the factors
        // 0.5 and 0.8 through Utils.getParamForRecommend.
        imageLoader.displayImage(model.exp_avatar_400, holder.iv_recommend_image, Global.getPortraitOption());
        holder.iv_recommend_image.setLayoutParams(Utils.getParamForRecommend(holder.iv_recommend_image, screen_width, 0.5, 0.8, mContext));
        holder.tv_teacher_name.setText(model.teacher_name);
        // Two spaces separate school and duty, and they remain even when either field is empty.
        holder.tv_teacher_school.setText(model.belong_school + "  " + model.belong_duty);

        // A fresh listener is set on each bind, so a recycled row opens the teacher it currently
        // shows, captured through the final model.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TeacherDetailActivity.class);
                // Stored globally before the activity starts, since the intent carries no extras.
                global.setTeacherModel(model);
                Utils.toLeftAnim(mContext, intent, false);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_recommend_image;
        TextView tv_teacher_name;
        TextView tv_teacher_school;
    }
}
