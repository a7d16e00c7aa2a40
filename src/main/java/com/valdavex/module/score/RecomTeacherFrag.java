/*
 * Shows recommended teachers in a pull-to-refresh grid, loading pages through ReqRecomTeacherList
 * and passing the results to RecomTeacherAdapter. The first page is requested in
 * initDataAfterOnCreate when first_page is set, and again in refreshFragData until a load
 * succeeds. Pull-down requests page 1 and pull-up requests the next page. onUpdate either replaces
 * or appends the adapter's data, then notifies the host activity, which must implement
 * OnDataLoadFinishListener.
 */
package com.valdavex.module.score;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.teacher.TeacherModel;
import com.valdavex.module.teacher.adapters.RecomTeacherAdapter;
import com.valdavex.module.teacher.https.ReqRecomTeacherList;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshGridView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecomTeacherFrag extends BaseFragment<TeacherModel> implements PullToRefreshBase.OnPullRefreshListener<GridView>, ReqListener
{
    private RecomTeacherAdapter recomTeacherAdapter;
    private ReqRecomTeacherList reqRecomTeacherList;
    private Bundle bundle;
    private List<TeacherModel> list = new ArrayList<TeacherModel>();
    private boolean is_evaluate;
    private TextView tv_score_tip;

    public void onCreate(Bundle savedInstanceState)
    {
        setContenLayout(R.layout.score_recom_child_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate()
    {
        tv_score_tip = (TextView) contentView.findViewById(R.id.tv_score_tip);
        gridView = (PullToRefreshGridView) contentView.findViewById(R.id.gridview);
        Utils.initListView(gridView, mContext, screen_width);

        gridView.setOnRefreshListener(this);
        
        // The score tip is hidden here, and nothing else in this class shows it again.
        tv_score_tip.setVisibility(View.GONE);
    }

    @Override
    public void initDataAfterOnCreate()
    {
        bundle = getArguments();
        if(bundle != null)
        {
            // getBoolean returns false when the "data" key is absent, so is_evaluate stays false
            // without arguments.
            is_evaluate = bundle.getBoolean("data");
        }
        recomTeacherAdapter = new RecomTeacherAdapter(mContext);
        gridView.setAdapter(recomTeacherAdapter);

        if(first_page)
        {
            // The last argument is true only while list is empty, and list only changes when a
            // successful response replaces it.
            reqRecomTeacherList = new ReqRecomTeacherList(mContext, 1, records_of_page, is_evaluate, list.size() == 0);
            reqRecomTeacherList.addListener(this);
            reqRecomTeacherList.doWork();
        }
    }

    @Override
    public void refreshFragData()
    {
        // has_loaded is true after a success and false after a failure, so a failed load is
        // requested again on the next call.
        if(!has_loaded)
        {
            reqRecomTeacherList = new ReqRecomTeacherList(mContext, 1, records_of_page, is_evaluate, list.size() == 0);
            reqRecomTeacherList.addListener(this);
            reqRecomTeacherList.doWork();
        }
    }

    private OnDataLoadFinishListener onDataLoadFinishListener;

    public interface OnDataLoadFinishListener
    {
        void callBack();
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The host is cast once here, and onUpdate calls it on both success and failure, so a
            // non-implementing activity fails at attach time.
            onDataLoadFinishListener = (OnDataLoadFinishListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + "must implement OnDataLoadFinishListener");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
    {

        // Pull-down always restarts at page 1 and keeps this request, so the next pull-up gets it
        // as the previous request.
        reqRecomTeacherList = new ReqRecomTeacherList(mContext, 1, records_of_page, is_evaluate, list.size() == 0);
        pullDownRefresh(reqRecomTeacherList, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
    {
        // The pre-increment moves current_page before the request is built, so from page 1 this
        // asks for page 2.
        pullUpRefresh(reqRecomTeacherList, new ReqRecomTeacherList(mContext, ++current_page, records_of_page, is_evaluate, list.size() == 0), this);
    }

    @Override
    public void onUpdate(Event event, Request<?> req)
    {
        switch (event)
        {
            case EVENT_RECOMMOND_TEACHER_LIST_SUCCESS:

                reqRecomTeacherList = (ReqRecomTeacherList) req;
                // list is replaced by the newest page and does not accumulate, so after a pull-up
                // it holds only that page.
                list = reqRecomTeacherList.getList();
                // pull_down decides whether this page replaces the grid's rows or is appended to
                // them.
                if(pull_down)
                {
                    recomTeacherAdapter.refreshData(list);
                }
                else
                {
                    recomTeacherAdapter.addData(list);
                }
                handler.sendEmptyMessage(0);

                has_loaded = true;
                onDataLoadFinishListener.callBack();
                break;
            case EVENT_RECOMMOND_TEACHER_LIST_FAIL:
                toShow(req.getFailInfo());
                handler.sendEmptyMessage(0);

                has_loaded = false;
                onDataLoadFinishListener.callBack();
                break;
        }
    }

}
