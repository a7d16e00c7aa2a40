/*
 * Shows the student's favorited evaluations in a pull-to-refresh list and lets the student remove
 * them. Loading starts in initDataAfterOnCreate, and the pull gestures request further pages. Each
 * reply comes back through onUpdate, which fills the adapter, the summary line and the right title
 * button. In edit mode the adapter reports a tapped row through selectInterface, which sends a
 * delete request and keeps that row's model. When that request succeeds, onUpdate removes the row
 * and broadcasts so other screens can refresh.
 */
package com.valdavex.module.mine.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.SelectInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.evaluate.adapters.EvaluateAdapter;
import com.valdavex.module.evaluate.https.ReqGetStuFavorite;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.mine.student.https.ReqCollection;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshBase.OnPullRefreshListener;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我收藏的评测
 */
public class MineStudentFavoriteActivity extends BaseActivity<EvaluateModel> implements OnPullRefreshListener<ListView>, OnClickListener, ReqListener {
    private List<EvaluateModel> list = new ArrayList<>();
    private TextView tv_favorite_description;
    private EvaluateAdapter adapter;
    private ReqGetStuFavorite reqGetStuFavorite;
    private ReqCollection reqDeleteCollection;
    private EvaluateSourceType sourceType = EvaluateSourceType.STUDENT_FAVORITE_EVALUATE;
    private boolean isEdit = false;
    private int removed_position;
    private Map<Request<?>, EvaluateModel> removed_models = new HashMap<>(); // the row each delete request is for
    /**
     * Total reported by the server on the last list load; it is lowered locally on each delete
     * request.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.common_list_with_title_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {

        tv_favorite_description = (TextView) findViewById(R.id.tv_summary);

        refresh_list = (PullToRefreshListView) findViewById(R.id.refresh_list);
        Utils.initListView(refresh_list, mContext, screen_width);
        refresh_list.setOnRefreshListener(this);
        setTitleStrId(R.string.student_favorite_title);
        getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);

    }

    @Override
    public void initDataAfterOnCreate() {
        adapter = new EvaluateAdapter(mContext, imageLoader, sourceType, false, false, selectInterface);
        refresh_list.setAdapter(adapter);
        // The list is still empty here, so the last argument is true on the first load.
        reqGetStuFavorite = new ReqGetStuFavorite(mContext, current_page, records_of_page, list.size() == 0);
        reqGetStuFavorite.addListener(this);
        reqGetStuFavorite.doWork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                Utils.toRightAnim(mContext);
                break;
            case R.id.tv_right:
                // Toggles edit mode. The right button shows "complete" while editing and "edit"
                // otherwise, and its click listener is set again each time the button is fetched.
                if (isEdit) {
                    isEdit = false;
                    getRightTV(R.string.edit_text).setOnClickListener(this);
                    adapter.refreshToEdit(false);
                } else {
                    isEdit = true;
                    getRightTV(R.string.complete_text).setOnClickListener(this);
                    adapter.refreshToEdit(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Always asks for page 1, so a pull-down reloads from the top instead of moving
        // current_page.
        reqGetStuFavorite = new ReqGetStuFavorite(mContext, 1, records_of_page, list.size() == 0);
        pullDownRefresh(reqGetStuFavorite, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pre-increment advances the page before the request is built, so with current_page at
        // 1 this asks for page 2.
        ReqGetStuFavorite reqNextPage = new ReqGetStuFavorite(mContext, ++current_page, records_of_page, list.size() == 0);
        pullUpRefresh(reqGetStuFavorite, reqNextPage, this);
    }

    @Override
    public void onUpdate(Event event, Request<?> req) {
        switch (event) {
            case EVENT_GET_FAVORITE_LIST_SUCCESS:
                reqGetStuFavorite = (ReqGetStuFavorite) req;
                // Replaces the field with only the page just received; the adapter below decides
                // whether it replaces or extends the rows shown.
                list = reqGetStuFavorite.getList();
                count = reqGetStuFavorite.getCount();
                // With nothing favorited, the edit button and summary are hidden. Otherwise the
                // button label follows isEdit, so a refresh during editing keeps showing
                // "complete".
                if (count == 0) {
                    hideRightTV();
                    tv_favorite_description.setVisibility(View.GONE);
                } else {
                    if (isEdit) {
                        getRightTV(R.string.complete_text).setOnClickListener(this);
                    } else {
                        getRightTV(R.string.edit_text).setOnClickListener(this);
                    }
                    tv_favorite_description.setVisibility(View.VISIBLE);
                    tv_favorite_description.setText(mContext.getString(R.string.studcent_favorite_args, count));
                }
                // Every row on this screen is a favorite, so each is marked as collected before
                // display.
                for (EvaluateModel mode : list) {
                    mode.hasCollection = true;
                }
                // A pull-down replaces the adapter rows and a pull-up appends to them.
                if (pull_down) {
                    adapter.refreshData(list);
                } else {
                    adapter.addData(list);
                }
                // Sent on both success and failure, so either outcome takes the same follow-up
                // step.
                handler.sendEmptyMessage(0);
                break;
            case EVENT_GET_FAVORITE_LIST_FAIL:
                toShow(req.getFailInfo());
                handler.sendEmptyMessage(0);
                break;
            case EVENT_COLLECTION_SUCCESS:
                // Removing the entry from the map also drops the request key. The model taken from
                // it is the row removed, so a row deleted later can't be mixed up with this one.
                adapter.getList().remove(removed_models.remove(req));
                adapter.notifyDataSetChanged();
                // The summary is recounted from the rows left in the adapter, not from count. For
                // example, 3 rows minus one success shows 2.
                if (adapter.getList() != null && adapter.getList().size() > 0) {
                    tv_favorite_description.setVisibility(View.VISIBLE);
                    tv_favorite_description.setText(mContext.getString(R.string.studcent_favorite_args, adapter.getList().size()));
                } else {
                    hideRightTV();
                    tv_favorite_description.setVisibility(View.GONE);
                }
                // Tells the student profile and the evaluation list to reload, since the favorite
                // state changed.
                sendBroadcast(new Intent(Constant.Broadcast.REFRESH_STU_MINE_INFO));
                sendBroadcast(new Intent(Constant.Broadcast.REFRESH_EVLAUATE_LIST_INFO));
                break;
            // On failure the row stays and only the message is shown.
            case EVENT_COLLECTION_FAIL:
                toShow(req.getFailInfo());
                break;
            default:
                break;
        }
    }

    /**
     * 评测结果的观察者,监听是否被收藏
     */
    private SelectInterface selectInterface = new SelectInterface() {

        @Override
        public void select(int position, String work_id) {
            // Saved here because the success event carries no position; EVENT_COLLECTION_SUCCESS
            // removes the row kept with the request that answered.
            removed_position = position;
            reqDeleteCollection = new ReqCollection(mContext, work_id, false);
            // The model is read now, while position still matches the adapter, because earlier
            // deletes may shift the rows before this reply arrives.
            removed_models.put(reqDeleteCollection, adapter.getList().get(position));
            reqDeleteCollection.addListener(MineStudentFavoriteActivity.this);
            reqDeleteCollection.doWork();
            // Lowered as soon as the request is sent, before the server answers.
            count--;
        }
    };
}
