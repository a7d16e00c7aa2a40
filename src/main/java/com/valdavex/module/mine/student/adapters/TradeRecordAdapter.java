/*
 * Binds trade records to list rows of plain text: artist, teacher, price, time and status. Each
 * value except the status is placed into a string resource through Context.getString with a format
 * argument, so the label wording lives in the resources and only the value comes from the model.
 */
package com.valdavex.module.mine.student.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.education.R;
import com.valdavex.module.mine.student.models.TradeRecordModel;

public class TradeRecordAdapter extends TBaseAdapter<TradeRecordModel> {

	public TradeRecordAdapter(Context mContext) {
		super(mContext, null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TradeRecordModel model = list.get(position);
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag; recycled rows reuse them.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.student_trade_record_item,null);
			holder = new ViewHolder();
			holder.iv_img_icon = (ImageView) convertView.findViewById(R.id.iv_img_icon);
			holder.iv_artist_name = (TextView) convertView.findViewById(R.id.iv_artist_name);
			holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_student_name);
			holder.tv_evaluate_price = (TextView) convertView.findViewById(R.id.tv_evaluate_price);
			holder.tv_trade_time = (TextView) convertView.findViewById(R.id.tv_trade_time);
			holder.tv_trade_status = (TextView) convertView.findViewById(R.id.tv_trade_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getString with arguments formats like String.format, using the resource as the pattern;
		// every text view is set on every bind, so a recycled row never shows an earlier record's
		// values.
		holder.iv_artist_name.setText(mContext.getString(R.string.trade_artist_name_args, model.artist_name));
		holder.tv_teacher_name.setText(mContext.getString(R.string.trade_teacher_name_args, model.teacher_name));
		holder.tv_evaluate_price.setText(mContext.getString(R.string.trade_evaluate_price_args, model.evaluate_price));
		holder.tv_trade_time.setText(mContext.getString(R.string.trade_time_args, model.trade_time));
		// The status text is used exactly as the model gives it, with no format resource.
		holder.tv_trade_status.setText(model.trade_status_text);
		
		return convertView;
	}
	
	/**
	 * Holds the row's views found at inflation.
	 */
	class ViewHolder{
		ImageView iv_img_icon;
		TextView iv_artist_name;
		TextView tv_teacher_name;
		TextView tv_evaluate_price;
		TextView tv_trade_time;
		TextView tv_trade_status;
	}

	
}
