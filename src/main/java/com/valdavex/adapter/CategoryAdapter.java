/*
 * Shows a list of DistrictObj items as single text rows from the city_item layout, with an
 * optional right-arrow icon on each row. The arrow setting is held per adapter and applies to
 * every row drawn after it changes.
 */
package com.valdavex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavex.dialogs.DistrictObj;
import com.valdavex.education.R;

import java.util.List;

/**
 * These adapter is for list view
 *
 */
public class CategoryAdapter extends TBaseAdapter<DistrictObj>{

	/**
	 * Read on every getView call, so one value covers all rows. It defaults to showing the arrow.
	 */
	private boolean showArrow=true;
	
	public CategoryAdapter(Context mContext, List<DistrictObj> list) {
		super(mContext, list);
	}

	/**
	 * The flag is set before the list is handed to the inherited single-argument refreshData, so
	 * the next getView pass already draws rows with the new arrow setting.
	 */
	public void refreshData(List<DistrictObj> list,boolean showArrow){
		
		this.showArrow=showArrow;
		refreshData(list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DistrictObj district = list.get(position);
		
		ViewHolder holder;
		
		// A new row is inflated and its TextView is cached in a holder stored as the view's tag;
		// recycled rows reuse that holder instead of calling findViewById again.
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.city_item, null);
			
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.textName = (TextView)convertView.findViewById(R.id.tv_text);
			
		}else{
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches set the drawable explicitly, because a recycled row may still carry the
		// icon from an earlier arrow setting.
		if(showArrow){
			
			holder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
		}else{
			
			holder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		holder.textName.setText(district.district_text);
		
		return convertView;
	}
	
	class ViewHolder{
		
		TextView textName;
	}
}
