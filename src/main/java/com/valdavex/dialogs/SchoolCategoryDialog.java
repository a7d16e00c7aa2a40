/*
 * Lets the user pick a school and then one of its departments from a two-step list. It writes both
 * names into a NormalSelectView and hands both picks to a CategoryInterface. levelType and lists
 * track which step is on screen: the top step lists the schools from the constructor, and choosing
 * one loads its departments from DBService by the school's district_code. The back icon returns to
 * the schools, and cancel closes without a choice.
 */
package com.valdavex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.adapter.CategoryAdapter;
import com.valdavex.common.Global;
import com.valdavex.db.DBService;
import com.valdavex.education.R;
import com.valdavex.enums.LeveltType;
import com.valdavex.interfaces.CategoryInterface;
import com.valdavex.view.NormalSelectView;

import java.util.ArrayList;
import java.util.List;

public class SchoolCategoryDialog extends Dialog implements AdapterView.OnItemClickListener,
        android.view.View.OnClickListener {
    private ListView listView;
    private LeveltType levelType = LeveltType.TOP_LEVEL;
    private Context mContext;
    private CategoryInterface districtInterface;
    private List<DistrictObj> schools = new ArrayList<DistrictObj>();
    private List<DistrictObj> lists;
    private ImageView iv_back;
    private NormalSelectView selectView;
    private TextView tv_cancel;

    /**
     * Picks kept between the two steps. schoolObj is set at the top step and read again when a
     * department is chosen.
     */
    private DistrictObj schoolObj, departObj;
    private DBService dbService;
    private CategoryAdapter adapter;
    public SchoolCategoryDialog(Context context,
                                List<DistrictObj> schools,
                                CategoryInterface districtInterface) {

        super(context, R.style.dialog_style);
        mContext = context;
        this.schools = schools;
        this.lists = schools;
        this.districtInterface = districtInterface;

        dbService = new DBService(mContext, Global.getInstance(mContext)
                .getDbHelper());

    }

    /**
     * Each call resets to the school step with the constructor's list, so a reopened dialog starts
     * from the schools.
     */
    public void showDialog(Context context, NormalSelectView selectView) {
        setContentView(R.layout.city_dialog);
        getWindow().setWindowAnimations(R.style.load_anim);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        listView = (ListView) findViewById(R.id.lv_listview);

        this.selectView = selectView;

        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        setCanceledOnTouchOutside(true);

        levelType = LeveltType.TOP_LEVEL;
        lists = schools;

        adapter = new CategoryAdapter(context, schools);
        listView.setAdapter(adapter);
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Restores the school list in the adapter and swaps the back icon for cancel,
            // reversing the step down made in onItemClick.
            case R.id.iv_back:
                // 这儿必须是同一个数据类型
                lists = schools;
                adapter.refreshData(lists, true);
                levelType = LeveltType.TOP_LEVEL;
                iv_back.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.VISIBLE);

                break;
            case R.id.tv_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // position is read from whichever list is on screen, so lists must always match what the
        // adapter was last given.
        DistrictObj model = lists.get(position);
        if (levelType == LeveltType.TOP_LEVEL) {
            schoolObj = model;
            // The department list replaces lists before the adapter refresh, so the next tap
            // indexes departments, not schools.
            lists = dbService.getSchoolDepartList(model.district_code);
            levelType = LeveltType.SECOND_LEVEL;
            adapter.refreshData(lists, false);
            iv_back.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.GONE);
        } else if (levelType == LeveltType.SECOND_LEVEL) {
            departObj = model;

            // districtInterface is called without a null check, so it must be non-null. The view
            // then shows both names joined by a space: school "A" and department "B" give "A B".
            districtInterface.operation(schoolObj, departObj);

            selectView.setContentText(schoolObj.district_text + " "
                    + departObj.district_text);
            dismiss();
        }
    }

}
