/*
 * Runs a record-then-review voice memo dialog. showDialog builds the views and shows the window,
 * then init starts recording to an .amr file once the circle animation ends. A counter updates the
 * mm:ss label while recording runs. The play button then moves voiceStatus from recording to
 * paused, from paused to playing and back to paused, and each media call is queued on a thread
 * pool. Confirm reports the file path and recorded length through VoiceInterface, cancel or a tap
 * on the top area only dismisses, and dismiss stops recording, playback and the counter.
 */
package com.valdavex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.VoiceStatus;
import com.valdavex.interfaces.TimeCounterCallback;
import com.valdavex.interfaces.VoiceInterface;
import com.valdavex.media.recorder.MediaManager;
import com.valdavex.media.recorder.MediaMangerImpl;
import com.valdavex.utils.SDCardUtils;
import com.valdavex.utils.TimeCounter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceDialog extends Dialog implements View.OnClickListener {

	/**
	 * Limit for the first counter, checked again in counterCallback; a count read as seconds, so
	 * 180 shows as 03:00.
	 */
	private static final int RECORDTIMEMAX= 180;
	
	private Context mContext;

	private ImageView iv_circle, iv_play;
	private TextView tv_timer;
	private TextView tv_cancel, tv_comfirm;

	private View linear_operation;
	private View view_top;
	private Animation animation;

	/**
	 * Read only in init for the file name, so the path depends on the construction time, not on
	 * when recording starts.
	 */
	private Calendar calendar;
	/**
	 * Reused by counterCallback only to turn a count into the mm:ss text.
	 */
	private Calendar timecalendar;

	private VoiceInterface voiceInterface;

	private TimeCounter timeCounter;

	private String voicePath;
	/**
	 * Null until the start animation ends; onClick ignores the play button while it is null.
	 */
	private VoiceStatus voiceStatus;

	/**
	 * Length stored when a recording stops, then used as the playback counter's limit and passed
	 * to the confirm callback.
	 */
	private int recordTime = 0;
	
	/**
	 * Cached pool so that media calls run off the calling thread; each execute method queues one
	 * task.
	 */
	private ExecutorService mThreadPool;

	private MediaManager mMediaManager;
	
	public VoiceDialog(Context context, VoiceInterface voiceInterface) {
		super(context, R.style.dialog_style);
		mContext = context;
		calendar = Calendar.getInstance();
		timecalendar = Calendar.getInstance();

		this.voiceInterface = voiceInterface;
		mThreadPool = Executors.newCachedThreadPool();
		mMediaManager = MediaMangerImpl.newInstance();
	}

	public void showDialog() {
		setContentView(R.layout.voice_dialog_layout);

		getWindow().setWindowAnimations(R.style.load_anim);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		view_top = findViewById(R.id.view_top);
		linear_operation = findViewById(R.id.linear_operation);
		iv_circle = (ImageView) findViewById(R.id.iv_circle);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_comfirm = (TextView) findViewById(R.id.tv_comfirm);

		tv_cancel.setOnClickListener(this);
		tv_comfirm.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		view_top.setOnClickListener(this);

		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
	}

	private void init() {
		// The name is the construction time in milliseconds plus .amr, so showing the same dialog
		// instance again targets the same path.
		voicePath = SDCardUtils.getVoicePath(mContext, calendar.getTimeInMillis() + ".amr");
		animation = AnimationUtils.loadAnimation(mContext, R.anim.voice_circle_anim);
		iv_circle.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Recording starts only after the intro animation finishes, with a new counter
				// limited to RECORDTIMEMAX and recordTime reset to 0 for the new take.
				iv_circle.setImageResource(R.drawable.voice_circle_normal);
				iv_play.setImageResource(R.drawable.voice_stop);
				// 开始录制
				timeCounter = new TimeCounter(mContext, counterCallback, RECORDTIMEMAX);
				timeCounter.start();
				voiceStatus = VoiceStatus.SOUND_RECORDING;
				executeRecording();
				recordTime = 0;
			}

		});
	}

	/** 倒计时 */
	private TimeCounterCallback counterCallback = new TimeCounterCallback() {

		@Override
		public void callback(int count) {

			// Past the limit, a running recording is stopped the same way as a manual stop, except
			// that recordTime is set to the limit; in any other state a count past the limit does
			// nothing.
			if (count > VoiceDialog.RECORDTIMEMAX) {
				if (voiceStatus == VoiceStatus.SOUND_RECORDING) {
					recordTime = VoiceDialog.RECORDTIMEMAX;
					timeCounter.stopCounter();
					iv_play.setImageResource(R.drawable.voice_play);
					voiceStatus = VoiceStatus.RECORD_PAUSE;
					executeStopRecording();
					linear_operation.setVisibility(View.VISIBLE);
				}
			} else {
				// Seconds are set to count and Calendar rolls the overflow into minutes, so count
				// 75 gives 01:15 and 180 gives 03:00.
				timecalendar.set(2000, 0, 0, 0, 0, count);
				SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.CHINESE);
				String timeText = dateFormat.format(timecalendar.getTime());
				tv_timer.setText(timeText);
			}
		}
	};

	/** 播放结束: the same reset as a tap on the button while playing */
	private MediaMangerImpl.PlayCompleteInterface playCompleteInterface = new MediaMangerImpl.PlayCompleteInterface() {

		@Override
		public void callback() {
			// The status check keeps a completion that arrives after a manual stop, once the state
			// is already RECORD_PAUSE, from toggling playback again.
			if (voiceStatus == VoiceStatus.RECROD_PLAYING) {
				onClick(iv_play);
			}
		}
	};

	/**
	 * Recording, playback and the counter are stopped first.
	 * Exceptions from dismissing are printed and swallowed.
	 */
	@Override
	public void dismiss() {
		// These only queue stop tasks on the pool, so the media work may finish after the window
		// is gone.
		executeStopRecording();
		executeStopPlayback();
		if (timeCounter != null) {
			timeCounter.stopCounter();
		}
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the cancel text and the top area dismiss without calling voiceInterface, so nothing
		// is reported.
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.view_top:
			dismiss();
			break;
		case R.id.iv_play:
			if(voiceStatus!=null)
			{
				if (voiceStatus == VoiceStatus.SOUND_RECORDING) {
					// 停止录制
					executeStopRecording();
					// The value stopCounter returns becomes the stored length, used for playback
					// and for confirm.
					recordTime = timeCounter.stopCounter();
					iv_play.setImageResource(R.drawable.voice_play);
					voiceStatus = VoiceStatus.RECORD_PAUSE;
					linear_operation.setVisibility(View.VISIBLE);
				} else if (voiceStatus == VoiceStatus.RECORD_PAUSE) {
					// 播放
					executePlayback();
					// A fresh counter, limited by the recorded length, drives the label during
					// playback.
					timeCounter = new TimeCounter(mContext, counterCallback, recordTime);
					timeCounter.start();
					iv_play.setImageResource(R.drawable.voice_pause);
					voiceStatus = VoiceStatus.RECROD_PLAYING;
				} else if (voiceStatus == VoiceStatus.RECROD_PLAYING) {
					// 停止播放
					executeStopPlayback();
					iv_play.setImageResource(R.drawable.voice_play);
					tv_timer.setText("00:00");
					timeCounter.stopCounter();
					voiceStatus = VoiceStatus.RECORD_PAUSE;
				}
			}

			break;
		case R.id.tv_comfirm:
			// Reports success with the path and recordTime, then dismiss stops any media still
			// running.
			iv_play.setImageResource(R.drawable.voice_play);
			voiceStatus = VoiceStatus.RECORD_PAUSE;
			voiceInterface.operation(true, voicePath, recordTime);
			dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 停止录制留言
	 */
	private void executeStopRecording()
	{
		mThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				if(mMediaManager!=null)
				{
					mMediaManager.stopRecording();
				}
			}
		});
	}
	
	/**
	 * 录制留言
	 */
	 private void executeRecording()
	 {
		 mThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				// Skipped when there is no path; playback is stopped first so the same manager is
				// not playing while it records.
				if(!TextUtils.isEmpty(voicePath) &&mMediaManager!=null)
				{
					mMediaManager.stopPlayback();
					mMediaManager.recordGreeting(voicePath);
				}
			}
		});
	 }
	 
	 /**
	  * 停止播放留言
	  */
	private void executeStopPlayback()
	{
		mThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				if(mMediaManager!=null)
				{
					mMediaManager.stopPlayback();
				}
			}
		});
	}
	 
	/**
	 * 播放留言
	 */
	private void executePlayback()
	{
		mThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				// Stops recording before playing, and passes playCompleteInterface so that the end
				// of playback resets the controls.
				if(!TextUtils.isEmpty(voicePath)&&mMediaManager!=null)
				{
					mMediaManager.stopRecording();
		 			mMediaManager.playGreeting(voicePath, true, playCompleteInterface);
				}
				
			}
		});
	}
}
