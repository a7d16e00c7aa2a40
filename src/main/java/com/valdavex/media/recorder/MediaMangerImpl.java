/*
 * Owns at most one MediaRecorder and one MediaPlayer per instance. Starting a recording or a
 * playback first stops and releases the previous one, and a failure during setup releases the
 * object and leaves its field null. The getters and position queries treat a null field as nothing
 * running. newInstance returns a separate instance each time, so two instances can record or play
 * at once.
 */
package com.valdavex.media.recorder;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;

/**
 * 录音(MIC, AMR)和播放留言。Callers run these on pool threads, so every method is
 * synchronized; the play-complete callback is posted to the main thread.
 */
public class MediaMangerImpl implements MediaManager {

	/**
	 * 播放结束的回调，在主线程执行
	 */
	public interface PlayCompleteInterface {
		void callback();
	}

	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	/**
	 * The handler is bound to the main looper so the completion callback runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private MediaMangerImpl() {
	}

	public static MediaMangerImpl newInstance() {
		return new MediaMangerImpl();
	}

	/**
	 * 开始录音到 path (AMR)
	 */
	@Override
	public synchronized void recordGreeting(String path) {
		// Releases any earlier recorder so that only one writes at a time.
		stopRecording();
		mMediaRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then format, then encoder and output file,
			// then prepare, then start.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(path);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// After a failed setup the recorder is released and getMediaRecorder returns null.
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 停止录音; nothing to do when not recording.
	 */
	@Override
	public synchronized void stopRecording() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() right after start() has no data and throws; the file is then unusable
				e.printStackTrace();
			}
			// release runs even when stop threw, so the recorder's resources are still freed.
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	@Override
	public synchronized MediaRecorder getMediaRecorder() {
		return mMediaRecorder;
	}

	@Override
	public synchronized MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * 播放 path。isOnline: the path is handed to the player as is (file path or URL); otherwise
	 * the local file is opened here and its descriptor is played.
	 */
	@Override
	public synchronized void playGreeting(String path, boolean isOnline, final PlayCompleteInterface playCompleteInterface) {
		stopPlayback();
		mMediaPlayer = new MediaPlayer();
		try {
			if (isOnline) {
				mMediaPlayer.setDataSource(path);
			} else {
				FileInputStream fis = new FileInputStream(path);
				mMediaPlayer.setDataSource(fis.getFD());
				// The descriptor has already been handed to the player, so the stream is closed
				// before prepare.
				fis.close();
			}
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (playCompleteInterface != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								playCompleteInterface.callback();
							}
						});
					}
				}
			});
			// prepare is synchronous; for a URL it blocks until enough data is buffered.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * 停止播放; nothing to do when not playing.
	 */
	@Override
	public synchronized void stopPlayback() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public synchronized void pausePlayback() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public synchronized void setPlayPosition(int position) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(position);
		}
	}

	@Override
	public synchronized int getCurrentPlaybackPosition() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
	}

	@Override
	public synchronized int getPlaybackDuration() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
	}
}
