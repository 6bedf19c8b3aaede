/*
 * Builds the home screen. It makes the window full screen and portrait, reads the display size,
 * creates KeepData and adds itself to GameData.activitys. It then places a MainUI, a banner ad
 * aligned to the bottom of it and the menu in one RelativeLayout, and loads two sound effects. On
 * resume the main menu is added again and GameData.current_face is set to 312. Keys other than
 * back pass through the menu after normal dispatch. Back either ends MainUI's looking mode or
 * opens MoreActivity. show_success_dialog offers two store links.
 */
package com.renmera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alrevex.jigsawpuzzle.s24.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;
import com.renmera.data.GameData;
import com.renmera.data.KeepData;
import com.renmera.tools.SoundEfect;

import java.io.IOException;

public class MainActivity extends Activity {

	/* 首页UI */
	private MainUI mainui = null;

	private AdView adview;

	private RelativeLayout layout;
	/* 主页面高宽 */
	private int width, height;
	/* 菜单 */
	protected CreateMenu menu;
	/* data */
	protected KeepData data;
	/* 声音 */
	public SoundEfect sounds;

	/**
	 * 窗口创建的时候
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 先设置全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 竖向
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 获取显示图片的宽和高
		setdisplay();
		// 加载存储的data
		data = new KeepData(getApplicationContext());
		// 加入栈中
		GameData.activitys.add(this);
		// 游戏ui
		mainui = new MainUI(getApplicationContext(), width, height, this);
		// The ids 12 and 11 let the RelativeLayout rules below point at MainUI and the ad view.
		mainui.setId(12);
		// 相对布局
		layout = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// 设置layout
		layout.setLayoutParams(rl_params);
		layout.addView(mainui);
		// 广告
		rl_params.addRule(RelativeLayout.ALIGN_BOTTOM, mainui.getId());
		adview = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adview.setId(11);
		layout.addView(adview, rl_params);
		// 加载广告
		adview.loadAd(new AdRequest());
		// The menu gets a copy of rl_params, so this ABOVE rule is not held by the ad view added
		// with it. The menu layout gets both rules.
		rl_params = new RelativeLayout.LayoutParams(rl_params);
		rl_params.addRule(RelativeLayout.ABOVE, adview.getId());
		// 菜单
		if (menu == null) {
			menu = new CreateMenu(this, GameData.pkg, width, height);
			menu.add_mainMenu();
			layout.addView(menu.menu_layout, rl_params);
		}
		// 已经完全加载
		setContentView(layout);
		// 声音载入
		addsounds();
	}

	/**
	 * Sounds are stored under keys 1 and 2. Both files open in one try, so a failure on move.ogg
	 * also leaves success.ogg unloaded.
	 */
	private void addsounds() {
		sounds = new SoundEfect(this);
		try {
			AssetFileDescriptor afd = this.getAssets().openFd("move.ogg");
			sounds.put_sound(afd, 1);
			afd = this.getAssets().openFd("success.ogg");
			sounds.put_sound(afd, 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 如果切走
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * 如果回来
	 */
	@Override
	protected void onResume() {
		// onCreate always runs before onResume, so menu is set here, and the main menu is added
		// again each time the screen comes back.
		menu.add_mainMenu();
		MobclickAgent.onResume(this);
		GameData.current_face = 312;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adview != null) {
			adview.destroy();
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		// While MainUI is in looking mode, back only ends that mode and goes nowhere.
		if (mainui.looking) {
			mainui.looking = false;
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 如果赢了
	 */
	void show_success_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.openall));
		builder.setPositiveButton(
				this.getResources().getString(R.string.pinlun),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens the store page of the app named by GameData.pkg.
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+GameData.pkg);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(
				this.getResources().getString(R.string.moreapp),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=example-developer");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		builder.create().show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key skips the menu. Other keys are first handled normally, and that result goes
		// to the menu, which returns the final answer.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK
				&& menu != null) {
			return menu.dispatchKeyEvent(event,
					super.dispatchKeyEvent(event));
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 获取高宽
	 */
	private void setdisplay() {
		Display display = getWindowManager().getDefaultDisplay();
		// getWidth and getHeight give the whole display in pixels, and every scaled size on this
		// screen is based on them.
		width = display.getWidth();
		height = display.getHeight();
	}

	@SuppressWarnings("unused")
	private int getValues_x(int value_x) {
		// The ratio is taken first, so on a width of 720 it is 1.5, and 100 becomes 150.
		return (int) (((float) width / 480) * value_x);
	}

	@SuppressWarnings("unused")
	private int getValues_y(int value_y) {
		return (int) (((float) height / 800) * value_y);
	}

}
