/*
 * Draws a game's title bar on a SurfaceView from its own thread, which starts when the surface is
 * created, redraws every 500 ms and stops when the surface is destroyed. Each frame paints two
 * background bitmaps, three stars filled according to GameData.star_count, the current number out
 * of 100, the move count and the elapsed time. All positions and the text size pass through
 * ChooseActivity.getValues_x and getValues_y, so the layout scales with those helpers.
 */
package com.renmera.ui;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alrevex.jigsawpuzzle.s24.R;
import com.renmera.data.GameData;
import com.renmera.tools.ImageManager;

public class TitleView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	private SurfaceHolder sfh;
	private Paint paint;
	private Thread th;
	/**
	 * Volatile so the drawing thread sees the false written by surfaceDestroyed on the UI thread
	 * and leaves its loop.
	 */
	private volatile boolean flag = false;
	/**
	 * Milliseconds between redraws, so the step and time text can lag by up to half a second.
	 */
	private final int SLEEP_TIME = 500;
	/**
	 * Touch areas in scaled coordinates: the left one spans x 0 to 70 and the right one spans x
	 * 417 to 477.
	 */
	private Rect rect_left,rect_right;
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		sfh = this.getHolder();//surfaceview载入holder
		sfh.addCallback(this);
		this.setKeepScreenOn(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// Text size is scaled by the same helper as the x coordinates.
		paint.setTextSize(ChooseActivity.getValues_x(25));

		rect_left = new Rect(0,ChooseActivity.getValues_y(10),ChooseActivity.getValues_x(70),ChooseActivity.getValues_y(70));
		rect_right = new Rect(ChooseActivity.getValues_x(417),ChooseActivity.getValues_y(20),ChooseActivity.getValues_x(477),ChooseActivity.getValues_y(80));
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Only one drawing thread runs per surface; surfaceDestroyed clears th so that a recreated
		// surface gets a fresh thread.
		if(th == null){
			th = new Thread(this);
			// Set before start so the loop condition already holds on its first check.
			flag = true;
			th.start();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread is not joined, so it may finish its current frame and sleep once more before
		// it sees the flag.
		flag = false;
		th = null;
	}
	
	private void mydraw(){
		Canvas canvas = null;
		try {
			// If no canvas is returned, the first draw throws, the catch logs it, and the finally
			// block skips the unlock.
			canvas = sfh.lockCanvas();
			canvas.drawBitmap(ImageManager.welcomebg, 0, 0, null);
			canvas.drawBitmap(ImageManager.titlebg, 0, 4, null);
			// A star_count of 1 to 3 fills that many stars from the left at x 170, 210 and 250;
			// any other value, including 0, draws all three empty.
			if(GameData.star_count==1){//显示星级
				canvas.drawBitmap(ImageManager.star_fullbig, ChooseActivity.getValues_x(170), ChooseActivity.getValues_y(25), null);
				canvas.drawBitmap(ImageManager.star_emptybig, ChooseActivity.getValues_x(210), ChooseActivity.getValues_y(25), null);
				canvas.drawBitmap(ImageManager.star_emptybig, ChooseActivity.getValues_x(250), ChooseActivity.getValues_y(25), null);
			}else if(GameData.star_count==2){
				canvas.drawBitmap(ImageManager.star_fullbig, ChooseActivity.getValues_x(170), ChooseActivity.getValues_y(25), null);
				canvas.drawBitmap(ImageManager.star_fullbig, ChooseActivity.getValues_x(210), ChooseActivity.getValues_y(25), null);
				canvas.drawBitmap(ImageManager.star_emptybig, ChooseActivity.getValues_x(250), ChooseActivity.getValues_y(25), null);
			}else if(GameData.star_count==3){
				canvas.drawBitmap(ImageManager.star_fullbig, ChooseActivity.getValues_x(170), ChooseActivity.getValues_y(25), null);
				canvas.drawBitmap(ImageManager.star_fullbig, ChooseActivity.getValues_x(210), ChooseActivity.getValues_y(25), null);
				canvas.drawBitmap(ImageManager.star_fullbig, ChooseActivity.getValues_x(250), ChooseActivity.getValues_y(25), null);
			}else{
				canvas.drawBitmap(ImageManager.star_emptybig, ChooseActivity.getValues_x(170), ChooseActivity.getValues_y(25), null);
				canvas.drawBitmap(ImageManager.star_emptybig, ChooseActivity.getValues_x(210), ChooseActivity.getValues_y(25), null);
				canvas.drawBitmap(ImageManager.star_emptybig, ChooseActivity.getValues_x(250), ChooseActivity.getValues_y(25), null);
			}
			
			// current_scan is zero-based, so 0 is shown as "1/100".
			canvas.drawText((GameData.current_scan+1)+"/100", ChooseActivity.getValues_x(55), ChooseActivity.getValues_y(50), paint);
			canvas.drawText(getResources().getString(R.string.step)+" "+GameData.move_step, ChooseActivity.getValues_x(310), ChooseActivity.getValues_y(35), paint);
			canvas.drawText(getResources().getString(R.string.cost_time)+" "+GameData.cost_time, ChooseActivity.getValues_x(310), ChooseActivity.getValues_y(65), paint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (canvas != null){
				// Posting the canvas is what makes the frame visible, and it happens only when a
				// canvas was obtained.
				sfh.unlockCanvasAndPost(canvas);
			}
		}
	}

	public Bitmap ReadBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888; the purgeable options
		// let the system drop and re-decode the pixels.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			// A failure to close is only logged, and the decoded bitmap is still returned.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	public void run() {
		// Draws a frame, then sleeps; an interrupt is only logged, and the loop goes on until flag
		// is false.
		while(flag){
			mydraw();
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The point is checked against the left area first and then against the right area.
	 */
	private void touch_rect(int touch_x,int touch_y){
		if(rect_left.contains(touch_x, touch_y)){
		}else if(rect_right.contains(touch_x, touch_y)){
		}
	}


	

}
