/*
 * Shows a list of CityObj items as single text rows from the city_item layout, with an optional
 * right-arrow icon. The arrow setting is held per adapter and applies to every row drawn after
 * refreshData changes it.
 */
package com.valdavex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavex.dialogs.CityObj;
import com.valdavex.education.R;

import java.util.List;

/**
 * These adapter is for list view
 *
 */
public class CityAdapter extends TBaseAdapter<CityObj>{

	private boolean showArrow=true;
	
	public CityAdapter(Context mContext, List<CityObj> list) {
		super(mContext, list);
	}

	/**
	 * The arrow flag is stored before the inherited refreshData runs, so rows drawn after the
	 * refresh use the new setting.
	 */
	public void refreshData(List<CityObj> list,boolean showArrow){
		
		this.showArrow=showArrow;
		refreshData(list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CityObj city = list.get(position);
		
		ViewHolder holder;
		
		// Only a fresh row is inflated and given a holder tag; a recycled row keeps its cached
		// TextView.
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.city_item, null);
			
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.textName = (TextView)convertView.findViewById(R.id.tv_text);
			
		}else{
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The icon is reset in both branches because recycled rows keep whatever drawable they had
		// before.
		if(showArrow){
			
			holder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
		}else{
			
			holder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		// The row text comes from the city's district_text field.
		holder.textName.setText(city.district_text);
		
		return convertView;
	}
	
	class ViewHolder{
		
		TextView textName;
	}
}
