/*
 * First page of CategoryActivity: a list of schools taken from global.getCategories(). Tapping a
 * school passes its CategorySchoolModel as "data" to ArtistCategoryAcitivity, which builds that
 * school's academe and department grid. The list is kept in a field so a tapped position maps back
 * to its model.
 */
package com.valdavex.module.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavex.education.R;
import com.valdavex.home.CategorySchoolModel;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.teacher.adapters.SchoolCategoryAdapter;
import com.valdavex.utils.Utils;

import java.util.List;

public class SchoolCategoryFrag extends BaseFragment<Object> implements AdapterView.OnItemClickListener{
	
	private ListView list_school;
	private SchoolCategoryAdapter schoolFlterAdapter;
	private List<CategorySchoolModel> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.school_category);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initViewAfterOnCreate() {
		list_school = (ListView) contentView.findViewById(R.id.list_school);
		list_school.setOnItemClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		list = global.getCategories();
		schoolFlterAdapter = new SchoolCategoryAdapter(mContext, list);
		list_school.setAdapter(schoolFlterAdapter);
	}
	@Override
	public void refreshFragData() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// The position indexes the same list handed to the adapter.
		CategorySchoolModel schoolModel = list.get(position);
		intent = new Intent(mContext,ArtistCategoryAcitivity.class);
		intent.putExtra("data", schoolModel);
		Utils.toLeftAnim(mContext, intent, false);
	}
	
}
