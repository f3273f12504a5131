/*
 * Plays short DTMF key tones through one static ToneGenerator on the music stream, shared by all
 * callers and guarded by a lock. init must run first: it stores the context that playTone reads
 * and builds the generator once. playTone checks the system dial-tone setting and the ringer mode
 * before starting a 150 ms tone. release frees the generator so that a later init builds a new
 * one.
 */
package com.evdalix.ekinglink.widget.dialkeyboard;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

import com.evdalix.ekinglink.base.Logger2;

/**
 * 作用：Dtmf的声音播放工具类
 * 
 */
public class DtmfTonePlayer {
	private static Context context;
	private static Object lock = new Object();
	private static ToneGenerator toneGenerator;

	/***
	 * 作用：初始化声音播放组件
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		DtmfTonePlayer.context = context;
		synchronized (lock) {
			if (toneGenerator == null) {
				try {
					int stream = AudioManager.STREAM_MUSIC;
					// Volume 50 is on ToneGenerator's 0–100 scale; the Activity cast below is
					// inside the try, so a non-Activity context leaves the generator null.
					toneGenerator = new ToneGenerator(stream, 50);
					((Activity) DtmfTonePlayer.context).setVolumeControlStream(stream);
				} catch (RuntimeException ignored) {
					// toneGenerator为null的情况将被忽略
					toneGenerator = null;
				}
			}
		}
	}

	/***
	 * 作用：根据Dtmf的标识符，发送对应的音源
	 * 
	 * @param tone
	 *            Dtmf的标识符
	 * 
	 */
	public static void playTone(int tone) {
		// The setting defaults to 1 (tones on) when it is absent, so devices without it still play
		// tones.
		boolean audible = Settings.System.getInt(context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		if (!audible || null == toneGenerator) {
			Logger2.debug("playTone the device is seted don't played the audible DTMF tones or null == toneGenerator");
			return;
		}

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			Logger2.debug("playTone the device is in silent mode");
			return;
		}
		synchronized (lock) {
			toneGenerator.startTone(tone, 150);
		}
		
	}

	// 释放资源
	public static void release() {
		synchronized (lock) {
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
		}
	}

}
