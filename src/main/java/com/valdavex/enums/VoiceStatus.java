/*
 * Pairs recording states (recording, paused, playing) with codes 1 to 3; getType scans the
 * constants for a matching code and returns null otherwise, including for 0.
 */
package com.valdavex.enums;

public enum VoiceStatus {
	/** 1：录音中*/
	SOUND_RECORDING(1, "录音中"),
	/** 2：暂停（待播放）*/
	RECORD_PAUSE(2, "暂停（待播放）"),
	/** 3：播放中（待暂停）*/
	RECROD_PLAYING(3, "播放中（待暂停）");
	
	private int value;
	private String text;

	private VoiceStatus(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
	
	public static VoiceStatus getType(int value) {
		VoiceStatus[] list = VoiceStatus.values();
		if (list != null) {
			for (VoiceStatus obj : list) {
				if (obj.getValue() == value)
					return obj;
			}
		}
		return null;
	}
	
}
