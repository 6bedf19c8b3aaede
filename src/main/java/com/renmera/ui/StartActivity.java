/*
 * Opens the app full screen and in portrait, measures the display and gives its size to LoadingUI,
 * which fills the screen. It starts an HttpThread alongside the loading.
 */
package com.renmera.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * 启动页: shows LoadingUI while the button images load, and starts the ad list's thread.
 */
public class StartActivity extends Activity {

	private LoadingUI loadingui;
	private int width, height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 竖向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The size must be known before LoadingUI is built, because its constructor takes width
		// and height.
		setdisplay();
		loadingui = new LoadingUI(this, width, height, this);
		// The title feature request must come before any content is set, or the platform refuses
		// it.
		setContentView(loadingui);
		new HttpThread(this).start();
	}

	/**
	 * Back while loading stops the refresh and keeps the game from opening.
	 */
	@Override
	public void onBackPressed() {
		loadingui.exitapp = true;
		loadingui.flag = false;
		finish();
	}

	private void setdisplay() {
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}
}
