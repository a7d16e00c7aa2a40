/*
 * Grid of domain categories taken from global.getDomains(). Tapping a cell opens
 * TeacherSearchResultActivity with that domain's "count" and its area_id as the string extra
 * "area_id". The list is kept in a field so a tapped position maps back to its entity.
 */
package com.valdavex.module.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.education.R;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.evaluate.adapters.DomainsAdapter;
import com.valdavex.utils.Utils;

import java.util.List;

public class DomainCategoryFrag extends BaseFragment<Object> implements AdapterView.OnItemClickListener{
	
	private GridView domains_grid;
	private DomainsAdapter adapter;
	private List<DomainCategoryEntity> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.domain_category);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initViewAfterOnCreate() {
		domains_grid = (GridView) contentView.findViewById(R.id.grid_domain);
		domains_grid.setOnItemClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		list = global.getDomains();
		adapter = new DomainsAdapter(mContext, list);
		domains_grid.setAdapter(adapter);
	}
	@Override
	public void refreshFragData() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// The position indexes the same list the adapter was given, so both must stay the same
		// object.
		DomainCategoryEntity artistCategroryentity = list.get(position);
		intent = new Intent(mContext,TeacherSearchResultActivity.class);
		intent.putExtra("count", artistCategroryentity.count);
		// Sent as a String, in the same form that ArtistCategoryAcitivity uses for its depart_id
		// extra.
		intent.putExtra("area_id", String.valueOf(artistCategroryentity.area_id));
		Utils.toLeftAnim(mContext, intent, false);
	}
}
