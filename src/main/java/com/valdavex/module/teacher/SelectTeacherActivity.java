/*
 * Shows a pull-to-refresh list of teachers loaded page by page, with a search box and a filter
 * button. initDataAfterOnCreate sends the first ReqGetTeacherList for page 1; pulling down sends a
 * new page-1 request and pulling up requests the next page through current_page. Every result
 * comes back in onUpdate, which either replaces or appends the adapter data depending on
 * pull_down. Search text from the keyboard action or the search icon opens
 * TeacherSearchResultActivity with a "searchText" extra, and empty text shows a message instead.
 */
package com.valdavex.module.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.teacher.adapters.TeacherAdapter;
import com.valdavex.module.teacher.https.ReqGetTeacherList;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.Utils;

import java.util.List;

public class SelectTeacherActivity extends BaseActivity<TeacherModel> implements PullToRefreshBase.OnPullRefreshListener<ListView>, View.OnClickListener, ReqListener {
    private List<TeacherModel> list;
    private TeacherAdapter teacherAdapter;
    private EditText et_search_condition;
    private TextView tv_filter;
    private ImageView iv_search;
    private ReqGetTeacherList reqGetTeacherList;

    /**
     * The search is triggered by the IME search action or by an Enter key release; event is
     * null-checked because IME actions can arrive without a KeyEvent. It returns true only when
     * the result screen was launched, so any other case leaves the event unconsumed.
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                String searchText = et_search_condition.getText().toString();
                if (TextUtils.isEmpty(searchText)) {
                    toShow(R.string.search_text_is_empty);
                } else {
                    intent = new Intent(mContext, TeacherSearchResultActivity.class);
                    intent.putExtra("searchText", searchText);
                    Utils.toLeftAnim(mContext, intent, false);
                    return true;
                }
            } else if (TextUtils.isEmpty(et_search_condition.getText())) {
                toShow(R.string.search_text_is_empty);
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist if the base class
        // looks them up during its own onCreate.
        setContentView(R.layout.teacher_select_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_search_condition = (EditText) findViewById(R.id.et_search_condition);
        tv_filter = (TextView) findViewById(R.id.tv_filter);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        refresh_list = (PullToRefreshListView) findViewById(R.id.teacher_search_list);
        Utils.initListView(refresh_list, mContext, screen_width);
        et_search_condition.setOnEditorActionListener(actionListener);
        refresh_list.setOnRefreshListener(this);
        tv_filter.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);

    }

    @Override
    public void initDataAfterOnCreate() {
        teacherAdapter = new TeacherAdapter(mContext, imageLoader, false,true);
        refresh_list.setAdapter(teacherAdapter);
        // Asks for page 1 with records_of_page rows, and its result is delivered to onUpdate
        // through this listener.
        reqGetTeacherList = new ReqGetTeacherList(mContext, null, null, 1, records_of_page,true);
        reqGetTeacherList.addListener(this);
        reqGetTeacherList.doWork();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Replaces the stored request so that a later pull-up passes this fresh page-1 request as
        // the previous one.
        reqGetTeacherList = new ReqGetTeacherList(mContext, null, null, 1, records_of_page,true);
        pullDownRefresh(reqGetTeacherList,this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // current_page is incremented before the request is built, so with current_page at 1 this
        // asks for page 2. The stored field is reassigned only when a success arrives in onUpdate.
        pullUpRefresh(reqGetTeacherList,new ReqGetTeacherList(mContext, null, null, ++current_page, records_of_page,true), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_filter:
                intent = new Intent(mContext, CategoryActivity.class);
                Utils.toLeftAnim(mContext, intent, false);
                break;
            case R.id.iv_search:
                String searchText = et_search_condition.getText().toString();
                if (TextUtils.isEmpty(searchText)) {
                    toShow(R.string.search_text_is_empty);
                } else {
                    intent = new Intent(mContext, TeacherSearchResultActivity.class);
                    intent.putExtra("searchText", searchText);
                    Utils.toLeftAnim(mContext, intent, false);
                }
                break;
            // Handles the back icon obtained from getLeftIV and leaves the screen with the
            // right-slide animation.
            case R.id.iv_left:
                Utils.toRightAnim(mContext);
                break;
        }
    }

    @Override
    public void onUpdate(Event event, Request<?> req) {
        switch (event) {
            case EVENT_GET_TEACHER_LIST_SUCCESS:
                // Stores the request that succeeded so the next pull-up builds on the latest
                // loaded page.
                reqGetTeacherList = (ReqGetTeacherList) req;
                list = reqGetTeacherList.getList();
                // pull_down is the inherited flag that chooses between replacing the list after a
                // refresh and appending a loaded page.
                if (pull_down) {
                    teacherAdapter.refreshData(list);
                } else {
                    teacherAdapter.addData(list);
                }
                // The empty message goes to the inherited handler on both success and failure, so
                // both paths signal it the same way.
                handler.sendEmptyMessage(0);
                break;
            case EVENT_GET_TEACHER_LIST_FAIL:
                handler.sendEmptyMessage(0);
                toShow(req.getFailInfo());
                break;
        }
    }

}
