/*
 * Hosts the main tab screen: both the bottom bar and tab-direction broadcasts pick which of five
 * lazily created fragments fills one frame, by hiding the last shown fragment and then showing or
 * adding the new one. At start it shows the teacher tab under a loading dialog, and callBack
 * dismisses that dialog 300 ms later. While the user is logged in it binds the push device token
 * to the server once. A persisted flag that the bind request's success event sets keeps it from
 * binding again. It also runs the update check when the auto-update broadcast arrives, but only
 * while a persisted flag is unset.
 */
package com.valdavex.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.valdavex.common.Constant;
import com.valdavex.common.THandler;
import com.valdavex.dialogs.LoadingDialog;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.RoleType;
import com.valdavex.home.https.ReqBind;
import com.valdavex.home.https.ReqGetRemainScore;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.main.BaseFragment;
import com.valdavex.module.evaluate.EvaluateFrag;
import com.valdavex.module.mine.student.MineStudentFrag;
import com.valdavex.module.mine.teacher.MineTeacherFrag;
import com.valdavex.module.school.SchoolFrag;
import com.valdavex.module.score.RecomTeacherFrag;
import com.valdavex.module.score.ScoreFrag;
import com.valdavex.module.teacher.TeacherFrag;
import com.valdavex.push.PushIntentService;
import com.valdavex.utils.SharePreManager;
import com.valdavex.view.BottomBar;

