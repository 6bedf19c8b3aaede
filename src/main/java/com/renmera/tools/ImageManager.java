/*
 * Keeps shared game bitmaps in static fields. LoadButton_pic decodes the fixed UI images once and
 * scales each one from a 480x800 design layout to the real screen size. LoadPintu_pic and
 * recyclePintu_pic load and free single puzzle images on demand in a 100-slot cache. Every size
 * passes through getValues_w or getValues_h, so callers must pass the actual screen width and
 * height. Each field stays null until its loader has run.
 */
package com.renmera.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alrevex.jigsawpuzzle.s24.R;

public class ImageManager {
	//功能类
	public static Bitmap welcomebg;
	public static Bitmap titlebg;
	public static Bitmap left;
	public static Bitmap left_enable;
	public static Bitmap right;
	public static Bitmap right_enable;
	public static Bitmap star_fullbig;
	public static Bitmap star_emptybig;
	public static Bitmap replay;
	public static Bitmap looktu;
	public static Bitmap backtu;
	public static Bitmap btnext;
	public static Bitmap btnext_enable;
	public static Bitmap game_success;
	/**
	 * Indexed by level number 0..99. A slot is null until LoadPintu_pic fills it, and it goes back
	 * to null after recyclePintu_pic.
	 */
	public static Bitmap[] picset = new Bitmap[100]; // 100张图片
	/**
	 * Set to true as the first step of LoadButton_pic, before any image is decoded.
	 */
	public static boolean initpic = false;
	public static Bitmap dialog_bg;
	public static Bitmap retitle;
	public static Bitmap reno;
	public static Bitmap reyes;
	public static Bitmap redialog;
	private ImageManager() {

	}

	/**
	 * Each image is decoded at its resource size, and its field is then reassigned to a filtered
	 * copy scaled to the screen. For example, the 56x56 arrow buttons on a 720x1280 screen become
	 * 84x90: the width scales by 720/480 and the height by 1280/800, so the result is not square.
	 */
	public static void LoadButton_pic(Resources res,int mWidth,int mHeight) {
		initpic = true;
		welcomebg = BitmapFactory.decodeResource(res, R.drawable.welcomebg);
		welcomebg = Bitmap.createScaledBitmap(welcomebg,
				getValues_w(480, mWidth), getValues_h(725, mHeight), true);
		titlebg = BitmapFactory.decodeResource(res, R.drawable.titlebar);
		titlebg = Bitmap.createScaledBitmap(titlebg,
				getValues_w(480, mWidth), getValues_h(80, mHeight), true);

		left = BitmapFactory.decodeResource(res, R.drawable.left);
		left = Bitmap.createScaledBitmap(left,
				getValues_w(56, mWidth), getValues_h(56, mHeight), true);
		left_enable = BitmapFactory.decodeResource(res, R.drawable.left_enable);
		left_enable = Bitmap.createScaledBitmap(left_enable,
				getValues_w(56, mWidth), getValues_h(56, mHeight), true);

		right = BitmapFactory.decodeResource(res, R.drawable.right);
		right = Bitmap.createScaledBitmap(right,
				getValues_w(56, mWidth), getValues_h(56, mHeight), true);
		right_enable = BitmapFactory.decodeResource(res,
				R.drawable.right_enable);
		right_enable = Bitmap.createScaledBitmap(right_enable,
				getValues_w(56, mWidth), getValues_h(56, mHeight), true);

		star_fullbig = BitmapFactory.decodeResource(res, R.drawable.starfull);
		star_fullbig = Bitmap.createScaledBitmap(star_fullbig,
				getValues_w(30, mWidth), getValues_h(30, mHeight), true);
		
		star_emptybig = BitmapFactory.decodeResource(res,
				R.drawable.starempty);
		star_emptybig = Bitmap.createScaledBitmap(star_emptybig,
				getValues_w(30, mWidth), getValues_h(30, mHeight), true);

		replay = BitmapFactory.decodeResource(res, R.drawable.replay);
		replay = Bitmap.createScaledBitmap(replay,
				getValues_w(170, mWidth), getValues_h(54, mHeight), true);
		looktu = BitmapFactory.decodeResource(res, R.drawable.looktu);
		looktu = Bitmap.createScaledBitmap(looktu,
				getValues_w(170, mWidth), getValues_h(54, mHeight), true);
		backtu = BitmapFactory.decodeResource(res, R.drawable.backtu);
		backtu = Bitmap.createScaledBitmap(backtu,
				getValues_w(170, mWidth), getValues_h(54, mHeight), true);
		btnext = BitmapFactory.decodeResource(res, R.drawable.btnext);
		btnext = Bitmap.createScaledBitmap(btnext,
				getValues_w(170, mWidth), getValues_h(54, mHeight), true);

		game_success = BitmapFactory.decodeResource(res, R.drawable.success);
		game_success = Bitmap.createScaledBitmap(game_success,
				getValues_w(480, mWidth), getValues_h(480, mHeight), true);

		dialog_bg = BitmapFactory.decodeResource(res, R.drawable.dialog_bg);
		dialog_bg = Bitmap.createScaledBitmap(dialog_bg,
				getValues_w(480, mWidth), getValues_h(800, mHeight), true);

		redialog = BitmapFactory.decodeResource(res, R.drawable.rebg);
		redialog = Bitmap.createScaledBitmap(redialog,
				getValues_w(480, mWidth), getValues_h(280, mHeight), true);
		
		retitle = BitmapFactory.decodeResource(res, R.drawable.retitle);
		retitle = Bitmap.createScaledBitmap(retitle,
				getValues_w(195, mWidth), getValues_h(30, mHeight), true);
		
		reyes = BitmapFactory.decodeResource(res, R.drawable.more_yes);
		reyes = Bitmap.createScaledBitmap(reyes,
				getValues_w(120, mWidth), getValues_h(56, mHeight), true);

		reno = BitmapFactory.decodeResource(res, R.drawable.cancel);
		reno = Bitmap.createScaledBitmap(reno,
				getValues_w(120, mWidth), getValues_h(56, mHeight), true);

	}

	/**
	 * Decodes only when the slot is empty, so repeated calls for the same level reuse the cached
	 * bitmap. The resource is found by adding index to the pintu_000 id, which relies on the level
	 * images having consecutive ids. The image is scaled to a 480x480 design square, which is
	 * 720x768 on a 720x1280 screen.
	 */
	public static void LoadPintu_pic(int index, Resources res,int mWidth,int mHeight) {
		if (picset[index] == null) {
			picset[index] = BitmapFactory.decodeResource(res,
					R.drawable.pintu_000 + index);
			picset[index] = Bitmap.createScaledBitmap(picset[index],
					getValues_w(480, mWidth), getValues_h(480, mHeight), true);
		}
	}

	/**
	 * Frees one cached level image and clears its slot so a later LoadPintu_pic decodes it again.
	 * An empty slot is left alone.
	 */
	public static void recyclePintu_pic(int last_index) {
		if (picset[last_index] != null) {
			picset[last_index].recycle();
			picset[last_index] = null;
		}
	}

	/**
	 * Maps an x value on the 480-wide design layout to screen pixels, rounded to the nearest
	 * integer. For example, 170 on a 720-wide screen gives 255.
	 */
	private static int getValues_w(float value_x,int mWidth) {
		return Math.round(value_x / 480 * mWidth);
	}

	/**
	 * Does the same for y on the 800-high layout. For example, 54 on a 1280-high screen gives
	 * 86.4, which rounds to 86.
	 */
	private static int getValues_h(float value_y,int mHeight) {
		return Math.round(value_y / 800 * mHeight);
	}

}
