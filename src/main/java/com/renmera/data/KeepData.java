/*
 * Wraps one private preferences file named keepdata. Each getter returns false or 0 for a key
 * never written, and each setter commits its single value at once, so a new KeepData on the same
 * context reads what an earlier one wrote.
 */
package com.renmera.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved progress: unlocked levels, best stars, steps and times, the ad list's update time.
 */
public class KeepData {
	private SharedPreferences sp;

	public KeepData(Context context) {
		sp = context.getSharedPreferences("keepdata", Context.MODE_PRIVATE);
	}

	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key) {
		return sp.getInt(key, 0);
	}

	public void putIntValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLongValue(String key) {
		return sp.getLong(key, 0);
	}

	public void putLongValue(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
