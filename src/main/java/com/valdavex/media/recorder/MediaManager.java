/*
 * Contract for recording a greeting to a file path and playing one back, exposing the underlying
 * MediaRecorder and MediaPlayer with pause, seek and position queries; playGreeting reports
 * completion through the callback type nested in MediaMangerImpl.
 */
package com.valdavex.media.recorder;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

public interface MediaManager {
	public abstract void recordGreeting(String path);
	public abstract void stopRecording();
	public abstract MediaRecorder getMediaRecorder();
	public abstract MediaPlayer getMediaPlayer();
	public abstract void playGreeting(String path,boolean isOnline,MediaMangerImpl.PlayCompleteInterface playCompleteInterface);
	public abstract void stopPlayback();
	public abstract void pausePlayback();
	public abstract void setPlayPosition(int position);
	public abstract int getCurrentPlaybackPosition ();
	public abstract int getPlaybackDuration ();
}
