/*
 * Binds a student's evaluation records to list rows, one EvaluateModel per row, showing the
 * artwork, the first teacher evaluation and a refund or pay button. getView reuses a cached
 * ViewHolder on recycled rows and fills the teacher area. It then sets the button views in two
 * ordered passes: first by the sourceType fixed at construction, then by the record's refund
 * state, which can override the first pass. Button taps go to the RefundInterface callback with
 * the row position, and row taps open EvaluateDetailActivity with the record; getEvaluateText
 * supplies the evaluation text shown.
 */
package com.valdavex.module.mine.student.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.enums.EvaluateStatusType;
import com.valdavex.enums.RefoundType;
import com.valdavex.interfaces.RefundInterface;
import com.valdavex.module.evaluate.EvaluateDetailActivity;
import com.valdavex.module.evaluate.models.EvaluateDataModel;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.evaluate.models.TeacherEvaluateModel;
import com.valdavex.utils.Utils;

public class MineStuEvaluateAdapter extends TBaseAdapter<EvaluateModel>{
	/**
	 * Supplied by the caller and used on every bind for both the teacher portrait and the artwork
	 * thumbnail.
	 */
	private ImageLoader imageLoader;
	/**
	 * Receives taps on the apply/pay button as the row position plus sourceType.
	 */
	private RefundInterface refundInterface;
	/**
	 * Fixed for the adapter's life; it picks the button layout in getView and is passed on to both
	 * click targets. It must not be null, since a switch on a null enum throws
	 * NullPointerException.
	 */
	private EvaluateSourceType sourceType;
	
