/*
 * Base FragmentActivity that prepares shared state in onCreate (mContext, global, screen_width),
 * registers a broadcast receiver and then calls the subclass hooks initViewAfterOnCreate and
 * initDataAfterOnCreate in that order. onResume and onPause report to MobclickAgent, and onResume
 * also notifies PushAgent and attaches an image-pausing scroll listener to refresh_list. The
 * paging helpers share current_page and pull_down with subclasses. Both a no-more-data page
 * request and the ACTION_SHRINK_REFRESH_VIEW broadcast send message 0 to handler, which ends the
 * refresh animation on refresh_list and gridView. The receiver is unregistered in onDestroy.
 */
package com.valdavex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.common.THandler;
import com.valdavex.education.R;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.pullToRefresh.PullToRefreshGridView;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.SharePreManager;

public abstract class BaseActivity<E> extends FragmentActivity {
    /**
     * current_page starts at 1, is reset to 1 by pullDownRefresh, and is stepped back by
     * pullUpRefresh when no more data exists.
     */
    protected int current_page = 1, records_of_page = 20;
    /**
     * True after pullDownRefresh and false once a next-page request starts, so subclasses can tell
     * which kind of request was started last.
     */
    protected boolean pull_down = true;
    protected Intent intent;
    protected Context mContext;
    protected Global global;
    protected PullToRefreshListView refresh_list;
    protected PullToRefreshGridView gridView;
    /**
     * Comes from ImageLoader.getInstance(), so every screen shares one loader.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected int screen_width;
    /**
     * Reused, so that each message replaces the text of one Toast instead of creating a new one
     * every time.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext, global and screen_width are set before the hooks below run, so subclasses can
        // use them there.
        mContext = this;
        global = Global.getInstance(mContext);
        // Falls back to 720 when no screen width has been stored.
        screen_width = SharePreManager.getInt(SharePreManager.PublicProperty.SCREEN_WIDTH, 720, true);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(dialogCloseReceiver, new IntentFilter(Constant.Broadcast.ACTION_SHRINK_REFRESH_VIEW));
        // Because these hooks run inside onCreate, a subclass must call setContentView before
        // super.onCreate for findViewById to work.
        initViewAfterOnCreate();
        initDataAfterOnCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        PushAgent.getInstance(mContext).onAppStart();
        // Runs on every resume, so a refresh_list assigned during the init hooks gets the
        // listener.
        applyScrollListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dialogCloseReceiver);
        super.onDestroy();
    }

    /**
     * Ignores null or empty strings. The int overload below has no such check.
     */
    protected void toShow(String str) {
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

    protected void toShow(int strId) {
        if (toast != null) {
            toast.setText(strId);
            toast.show();
        } else {
            toast = Toast.makeText(mContext, strId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Returns iv_left, first showing it with resId unless resId is 0. It returns null when the
     * layout has no iv_left.
     */
    protected ImageView getLeftIV(int resId) {
        ImageView iv = (ImageView) findViewById(R.id.iv_left);
        if (resId != 0 && iv != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(resId);
        }
        return iv;
    }

    /**
     * Same pattern for iv_right, and below for tv_right with a string resource.
     */
    protected ImageView getRightIV(int resId) {
        ImageView iv = (ImageView) findViewById(R.id.iv_right);
        if (resId != 0 && iv != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(resId);
        }
        return iv;
    }

    protected TextView getRightTV(int resId) {
        TextView tv = (TextView) findViewById(R.id.tv_right);
        if (resId != 0 && tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(getString(resId));
        }
        return tv;
    }

    protected void hideRightTV() {
        // Unlike getRightTV, there is no null check, so the layout must contain tv_right.
        findViewById(R.id.tv_right).setVisibility(View.GONE);
    }

    protected void setTitleStrId(int resStrId) {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        if (resStrId != 0 && tv != null) {
            tv.setText(getString(resStrId));
        }
    }

    /**
     * An empty or null title leaves the current text. The result is null when there is no
     * tv_title.
     */
    protected View setTitleStr(String title) {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title) && tv != null) {
            tv.setText(title);
        }
        return tv;
    }

    /**
     * The listener is added before doWork so that the request's results reach it.
     */
    protected void pullDownRefresh(Request<E> req, ReqListener listenter) {
        current_page = 1;
        req.addListener(listenter);
        req.doWork();
        pull_down = true;
    }

    /**
     * req is only asked whether more data exists; nextPageReq performs the load. With no more data, it
     * shows a toast, ends the refresh animation and steps current_page back by one.
     */
    protected void pullUpRefresh(Request<E> req, Request<E> nextPageReq, ReqListener listenter) {
        if (!req.isHasMore()) {
            toShow(R.string.no_more_data);
            // Message 0 makes handler end the refresh animation on the list and grid.
            handler.sendEmptyMessage(0);
            current_page--;
        } else {
            nextPageReq.addListener(listenter);
            nextPageReq.doWork();
            pull_down = false;
        }
    }

    private void applyScrollListener() {
        if (refresh_list != null) {
            // With pauseOnScroll false and pauseOnFling true, image loading pauses only while the
            // list is flinging.
            refresh_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        }
    }

    /**
     * Receives ACTION_SHRINK_REFRESH_VIEW broadcasts and forwards them to handler, so another
     * component can end this screen's refresh animation.
     */
    private BroadcastReceiver dialogCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.Broadcast.ACTION_SHRINK_REFRESH_VIEW.equals(action)) {
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Ignores the message contents and calls onRefreshComplete on whichever refresh views are
     * non-null, then defers to THandler.
     */
    protected THandler handler = new THandler() {
        @Override
        public void handleMessage(Message msg) {
            if (refresh_list != null) {
                refresh_list.onRefreshComplete();
            }
            if (gridView != null) {
                gridView.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    };

    public abstract void initViewAfterOnCreate();

    public abstract void initDataAfterOnCreate();
}
