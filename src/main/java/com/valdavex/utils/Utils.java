/*
 * Static helpers shared across screens, holding no state of their own beyond the date patterns.
 * Screen changes go through one private startActivity that applies a transition only when the
 * context is an Activity. Request parameters are completed from SharePreManager before signing, so
 * the signature covers uid, time and token, and the page listener ties tab views and fragments to
 * a pager by index. Other helpers size views against the screen width, format dates, label
 * pull-to-refresh views, clear image caches and post notifications.
 */
package com.valdavex.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valdavex.common.Global;
import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.CustomIPType;
import com.valdavex.interfaces.FragmentInterface;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.main.BaseFragment;
import com.valdavex.pullToRefresh.ILoadingLayout;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshGridView;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.viewpager.indicator.UnderlinePageIndicator;

import org.json.JSONArray;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 公共的静态方法：界面跳转动画、尺寸、网络请求公共参数、日期、列表初始化等
 */
public class Utils {

	/**
	 * Only the patterns are kept; each date method creates its own SimpleDateFormat, so no
	 * formatter instance is shared between threads.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String COMPLETE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String COLLECTION_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	/*************************** 界面跳转 ***************************/

	/**
	 * 进入下一个界面（从右边滑入，当前界面滑向左边）
	 * @param mContext
	 * @param intent
	 * @param finish 是否关闭当前界面
	 */
	public static void toLeftAnim(Context mContext, Intent intent, boolean finish) {
		startActivity(mContext, intent, finish, R.anim.right_to_current, R.anim.curent_to_left);
	}

