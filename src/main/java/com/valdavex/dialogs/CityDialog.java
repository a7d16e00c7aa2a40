/*
 * A modal dialog lets the user pick a province, then a city, then a district, fetching each lower
 * level over the network. showDialog must be called first: it binds the views and resets the
 * dialog to the province list given to the constructor. A tap on the first two levels starts a
 * ReqCityList request for that item's district_code, and onUpdate then swaps in the returned list
 * and advances currentLevel. Going back reuses the province and city lists held in memory. A tap
 * on the third level hands all three picks to the DistrictInterface, writes their names into the
 * NormalSelectView and closes the dialog.
 */
package com.valdavex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavex.adapter.CityAdapter;
import com.valdavex.education.R;
import com.valdavex.enums.CityLeveltType;
import com.valdavex.enums.Event;
import com.valdavex.home.https.ReqCityList;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.DistrictInterface;
import com.valdavex.view.NormalSelectView;

import java.util.List;

public class CityDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener, ReqListener{

	private List<CityObj> lists;
	private ListView listView;
	private CityAdapter adapter;
	/**
	 * currentLevel decides what a tap, a back press or a reply does.
	 */
	private CityLeveltType currentLevel = CityLeveltType.TOP_LEVEL;
	private List<CityObj> provinces;
	/**
	 * Keeps the second-level list so that going back from the third level can restore it without a
	 * new request.
	 */
	private List<CityObj> citis;
	private NormalSelectView selectView;
	private CityObj provinceObj;
	private CityObj cityObj;
	private CityObj areaObj;
	private ImageView iv_back;
	private TextView tv_cancel;
	/**
	 * Holds only the newest request; onUpdate compares each reply against it.
	 */
	private ReqCityList reqCityList;
	private DistrictInterface districtInterface;
	private Context mContext;

	public CityDialog(Context context, List<CityObj> provinces,DistrictInterface districtInterface) { 
		super(context, R.style.dialog_style);
		this.provinces = provinces;
		// onItemClick looks up the tapped row in lists, so lists must always be the list the
		// adapter is showing.
		this.lists = provinces;
		this.districtInterface = districtInterface;
		this.mContext = context;
	}


	/**
	 * ctx is only used by the adapter; requests use the context given to the constructor.
	 */
	public void showDialog(Context ctx,NormalSelectView selectView ){
		this.setContentView(R.layout.city_dialog);
		getWindow().setWindowAnimations(R.style.load_anim);		
		this.iv_back = (ImageView) this.findViewById(R.id.iv_back);
		this.tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
		this.listView = (ListView) this.findViewById(R.id.lv_listview);
		this.selectView = selectView;
		
		this.iv_back.setOnClickListener(this);
		this.tv_cancel.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		this.setCanceledOnTouchOutside(true);
		// Resetting here means a reopened dialog starts at the provinces, even if it was last
		// closed on a deeper level.
		this.currentLevel = CityLeveltType.TOP_LEVEL;
		this.lists = provinces;
		adapter = new CityAdapter(ctx, provinces);
		listView.setAdapter(adapter);
		show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_back:
			// Back steps up one level using the lists held in memory. At the top level the back
			// icon is hidden and cancel is shown instead.
			// A reply still on its way is dropped.
			this.reqCityList = null;
			if(this.currentLevel == CityLeveltType.SECOND_LEVEL){
				this.lists = provinces;
				adapter.refreshData(lists, true);
				this.currentLevel = CityLeveltType.TOP_LEVEL;
				this.iv_back.setVisibility(View.GONE);
				this.tv_cancel.setVisibility(View.VISIBLE);
			}else if(this.currentLevel == CityLeveltType.THIRD_LEVEL){
				this.lists = citis;
				adapter.refreshData(lists,true);
				this.currentLevel = CityLeveltType.SECOND_LEVEL;
				this.iv_back.setVisibility(View.VISIBLE);
				this.tv_cancel.setVisibility(View.GONE);
			}
			
			break;
			
		case R.id.tv_cancel:
			this.dismiss();
			break;
			
		}
		
	}

	// Drills down province -> city -> district; picking a district reports the full selection.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CityObj model = lists.get(position);
		if(this.currentLevel==CityLeveltType.TOP_LEVEL){
			provinceObj = model;
			this.reqCityList = new ReqCityList(mContext, model.district_code,true);
			this.reqCityList.addListener(this);
			this.reqCityList.doWork();
			// The level moves on in onUpdate, when the returned data replaces the list.

		}else if(this.currentLevel == CityLeveltType.SECOND_LEVEL){
			cityObj = model;
			// Replacing reqCityList makes any earlier pending reply fail the check in onUpdate, so
			// tapping two cities in quick succession shows only the second city's districts.
			this.reqCityList = new ReqCityList(mContext, model.district_code,true);
			this.reqCityList.addListener(this);
			this.reqCityList.doWork();
		}else{
			areaObj = model;
			districtInterface.operation(provinceObj, cityObj, areaObj);
			// The names are joined with one space after the province and two spaces after the
			// city.
			selectView.setContentText(provinceObj.district_text + " " + cityObj.district_text +"  "+  areaObj.district_text);
			this.dismiss();
		}
	}


	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_CITY_LIST_SUCCESS:
			// Only the reply to the latest tap is shown.
			if(req != this.reqCityList) break;
			this.reqCityList = (ReqCityList)req;
			if(this.currentLevel==CityLeveltType.TOP_LEVEL){
				this.currentLevel = CityLeveltType.SECOND_LEVEL;
				this.citis = reqCityList.getCities();
				this.lists = reqCityList.getCities();
				this.adapter.refreshData(this.lists, false);
				this.iv_back.setVisibility(View.VISIBLE);
				this.tv_cancel.setVisibility(View.GONE);
			}else if(this.currentLevel==CityLeveltType.SECOND_LEVEL){
				this.currentLevel = CityLeveltType.THIRD_LEVEL;
				this.lists = reqCityList.getCities();
				this.adapter.refreshData(this.lists, false);
				this.iv_back.setVisibility(View.VISIBLE);
				this.tv_cancel.setVisibility(View.GONE);
			}
			break;
		case EVENT_CITY_LIST_FAIL:
			// A failure keeps the current level and list, so the user can tap the same item again;
			// this toast is shown for any failed request, not only the newest.
			Toast.makeText(mContext, req.getFailInfo(), Toast.LENGTH_SHORT).show();
			break;
		}		
	}
	

}
