/*
 * Shows recommended works as list rows, each with the work image and name. Each row also shows the
 * first teacher evaluation's avatar, name, school and first non-empty comment. Tapping a row opens
 * the detail screen through a for-result launch, passing the model, the source type value and the
 * row position. Tapping the delete icon reports the position and work id to a SelectInterface.
 * Edit mode, which toggles the delete icons, can be switched at runtime with refreshToEdit, and
 * removePostion drops a row by index and redraws.
 */
package com.valdavex.module.evaluate.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.interfaces.SelectInterface;
import com.valdavex.module.evaluate.EvaluateDetailActivity;
import com.valdavex.module.evaluate.models.EvaluateDataModel;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.evaluate.models.TeacherEvaluateModel;
import com.valdavex.utils.Utils;

import java.util.List;

/**
 * 推荐评价适配器
 *
 */
public class EvaluateAdapter extends TBaseAdapter<EvaluateModel> {
    /**
     * Supplied by the caller and used for both the work picture and the teacher avatar.
     */
    private ImageLoader imageLoader;

    /**
     * Its getValue() result is sent to the detail screen as the sourceType extra.
     */
    private EvaluateSourceType sourceType;

    private boolean showEdit = false;//显示删除按钮


    private boolean showTeacherDesc = false;  //老师评价前面显示的描述框
    /**
     * Optional; delete clicks do nothing when it is null.
     */
    private SelectInterface selectInterface;

    /**
     * Passes null to the base constructor instead of a list. The showOtherArtist argument is
     * stored as showTeacherDesc.
     */
    public EvaluateAdapter(Context mContext, ImageLoader imageLoader, EvaluateSourceType sourceType, boolean showEdit, boolean showOtherArtist, SelectInterface select) {
        super(mContext, null);
        this.imageLoader = imageLoader;
        this.showEdit = showEdit;
        this.sourceType = sourceType;
        this.showTeacherDesc = showOtherArtist;

        this.selectInterface = select;
    }

    /**
     * Switches edit mode and rebinds the rows, so delete icons appear or vanish at once.
     */
    public void refreshToEdit(boolean editStatus) {
        this.showEdit = editStatus;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EvaluateModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.evaluate_item, null);
            holder = new ViewHolder();
            holder.tv_evaluate_description = (TextView) convertView.findViewById(R.id.tv_evaluate_description);
            holder.relative_img = convertView.findViewById(R.id.relative_img);
            holder.iv_evaluate_img = (ImageView) convertView.findViewById(R.id.iv_evaluate_img);
            holder.tv_artist_name = (TextView) convertView.findViewById(R.id.tv_artist_name);
            holder.iv_teacher_icon = (ImageView) convertView.findViewById(R.id.iv_teacher_icon);
            holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_student_name);
            holder.tv_belong_school = (TextView) convertView.findViewById(R.id.tv_belong_school);
            holder.tv_evaluate_text = (TextView) convertView.findViewById(R.id.tv_evaluate_text);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Visibility is set in every branch because a recycled row may carry the previous row's
        // state. With showTeacherDesc on, only row 0 shows the description.
        if (showTeacherDesc == false) {
            holder.tv_evaluate_description.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                holder.tv_evaluate_description.setVisibility(View.VISIBLE);
            } else {
                holder.tv_evaluate_description.setVisibility(View.GONE);
            }
        }

        holder.tv_artist_name.setText(model.artist_name);

        // The image container's layout params are recomputed from screen_width on every bind.
        holder.relative_img.setLayoutParams(Utils.getParamR(holder.relative_img, screen_width, 1, 0.8));
        imageLoader.displayImage(model.artistImgModel.pic_small, holder.iv_evaluate_img, Global.getBigImgOption());
        // Only the first teacher evaluation is used. When the list is null or empty, the teacher
        // avatar, name, school and comment views are not touched.
        if (model.teacherEvaluates != null && model.teacherEvaluates.size() > 0) {
            TeacherEvaluateModel teacherEvaluateModel = model.teacherEvaluates.get(0);
            imageLoader.displayImage(teacherEvaluateModel.exp_avatar_200, holder.iv_teacher_icon, Global.getPortraitOption());
            holder.tv_teacher_name.setText(teacherEvaluateModel.teacher_name);
            holder.tv_belong_school.setText(teacherEvaluateModel.belong_school);
            holder.tv_evaluate_text.setText(getFistEvluateText(teacherEvaluateModel));
        }


        // A new listener is attached on each bind so it captures this row's model and position.
        // The EVLAUTE_STATUS_CHANGED request code is handed to the launch helper along with the
        // intent.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EvaluateDetailActivity.class);
                intent.putExtra("data", model);
                intent.putExtra("sourceType", sourceType.getValue());
                intent.putExtra("position", position);
                Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.EVLAUTE_STATUS_CHANGED);
            }
        });
        // Delete icon visibility follows showEdit, which refreshToEdit changes.
        if (showEdit) {
            holder.iv_delete.setVisibility(View.VISIBLE);
        } else {
            holder.iv_delete.setVisibility(View.GONE);
        }

        // The listener only reports the row's position and work_id. Taking the row out of the list
        // is done separately through removePostion.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (selectInterface != null) {
                    selectInterface.select(position, model.work_id);
                }
            }
        });
        return convertView;
    }

    /**
     * Walks evaluateDataList in order and returns the first evaluate_text that is neither null nor
     * empty. It returns null when the list is null or empty, or has no such text. Example: texts
     * null, "" and "Nice" give "Nice".
     */
    private String getFistEvluateText(TeacherEvaluateModel teacherEvaluateModel) {
        String firstEvaluateText = null;
        if (teacherEvaluateModel.evaluateDataList != null && teacherEvaluateModel.evaluateDataList.size() > 0) {
            for (EvaluateDataModel evaluateDataModel : teacherEvaluateModel.evaluateDataList) {
                if (TextUtils.isEmpty(evaluateDataModel.evaluate_text)) {
                    continue;
                } else {
                    firstEvaluateText = evaluateDataModel.evaluate_text;
                    break;
                }
            }
        }
        return firstEvaluateText;
    }

    /**
     * Returns the adapter's own list field, not a copy.
     */
    public List<EvaluateModel> getList() {
        return list;
    }


    /**
     * Removes by index and redraws. An index outside the list makes List.remove throw
     * IndexOutOfBoundsException.
     */
    public void removePostion(int position) {
        list.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's views in its tag so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {

        //删除图标
        public ImageView iv_delete;
        //展示图片比例
        public View relative_img;
        //作品的图片
        public ImageView iv_evaluate_img;
        // 老师头像
        public ImageView iv_teacher_icon;
        //老师的名字
        public TextView tv_teacher_name;
        //作品名称
        public TextView tv_artist_name;
        //老师所属的学校
        public TextView tv_belong_school;
        //推荐评论
        public TextView tv_evaluate_text;

        //评价描述，仅第一项显示
        public TextView tv_evaluate_description;
    }
}