	/**
	 * 带返回值地进入下一个界面，结果回到mContext所在的Activity
	 * @param mContext
	 * @param intent
	 * @param requestCode
	 */
	public static void toLeftAnimForResult(Context mContext, Intent intent, int requestCode) {
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			activity.startActivityForResult(intent, requestCode);
			// The transition is set right after the start call, which is when
			// overridePendingTransition takes effect.
			activity.overridePendingTransition(R.anim.right_to_current, R.anim.curent_to_left);
		} else {
			// 非Activity无法接收结果，只能普通启动
			startActivity(mContext, intent, false, 0, 0);
		}
	}

	/**
	 * 返回上一个界面（关闭当前界面，上一个界面从左边滑入）
	 * @param mContext
	 */
	public static void toRightAnim(Context mContext) {
		// Does nothing for a context that is not an Activity, so such a caller cannot close a
		// screen here.
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			activity.finish();
			activity.overridePendingTransition(R.anim.left_to_current, R.anim.curent_to_right);
		}
	}

	/**
	 * 以返回的动画打开一个界面
	 * @param mContext
	 * @param intent
	 * @param finish 是否关闭当前界面
	 */
	public static void toRightAnim(Context mContext, Intent intent, boolean finish) {
		startActivity(mContext, intent, finish, R.anim.left_to_current, R.anim.curent_to_right);
	}

	/**
	 * 设置RESULT_OK并返回上一个界面
	 * @param mContext
	 * @param data 返回的数据，可为null
	 */
	public static void toRightAnimForResult(Context mContext, Intent data) {
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			// The result is set before finish, because it is delivered when the Activity finishes.
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
			activity.overridePendingTransition(R.anim.left_to_current, R.anim.curent_to_right);
		}
	}

	/**
	 * 渐显打开一个界面（看大图等）
	 * @param mContext
	 * @param intent
	 * @param finish
	 */
	public static void toFadeIn(Context mContext, Intent intent, boolean finish) {
		startActivity(mContext, intent, finish, android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 渐隐关闭当前界面
	 * @param mContext
	 */
	public static void toFadeOut(Context mContext) {
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			activity.finish();
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * For an Activity it starts the screen, optionally finishes, then overrides the transition, so
	 * the animation applies to whichever change happened last.
	 */
	private static void startActivity(Context mContext, Intent intent, boolean finish, int enterAnim, int exitAnim) {
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			activity.startActivity(intent);
			if (finish) {
				activity.finish();
			}
			activity.overridePendingTransition(enterAnim, exitAnim);
		} else {
			// 非Activity的Context启动界面需要NEW_TASK
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The finish flag and both animations are ignored on this path, and the flag is added
			// to the caller's own Intent.
			mContext.startActivity(intent);
		}
	}

	/*************************** 尺寸 ***************************/

	/**
	 * 按屏幕宽度设置控件的宽高（父布局为LinearLayout）
	 * @param view
	 * @param screen_width
	 * @param widthRate 宽 = 屏幕宽 * widthRate
	 * @param heightRatio 高 = 宽 * heightRatio
	 * @return view自己的LayoutParams（已修改）
	 */
	public static ViewGroup.LayoutParams getParamL(View view, int screen_width, double widthRate, double heightRatio) {
		// Modifies and returns the view's existing params; only when the view has none are new
		// ones made, and the caller must still set those on the view. Example: width 1080,
		// widthRate 0.5, heightRatio 0.75 gives 540 x 405, each cast truncating.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(0, 0);
		}
		params.width = (int) (screen_width * widthRate);
		params.height = (int) (params.width * heightRatio);
		return params;
	}

	/**
	 * 同getParamL，父布局为RelativeLayout
	 */
	public static ViewGroup.LayoutParams getParamR(View view, int screen_width, double widthRate, double heightRatio) {
		// Same arithmetic as getParamL; only the type of newly made params differs.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(0, 0);
		}
		params.width = (int) (screen_width * widthRate);
		params.height = (int) (params.width * heightRatio);
		return params;
	}

	/**
	 * 只设置高度：高 = 屏幕宽 * heightRate
	 */
	public static ViewGroup.LayoutParams getParamLH(View view, int screen_width, double heightRate) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// New params fill the parent's width, since only the height is computed here.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		}
		params.height = (int) (screen_width * heightRate);
		return params;
	}

	/**
	 * 只设置宽度：宽 = 屏幕宽 * widthRate
	 */
	public static ViewGroup.LayoutParams getParamLW(View view, int screen_width, double widthRate) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// New params wrap the content height, since only the width is computed here.
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		params.width = (int) (screen_width * widthRate);
		return params;
	}

	/**
	 * 同getParamR，另外设置上边距：topMargin = 屏幕宽 * topRate
	 */
	public static ViewGroup.LayoutParams getParmaRTopMargin(View view, int screen_width, double widthRate, double heightRatio,
			double topRate) {
		ViewGroup.LayoutParams params = getParamR(view, screen_width, widthRate, heightRatio);
		// The margin is set only on margin-capable params; RelativeLayout params are such, so a
		// 1080 px screen with topRate 0.05 gets a 54 px top margin.
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).topMargin = (int) (screen_width * topRate);
		}
		return params;
	}

	/**
	 * 推荐老师网格的图片：去掉左右边距后的宽度 * widthRate
	 */
	public static ViewGroup.LayoutParams getParamForRecommend(View view, int screen_width, double widthRate,
			double heightRatio, Context mContext) {
		// The padding is subtracted once from the screen width: 1080 minus 30 at rate 0.5 gives
		// 525 px.
		int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.leftRightPadding);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(0, 0);
		}
		params.width = (int) ((screen_width - padding) * widthRate);
		params.height = (int) (params.width * heightRatio);
		return params;
	}

	/**
	 * 获取状态栏高度
	 * @param mContext
	 * @return
	 */
	public static int getStatusBarHeight(Context mContext) {
		Resources resources = mContext.getResources();
		// getIdentifier returns 0 when the platform has no such resource, and the height is then
		// reported as 0.
		int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return resources.getDimensionPixelSize(resId);
		}
		return 0;
	}

	/*************************** 网络请求 ***************************/

	/**
	 * 添加公共参数（uid、time、token、sign），生成请求参数
	 * @param params 请求参数，公共参数只在没有该key时加入
	 * @param url 请求地址，用于签名
	 * @return
	 */
	public static RequestParams addCommonParams(HashMap<String, String> params, String url) {
		// The caller's map is changed in place and keeps the added entries; a key already present,
		// even with a null value, is not replaced.
		if (!params.containsKey("uid")) {
			params.put("uid", SharePreManager.getString(SharePreManager.PublicProperty.USER_ID, "", true));
		}
		if (!params.containsKey("time")) {
			// The current epoch milliseconds, as a decimal string.
			params.put("time", String.valueOf(System.currentTimeMillis()));
		}
		if (!params.containsKey("token")) {
			String token = SharePreManager.getString(SharePreManager.PublicProperty.PHONE_IMEI, "", true);
			params.put("token", token == null ? "" : token);
		}
		if (!params.containsKey("sign")) {
			// A caller-supplied sign is kept as it is and not recomputed.
			params.put("sign", getSignStr(params, url));
		}
		RequestParams requestParams = new RequestParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// 签名里null按""算，这里也发""，服务器才能算出同样的签名
			requestParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		return requestParams;
	}

	/**
	 * 生成签名：md5(路径 + "?" + 按key排序的k=v以&连接)，不含sign本身
	 * @param params
	 * @param url
	 * @return 小写的md5
	 */
	public static String getSignStr(HashMap<String, String> params, String url) {
		// Sorting a copy leaves the caller's map untouched; keys are ordered by case-sensitive
		// String comparison and must be non-null, because TreeMap cannot hold a null key.
		TreeMap<String, String> sorted = new TreeMap<String, String>(params);
		// sign is left out so a map that already contains one still signs to the same value.
		sorted.remove("sign");
		StringBuilder builder = new StringBuilder(getUrlPath(url)).append("?");
		boolean first = true;
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (!first) {
				builder.append("&");
			}
			first = false;
			builder.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
		}
		return md5(builder.toString());
	}

	/**
	 * url去掉协议、主机、端口和查询串后的路径，如 http://host:80/app/w/login?a=1 得到 /app/w/login
	 */
	private static String getUrlPath(String url) {
		String rest = url;
		int index = rest.indexOf("://");
		if (index >= 0) {
			rest = rest.substring(index + 3);
		}
		index = rest.indexOf('/');
		rest = index >= 0 ? rest.substring(index) : "";
		index = rest.indexOf('?');
		if (index >= 0) {
			rest = rest.substring(0, index);
		}
		index = rest.indexOf('#');
		if (index >= 0) {
			rest = rest.substring(0, index);
		}
		return rest;
	}

	private static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				// Masking to 0..255 makes every byte print as exactly two lowercase hex digits, so
				// the digest is 32 characters long.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the empty string is returned and becomes the sign value.
			return "";
		}
	}

	/**
	 * 设置了自定义IP地址（custom_ip_address）时，用它替换url中的主机[:端口]
	 * @param url
	 * @param type 哪一种url（基本的、支付的）
	 * @return
	 */
	public static String replaceCustomUrl(String url, CustomIPType type) {
		String custom_ip = SharePreManager.getString(SharePreManager.PublicProperty.CUSTOM_IP_ADDRESS, "", true);
		if (TextUtils.isEmpty(custom_ip) || TextUtils.isEmpty(url)) {
			return url;
		}
		int start = url.indexOf("://");
		start = start >= 0 ? start + 3 : 0;
		int end = start;
		while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?' && url.charAt(end) != '#') {
			end++;
		}
		return url.substring(0, start) + custom_ip + url.substring(end);
	}

	/**
	 * 网络是否可用
	 * @param mContext
	 * @return
	 */
	public static boolean netWorkAvaliable(Context mContext) {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only the active network is checked; one that exists but is not yet connected counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 遍历json数组，每个对象交给jsonInterface.parse(对象, 下标)
	 * @param jsonArray 为null时什么都不做
	 * @param jsonInterface
	 */
	public static void JSonArray(JSONArray jsonArray, JsonInterface jsonInterface) {
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// optJSONObject gives null for an element that is not an object, and that null is
			// passed on together with its index.
			jsonInterface.parse(jsonArray.optJSONObject(i), i);
		}
	}

	/*************************** 日期 ***************************/

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为毫秒，解析失败为0
	 */
	public static long strToCompleteTime(String str) {
		return parseTime(str, COMPLETE_TIME_FORMAT);
	}

	/**
	 * "yyyy-MM-dd" 转为毫秒，解析失败为0
	 */
	public static long strToTime(String str) {
		return parseTime(str, DATE_FORMAT);
	}

	/**
	 * Empty or unparsable input yields 0, the same value as the epoch itself; parsing uses the
	 * device's default time zone and locale.
	 */
	private static long parseTime(String str, String format) {
		if (TextUtils.isEmpty(str)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(format).parse(str).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 日期转为 "yyyy-MM-dd"
	 */
	public static String getDateStr(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * 毫秒转为 "yyyy-MM-dd"
	 */
	public static String getDateStr(long time) {
		return getDateStr(new Date(time));
	}

	/**
	 * 距现在的时间：刚刚、x分钟前、x小时前，超过一天显示日期
	 * @param time 毫秒
	 * @param mContext
	 * @return
	 */
	public static String getTimeDiff(long time, Context mContext) {
		// A time in the future gives a negative diff and reads as just now. Integer division
		// truncates: 90 minutes ago gives 1 hour, and 59 minutes ago gives 59 minutes.
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return mContext.getString(R.string.just_now);
		} else if (diff < 60 * 60 * 1000L) {
			return mContext.getString(R.string.minutes_ago_ars, (int) (diff / (60 * 1000L)));
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return mContext.getString(R.string.hours_ago_ars, (int) (diff / (60 * 60 * 1000L)));
		}
		// From a full day on, only the date is shown.
		return getDateStr(time);
	}

	/**
	 * 消息等的时间 "yyyy-MM-dd HH:mm"
	 * @param time 毫秒
	 * @return
	 */
	public static String collectionTime(long time) {
		return new SimpleDateFormat(COLLECTION_TIME_FORMAT).format(new Date(time));
	}

	/**
	 * 根据生日算年龄（周岁）
	 * @param birthday 毫秒
	 * @param mContext
	 * @return
	 */
	public static String getAge(long birthday, Context mContext) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthday);
		// Takes the year difference, then subtracts one if this year's birthday is still ahead.
		// Example: born on month 6 day 20 and checked on month 6 day 19 gives the year difference
		// minus one.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// 今年的生日还没到
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return mContext.getString(R.string.age_args, age);
	}

	/*************************** 界面 ***************************/

	/**
	 * 初始化下拉刷新、上拉加载更多的列表
	 * @param listView
	 * @param mContext
	 * @param screen_width
	 */
	public static void initListView(PullToRefreshListView listView, Context mContext, int screen_width) {
		// Both overloads delegate to initRefreshView, which needs only the PullToRefreshBase type.
		initRefreshView(listView, mContext);
	}

	/**
	 * 初始化下拉刷新、上拉加载更多的网格
	 * @param gridView
	 * @param mContext
	 * @param screen_width
	 */
	public static void initListView(PullToRefreshGridView gridView, Context mContext, int screen_width) {
		initRefreshView(gridView, mContext);
	}

	private static void initRefreshView(PullToRefreshBase<?> refreshView, Context mContext) {
		// BOTH turns on pulling from the start and from the end; the first proxy gets the
		// pull-down texts and the second the pull-up texts.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(mContext.getString(R.string.list_pull_down_label));
		startLabels.setReleaseLabel(mContext.getString(R.string.list_pull_down_release_label));
		startLabels.setRefreshingLabel(mContext.getString(R.string.list_pull_down_refreshing_label));
		ILoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(mContext.getString(R.string.list_pull_up_label));
		endLabels.setReleaseLabel(mContext.getString(R.string.list_pull_up_release_label));
		endLabels.setRefreshingLabel(mContext.getString(R.string.list_pull_up_loading_label));
	}

	/**
	 * 两个标签：翻页时选中对应的标签
	 */
	public static void addChangeListener(UnderlinePageIndicator indicator, TextView tv_one, TextView tv_two) {
		// With no fragments and no interface, a page change only moves the selected tab.
		indicator.setOnPageChangeListener(new TabChangeListener(new TextView[] { tv_one, tv_two }, null, null));
	}

	/**
	 * 两个标签和对应的Fragment：翻页时选中对应的标签并刷新对应的Fragment
	 */
	public static void addChangeListener(UnderlinePageIndicator indicator, TextView tv_one, TextView tv_two,
			BaseFragment<?> frag_one, BaseFragment<?> frag_two) {
		indicator.setOnPageChangeListener(new TabChangeListener(new TextView[] { tv_one, tv_two },
				new BaseFragment<?>[] { frag_one, frag_two }, null));
	}

	/**
	 * 三个标签和对应的Fragment（没有指示器，直接监听ViewPager）
	 */
	public static void addChangeListener(ViewPager pager, TextView tv_one, TextView tv_two, TextView tv_three,
			BaseFragment<?> frag_one, BaseFragment<?> frag_two, BaseFragment<?> frag_three) {
		// setOnPageChangeListener holds a single listener, so this replaces any earlier one on the
		// pager.
		pager.setOnPageChangeListener(new TabChangeListener(new TextView[] { tv_one, tv_two, tv_three },
				new BaseFragment<?>[] { frag_one, frag_two, frag_three }, null));
	}

	/**
	 * 三个标签和对应的Fragment，翻页后再通知fragmentInterface.operation(页码 + 1)
	 */
	public static void addChangeListenerWithInterface(UnderlinePageIndicator indicator, TextView tv_one,
			TextView tv_two, TextView tv_three, BaseFragment<?> frag_one, BaseFragment<?> frag_two,
			BaseFragment<?> frag_three, FragmentInterface fragmentInterface) {
		indicator.setOnPageChangeListener(new TabChangeListener(new TextView[] { tv_one, tv_two, tv_three },
				new BaseFragment<?>[] { frag_one, frag_two, frag_three }, fragmentInterface));
	}

	/**
	 * 翻页监听：选中第page个标签，刷新第page个Fragment
	 */
	private static class TabChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * All arrays are indexed by page number; tabs is required, while fragments and
		 * fragmentInterface may be null.
		 */
		private TextView[] tabs;
		private BaseFragment<?>[] fragments;
		private FragmentInterface fragmentInterface;

		TabChangeListener(TextView[] tabs, BaseFragment<?>[] fragments, FragmentInterface fragmentInterface) {
			this.tabs = tabs;
			this.fragments = fragments;
			this.fragmentInterface = fragmentInterface;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int page) {
			for (int i = 0; i < tabs.length; i++) {
				// Exactly one tab ends up selected; a page past the last tab leaves every tab
				// unselected.
				tabs[i].setSelected(i == page);
			}
			// The length check lets the fragment array be shorter than the page count, but its
			// entries must be non-null.
			if (fragments != null && page < fragments.length) {
				fragments[page].refreshFragData();
			}
			if (fragmentInterface != null) {
				// Pages are reported one-based: the first page sends 1.
				fragmentInterface.operation(page + 1);
			}
		}
	}

	/**
	 * 作品的标签
	 * @param label
	 * @param mContext
	 * @return
	 */
	public static View labelTextView(String label, Context mContext) {
		TextView textView = new TextView(mContext);
		// At density 2, 6 dp becomes 12 px of horizontal and 4 px of vertical padding, and the
		// same 12 px separates labels as a right margin.
		int padding = dp2px(mContext, 6);
		textView.setPadding(padding, padding / 3, padding, padding / 3);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTextColor(0xFFFFFFFF);
		textView.setBackgroundResource(R.drawable.label_bg);
		textView.setSingleLine(true);
		textView.setText(label);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = padding;
		textView.setLayoutParams(params);
		return textView;
	}

	private static int dp2px(Context mContext, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 1 dp at density 1.5 gives 2 px, not 1.
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 显示剩余积分
	 * @param textView
	 * @param mContext
	 */
	public static void refreshScore(TextView textView, Context mContext) {
		// Any negative score is shown as 0.
		int score = Global.getInstance(mContext).getToatalScore();
		// -1 表示还没有取到积分
		textView.setText(mContext.getString(R.string.remain_score_args, score < 0 ? 0 : score));
	}

	/**
	 * 积分不够，不能请老师评分
	 * @param mContext
	 * @param score 需要的积分
	 */
	public static void showAlertForScoring(Context mContext, int score) {
		ConfirmDialog dialog = new ConfirmDialog(mContext, null, true);
		dialog.showDialog(mContext.getString(R.string.tip_text),
				mContext.getString(R.string.socre_not_enough_for_scoring_args, score));
	}

	/**
	 * 积分不够，不能查看其他老师的点评
	 * @param mContext
	 * @param score 需要的积分
	 */
	public static void showAlertForLookOver(Context mContext, int score) {
		ConfirmDialog dialog = new ConfirmDialog(mContext, null, true);
		dialog.showDialog(mContext.getString(R.string.tip_text),
				mContext.getString(R.string.socre_not_enough_args, score));
	}

	/**
	 * 清除图片在内存和磁盘上的缓存（头像更换后重新加载）
	 * @param url 为空时什么都不做
	 */
	public static void cleanImageCache(String url) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Returns before touching the caches when ImageLoader is not yet initialized; otherwise
		// both the memory and the disk entry for the url are removed.
		if (TextUtils.isEmpty(url) || !imageLoader.isInited()) {
			return;
		}
		MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
	}

	/**
	 * 显示通知，点击后不自动消失
	 * @param mContext
	 * @param id 通知id
	 * @param intent 点击通知打开的界面
	 * @param ticker
	 * @param title
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	public static void showNotificationNotAutoCancel(Context mContext, int id, Intent intent, String ticker,
			String title, String text) {
		// The flag is added to the caller's own Intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// id serves as both the request code and the notification id, so a later call with the
		// same id replaces the shown notification and, through FLAG_UPDATE_CURRENT, the extras of
		// its pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The small icon is the application's own icon, and the time shown is the moment of
		// posting.
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(mContext.getApplicationInfo().icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(false)
				.build();
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}
}
