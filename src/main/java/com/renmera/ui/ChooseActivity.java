/*
 * Shows the level picker: a Gallery strip of 100 thumbnails under a large preview in an
 * ImageSwitcher, with save and play buttons, an ad banner and a menu. Selecting a thumbnail or
 * flinging across the preview sets GameData.current_scan and loads that level's stored stars,
 * steps and time into GameData. For a level without its unlock flag, other than level 0, it paints
 * a lock over the images and disables both buttons. Play hands the last unlocked level viewed to
 * MainActivity through GameData.position. Thumbnails and previews sit in two 100-slot caches and
 * are freed outside a window around the current level.
 */
package com.renmera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.alrevex.jigsawpuzzle.s24.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;
import com.renmera.data.GameData;
import com.renmera.data.KeepData;
import com.renmera.data.MyConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

//选择关卡的Activity

public class ChooseActivity extends Activity implements AdapterView.OnItemSelectedListener,
		ViewSwitcher.ViewFactory, GestureDetector.OnGestureListener {

	/**
	 * Screen size read once in setdisplay. It is static so the static getValues_x and getValues_y
	 * can use it, and it stays 0 until onCreate has run.
	 */
	private static int width;
	private static int height;

	/**
	 * Queried with keys built from the level number, for example "7star", "7step", "7time" and
	 * "unlock7".
	 */
	protected KeepData data;
	private GestureDetector gd;
	private Bitmap[] title_maps = new Bitmap[100];   //下侧图的组图
	/**
	 * For a locked level the slot holds a mutable RGB_565 copy with the big lock drawn on it, and
	 * that copy stays cached until recycled.
	 */
	private Bitmap[] body_maps = new Bitmap[100];    //上侧图的组图
	private ImageSwitcher switcher;
	private FrameLayout.LayoutParams imp;
	private Gallery gallery;
	/**
	 * Updated only when an unlocked level is shown, so it keeps its previous value while a locked
	 * one is viewed.
	 */
	private int choose_position = 0;

	private RelativeLayout rl_layout;
	private AdView adview;
	private ImageView bt_save, bt_play;
	private Bitmap save, save_enable, play, play_enable; // 按钮位图
	private CreateMenu menu;
	/**
	 * Set in onStop and checked in onResume. Once the activity has been stopped, coming back to it
	 * starts a fresh ChooseActivity and finishes this one.
	 */
	private boolean home = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制竖屏
		// Must run before the layout is built, because every getValues_x and getValues_y call in
		// init_conpoment scales with width and height.
		setdisplay();
		setContentView(R.layout.choose_layout);
		init_conpoment();
		GameData.activitys.add(this);
		GameData.current_face = 311;
	}

	private void init_conpoment() {

		// These run first because the banner's ALIGN_BOTTOM rule refers to bt_save, whose id
		// obtainCom sets to 321.
		initPic();
		obtainCom();

		RelativeLayout.LayoutParams rl_params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rl_params.addRule(RelativeLayout.ALIGN_BOTTOM, bt_save.getId());
		adview = new AdView(this, AdSize.BANNER, MyConfig.AdmobId);
		// A fixed id lets the menu's ABOVE rule below refer to the banner.
		adview.setId(13);
		adview.setGravity(Gravity.BOTTOM);
		rl_layout.addView(adview, rl_params);
		adview.loadAd(new AdRequest());
		if (menu == null) {
			menu = new CreateMenu(this, GameData.pkg, width, height);
			menu.add_chooseMenu();
			rl_params.addRule(RelativeLayout.ABOVE, adview.getId());
			rl_layout.addView(menu.menu_layout, rl_params);
		}
		data = new KeepData(getApplicationContext());
		gd = new GestureDetector(this);
		// Reset here so the first onResume after creation does not restart the activity.
		home = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume. After a stop, the activity relaunches its own class and
		// finishes this instance, so onCreate builds the screen again.
		if (home) {
			Intent intent = new Intent(getApplicationContext(),
					ChooseActivity.class);
			startActivity(intent);
			finish();
		}

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		this.home = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adview != null)
			adview.destroy();
	}

	/**
	 * tiejia_body switches between these normal images and their _enable counterparts as the shown
	 * level changes between unlocked and locked.
	 */
	private void initPic() {
		save = ReadBitMap(getApplicationContext(), R.drawable.save_bt);
		save_enable = ReadBitMap(getApplicationContext(), R.drawable.save_enable);
		play = ReadBitMap(getApplicationContext(), R.drawable.start_bt);
		play_enable = ReadBitMap(getApplicationContext(), R.drawable.start_enable);
	}

	/**
	 * Decodes a level's full preview only if its slot is empty. The resource is found by
	 * offsetting from pintu_000, so the level images need consecutive ids.
	 */
	private void loadBodyPic(int index) {
		if (body_maps[index] == null)
			body_maps[index] = ReadBitMap(getApplicationContext(),
					R.drawable.pintu_000 + index);

	}

	/**
	 * Works the same way for thumbnails, offsetting from the gallery_0 id.
	 */
	private void loadTitlePic(int index) {
		if (title_maps[index] == null)
			title_maps[index] = ReadBitMap(getApplicationContext(),
					R.drawable.gallery_0 + index);
	}

	/**
	 * Sizes views on the 480x800 design grid: a 480x480 preview (720x768 on a 720x1280 screen) and
	 * 170x54 buttons.
	 */
	private void obtainCom() {
		rl_layout = (RelativeLayout) findViewById(R.id.choose_layout);
		rl_layout.setBackgroundResource(R.drawable.welcomebg);

		switcher = (ImageSwitcher) findViewById(R.id.switcher);
		switcher.setFactory(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = getValues_x(480);
		params.height = getValues_y(480);
		switcher.setLayoutParams(params);
		switcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter());
		gallery.setOnItemSelectedListener(this);

		bt_save = (ImageView) findViewById(R.id.save_bt);
		bt_save.setId(321);
		LinearLayout.LayoutParams params_save = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_save.width = getValues_x(170);
		params_save.height = getValues_y(54);
		bt_save.setLayoutParams(params_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the level being previewed. The toast appears whether or not the write
				// succeeded, because saveBitmap only prints its errors.
				saveBitmap(GameData.current_scan);
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.save_titel),
						Toast.LENGTH_SHORT).show();

			}
		});

		bt_play = (ImageView) findViewById(R.id.start_bt);
		LinearLayout.LayoutParams params_play = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_play.width = getValues_x(170);
		params_play.height = getValues_y(54);
		bt_play.setLayoutParams(params_play);
		bt_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the last unlocked level shown, which is not necessarily
				// GameData.current_scan. The picker is then finished, which removes it from the
				// back stack.
				GameData.position = choose_position;
				Log.e("click_position", choose_position + "");
				Intent in = new Intent(ChooseActivity.this, MainActivity.class);
				startActivity(in);
				ChooseActivity.this.finish();
			}
		});
	}

	@Override
	public View makeView() {
		// The ImageSwitcher calls this for each child it creates. Every child stretches its image
		// with FIT_XY into a 480x480 design-size box on black.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		imp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		imp.width = getValues_x(480);
		imp.height = getValues_y(480);
		i.setLayoutParams(imp);
		return i;
	}

	/**
	 * Serves one thumbnail per slot of title_maps, 100 in all. Each item and its id are simply the
	 * position.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return title_maps.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Thumbnails far from this position are freed before the new one is decoded. Each call
			// builds a fresh ImageView rather than reusing convertView.
			recycleTitle(position);
			ImageView image_view = new ImageView(getApplicationContext());

			loadTitlePic(position);
			tiejia_title(position);
			image_view.setImageBitmap(title_maps[position]);

			image_view.setAdjustViewBounds(true);
			Gallery.LayoutParams gl = new Gallery.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gl.width = getValues_x(75);
			gl.height = getValues_y(75);
			image_view.setLayoutParams(gl);
			image_view.setBackgroundResource(R.drawable.welcomebg);
			return image_view;
		}

		/**
		 * Applies only to positions 21..79 and frees every cached thumbnail more than 20 slots
		 * away. At position 50, slots 0..29 and 71..99 are released and 30..70 are kept; near
		 * either end nothing is freed.
		 */
		private void recycleTitle(int position) {
			int jiange = 20;
			if (position > jiange && position < 100 - jiange) {
				for (int i = 0; i < position - jiange; i++) {
					if (title_maps[i] != null) {
						title_maps[i].recycle();
						title_maps[i] = null;
					}
				}
				for (int i = 99; i > position + jiange; i--) {
					if (title_maps[i] != null) {
						title_maps[i].recycle();
						title_maps[i] = null;
					}
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The steps run in this order: recycle, then decode and overlay, then display. Only after
		// that does current_scan move to the new level.
		recycleBodyPic(position);
		loadBodyPic(position);
		tiejia_body(position);
		switcher.setImageDrawable(new BitmapDrawable(body_maps[position]));
		GameData.current_scan = position;
		// Copies the level's stored results into GameData's shared fields, using keys such as
		// "12star" for level 12.
		GameData.star_count = data.getIntValue(GameData.current_scan + "star");
		GameData.move_step = data.getIntValue(GameData.current_scan + "step");
		GameData.cost_time = data.getLongValue(GameData.current_scan + "time");
		if (data.getBooleanValue("unlock" + position)) {
			Log.e("unlock_position", position + "");
			choose_position = position;
		}
	}

	/**
	 * Same idea as recycleTitle with 8 on each side, applied only for positions 11..89. At 50,
	 * slots 0..41 and 59..99 are freed.
	 * The level still shown in the switcher is kept, since it is drawn while it fades out.
	 */
	private void recycleBodyPic(int position) {
		int jiange = 8;
		if (position > 10 && position < 90) {
			for (int i = 0; i < position - jiange; i++) {
				if (body_maps[i] != null && i != GameData.current_scan) {
					body_maps[i].recycle();
					body_maps[i] = null;
				}
			}
			for (int i = 99; i > position + jiange; i--) {
				if (body_maps[i] != null && i != GameData.current_scan) {
					body_maps[i].recycle();
					body_maps[i] = null;
				}
			}

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Level 0 counts as unlocked even without its flag. A Canvas can draw only into a mutable
	 * bitmap, so an immutable preview is first replaced in body_maps by an RGB_565 copy. The lock
	 * is then drawn at the top-left corner, and the lock bitmap is freed right after drawing.
	 */
	private void tiejia_body(int position) {
		if (!data.getBooleanValue("unlock" + position) && position != 0) {
			if (!body_maps[position].isMutable()) {
				body_maps[position] = body_maps[position].copy(
						Bitmap.Config.RGB_565, true); // 转为可编辑格式
			}
			Bitmap lock = ReadBitMap(getApplicationContext(),
					R.drawable.big_lock);
			Canvas canvas = new Canvas(body_maps[position]);
			canvas.drawBitmap(lock, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			lock.recycle();
			// While a locked level is shown, both buttons show their _enable images and stop
			// taking clicks. The else branch restores them.
			bt_save.setImageBitmap(save_enable);
			bt_save.setEnabled(false);
			bt_play.setImageBitmap(play_enable);
			bt_play.setEnabled(false);
		} else {
			bt_save.setImageBitmap(save);
			bt_save.setEnabled(true);
			bt_play.setImageBitmap(play);
			bt_play.setEnabled(true);
		}
	}

	/**
	 * Applies the same lock overlay to the thumbnail, using the small lock and leaving the buttons
	 * alone.
	 */
	private void tiejia_title(int position) {
		if (!data.getBooleanValue("unlock" + position)
				&& position != 0) {
			if (!title_maps[position].isMutable()) {
				title_maps[position] = title_maps[position].copy(
						Bitmap.Config.RGB_565, true); // 转为可编辑格式
			}
			Bitmap lock = ReadBitMap(getApplicationContext(),
					R.drawable.small_lock);
			Canvas canvas = new Canvas(title_maps[position]);
			canvas.drawBitmap(lock, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			lock.recycle();
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens MoreActivity on top instead of finishing this activity.
		Intent intent = new Intent();
		intent.setClass(this, MoreActivity.class);
		this.startActivity(intent);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back, and any key while there is no menu, get default handling only. For any other key
		// the default dispatch runs first, and its result is passed to the menu, which decides the
		// return value.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || menu == null)
			return super.dispatchKeyEvent(event);
		return menu.dispatchKeyEvent(event,
				super.dispatchKeyEvent(event));
	}

	/**
	 * Decodes the level's full image again at resource size, independent of the cache, and writes
	 * it as a PNG. For example, index 7 gives /sdcard/PHOTOS/alrevex7.png.
	 */
	private void saveBitmap(int index) {
		Bitmap bitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.pintu_000 + index);
		File file = new File("/sdcard/PHOTOS");
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file + "/alrevex" + index + ".png");
			// 转换为png格式
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Once the stream has been opened, it is closed on every path.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setdisplay() {
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}

	/**
	 * Truncates rather than rounds, unlike ImageManager's helpers. For example, 75 on a 720-wide
	 * screen is 112.5, which gives 112 here and 113 there.
	 */
	public static int getValues_x(int value_x) {
		return (int) (value_x / 480f * width);
	}

	/**
	 * For example, the 75-high thumbnail on a 1280-high screen gives 120.
	 */
	public static int getValues_y(int value_y) {
		return (int) (value_y / 800f * height);
	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. The purgeable and shareable
	 * flags let the system discard and re-decode pixel data under memory pressure. A failure to
	 * close the stream is only printed.
	 */
	private Bitmap ReadBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		Rect rect_touch = new Rect(switcher.getLeft(), switcher.getTop(),
				switcher.getRight(), switcher.getBottom());
		if (rect_touch.contains(x, y))
			return gd.onTouchEvent(event);

		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		// Requires both events. A swipe moving left by more than 10 px advances one level, capped
		// at 99, and a swipe moving right goes back one, floored at 0. For example, from level 5
		// with x going from 300 to 120, the difference is 180, so level 6 is shown; a smaller move
		// keeps the level but still reloads it.
		if (event1 != null && event2 != null) {
			// Called before current_scan changes, so the preview being replaced is kept.
			recycleBodyPic(GameData.current_scan);
			int distance = 10;
			if (event1.getX() - event2.getX() > distance) {
				if (GameData.current_scan >= 99)
					GameData.current_scan = 99;
				else
					GameData.current_scan++;
			} else if (event1.getX() - event2.getX() < -distance) {
				if (GameData.current_scan <= 0)
					GameData.current_scan = 0;
				else
					GameData.current_scan--;
			}
			// Repeats the load, overlay, display and stats steps of onItemSelected, then moves the
			// gallery to match the new level.
			loadBodyPic(GameData.current_scan);
			tiejia_body(GameData.current_scan);
			switcher.setImageDrawable(new BitmapDrawable(
					body_maps[GameData.current_scan]));
			GameData.star_count = data.getIntValue(GameData.current_scan
					+ "star");
			GameData.move_step = data.getIntValue(GameData.current_scan
					+ "step");
			GameData.cost_time = data.getLongValue(GameData.current_scan
					+ "time");
			if (data.getBooleanValue("unlock" + GameData.current_scan)) {
				choose_position = GameData.current_scan;
			}
			gallery.setSelection(GameData.current_scan);
		}
		// Returning false reports the fling as not consumed.
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
