/*
 * Shows a splash view while button images load. The background is stretched to the screen, and the
 * loading image is placed by positions given on a 480 by 800 grid that getValues_x and getValues_y
 * scale to the real size. The constructor starts a LoadHandle task, which loads the ImageManager
 * images unless they are already loaded. It also starts a thread that redraws the view every 100
 * ms. When the task ends and exitapp is false, MainActivity opens, the StartActivity finishes and
 * flag is cleared, which ends the redraw loop.
 */
package com.renmera.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.alrevex.jigsawpuzzle.s24.R;
import com.renmera.tools.ImageManager;

/**
 * 加载UI
 */
public class LoadingUI extends View implements Runnable {

	/* 图片 */
	private Bitmap bg, loading;
	/* 宽高 */
	private int width, height;
	/**
	 * Keeps the redraw thread looping; only onPostExecute clears it.
	 */
	boolean flag = true;
	private Thread th;
	/**
	 * When true, the end of loading does not open MainActivity; nothing in this class sets it.
	 */
	boolean exitapp = false;

	private StartActivity startactivity;

	/* 构造函数 */
	public LoadingUI(Context context, int width, int height,
			StartActivity startactivity) {
		super(context);
		// 初始句柄
		this.width = width;
		this.height = height;
		this.startactivity = startactivity;
		// 装载背景图片
		bg = BitmapFactory.decodeResource(getResources(), R.drawable.welcomebg);
		bg = Bitmap.createScaledBitmap(bg, width, height, true);
		// 装载加载图片
		loading = BitmapFactory.decodeResource(getResources(),
				R.drawable.loading);
		// The loading image is 310 by 130 grid units, so a 720 by 1280 screen gives 465 by 208
		// pixels.
		loading = Bitmap.createScaledBitmap(loading, getValues_x(310),
				getValues_y(130), true);
		// 加载图片
		LoadHandle load = new LoadHandle(context, width, height);
		load.execute();
		flag = true;
		th = new Thread(this);
		th.start();
	}

	/**
	 * 重写的绘图方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bg, 0, 0, null);
		canvas.drawBitmap(loading, getValues_x(85), getValues_y(250), null);
	}

	/**
	 * 定时刷新,加载动画
	 */
	@Override
	public void run() {
		// 定时刷新
		while (flag) {
			this.postInvalidate();
			try {
				// This gives about ten redraws a second; an interrupt is printed and the loop goes
				// on.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 图片读取Handle
	 */
	 private class LoadHandle extends AsyncTask<String, Integer, String> {
		 private int width,height;
		 private Context context;
		 public LoadHandle(Context context,int width,int height){
			 this.context = context;
			 this.width = width;
			 this.height = height;
		 }
		 
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread once doInBackground has returned; its null result is not used.
			if(!exitapp){
				Intent in = new Intent(startactivity,MainActivity.class);
				startactivity.startActivity(in);
				startactivity.finish();
				flag = false;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// initpic lets a later LoadingUI skip reloading images that are already in
			// ImageManager.
			if(!ImageManager.initpic){
				ImageManager.LoadButton_pic(context.getResources(), width, height);
			}
			return null;
		}
	 }
 
	/**
	 * 坐标获取x方法
	 */
	public int getValues_x(int value_x) {
		// The float cast keeps the fraction before scaling, so 85 on a width of 720 gives 127
		// rather than 0.
		return (int) (((float) value_x) / 480 * width);
	}

	/**
	 * 坐标获取y方法
	 */
	public int getValues_y(int value_y) {
		return (int) (((float) value_y) / 800 * height);
	}
}
