/*
 * Lets the user pick domain categories from a grid and hands the choice back to the caller. The
 * incoming TeacherDomainInfo's codes seed the selectedDomains map. Each grid tap toggles an entry
 * by area_id. The confirm button writes the map back into that same info object and returns it
 * under the "data" extra. initDataAfterOnCreate needs artistDomains and grid_domain, which
 * initViewAfterOnCreate sets, to be in place first.
 */
package com.valdavex.module.mine.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.education.R;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.teacher.adapters.TeacherDomainsAdapter;
import com.valdavex.module.mine.teacher.models.TeacherDomainInfo;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DomainsActivity extends BaseActivity<Object> implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private List<DomainCategoryEntity>		artistDomains;
	
	private TeacherDomainInfo					domainInfo;
	
	private GridView								grid_domain;
	
	private TeacherDomainsAdapter				adapter;
	
	private StringBuilder						domainTextBuilder;
	
	/**
	 * Keyed by area_id with the category name as value; being a HashMap, the codes and text
	 * written out follow its key iteration order, not the grid order.
	 */
	private HashMap<Integer, String>				selectedDomains	= new HashMap<Integer, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so it already exists when the base class's
		// creation step runs.
		setContentView(R.layout.teacher_domains_layout);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViewAfterOnCreate()
	{
		artistDomains = global.getDomains();
		
		grid_domain = (GridView) findViewById(R.id.grid_domain);
		grid_domain.setOnItemClickListener(this);
		
		setTitleStrId(R.string.domain_text);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		getRightTV(R.string.confim_text).setOnClickListener(this);
	}
	
	@Override
	public void initDataAfterOnCreate()
	{
		intent = getIntent();
		if(intent != null)
		{
			// The caller must supply a TeacherDomainInfo under "data", because
			// domainInfo.domainCodes is dereferenced below without a check.
			domainInfo = (TeacherDomainInfo) intent.getSerializableExtra("data");
		}
		adapter = new TeacherDomainsAdapter(mContext, artistDomains, domainInfo.domainCodes);
		grid_domain.setAdapter(adapter);
		domainTextBuilder = new StringBuilder();
		
		initData(domainInfo.domainCodes);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		TextView tv_category = (TextView) view.findViewById(R.id.tv_category);
		ImageView iv_category_selected = (ImageView) view.findViewById(R.id.iv_category_selected);
		// position indexes artistDomains directly, the same list the adapter was built from, so
		// grid cells and entities line up.
		DomainCategoryEntity entity = artistDomains.get(position);
		Set<Integer> keySet = selectedDomains.keySet();
		// Toggle: an area_id already held is removed and its cell unmarked; otherwise it is added
		// with its name and the check icon shown. The cell views are changed directly, without
		// going through the adapter.
		if(keySet.contains(entity.area_id))
		{
			selectedDomains.remove(entity.area_id);
			tv_category.setSelected(false);
			iv_category_selected.setVisibility(View.GONE);
		}
		else
		{
			selectedDomains.put(entity.area_id, entity.artist_category_name);
			tv_category.setSelected(true);
			iv_category_selected.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.iv_left:
				Utils.toRightAnim(mContext);
				break;
			
			case R.id.tv_right:
				// generateData must run before the extra is built so the returned object carries
				// the updated codes and text.
				generateData();
				intent = new Intent();
				intent.putExtra("data", domainInfo);
				Utils.toRightAnimForResult(mContext, intent);
				
				break;
		}
	}
	
	/**
	 * Writes the selected domains into domainInfo as codes and comma-joined text.
	 */
	private void generateData()
	{
		// A comma is added only once the builder is non-empty, so two selections named A and B
		// become "A,B".
		Set<Integer> keySet = selectedDomains.keySet();
		if(keySet.size() > 0)
		{
			// The existing codes list is cleared and refilled in place rather than replaced.
			domainInfo.domainCodes.clear();
			for(Integer domainId : keySet)
			{
				domainInfo.domainCodes.add(domainId);
				if(domainTextBuilder.length() > 0)
				{
					domainTextBuilder.append(",").append(selectedDomains.get(domainId));
				}
				else
				{
					domainTextBuilder.append(selectedDomains.get(domainId));
				}
			}
			
			domainInfo.domainText = domainTextBuilder.toString();
		}
		else
		{
			// With nothing selected, the text becomes empty and the codes become a fresh empty
			// list.
			domainInfo.domainText = "";
			domainInfo.domainCodes = new ArrayList<Integer>();
		}
	}
	
	/**
	 * Pre-selects the domains whose codes were passed in.
	 */
	private void initData(List<Integer> domainCodes)
	{
		// Only codes matching an area_id in artistDomains are pre-selected; passed codes with no
		// matching category never enter selectedDomains.
		if(artistDomains != null && artistDomains.size() > 0)
		{
			for (DomainCategoryEntity entity : artistDomains)
			{
				if(domainCodes.contains(entity.area_id))
				{
					selectedDomains.put(entity.area_id, entity.artist_category_name);
				}
			}
		}
	}
}
