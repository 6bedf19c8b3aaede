/*
 * Keeps a SoundPool that plays up to four streams at once and maps the caller's ids to the pool's
 * sound ids. start_play checks the sound flag on every call, so switching the flag affects the
 * next play, and an id that was never loaded is skipped silently.
 */
package com.renmera.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.renmera.data.GameData;

import java.util.HashMap;

/**
 * The sound effects, played only while GameData.Music_Playing is on.
 */
public class SoundEfect {
	private SoundPool pool;
	private HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

	public SoundEfect(Context context) {
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void put_sound(AssetFileDescriptor afd, int id) {
		sounds.put(id, pool.load(afd, 1));
	}

	public void start_play(int id, int loop) {
		if (GameData.Music_Playing && sounds.containsKey(id)) {
			pool.play(sounds.get(id), 1f, 1f, 1, loop, 1f);
		}
	}
}
