/*
 * Application entry point that prepares shared state when the process starts. It sets up
 * preferences and storage paths, saves the screen size, status bar height and device ID,
 * configures the image loader, and starts a category-list request. When that request succeeds, its
 * school, artist and job lists are written to the local database through DBService. A registered
 * broadcast repeats the same request on demand, and a handler message sends a sticky broadcast
 * that starts automatic update handling.
 */
package com.valdavex.main;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.common.THandler;
import com.valdavex.db.DBService;
import com.valdavex.enums.Event;
import com.valdavex.home.https.ReqGetCategoryList;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.utils.SDCardUtils;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

/**
 * 应用程序入口
 */
public class ValdaVexApplication extends Application implements ReqListener {

    /**
     * Singleton holder that gives access to the database helper; it is fetched again wherever it
     * might not yet be set.
     */
    private Global global;
    /**
     * Most recent category request; it is replaced on each new fetch and by the completed request
     * in onUpdate.
     */
    private ReqGetCategoryList reqGetCategoryList;

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }

    private void initData() {//初始化应用程序数据
        global = Global.getInstance(this);
        // Preferences must be initialized before initScreenSize and the upgrade flag below write
        // to them.
        SharePreManager.init(ValdaVexApplication.this);
        SDCardUtils.initPath(this);//初始化SDCard的下载目录和图片缓存目录
        initScreenSize();
        initImgLoader();
        // Runs asynchronously; the result comes back through onUpdate because this class registers
        // itself as the listener.
        getCategories();
        // The receiver is registered after the first fetch, so a QUERY_SCHOOL_CATEGORY broadcast
        // sends the category request again.
        registerReceiver(receiver, new IntentFilter(Constant.Broadcast.QUERY_SCHOOL_CATEGORY));
        // Clears the upgrade-check flag on every process start, so a check can run again in this
        // session.
        SharePreManager.setBoolean(SharePreManager.PublicProperty.HAS_CHECK_UPGRADE, false, true);
        // The message content is ignored; the handler only sends the update broadcast.
        handler.sendEmptyMessage(0);
    }

    /**
     * 初始化屏幕尺寸，并保存设备IMEI
     */
    private void initScreenSize() {
        // getDeviceId needs the READ_PHONE_STATE permission.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Values are raw pixels for the current orientation, for example 1080 by 1920 on a
        // portrait full HD screen.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        SharePreManager.setInt(SharePreManager.PublicProperty.SCREEN_WIDTH, screenWidth, true);
        SharePreManager.setInt(SharePreManager.PublicProperty.SCREEN_HEIGHT, screenHeight, true);
        SharePreManager.setInt(SharePreManager.PublicProperty.STATUS_BAR_HEIGHT, Utils.getStatusBarHeight(this), true);
        SharePreManager.setString(SharePreManager.PublicProperty.PHONE_IMEI, tm.getDeviceId(), true);
    }

    private void getCategories() {
        reqGetCategoryList = new ReqGetCategoryList(this);
        reqGetCategoryList.addListener(this);
        reqGetCategoryList.doWork();
    }

    private void initImgLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .diskCacheSize(50 * 1024 * 1024)//磁盘缓存大小 50MB
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // The loader singleton must be initialized once before any image load is requested.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        // Fetches the singleton again if the field was never set, so the database helper can still
        // be closed.
        if (null == global) {
            global = Global.getInstance(this);
        }
        global.getDbHelper().close();
        unregisterReceiver(receiver);
    }

    @Override
    public void onUpdate(Event event, Request<?> requestObject) {
        switch (event) {
            // Only success is handled here; the three lists from the completed request are saved,
            // and all other events are ignored.
            case EVENT_GET_CATEGORY_LIST_SUCCESS: {
                global = Global.getInstance(this);
                reqGetCategoryList = (ReqGetCategoryList) requestObject;
                DBService dbService = new DBService(this,global.getDbHelper());
                dbService.saveSchoolCategory(reqGetCategoryList.getList());
                dbService.saveArtistCategory(reqGetCategoryList.getArtistCategoryEntities());
                dbService.saveProfessorJob(reqGetCategoryList.getJobEntities());
                break;
            }
            default:
                break;
        }
    }

    private THandler handler = new THandler() {
        @Override
        public void handleMessage(Message msg) {
            // Sticky, so a receiver registered later still gets the most recent intent.
            sendStickyBroadcast(new Intent(Constant.Broadcast.UPDATE_AUTO));//触发自动更新处理 (sticky: MainActivity registers after the splash)
            super.handleMessage(msg);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action even though the filter allows only this one action.
            if (Constant.Broadcast.QUERY_SCHOOL_CATEGORY.equals(intent.getAction())) {
                reqGetCategoryList = new ReqGetCategoryList(ValdaVexApplication.this);
                reqGetCategoryList.addListener(ValdaVexApplication.this);
                reqGetCategoryList.doWork();
            }
        }
    };
}
