/*
 * Plays short voice prompts from raw resources through one SoundPool owned by a lazily created
 * singleton. The static block numbers the prompts 0 to 8, and loadSounds maps each number to the
 * sample id that SoundPool.load returns. init must run before any play call, because until then
 * soundPool is null and soundIds is empty. playSound respects the voice-reminder setting from
 * SettingPrefs, while playSoundForced ignores it. Both start a new thread for each call.
 */
package com.braderio.m9ikandian.common.search;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.SettingPrefs;

public class SoundManager {
	private Context mContext;
	private SoundPool soundPool;
	public static final int SOUND_SEARCHING;
	public static final int SOUND_PLEASE_CONN_TV;
	public static final int SOUND_CONN_TV_SUCCESS;
	public static final int SOUND_ENTER_MICODE;
	public static final int SOUND_MICODE_FAIL;
	public static final int SOUND_INIT_TV_APP;
	public static final int SOUND_TAKE_PHONE_CTRL_TV;
	public static int SOUND_SHAKE;
	public static int SOUND_CONTROL;
	/**
	 * Keys are the prompt numbers from the static block; values are SoundPool sample ids.
	 */
	private SparseIntArray soundIds;
	private boolean soundEnabled;
	private static SoundManager instance;
	private static int NUMBER;

	private SoundManager(Context mContext) {
		this.soundIds = new SparseIntArray();
		this.mContext = mContext;
	}

	/**
	 * The Context from the first call is kept for the life of the singleton. Later calls get the
	 * same instance, whatever Context they pass.
	 */
	public static SoundManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new SoundManager(ctx);
		}

		return instance;
	}

	public void init() {
		if (instance != null) {
			loadSounds();
		}
	}

	/**
	 * The pool is created only once, but each call loads all nine prompts again and replaces their
	 * ids in soundIds. Before API 21 the pool uses the STREAM_MUSIC constructor, and from API 21
	 * on it uses the Builder. Both paths allow one stream at a time.
	 */
	private void loadSounds() {
		if (this.soundPool == null) {
			if (Build.VERSION.SDK_INT < 21) {
				this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
			} else {
				SoundPool.Builder builder = new SoundPool.Builder()
						.setMaxStreams(1);
				this.soundPool = builder.build();
			}
		}

		// SoundPool.load returns an id at once and loads in the background. A play call made
		// before loading finishes may produce no sound.
		this.soundIds.put(SOUND_SEARCHING, this.soundPool.load(this.mContext,
				R.raw.raw_voice_is_searching, 1));
		this.soundIds.put(SOUND_PLEASE_CONN_TV, this.soundPool.load(
				this.mContext, R.raw.raw_voice_please_conn_tv, 1));
		this.soundIds.put(SOUND_CONN_TV_SUCCESS, this.soundPool.load(
				this.mContext, R.raw.raw_voice_conn_tv_success, 1));
		this.soundIds.put(SOUND_ENTER_MICODE, this.soundPool.load(this.mContext,
				R.raw.raw_voice_enter_micode, 1));
		this.soundIds.put(SOUND_MICODE_FAIL, this.soundPool.load(this.mContext,
				R.raw.raw_voice_micode_fail, 1));
		this.soundIds.put(SOUND_INIT_TV_APP, this.soundPool.load(this.mContext,
				R.raw.raw_voice_init_tv_app, 1));
		this.soundIds.put(SOUND_TAKE_PHONE_CTRL_TV,
				this.soundPool.load(this.mContext,
						R.raw.raw_voice_take_phone_ctrl_tv, 1));
		this.soundIds.put(SOUND_SHAKE,
				this.soundPool.load(this.mContext,
						R.raw.raw_voice_shake, 1));
		this.soundIds.put(SOUND_CONTROL,
				this.soundPool.load(this.mContext,
						R.raw.raw_voice_control_sound, 1));
	}

	/**
	 * soundEnabled starts false. Until this method runs, or playSound sees the pending flag,
	 * playSound stays silent.
	 */
	public void refreshSoundEnabled() {
		this.soundEnabled = SettingPrefs.isVoiceRemind();
	}

	/**
	 * 播放声音提示
	 * SettingPrefs.voiceRemindPending 为真时先刷新 soundEnabled，仅在 soundEnabled 为真时播放
	 * @param soundId 声音编号
     */
	public void playSound(final int soundId) {
		if (SettingPrefs.voiceRemindPending) {
			soundEnabled = SettingPrefs.isVoiceRemind();
		}
		if (soundEnabled) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// soundIds.get returns 0 for a prompt number that has no loaded entry.
					soundPool.play(soundIds.get(soundId), 1.0f, 1.0f, 0, 0, 1.0f);
				}
			}).start();
		}
	}

	/**
	 * Plays whether or not soundEnabled is set and without reading SettingPrefs.
	 */
	public void playSoundForced(final int soundId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				soundPool.play(soundIds.get(soundId), 1.0f, 1.0f, 0, 0, 1.0f);
			}
		}).start();
	}

	static {
		// Static initializers run in order, so each constant takes the current NUMBER and then
		// increments it. SOUND_SEARCHING is 0, SOUND_TAKE_PHONE_CTRL_TV is 6, SOUND_SHAKE is 7 and
		// SOUND_CONTROL is 8, leaving NUMBER at 9. These numbers are keys into soundIds, not
		// SoundPool ids.
		NUMBER = 0;
		SOUND_SEARCHING = NUMBER++;
		SOUND_PLEASE_CONN_TV = NUMBER++;
		SOUND_CONN_TV_SUCCESS = NUMBER++;
		SOUND_ENTER_MICODE = NUMBER++;
		SOUND_MICODE_FAIL = NUMBER++;
		SOUND_INIT_TV_APP = NUMBER++;
		SOUND_TAKE_PHONE_CTRL_TV = NUMBER++;
		SOUND_SHAKE = NUMBER++;
		SOUND_CONTROL = NUMBER++;
	}
}
