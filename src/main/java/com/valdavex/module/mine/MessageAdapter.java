/*
 * Binds MessageModel items to list rows that show the content text and formatted creation time,
 * styled by read state. Tapping a row opens MessageDetailActivity with the model and the isMessage
 * flag, marks the model read, redraws the list and broadcasts REFRESH_STU_MINE_INFO.
 */
package com.valdavex.module.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.utils.Utils;

import java.util.List;

public class MessageAdapter extends TBaseAdapter<MessageModel>{

	/**
	 * Set only by the constructor and forwarded to the detail screen as the is_message extra.
	 */
	private boolean is_message = true;

	public MessageAdapter(Context context, List<MessageModel> list, boolean isMessage) {
		super(context,list);
		mContext = context;
		is_message = isMessage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MessageModel model = list.get(position);

		ViewHolder holder = null;
		// Rows are inflated once and their TextViews cached in a ViewHolder tag, so recycled views
		// skip findViewById.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.message_item, null);

			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.message_title);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_title.setText(model.contentText);

		// Both branches set the icon and the colour, so a recycled row never keeps the previous
		// item's styling.
		if (model.read) {
			holder.tv_title
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.msg_read, 0, 0, 0);
			holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.light_text));
		}else{
			holder.tv_title
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.msg_un_read, 0, 0, 0);
			holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.deep_text));
		}
		
		holder.tv_time.setText(Utils.collectionTime(model.createTime));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(mContext, MessageDetailActivity.class);
				i.putExtra("data", model);
				i.putExtra("is_message", is_message);
				Utils.toLeftAnim(mContext, i,false);
				
				// Changing the shared model and then calling notifyDataSetChanged redraws this row
				// with the read icon and colour.
				model.read = true;
				notifyDataSetChanged();
				mContext.sendBroadcast(new Intent(
						Constant.Broadcast.REFRESH_STU_MINE_INFO));
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_title;
		TextView tv_time;
	}
}