	public MineStuEvaluateAdapter(Context mContext, ImageLoader imageLoader,RefundInterface refundInterface,EvaluateSourceType sourceType) {
		// No list is given here; getView reads its rows by position from the inherited list.
		super(mContext, null);
		this.imageLoader = imageLoader;
		this.refundInterface = refundInterface;
		this.sourceType = sourceType;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EvaluateModel model = list.get(position);
		ViewHolder holder;
		// A recycled row keeps whatever text and visibility its last record set, so the views
		// below are set on every bind, not only when the holder is created.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.mine_stu_evaluate_item, null);
			holder = new ViewHolder();
			holder.tv_artist_title = (TextView) convertView.findViewById(R.id.tv_artist_title);
			holder.iv_artist_img  = (ImageView) convertView.findViewById(R.id.iv_artist_img);
			holder.tv_apply_for_refound = (TextView) convertView.findViewById(R.id.tv_apply_for_refound);
			holder.tv_refound_status = (TextView) convertView.findViewById(R.id.tv_refound_status);
			holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_to_evaluate);
			holder.iv_teacher_icon = (ImageView) convertView.findViewById(R.id.iv_teacher_icon);
			holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_student_name);
			holder.tv_belong_school = (TextView) convertView.findViewById(R.id.tv_belong_school);
			holder.tv_evaluate_text = (TextView) convertView.findViewById(R.id.tv_evaluate_text);
			holder.tv_evaluate_tip = (TextView) convertView.findViewById(R.id.tv_evaluate_tip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_artist_title.setText(model.artist_name);
		
		// Only the first teacher evaluation is shown. If there is none, the teacher views are
		// cleared.
		if(model.teacherEvaluates!=null&&model.teacherEvaluates.size()>0){
			TeacherEvaluateModel teacherEvaluateModel = model.teacherEvaluates.get(0);
			
			imageLoader.displayImage(teacherEvaluateModel.exp_avatar_200, holder.iv_teacher_icon,
					Global.getPortraitOption());
			
			holder.tv_teacher_name.setText(teacherEvaluateModel.teacher_name);
			holder.tv_belong_school.setText(teacherEvaluateModel.belong_school);
			String evaluate_text = getEvaluateText(teacherEvaluateModel);
			// With no text found the tip label is hidden; tv_evaluate_text is written only when
			// there is text to show.
			if(TextUtils.isEmpty(evaluate_text)){
				holder.tv_evaluate_tip.setVisibility(View.GONE);
			}else{
				holder.tv_evaluate_tip.setVisibility(View.VISIBLE);
				holder.tv_evaluate_text.setText(evaluate_text);
			}
		}else{
			// The loader is still called, with no URI, so the portrait view is rebound for this
			// row instead of being left to the previous record.
			imageLoader.displayImage(null, holder.iv_teacher_icon, Global.getPortraitOption());
			holder.tv_teacher_name.setText("");
			holder.tv_belong_school.setText("");
			holder.tv_evaluate_text.setText("");
			holder.tv_evaluate_tip.setVisibility(View.GONE);
		}
		
		// artistImgModel is dereferenced here and again for the thumbnail, so every record needs
		// one.
		holder.tv_create_time.setText(Utils.getTimeDiff(model.artistImgModel.artist_create_time,mContext));
		
		
		switch(sourceType){
		case STU_HAS_EVALUATE:
			holder.tv_apply_for_refound.setVisibility(View.GONE);
			holder.tv_refound_status.setVisibility(View.GONE);
			break;
		case STU_UN_EVALUATE:
			// Only an expired pending evaluation offers a refund; any other pending record gets
			// the tip, the button and the status all hidden.
			if(model.evaluateStatusType == EvaluateStatusType.EXPIRE_EVALUATE){
				holder.tv_apply_for_refound.setVisibility(View.VISIBLE);
				holder.tv_refound_status.setVisibility(View.GONE);
				holder.tv_apply_for_refound.setText(R.string.apply_for_refund);
			}else {
				holder.tv_evaluate_tip.setVisibility(View.GONE);
				holder.tv_apply_for_refound.setVisibility(View.GONE);
				holder.tv_refound_status.setVisibility(View.GONE);
			}
			// Both pending cases clear the evaluation text, whatever the teacher branch set above.
			holder.tv_evaluate_text.setText("");

			break;
		case STU_UN_PAY:
			// The same button serves as the pay action here; its tap still goes to
			// refundInterface.select, which receives sourceType alongside the position.
			holder.tv_apply_for_refound.setVisibility(View.VISIBLE);
			holder.tv_refound_status.setVisibility(View.GONE);
			holder.tv_evaluate_tip.setVisibility(View.GONE);
			holder.tv_evaluate_text.setText("");
			holder.tv_apply_for_refound.setText(R.string.pay_for_evaluate);
			break;
		}
		
		
		// Runs after the switch so refund state wins: for STU_UN_EVALUATE with an expired record
		// the switch shows the refund button, then a refoundType other than NORMAL hides it and
		// shows refoundType.getText() instead.
		if(model.refoundType != RefoundType.NORMAL){
			holder.tv_apply_for_refound.setVisibility(View.GONE);
			holder.tv_refound_status.setVisibility(View.VISIBLE);
			holder.tv_refound_status.setText(model.refoundType.getText());
		}
		
		// A new listener is attached on each bind so a recycled row reports its current position,
		// not the one it was created for.
		holder.tv_apply_for_refound.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refundInterface.select(position,sourceType);
			}

		});
		
		// Layout params are recomputed from screen_width on each bind, before the artwork loads
		// into the view.
		holder.iv_artist_img.setLayoutParams(Utils.getParamL(holder.iv_artist_img, screen_width, 1, 0.8));
		imageLoader.displayImage(model.artistImgModel.pic_small, holder.iv_artist_img,Global.getBigImgOption());
		
		// The detail screen receives the record itself and the value of sourceType, so it knows
		// which list the record came from.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,EvaluateDetailActivity.class);
				intent.putExtra("data", model);
				intent.putExtra("sourceType", sourceType.getValue());
				Utils.toLeftAnim(mContext, intent,false);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Returns the first non-empty evaluate_text in list order, or null when the list is null,
	 * empty, or holds only empty texts; for texts "", null, "Good", "Fine" it returns "Good".
	 */
	private String getEvaluateText(TeacherEvaluateModel teacherEvaluateModel){
		String text = null;
		if(teacherEvaluateModel.evaluateDataList!=null&&teacherEvaluateModel.evaluateDataList.size()>0){
			for(EvaluateDataModel evaluateDataModel:teacherEvaluateModel.evaluateDataList){
				if(!TextUtils.isEmpty(evaluateDataModel.evaluate_text)){
					text = evaluateDataModel.evaluate_text;
					break;
				}
			}
		}
		return text;
	}

	/**
	 * Caches a row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder{
		TextView tv_artist_title;
		ImageView iv_artist_img;
		TextView tv_apply_for_refound;
		TextView tv_refound_status;
		TextView tv_create_time;
		
		ImageView iv_teacher_icon;
		TextView tv_teacher_name;
		TextView tv_belong_school;
		TextView tv_evaluate_text;
		TextView tv_evaluate_tip;
	}
}
