/*
 * Shows the students who follow a teacher, one row each with avatar, nickname and gender icon.
 * Tapping a row opens FansDetailActivity with the full StuPersonalInfo for that row. The caller
 * supplies the ImageLoader, and rows are recycled through a ViewHolder kept in the view tag.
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
import com.valdavex.enums.GenderType;
import com.valdavex.module.mine.student.models.StuPersonalInfo;
import com.valdavex.module.teacher.FansDetailActivity;
import com.valdavex.utils.Utils;

public class MineTeacherFansAdapter extends TBaseAdapter<StuPersonalInfo>
{

    private ImageLoader imageLoader;

    /**
     * Passes null as the initial list, so getView relies on the inherited list being filled before
     * rows are requested.
     */
    public MineTeacherFansAdapter(Context mContext, ImageLoader imageLoader)
    {
        super(mContext, null);
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final StuPersonalInfo model = list.get(position);
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.mine_teacher_fans_item, null);
            holder = new ViewHolder();
            // The avatar view is looked up by id iv_teacher_icon even though it holds the
            // student's picture.
            holder.iv_student_icon = (ImageView) convertView.findViewById(R.id.iv_teacher_icon);
            holder.tv_student_name = (TextView) convertView.findViewById(R.id.tv_student_name);
            holder.iv_student_gender = (ImageView) convertView.findViewById(R.id.iv_student_gender);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(model.stu_avatar_200, holder.iv_student_icon, Global.getPortraitOption());
        holder.tv_student_name.setText(model.nick_name);
        // Three cases: a null genderType hides the icon, male shows gender_male, and any other
        // non-null value shows gender_female. Visibility is set in every case so that recycled
        // rows are reset.
        if (model.genderType != null)
        {
            holder.iv_student_gender.setVisibility(View.VISIBLE);
            if (model.genderType == GenderType.male)
            {
                holder.iv_student_gender.setImageResource(R.drawable.gender_male);
            }
            else
            {
                holder.iv_student_gender.setImageResource(R.drawable.gender_female);
            }
        }
        else
        {
            holder.iv_student_gender.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so that the captured model matches the row's current
        // position.
        convertView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, FansDetailActivity.class);
                // The model is passed whole, which compiles only because StuPersonalInfo fits a
                // Serializable or Parcelable putExtra overload.
                intent.putExtra("data", model);
                Utils.toLeftAnim(mContext, intent, false);
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        ImageView iv_student_icon, iv_student_gender;
        TextView tv_student_name;
    }
}
