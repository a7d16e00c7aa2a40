/*
 * Shows TextValueObj items as single-text rows from the list_item layout, with each row's value
 * kept on its TextView as a tag. Views are recycled through a holder stored on the row.
 */
package com.valdavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.model.TextValueObj;

import java.util.List;

/**
 * These adapter is for list view
 *
 */
public class TextValueAdapter extends TBaseAdapter<TextValueObj>{
	
	public TextValueAdapter(Context mContext,List<TextValueObj> list){
		super(mContext, list);
		// The inflater and list are assigned here in this class as well, right after the base
		// constructor.
		this.inflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextValueObj item = list.get(position);

		ViewHolder holder;
		
		// Only new rows are inflated. Recycled rows get their cached TextView back from the tag.
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.list_item, null);
			
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.textName = (TextView)convertView.findViewById(R.id.text_name);
			
		}else{
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.textName.setText(item.text);
		// The item's value is stored as the TextView's tag, so code holding the view can read
		// value without needing the list position.
		holder.textName.setTag(item.value);
		
		return convertView;
	}
	
	class ViewHolder{
		
		TextView textName;
	}
}