public class MainActivity extends BaseActivity<Object> implements BottomBar.OnItemChangedListener,
		RecomTeacherFrag.OnDataLoadFinishListener, ReqListener {

	/**
	 * Fragment currently shown in the frame; showDetails hides it before showing the next one, and
	 * onActivityResult forwards results to it.
	 */
	private BaseFragment<?> lastFramgent;
	private BottomBar bottomBar;

	/**
	 * Tab fragments are created on first use and then kept, so switching back to a tab only hides
	 * and shows them.
	 */
	private ScoreFrag scoreFrag;
	private EvaluateFrag evaluateFragment;
	private TeacherFrag teacherFragment;
	private SchoolFrag schoolFragment;
	private MineTeacherFrag mineTeacherFragment;
	private MineStudentFrag mineStudentFragment;

	private LoadingDialog loadingDialog;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	private PushAgent mPushAgent;
	private ReqBind reqBind;
	/**
	 * Tag of the most recently requested tab, also used as the fragment tag when that fragment is
	 * first added.
	 */
	private String tag = null;
	private ReqGetRemainScore reqGetRemainScore;

	/**
	 * Runs the update check on the auto-update broadcast only while the persisted
	 * HAS_CHECK_UPGRADE flag is false, then sets it, so later broadcasts do nothing while the flag
	 * stays set.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean has_check_upgrade = SharePreManager.getBoolean(
					SharePreManager.PublicProperty.HAS_CHECK_UPGRADE, false, true);
			if (Constant.Broadcast.UPDATE_AUTO.equals(intent.getAction())
					&& !has_check_upgrade) {
				UmengUpdateAgent.update(MainActivity.this);
				SharePreManager.setBoolean(SharePreManager.PublicProperty.HAS_CHECK_UPGRADE,
						true, true);
			}
		};
	};

	/**
	 * Maps each tab-direction action to a showDetails position and syncs the bottom bar; positions
	 * 1, 2, 3 and 5 can be reached here, but the school tab (4) cannot. isLoadData is true, so an
	 * already created fragment refreshes its data.
	 */
	private BroadcastReceiver directionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.TabDirection.TAB_SCORE.equals(intent.getAction())) {
				showDetails(1, true);
				bottomBar.refreshToScore();
			} else if (Constant.TabDirection.TAB_EVALUATE.equals(intent.getAction())) {
				showDetails(2, true);
				bottomBar.refreshToEvaluate();
			} else if (Constant.TabDirection.TAB_TEACHER.equals(intent.getAction())) {
				showDetails(3, true);
				bottomBar.refreshToNone();
			} else if (Constant.TabDirection.TAB_MINE.equals(intent.getAction())) {
				showDetails(5, true);
				bottomBar.refreshToMine();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that findViewById in initViewAfterOnCreate
		// finds the bottom bar whenever that hook runs.
		setContentView(R.layout.main_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		loadingDialog = new LoadingDialog(mContext);
		registerReceiver(receiver, new IntentFilter(
				Constant.Broadcast.UPDATE_AUTO));
		bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
		bottomBar.setOnItemChangedListener(this);
		intent = getIntent();
		// The dialog stays up until callBack dismisses it.
		loadingDialog.showDialog();
		// isLoadData has no effect here because the teacher fragment is still null and is created
		// new.
		showDetails(3, false);
		bottomBar.refreshToNone();
	}

	@Override
	public void initDataAfterOnCreate() {
		IntentFilter filter = new IntentFilter(Constant.TabDirection.TAB_SCORE);
		filter.addAction(Constant.TabDirection.TAB_EVALUATE);
		filter.addAction(Constant.TabDirection.TAB_TEACHER);
		filter.addAction(Constant.TabDirection.TAB_MINE);
		registerReceiver(directionReceiver, filter);
		sendBroadcast(new Intent(Constant.Broadcast.QUERY_SCHOOL_CATEGORY));
		// sendDeviceToken dereferences mPushAgent, so the agent is obtained before the call just
		// below.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setPushIntentServiceClass(PushIntentService.class);
		sendDeviceToken();
		// Visitors skip the remaining-score request; no listener is attached, so its result is not
		// handled in this class.
		if (global.getRoleType() != RoleType.VISITOR) {
			reqGetRemainScore = new ReqGetRemainScore(mContext);
			reqGetRemainScore.doWork();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is intercepted; the key-up and all other keys go to the
		// default dispatch.
		if ((event.getAction() == KeyEvent.ACTION_DOWN))
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				return twoGoBackExit();
		return super.dispatchKeyEvent(event);
	}

	private boolean twoGoBackExit() {
		// Example: exitTime 0, a press at 10000 ms differs by 10000 > 2000, so the toast shows and
		// exitTime becomes 10000; a press at 11500 differs by 1500 and finishes; at 12500 it would
		// differ by 2500 and toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, R.string.exit_string, Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
		// Returning true consumes the back press in both branches, so the default back handling
		// never runs.
		return true;
	}

	@Override
	public void onResume() {
		sendDeviceToken();
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	private void sendDeviceToken() {
		// Retried on every onResume until a bind succeeds, because only the success event sets
		// sent_device_token.
		// After that push is only switched on again.
		if (SharePreManager.getBoolean(SharePreManager.PublicProperty.USER_HAS_LOGIN, false, true)
				&& !SharePreManager.getBoolean(SharePreManager.PublicProperty.SENT_DEVICE_TOKEN,
						false, true)) { // 已登录且未上传成功
			mPushAgent.enable(new IUmengRegisterCallback() {
				@Override
				public void onRegistered(String registrationId) {
					Message msg = new Message();
					msg.obj = registrationId;
					deviceTokenHandler.sendMessage(msg);
				}
			});
		} else if (SharePreManager.getBoolean(SharePreManager.PublicProperty.USER_HAS_LOGIN, false, true)) {
			mPushAgent.enable(null); // 已上传过: onDestroy 关掉的推送重新打开, 不再绑定
		}
	}

	@SuppressLint("CommitTransaction")
	private void showDetails(int position, boolean isLoadData) {
		FragmentTransaction trsaction = getSupportFragmentManager()
				.beginTransaction();
		// The hide is only queued and takes effect on commit; an early return below drops the
		// whole transaction, so tapping the visible tab leaves it shown.
		if (lastFramgent != null) {
			trsaction.hide(lastFramgent);
		}
		// Each case adds its fragment with the tag on first use, or refreshes the existing one
		// when isLoadData is set, then shows it and records it as lastFramgent. A position outside
		// 1 to 5 still commits the hide, leaving the frame empty with lastFramgent unchanged.
		switch (position) {
		case 1: // score tab
			tag = ScoreFrag.class.getSimpleName();
			if (scoreFrag != null && scoreFrag.isVisible()) {
				return;
			} else if (scoreFrag == null) {
				scoreFrag = new ScoreFrag();
				trsaction.add(R.id.frame_layout, scoreFrag, tag);
			} else {
				if (isLoadData)
					scoreFrag.refreshFragData();
			}
			trsaction.show(scoreFrag);
			lastFramgent = scoreFrag;
			break;
		case 2: // evaluate tab
			tag = EvaluateFrag.class.getSimpleName();
			if (evaluateFragment != null && evaluateFragment.isVisible()) {
				return;
			} else if (evaluateFragment == null) {
				evaluateFragment = new EvaluateFrag();
				trsaction.add(R.id.frame_layout, evaluateFragment, tag);
			} else {
				if (isLoadData)
					evaluateFragment.refreshFragData();
			}
			trsaction.show(evaluateFragment);
			lastFramgent = evaluateFragment;
			break;
		case 3: // teacher tab
			// This runs before the visibility check, so it applies even when the teacher tab is
			// already shown.
			global.setEvaluateListType(null); // 设置到无评价老师列表
			tag = TeacherFrag.class.getSimpleName();
			if (teacherFragment != null && teacherFragment.isVisible()) {
				return;
			} else if (teacherFragment == null) {
				teacherFragment = new TeacherFrag();
				trsaction.add(R.id.frame_layout, teacherFragment, tag);
			} else {
				if (isLoadData)
					teacherFragment.refreshFragData();
			}
			trsaction.show(teacherFragment);
			lastFramgent = teacherFragment;
			break;
		case 4: // school tab
			tag = SchoolFrag.class.getSimpleName();
			if (schoolFragment != null && schoolFragment.isVisible()) {
				return;
			} else if (schoolFragment == null) {
				schoolFragment = new SchoolFrag();
				trsaction.add(R.id.frame_layout, schoolFragment, tag);
			} else {
				if (isLoadData)
					schoolFragment.refreshFragData();
			}
			trsaction.show(schoolFragment);
			lastFramgent = schoolFragment;
			break;
		case 5: // mine tab
			// The role is read on each call, so after a role change both mine fragments can exist;
			// only the one matching the current role is shown.
			if (global.getRoleType() == RoleType.TEACHER) {
				tag = MineTeacherFrag.class.getSimpleName();
				if (mineTeacherFragment != null
						&& mineTeacherFragment.isVisible()) {
					return;
				} else if (mineTeacherFragment == null) {
					mineTeacherFragment = new MineTeacherFrag();
					trsaction.add(R.id.frame_layout, mineTeacherFragment, tag);
				} else {
					if (isLoadData)
						mineTeacherFragment.refreshFragData();
				}
				trsaction.show(mineTeacherFragment);
				lastFramgent = mineTeacherFragment;
			} else {
				tag = MineStudentFrag.class.getSimpleName();
				if (mineStudentFragment != null
						&& mineStudentFragment.isVisible()) {
					return;
				} else if (mineStudentFragment == null) {
					mineStudentFragment = new MineStudentFrag();
					trsaction.add(R.id.frame_layout, mineStudentFragment, tag);
				} else {
					if (isLoadData)
						mineStudentFragment.refreshFragData();
				}
				trsaction.show(mineStudentFragment);
				lastFramgent = mineStudentFragment;
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets a broadcast switch tabs even after the activity state has
		// been saved, though such a change may not survive a state restore.
		trsaction.commitAllowingStateLoss();
	}

	@Override
	public void onItemChanged(int position) {
		// Bottom bar taps pass false, so a tab that is shown again keeps its data without
		// refreshing.
		showDetails(position, false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unregisterReceiver(directionReceiver);
		mPushAgent.disable();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the shown fragment first, then to the base handling.
		if(lastFramgent != null)
			lastFramgent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		// With this flag set, later sendDeviceToken calls only enable push instead of binding
		// again.
		case EVENT_UMENG_DEVICE_TOKEN_SUCCESS:
			SharePreManager.setBoolean(SharePreManager.PublicProperty.SENT_DEVICE_TOKEN, true,
					true);
			break;
		case EVENT_UMENG_DEVICE_TOKEN_FAIL:
			Toast.makeText(this, req.getFailInfo(), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the startup loading dialog when callBack posts to it.
	 */
	private THandler dismissHander = new THandler() {
		public void handleMessage(android.os.Message msg) {
			loadingDialog.dismiss();
			super.handleMessage(msg);
		};
	};

	@SuppressLint("HandlerLeak")
	private THandler deviceTokenHandler = new THandler() {
		public void handleMessage(android.os.Message msg) {
			if (!TextUtils.isEmpty((String) msg.obj)) {
				SharePreManager.setString(SharePreManager.PublicProperty.UMENG_DEVICE_TOKEN,
						msg.obj.toString(), true);
				reqBind = new ReqBind(mContext, msg.obj.toString());
				reqBind.addListener(MainActivity.this);
				reqBind.doWork();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void callBack() {
		// The 300 ms delay keeps the loading dialog up briefly after the data-load callback before
		// it is dismissed.
		dismissHander.sendEmptyMessageDelayed(0, 300);
	}

}
