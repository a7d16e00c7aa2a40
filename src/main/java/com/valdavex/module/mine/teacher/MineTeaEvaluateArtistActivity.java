/*
 * Screen where a teacher reviews a submitted artwork: it shows the first image from the launching
 * intent, takes a typed comment and/or a recorded voice note, and uploads the review.
 * initDataAfterOnCreate reads the intent and uses views that initViewAfterOnCreate binds, so it
 * must run after it. A voice note reaches voicePath through the dialog callback, and both playback
 * and submit read it. Playback start and stop run on a cached thread pool, and the upload result
 * returns through onUpdate.
 */
package com.valdavex.module.mine.teacher;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.common.Global;
import com.valdavex.dialogs.VoiceDialog;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.interfaces.VoiceInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.media.recorder.MediaManager;
import com.valdavex.media.recorder.MediaMangerImpl;
import com.valdavex.module.mine.teacher.https.ReqTeaUploadEvaluateArtist;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 老师端个人中心——老师点评作业页面
 */
public class MineTeaEvaluateArtistActivity extends BaseActivity<Object> implements View.OnClickListener,
		View.OnTouchListener, ReqListener {

	private View linear_sound;
	private View linear_play;
	private TextView tv_say_again;
	private ImageView iv_sound_anim;
	private TextView tv_sound;
	private ImageView iv_one;
	private ImageView iv_back;
	private TextView tv_submit;
	private EditText et_write_something;
	private TextView tv_say_something;
	private VoiceDialog voiceDialog;

	/**
	 * Volatile because pool threads and the UI thread both write it, while onClick reads it on the
	 * UI thread to choose between play and stop.
	 */
	private volatile boolean isPlaying = false;

	private ReqTeaUploadEvaluateArtist reqUploadEvaluateArtist;

	private ArrayList<String> paths;

	private String reviewId;

	private boolean changed;

	private AnimationDrawable anim;

	private VoiceInterface voiceInterface = new VoiceInterface() {

		@Override
		public void operation(boolean ok, String path, int time) {
			// A failed recording changes nothing, so an earlier voice note and its duration label
			// stay in place.
			if (ok) {
				voicePath = path;
				linear_sound.setVisibility(View.VISIBLE);
				tv_say_something.setVisibility(View.GONE);
				tv_sound.setText(mContext.getString(R.string.sound_time_args, time));
			}
		}
	};

	private MediaMangerImpl.PlayCompleteInterface completeInterface = new MediaMangerImpl.PlayCompleteInterface() {

		@Override
		public void callback() {
			// Puts the idle icon back and stops the frame animation when a clip ends, then queues
			// a stop so the player is reset for the next tap.
			isPlaying = false;
			iv_sound_anim.setImageResource(R.drawable.sound_img_03);
			anim.stop();
			executeStopPlayback();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_tea_evaluate_artist);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {

		linear_sound = findViewById(R.id.linear_sound);
		linear_play = findViewById(R.id.linear_play);
		tv_say_again = (TextView) findViewById(R.id.tv_say_again);
		iv_sound_anim = (ImageView) findViewById(R.id.iv_sound_anim);
		tv_sound = (TextView) findViewById(R.id.tv_sound);
		iv_one = (ImageView) findViewById(R.id.iv_one);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_write_something = (EditText) findViewById(R.id.et_write_something);
		tv_say_something = (TextView) findViewById(R.id.tv_say_something);

		iv_one.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		tv_say_something.setOnClickListener(this);
		tv_say_again.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		linear_play.setOnClickListener(this);

		et_write_something.setOnTouchListener(this);

		iv_sound_anim.setImageResource(R.drawable.sound_img_03);
	}

	@Override
	protected void onPause() {
		// Stops audio when the screen leaves the foreground.
		mMediaManager.stopPlayback();
		super.onPause();
	}

	@Override
	public void initDataAfterOnCreate() {

		mMediaManager = MediaMangerImpl.newInstance();
		// A cached pool reuses idle threads, so each play or stop tap queues a short task without
		// creating a thread every time.
		mThreadPool = Executors.newCachedThreadPool();

		intent = getIntent();
		if (intent != null) {
			// Local file paths: the first one is displayed, and the whole list is sent with the
			// upload; "changed" is false when the extra is absent.
			paths = intent.getStringArrayListExtra("data");
			reviewId = intent.getStringExtra("reviewId");
			changed = intent.getBooleanExtra("changed", false);
		}

		iv_one.setLayoutParams(Utils.getParamL(iv_one, screen_width, 1.0, 0.8d));

		anim = (AnimationDrawable) getResources().getDrawable(R.drawable.sound_frame);

		// The path list must be non-empty here, because get(0) is called on it.
		imageLoader.displayImage("file://" + paths.get(0), iv_one, Global.getMiddleImgOption());

		iv_one.setTag(paths.get(0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_one:

			if (iv_one.getTag() != null && !TextUtils.isEmpty(iv_one.getTag().toString())) {
				intent = new Intent(mContext, ImageBrowserActivity.class);
				intent.putExtra("data", iv_one.getTag().toString());
				Utils.toFadeIn(mContext, intent, false);
			} else {
				toShow(R.string.invalid_img_path);
			}

			break;

		case R.id.iv_back:
			Utils.toRightAnim(mContext);
			break;

		case R.id.tv_submit:

			String evaluate_text = et_write_something.getText().toString();

			// At least one of text or voice is required: empty text with a recording is sent, and
			// so is text without a recording.
			if (TextUtils.isEmpty(evaluate_text) && TextUtils.isEmpty(voicePath)) {
				toShow(R.string.one_of_both);
				break;
			}

			// A new request is built on every submit and registers this activity, so the result
			// arrives in onUpdate.
			reqUploadEvaluateArtist = new ReqTeaUploadEvaluateArtist(mContext, paths, voicePath, evaluate_text, reviewId,
					changed);
			reqUploadEvaluateArtist.addListener(this);
			reqUploadEvaluateArtist.doWork();

			break;

		case R.id.tv_say_something:
			voiceDialog = new VoiceDialog(mContext, voiceInterface);
			voiceDialog.showDialog();
			break;

		case R.id.linear_play:
			// When idle, the icon is swapped to the animation drawable before it starts, because
			// the idle state shows a static image.
			if (isPlaying) {
				executeStopPlayback();
				anim.stop();
			} else {
				iv_sound_anim.setImageDrawable(anim);
				executePlayback();
				anim.start();
			}
			break;

		// A successful re-recording overwrites voicePath, so only the latest clip is played or
		// uploaded.
		case R.id.tv_say_again:
			voiceDialog = new VoiceDialog(mContext, voiceInterface);
			voiceDialog.showDialog();
			break;

		}
	}

	// MediaPlayer
	private MediaManager mMediaManager;
	// 线程池.执行异步的播放任务
	private ExecutorService mThreadPool;

	private void executeStopPlayback() {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				if (mMediaManager != null) {
					mMediaManager.stopPlayback();
					isPlaying = false;
				}
			}
		});
	}

	private void executePlayback() {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Does nothing until a recording exists; otherwise it stops any recording first,
				// then plays the clip and reports its end through completeInterface.
				if (!TextUtils.isEmpty(voicePath) && mMediaManager != null) {
					mMediaManager.stopRecording();
					mMediaManager.playGreeting(voicePath, true, completeInterface);
					isPlaying = true;
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stops a scrolling parent from taking the gesture, so the text box can scroll its own
		// content; returning false still lets the EditText handle the touch normally.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

	/**
	 * Null until the first successful recording; TextUtils.isEmpty treats null as empty.
	 */
	private String voicePath;

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_TEA_UPLOAD_EVALUATE_ARTIST_SUCCESS:

			// On success, opens the completion screen with the same reviewId.
			intent = new Intent(mContext, MineTeacherEvaluateCompleteActivity.class);
			intent.putExtra("data", reviewId);
			Utils.toLeftAnim(mContext, intent, true);

			break;
		case EVENT_TEA_UPLOAD_EVALUATE_ARTIST_FAIL:
			// On failure, shows the request's message and stays on this screen, so the teacher can
			// submit again.
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}
	}
}
