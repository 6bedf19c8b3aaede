// Stand-in for the analytics agent (an analytics service, not rebuilt here): it records and
// sends nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
