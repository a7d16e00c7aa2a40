/*
 * Shows a teacher's fans in a pull-to-refresh list that is filled page by page from server
 * requests. The first load and every pull-down request page 1, while a pull-up requests the next
 * page by raising the inherited page counter. Results come back through onUpdate, where the
 * inherited pull_down flag decides whether the adapter's rows are replaced or appended. Success
 * and failure both send message 0 to the inherited handler, and a failure also shows the request's
 * failure info.
 */
package com.valdavex.module.mine.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.student.models.StuPersonalInfo;
import com.valdavex.module.mine.teacher.adapters.MineTeacherFansAdapter;
import com.valdavex.module.mine.teacher.https.ReqGetMineTeacherFansList;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MineTeacherFansActivity extends BaseActivity<StuPersonalInfo> implements PullToRefreshBase.OnPullRefreshListener<ListView>, View.OnClickListener, ReqListener {


    /**
     * Holds the latest request: it is replaced on each pull-down and by the completed request in
     * onUpdate, and it is handed to pullUpRefresh as the previous one.
     */
    private ReqGetMineTeacherFansList reqGetMineTeacherFansList;
    /**
     * Holds only the most recently received page, not every row shown; its emptiness feeds the
     * last request argument.
     */
    private List<StuPersonalInfo> list = new ArrayList<>();

    private MineTeacherFansAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.mine_teacher_fans);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {

        refresh_list = (PullToRefreshListView) findViewById(R.id.refresh_list);
        Utils.initListView(refresh_list, mContext, screen_width);
        refresh_list.setOnRefreshListener(this);
        setTitleStrId(R.string.teacher_item_follow);
        getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        adapter = new MineTeacherFansAdapter(mContext, imageLoader);
        refresh_list.setAdapter(adapter);
        // The first load asks for page 1 of records_of_page rows; the last argument is true only
        // while no page has arrived.
        reqGetMineTeacherFansList = new ReqGetMineTeacherFansList(mContext,1,records_of_page,list.size() == 0);
        reqGetMineTeacherFansList.addListener(this);
        reqGetMineTeacherFansList.doWork();
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        reqGetMineTeacherFansList = new ReqGetMineTeacherFansList(mContext, 1, records_of_page, list.size() == 0);
        pullDownRefresh(reqGetMineTeacherFansList, this);
    }

    //上啦刷新
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pre-increment advances the page before the request is built, so a counter at 1
        // requests page 2.
        pullUpRefresh(reqGetMineTeacherFansList,new ReqGetMineTeacherFansList(mContext,++current_page,records_of_page,list.size() == 0),this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left back icon is handled here.
            case R.id.iv_left:
                Utils.toRightAnim(mContext);
                break;
        }
    }


    @Override
    public void onUpdate(Event event, Request<?> req) {
        switch (event) {
            case EVENT_GET_TEACHER_FANS_LIST_SUCCESS:
                reqGetMineTeacherFansList = (ReqGetMineTeacherFansList) req;
                list = reqGetMineTeacherFansList.getList();
                // A pull-down result replaces all rows, while a pull-up result is appended to the
                // rows already shown.
                if (pull_down) {//下拉刷新
                    adapter.refreshData(list);
                } else {//上啦加载更多
                    adapter.addData(list);
                }
                handler.sendEmptyMessage(0);
                break;
            case EVENT_GET_TEACHER_FANS_LIST_FAIL:
                // The same message as on success, so the handler runs after either outcome.
                handler.sendEmptyMessage(0);
                toShow(req.getFailInfo());
                break;

        }
    }


}
