/*
 * Shows one school's academies as titled blocks, each listing its departments two per row, and
 * opens a teacher search when a department is tapped. initDataAfterOnCreate reads the
 * CategorySchoolModel from the "data" extra and titles the screen with the school name. It then
 * adds one block per academe built by generateGridView, which adds one row per department pair
 * built by generateGridViewItem. Each department cell stores "depart_id,count" in its view tag,
 * and the shared clickListener splits that tag to fill the search intent, so the tag format and
 * the listener must change together.
 */
package com.valdavex.module.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.home.CategoryAcademeModel;
import com.valdavex.home.CategoryDepartModel;
import com.valdavex.home.CategorySchoolModel;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;

public class ArtistCategoryAcitivity extends BaseActivity<Object> implements View.OnClickListener {
	
	/**
	 * Created once views exist and reused for every block and row inflated below.
	 */
	private LayoutInflater inflater;
	/**
	 * School chosen on the previous screen; its list holds the academes, and each academe's list
	 * holds the departments.
	 */
	private CategorySchoolModel categorySchoolModel;
	/**
	 * Container that receives one generated block per academe, in list order.
	 */
	private LinearLayout linear_school;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.artist_category_filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		inflater = LayoutInflater.from(mContext);
		linear_school = (LinearLayout) findViewById(R.id.linear_school);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		if(intent != null){
			categorySchoolModel = (CategorySchoolModel) intent.getSerializableExtra("data");
			setTitleStr(categorySchoolModel.school_name);
		}
		
		for (CategoryAcademeModel academeModel : categorySchoolModel.list) {
			linear_school.addView(generateGridView(academeModel));
		}
	}

	private View generateGridView(CategoryAcademeModel academeModel) {
		View view = inflater.inflate(R.layout.artist_category_grid, null, false);
		View linear_academe_name = view.findViewById(R.id.linear_academe_name);
		LinearLayout linear_academe = (LinearLayout) view.findViewById(R.id.linear_academe);
		TextView tv_academe = (TextView) view.findViewById(R.id.tv_academe);
		
		tv_academe.setText(academeModel.academe_name);
		
		// two departments per row; an odd last one gets an empty second slot
		for (int i = 0; i < academeModel.list.size(); i = i+2) {
			// Worked case: with 5 departments, i takes 0, 2 and 4; at i = 4, i+1 equals 5, so the
			// last row gets index 4 and a null second slot. With 0 departments the loop body never
			// runs.
			if(i+1 == academeModel.list.size()){
				linear_academe.addView(generateGridViewItem(academeModel.list.get(i), null,academeModel.academe_id));
			}else{
				linear_academe.addView(generateGridViewItem(academeModel.list.get(i),academeModel.list.get(i+1),academeModel.academe_id));
			}
		}
		
		// Margins are in pixels. The title gets a top margin of 70 either way, but an academe with
		// no departments gets a bottom margin of 120 instead of 40.
		if(academeModel.list.size() > 0){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 40;
			params.topMargin = 70;
			linear_academe_name.setLayoutParams(params);
		}else{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 120;
			params.topMargin = 70;
			linear_academe_name.setLayoutParams(params);
		}
		
		return view;
	}

	private View generateGridViewItem(CategoryDepartModel departModel1,CategoryDepartModel departModel2, int academe_id) {
		View view = inflater.inflate(R.layout.artist_category_grid_item, null, false);
		View linear_first = view.findViewById(R.id.linear_first);
		TextView tv_category_name_first = (TextView) view.findViewById(R.id.tv_category_name_first);
		TextView tv_category_count_first = (TextView) view.findViewById(R.id.tv_category_count_first);
		TextView tv_parenthesis_first = (TextView) view.findViewById(R.id.tv_parenthesis_first);
		
		tv_category_name_first.setText(mContext.getString(R.string.artist_name_args, departModel1.depart_name));
		tv_category_count_first.setText(""+departModel1.count);
		
		resetTextSize(tv_category_name_first, tv_category_count_first, tv_parenthesis_first,departModel1.depart_name);
		
		// The clickListener splits this tag on the comma, so index 0 must stay the id and index 1
		// must stay the count.
		linear_first.setTag(departModel1.depart_id+","+departModel1.count);
		
		View linear_second = view.findViewById(R.id.linear_second);
		TextView tv_category_name_second = (TextView) view.findViewById(R.id.tv_category_name_second);
		TextView tv_category_count_second = (TextView) view.findViewById(R.id.tv_category_count_second);
		TextView tv_parenthesis_second = (TextView) view.findViewById(R.id.tv_parenthesis_second);
		if(departModel2 != null){
			linear_second.setTag(departModel2.depart_id+","+departModel2.count);
			linear_second.setVisibility(View.VISIBLE);
			tv_category_name_second.setText(mContext.getString(R.string.artist_name_args, departModel2.depart_name));
			tv_category_count_second.setText(""+departModel2.count);
			
			resetTextSize(tv_category_name_second, tv_category_count_second, tv_parenthesis_second,departModel2.depart_name);
		}else{
			// INVISIBLE rather than GONE, so the empty slot still takes its share of the row.
			linear_second.setVisibility(View.INVISIBLE);
		}
		linear_first.setOnClickListener(clickListener);
		linear_second.setOnClickListener(clickListener);
		return view;
	}
	
	/**
	 * Picks sizes from the department name length: more than 10 characters gives 10 with count
	 * padding 7/8; 9 or 10 gives 12 with padding 4/4; 8 or fewer gives 14 and leaves padding
	 * unchanged. For example, a 9-character name lands in the 12 branch. setTextSize(float) uses
	 * sp units.
	 */
	private void resetTextSize(TextView LeftView,TextView leftCount,TextView rightView,String artistText){
		if(artistText.length()>10){
			LeftView.setTextSize(10);
			leftCount.setTextSize(10);
			leftCount.setPadding(0, 7, 0, 8);
			rightView.setTextSize(10);
		}else if(artistText.length()>8){
			LeftView.setTextSize(12);
			leftCount.setTextSize(12);
			leftCount.setPadding(0, 4, 0, 4);
			rightView.setTextSize(12);
		}
		else{
			LeftView.setTextSize(14);
			leftCount.setTextSize(14);
			rightView.setTextSize(14);
		}
	}
	// tag holds "depart_id,count"
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// For a tag such as "12,30", depart_id is sent as the string "12" and count as the
			// Integer 30.
			String[] arrays = v.getTag().toString().split(",");
			if(arrays != null && arrays.length > 0){
				intent = new Intent(mContext,TeacherSearchResultActivity.class);
				intent.putExtra("depart_id", arrays[0]);
				intent.putExtra("count", Integer.valueOf(arrays[1]));
				Utils.toLeftAnim(mContext, intent, false);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener; department cells use clickListener
		// instead.
		switch (v.getId()) {
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		}
	}
}
