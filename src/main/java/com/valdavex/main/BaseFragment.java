/*
 * Fragment counterpart of BaseActivity. onCreateView inflates the layout set through
 * setContenLayout only once and caches it in contentView, detaching it from any previous parent
 * when the view is recreated. On each call it registers the refresh-closing receiver, reads
 * screen_width and runs initViewAfterOnCreate then initDataAfterOnCreate. onResume and onPause
 * mark the page start and end with MobclickAgent under the class's simple name. The paging helpers
 * and the handler work as in BaseActivity, and the handler also ends the refresh on scrollview.
 */
package com.valdavex.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.common.THandler;
import com.valdavex.education.R;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.pullToRefresh.PullToRefreshGridView;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.pullToRefresh.PullToRefreshScrollView;
import com.valdavex.utils.SharePreManager;

public abstract class BaseFragment<E> extends Fragment {
    /**
     * Set to the class's simple name and used as the MobclickAgent page name.
     */
    private String Tag;
    /**
     * Must be set through setContenLayout before onCreateView first runs, since it is inflated
     * there.
     */
    private int layoutResId;
    protected Activity mContext;
    protected Intent intent;
    protected Global global;
    protected PullToRefreshListView refresh_list;
    protected PullToRefreshScrollView scrollview;
    protected PullToRefreshGridView gridView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected View contentView;
    private Toast toast;
    protected int current_page = 1, records_of_page = 20;
    /**
     * first_page is set through setFirst_page; pull_down starts true.
     */
    protected boolean first_page, pull_down = true, has_loaded;
    protected int screen_width;
    public abstract void initViewAfterOnCreate();
    public abstract void initDataAfterOnCreate();
    public abstract void refreshFragData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Tag = getClass().getSimpleName();
        global = Global.getInstance(mContext);
        // Inflated only once, so the same view hierarchy is reused each time the fragment's view
        // is recreated.
        if (contentView == null) {
            contentView = inflater.inflate(layoutResId, container, false);
        }
        // A view can have only one parent, so a reused contentView must be removed from its old
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        // Registered on the host activity, so mContext must already be set; onDestroy unregisters
        // it.
        mContext.registerReceiver(dialogCloseReceiver, new IntentFilter(Constant.Broadcast.ACTION_SHRINK_REFRESH_VIEW));
        screen_width = SharePreManager.getInt(SharePreManager.PublicProperty.SCREEN_WIDTH, 720, true);
        // Runs on every onCreateView, including when contentView is reused, so the hooks may run
        // again on the same views.
        initViewAfterOnCreate();
        initDataAfterOnCreate();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same Tag.
        MobclickAgent.onPageStart(Tag);
        applyScrollListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(Tag);
    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(dialogCloseReceiver);
        super.onDestroy();
    }

    public void setContenLayout(int resId) {
        layoutResId = resId;
    }

    public void toShow(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (toast != null) {
                toast.setText(str);
                toast.show();
            } else {
                toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    public void toShow(int resid) {
        if (toast != null) {
            toast.setText(resid);
            toast.show();
        } else {
            toast = Toast.makeText(mContext, resid, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void setFirst_page(boolean first_page) {
        this.first_page = first_page;
    }

    private BroadcastReceiver dialogCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.Broadcast.ACTION_SHRINK_REFRESH_VIEW.equals(action)) {
                handler.sendEmptyMessage(0);
            }
        }
    };

    protected THandler handler = new THandler() {
        @Override
        public void handleMessage(Message msg) {
            if (refresh_list != null) {
                refresh_list.onRefreshComplete();
            }
            if (scrollview != null) {
                scrollview.onRefreshComplete();
            }
            if (gridView != null) {
                gridView.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The listener is added before doWork so that the request's results reach it.
     */
    protected void pullDownRefresh(Request<E> req, ReqListener listenter) {
        req.addListener(listenter);
        req.doWork();
        pull_down = true;
        // Here current_page is reset after the request starts, the reverse of BaseActivity's
        // order.
        current_page = 1;
    }

    /**
     * req is only asked whether more data exists, and nextPageReq does the load. With no more data
     * it shows a toast, ends the refresh and steps current_page back by one, e.g. from 3 to 2.
     */
    protected void pullUpRefresh(Request<E> req, Request<E> nextPageReq, ReqListener listenter) {
        if (!req.isHasMore()) {
            toShow(R.string.no_more_data);
            handler.sendEmptyMessage(0);
            current_page--;
        } else {
            nextPageReq.addListener(listenter);
            nextPageReq.doWork();
            pull_down = false;
        }
    }

    /**
     * Pauses image loading only while the list is flinging, not during ordinary scrolling.
     */
    private void applyScrollListener() {
        if (refresh_list != null) {
            refresh_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        }
    }
}
