/*
 * Runs a tile-swapping jigsaw game on a SurfaceView. The level picture is cut into an N×N grid of
 * tiles, shuffled, and redrawn by a background thread about every 40 ms. bmp_index records which
 * tile sits in each grid cell, and the puzzle counts as solved once every cell i holds tile i. On
 * touch down, the pressed cell and the cells joined to it are gathered; on release over another
 * cell, the whole group is shifted by that offset and a step is counted. On success, a 1–3 star
 * score is worked out from elapsed time and steps, stored through ma.data, and the level is
 * unlocked; touch handlers and the draw thread share all of these fields.
 */
package com.renmera.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alrevex.jigsawpuzzle.s24.R;
import com.renmera.data.GameData;
import com.renmera.tools.DealPictrue;
import com.renmera.tools.ImageManager;
import com.renmera.tools.KeepTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MainUI extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	private int move_x, move_y;
	/**
	 * Drawing thread; run() keeps looping only while this field still refers to it, so nulling or
	 * replacing it ends the old loop after its current frame.
	 */
	private Thread th;
	private MainActivity ma;
	private SurfaceHolder sfh;
	private int width, height;
	/**
	 * Milliseconds slept after each frame, giving at most about 25 frames per second.
	 */
	private final int SLEEPTIME = 40;
	private Bitmap[] cutpic;// 图片
	private int bmp_w, bmp_h;// 每张图片宽，高
	private int image_w, image_h;// image_w为每块宽，image_h为每块高
	/**
	 * Top of the board in screen pixels; e.g. on a 1920-pixel-high screen getValues_y(152) gives
	 * 365.
	 */
	private int start_y;// 拼图区域起始y坐标
	/**
	 * bmp_index[cell] is the tile number drawn in that cell; the identity array means solved.
	 */
	private int[] bmp_index;
	private Rect[] touch_rects;
	/**
	 * Copies of rows/cols that are passed to the native helpers.
	 */
	private int row, col;
	private boolean flag;
	private Paint paint;
	private boolean has_relation = false;
	private boolean moving = false;
	/**
	 * Drag offset of the current gesture, measured from its first move event.
	 */
	private int step_x, step_y;
	private int last_movex, last_movey;
	private boolean move_first = true;
	boolean looking = false;
	private boolean success = false;
	private boolean played = false;
	private int pic_pos = 0;
	private int touch_pos = 0;
	private int move_step = 0, star = 0;
	/**
	 * relation[tile][side] holds, per side 0 top, 1 right, 2 bottom, 3 left, the tile expected
	 * next to that tile, or -1 for none; it is compared against the tile found in the neighbouring
	 * cell.
	 */
	private int[][] relation;
	private boolean store_score = false;
	private boolean left_enable = true, right_enable = true;
	KeepTime time = new KeepTime();
	private DealPictrue pictrues;
	private int rows = 3;
	private int cols = 3;
	/**
	 * Cells that move together with the pressed cell; filled on touch down and emptied as
	 * setImagesPosition moves them.
	 */
	private ArrayList<Integer> moveMore = new ArrayList<Integer>();
	private boolean draw_replay = false;

	public MainUI(Context context, int width, int height, MainActivity ma) {
		super(context);
		this.width = width;
		this.height = height;
		// Field initializers run before width/height are set, so with width still 0 they give 0;
		// recomputing them here applies the real screen size.
		innerBorderWeight = getValues_x(0.5f);
		borderOffset = getValues_x(2);

		sfh = this.getHolder();
		sfh.addCallback(this);
		this.setKeepScreenOn(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.ma = ma;

		paint = new Paint();
		paint.setTextSize(25);
		paint.setColor(Color.WHITE);

		// Order matters: array sizes need rows/cols, the shuffle needs bmp_index, and the touch
		// rectangles need the tile size and start_y.
		init_colrow();
		init_other();
		random_order();
		init_touchrect();
		init_Relation();

	}

	/**
	 * Picks the grid size and score table from the level number in steps of twenty: position 45,
	 * for example, gives a 5×5 grid with passnum 3, and 80 or above gives 7×7.
	 */
	private void init_colrow() {
		if (GameData.position < 20) {
			rows = 3;
			cols = 3;
			GameData.passnum = 1;
		} else if (GameData.position >= 20 && GameData.position < 40) {
			rows = 4;
			cols = 4;
			GameData.passnum = 2;
		} else if (GameData.position >= 40 && GameData.position < 60) {
			rows = 5;
			cols = 5;
			GameData.passnum = 3;
		} else if (GameData.position >= 60 && GameData.position < 80) {
			rows = 6;
			cols = 6;
			GameData.passnum = 4;
		} else {
			rows = 7;
			cols = 7;
			GameData.passnum = 5;
		}

		row = rows;
		col = cols;
	}

	private void init_other() {
		relation = new int[rows * cols][4];
		touch_rects = new Rect[rows * cols];
		ImageManager.LoadPintu_pic(GameData.position, getResources(), width,
				height);
		// Integer division drops leftover pixels; a 480-wide picture over 7 columns gives 68-pixel
		// tiles and leaves 4 pixels unused.
		image_w = ImageManager.picset[GameData.position].getWidth() / cols;
		image_h = ImageManager.picset[GameData.position].getHeight() / rows;

		pictrues = new DealPictrue(ImageManager.picset[GameData.position],
				image_w, image_h);

		cutpic = pictrues.getBitmaps();

		bmp_index = new int[touch_rects.length];
		start_y = getValues_y(152);
		bmp_w = image_w;
		bmp_h = image_h;

	}

	/**
	 * Builds one rectangle per cell in row-major order, so cell index = i*cols + j; in a 3×3 grid,
	 * cell 5 is row 1, column 2.
	 */
	private void init_touchrect() {
		int index = 0;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				touch_rects[index] = new Rect(bmp_w * j + 0, start_y + bmp_h
						* i, bmp_w * j + 0 + bmp_w, start_y + bmp_h * i
						+ bmp_h);
				index++;
			}
		}
	}

	/**
	 * Fills bmp_index with a random permutation of 0..n-1. Nothing rules out the identity order,
	 * which the draw loop would report as solved on the first frame.
	 */
	private void random_order() {
		List<Integer> nums = new ArrayList<Integer>();
		for (int i = 0; i < bmp_index.length; i++) {
			nums.add(i);
		}
		for (int i = 0; i < 3; i++) {
			Collections.shuffle(nums);
		}

		for (int i = 0; i < bmp_index.length; i++) {
			bmp_index[i] = nums.get(i);
		}
	}

	/**
	 * Resets all game state and rebuilds the board for the current GameData.position, then starts
	 * a fresh draw thread and the timer.
	 */
	private void restar() {
		flag = false;
		th = null;

		move_step = 0;
		has_relation = false;
		moving = false;
		move_first = true;
		left_enable = true;
		right_enable = true;
		looking = false;
		success = false;
		played = false;
		store_score = false;
		move_x = 0;
		move_y = 0;
		last_movex = 0;
		last_movey = 0;
		step_x = 0;
		step_y = 0;
		pic_pos = 0;
		touch_pos = 0;
		time.resetTime();
		draw_replay = false;

		init_colrow();
		init_other();
		random_order();
		init_touchrect();
		init_Relation();
		// 新的排列，边框缓存需重建
		hasChanged = 1;

		// th was set to null above, so a new thread is always started here.
		if (th == null || !th.isAlive()) {
			flag = true;
			th = new Thread(this);
			th.start();
		}

		if (time != null) {
			time.start_time();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts drawing only if no draw thread is alive, so a surface re-creation does not start
		// a second loop.
		if (th == null || !th.isAlive()) {
			flag = true;
			th = new Thread(this);
			th.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Lets the run loop end after the frame in progress.
		flag = false;
	}

	/**
	 * Draws the header and the tile grid. The left arrow looks at the unlock flag of the previous
	 * level and the right arrow at the current one; at position 0 the key built is "unlock-1".
	 */
	private void producepic(Canvas canvas) {
		paint.setTextSize(getValues_x(35));
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(ImageManager.welcomebg, 0, 0, null);
		canvas.drawText(getResources().getString(R.string.app_name),
				getValues_x(10), getValues_y(45), paint);

		canvas.drawBitmap(ImageManager.titlebg, 0, getValues_y(68), null);
		if (ma.data.getBooleanValue("unlock" + (GameData.position - 1))) {
			canvas.drawBitmap(ImageManager.left, 0, getValues_y(78), null);
		} else {
			canvas.drawBitmap(ImageManager.left_enable, 0, getValues_y(78),
					null);
		}
		canvas.drawBitmap(ImageManager.star_emptybig, getValues_x(60),
				getValues_y(90), null);
		canvas.drawBitmap(ImageManager.star_emptybig, getValues_x(95),
				getValues_y(90), null);
		canvas.drawBitmap(ImageManager.star_emptybig, getValues_x(130),
				getValues_y(90), null);

		paint.setTextSize(getValues_x(25));
		paint.setColor(Color.WHITE);
		canvas.drawText((GameData.position + 1) + "/100", getValues_x(190),
				getValues_y(115), paint);

		canvas.drawText(getResources().getString(R.string.step) + " "
				+ move_step, getValues_x(285), getValues_y(95), paint);
		canvas.drawText(getResources().getString(R.string.cost_time) + " "
				+ time.getTime(), getValues_x(285), getValues_y(125), paint);
		if (ma.data.getBooleanValue("unlock" + GameData.position)) {
			canvas.drawBitmap(ImageManager.right, getValues_x(420),
					getValues_y(78), null);
		} else {
			canvas.drawBitmap(ImageManager.right_enable, getValues_x(420),
					getValues_y(78), null);
		}

		// 裁剪绘制区域
		canvas.clipRect(0, 0, getValues_x(480), getValues_y(725));

		// Draws cell index's tile, cutpic[bmp_index[index]], at that cell's position.
		int index = 0;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				canvas.drawBitmap(cutpic[bmp_index[index]], bmp_w * j + 0,
						start_y + bmp_h * i, null);
				index++;
			}
		}
	}

	/**
	 * Renders one frame: header and tiles, then either the full-picture preview or borders, drag
	 * overlay and buttons. Exceptions are printed, and the canvas is posted in finally so the
	 * surface is not left locked.
	 */
	private void mydraw() {
		Canvas canvas = null;
		try {
			canvas = sfh.lockCanvas();
			producepic(canvas);
			if (looking) {
				canvas.drawBitmap(ImageManager.picset[GameData.position], 0,
						start_y, null);
				canvas.drawBitmap(ImageManager.backtu, getValues_x(262),
						getValues_y(650), null);
			} else {
				draw_kuang2(canvas);

				if (moving) {
					draw_move(canvas);
				}
				canvas.drawBitmap(ImageManager.replay, getValues_x(48),
						getValues_y(650), null);
				canvas.drawBitmap(ImageManager.looktu, getValues_x(262),
						getValues_y(650), null);
			}

			// The solved check runs after drawing, so a success found by right_position shows from
			// the next frame on.
			if (success) {
				time.stop_time();
				draw_success(canvas);
				if (!played) {
					played = true;
					ma.sounds.start_play(2, 0);
				}
				canvas.drawBitmap(ImageManager.right, getValues_x(420),
						getValues_y(78), null);
			} else {
				right_position();
			}
			// Stopping the loop after drawing the dialog leaves it on screen until the yes or no
			// button restarts drawing.
			if (draw_replay) {
				draw_replay_dialog(canvas);
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				sfh.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Star rules for 3×3 grids. For example, t=30 with 16 steps gives 2 minus 1 = 1 star, while
	 * exactly 15 steps matches neither inner branch and keeps 2.
	 */
	private void cal_score1() {
		long t = time.getTime();
		int step = move_step;
		if (t <= 20) {
			star = 3;
			if (step >= 8)
				star--;
		} else if (t >= 21 && t <= 40) {
			star = 2;
			if (step > 9 && step < 15) {

			} else if (step > 15) {
				star--;
			}
		} else if (t > 40) {
			star = 1;
		}
	}

	/**
	 * Star rules for 4×4 grids: t=50 with 25 steps gives 1 star, and t≤40 with 11 steps gives 3.
	 */
	private void cal_score2() {
		long t = time.getTime();
		int step = move_step;
		if (t <= 40) {
			star = 3;
			if (step >= 12)
				star--;
		} else if (t >= 41 && t <= 70) {
			star = 2;
			if (step >= 12 && step <= 20) {

			} else if (step > 20) {
				star--;
			}
		} else if (t > 70) {
			star = 1;
		}
	}

	/**
	 * Star rules for 5×5 grids: t=100 with 20 steps stays at 2 stars.
	 */
	private void cal_score3() {
		long t = time.getTime();
		int step = move_step;
		if (t <= 60) {
			star = 3;
			if (step >= 18)
				star--;
		} else if (t >= 61 && t <= 120) {
			star = 2;
			if (step >= 19 && step <= 28) {

			} else if (step > 28) {
				star--;
			}
		} else if (t > 120) {
			star = 1;
		}
	}

	/**
	 * Star rules for 6×6 grids: t=60 with 30 steps gives 3 minus 1 = 2.
	 */
	private void cal_score4() {
		long t = time.getTime();
		int step = move_step;
		if (t <= 80) {
			star = 3;
			if (step >= 30)
				star--;
		} else if (t >= 81 && t <= 150) {
			star = 2;
			if (step >= 31 && step <= 50) {

			} else if (step > 50) {
				star--;
			}
		} else if (t > 150) {
			star = 1;
		}
	}

	/**
	 * Star rules for 7×7 grids: anything over 200 gives 1 star regardless of steps.
	 */
	private void cal_score5() {
		long t = time.getTime();
		int step = move_step;
		if (t <= 120) {
			star = 3;
			if (step >= 50)
				star--;
		} else if (t >= 121 && t <= 200) {
			star = 2;
			if (step >= 51 && step <= 80) {

			} else if (step > 80) {
				star--;
			}
		} else if (t > 200) {
			star = 1;
		}
	}

	/**
	 * Keys are the level number plus a suffix, e.g. "7star". The record is replaced only when the
	 * new star count is strictly higher, so equal stars with fewer steps are not saved.
	 */
	private void storeper_star() {
		String starKey, stepKey, timeKey;
		starKey = GameData.position + "star";
		stepKey = GameData.position + "step";
		timeKey = GameData.position + "time";
		int last_score = ma.data.getIntValue(starKey);
		if (last_score < star) {
			ma.data.putIntValue(starKey, star);
			ma.data.putIntValue(stepKey, move_step);
			ma.data.putLongValue(timeKey, time.getTime());
		}
	}

	@Override
	public void run() {
		while (flag && th == Thread.currentThread()) {
			mydraw();

			try {
				Thread.sleep(SLEEPTIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Skips the move when isOutOfSize rejects it; otherwise it swaps the group, plays sound 1 and
	 * forces the border cache to rebuild.
	 */
	private void change(int last_index, int index) {
		if (!isOutOfSize(last_index, index)) {
			setImagesPosition(last_index, index);
			ma.sounds.start_play(1, 0);
			hasChanged = 1;
		}
	}

	/**
	 * 1 makes draw_kuang2 regroup the tiles and refill drawList; 0 reuses the cache.
	 */
	public int hasChanged = 1;
	/**
	 * hasDraw holds cells already placed in a group during a rebuild; hasDraw2 holds the group
	 * being built.
	 */
	ArrayList<Integer> hasDraw = new ArrayList<Integer>();
	ArrayList<Integer> hasDraw2 = new ArrayList<Integer>();
	
	ArrayList<Integer> moveMore2 = new ArrayList<Integer>();
	/**
	 * 绘制边框
	 * 
	 * @param canvas
	 */
	private void draw_kuang2(Canvas canvas) {
		// Groups joined tiles and draws borders only around each group's outline. The grouping is
		// cached in drawList until hasChanged is set again.
		hasDraw.clear();
		if (hasChanged == 1) {
			drawList.clear();
			hasChanged = 0;
			for (int i = 0; i < bmp_index.length; i++) {
				hasDraw2.clear();
				if (!hasDraw.contains(i)) {
					find_relation2(i);
					for (int img : hasDraw2) {// 画线
						int my_img = bmp_index[img];
						draw_kuang(canvas, touch_rects[img].top,
								touch_rects[img].right, touch_rects[img].bottom,
								touch_rects[img].left, img, my_img);
					}

					// A copy is stored because hasDraw2 is cleared before the next group.
					drawList.add((ArrayList<Integer>) hasDraw2.clone());
				}
			}
		} else {
			for (ArrayList<Integer> d2 : drawList) {//通过缓存绘制
				for (int img : d2) {// 画线
					int my_img = bmp_index[img];
					draw_kuang(canvas, touch_rects[img].top,
							touch_rects[img].right, touch_rects[img].bottom,
							touch_rects[img].left, img, my_img);
				}
			}
		}

	}

	float innerBorderWeight = getValues_x(0.5f);
	ArrayList<ArrayList<Integer>> drawList = new ArrayList<ArrayList<Integer>>();
	int borderOffset = getValues_x(2);
	/**
	 * Draws a black line with a light grey line just inside it on each side of one cell where the
	 * adjacent cell does not hold the expected tile. Board edges, where getRelationIndex gives -1,
	 * always get a line, with the top and some side lines inset by borderOffset.
	 */
	private void draw_kuang(Canvas canvas, int top, int right, int bottom,
			int left, int img, int my_img) {
		// 内边线
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setAntiAlias(true);
		Paint p2 = new Paint();
		p2.setColor(Color.parseColor("#cccccc"));
		p2.setAntiAlias(true);

		// Neighbour cell index per side; only values above -1 are treated as real cells.
		int p_top = getRelationIndex(img, 0);
		int p_right = getRelationIndex(img, 1);
		int p_bottom = getRelationIndex(img, 2);
		int p_left = getRelationIndex(img, 3);

		// 画边
		if (p_top > -1) {// 上
			if (relation[my_img][0] != bmp_index[p_top]) {
				canvas.drawLine(left, top, right, top, p);
				canvas.drawLine(left, top + innerBorderWeight, right, top
						+ innerBorderWeight, p2);
			}

		} else {
			canvas.drawLine(left, borderOffset + top, right, borderOffset + top, p);
			canvas.drawLine(left, borderOffset + top + innerBorderWeight, right,
					borderOffset + top + innerBorderWeight, p2);
		}

		// On the right board edge, the line is inset unless there is also no cell below, i.e. the
		// bottom-right corner.
		if (p_right > -1) {// 右
			if (relation[my_img][1] != bmp_index[p_right]) {
				canvas.drawLine(right, top, right, bottom, p);
				canvas.drawLine(right - innerBorderWeight, top, right
						- innerBorderWeight, bottom, p2);
			}
		} else {
			if (p_bottom == -1) {// 下刚好没有图
				canvas.drawLine(right, top, right, bottom, p);
				canvas.drawLine(right - innerBorderWeight, top, right
						- innerBorderWeight, bottom, p2);
			} else {
				canvas.drawLine(right - borderOffset, top, right - borderOffset,
						bottom, p);
				canvas.drawLine(right - borderOffset - innerBorderWeight, top,
						right - borderOffset - innerBorderWeight, bottom, p2);
			}
		}

		if (p_bottom > -1) {// 下
			if (relation[my_img][2] != bmp_index[p_bottom]) {
				canvas.drawLine(left, bottom, right, bottom, p);
				canvas.drawLine(left, bottom - innerBorderWeight, right,
						bottom - innerBorderWeight, p2);
			}
		} else {
			// The bottom board edge is drawn without inset.
			canvas.drawLine(left, bottom, right, bottom, p);
			canvas.drawLine(left, bottom - innerBorderWeight, right, bottom
					- innerBorderWeight, p2);
		}

		if (p_left > -1) {// 左
			if (relation[my_img][3] != bmp_index[p_left]) {
				canvas.drawLine(left, top, left, bottom, p);
				canvas.drawLine(left + innerBorderWeight, top, left
						+ innerBorderWeight, bottom, p2);
			}
		} else {
			if (p_top == -1) {// 上刚好没有图
				canvas.drawLine(left, top, left, bottom, p);
				canvas.drawLine(left + innerBorderWeight, top, left
						+ innerBorderWeight, bottom, p2);
			} else {
				canvas.drawLine(borderOffset + left, top, borderOffset + left,
						bottom, p);
				canvas.drawLine(borderOffset + left + innerBorderWeight, top,
						borderOffset + left + innerBorderWeight, bottom, p2);
			}
		}
	}

	/**
	 * If no cell contains the point, pic_pos keeps its previous value. The group for that cell is
	 * then gathered into moveMore.
	 */
	private void touch_down(int x, int y) {
		for (int i = 0; i < touch_rects.length; i++) {
			if (touch_rects[i].contains(x, y)) {
				pic_pos = i;
				touch_pos = i;
				break;
			}
		}

		moveMore.clear();
		moveMore2.clear();
		find_relation(pic_pos);
	}

	private void touch_up(int x, int y) {
		move_first = true;
		// Button areas are laid out in 480×800 design units and scaled to the screen.
		Rect rect_left = new Rect(0, getValues_y(64), getValues_x(64),
				getValues_y(128));
		Rect rect_right = new Rect(getValues_x(420), getValues_y(64),
				getValues_x(484), getValues_y(128));
		Rect rect_replay = new Rect(getValues_x(48), getValues_y(650),
				getValues_x(218), getValues_y(704));
		Rect rect_looktu = new Rect(getValues_x(262), getValues_y(650),
				getValues_x(432), getValues_y(704));
		Rect rect_yes = new Rect(getValues_x(65), getValues_y(600),
				getValues_x(185), getValues_y(656));
		Rect rect_no = new Rect(getValues_x(290), getValues_y(600),
				getValues_x(410), getValues_y(656));

		if (!moving && rect_left.contains(x, y)) {
			int last_index = GameData.position;
			boolean is_satisfy = false;
			// From level 0 the left arrow wraps to 99 only if 99 is unlocked; from any other level
			// it always steps back.
			if (GameData.position <= 0
					&& ma.data.getBooleanValue("unlock" + (99))) {
				GameData.position = 99;

				is_satisfy = true;
				left_enable = true;
			} else if (GameData.position > 0) {
				GameData.position--;

				is_satisfy = true;
				left_enable = true;
			}
			if (is_satisfy) {
				th = null;
				restar();
				// The old level's picture is recycled only after restar has loaded the new one.
				ImageManager.recyclePintu_pic(last_index);
			} else {
				left_enable = false;
			}
		} else if (!moving && rect_right.contains(x, y)) {
			int last_index = GameData.position;
			boolean is_satisfy = false;
			// From level 99 the right arrow wraps to 0 unconditionally; otherwise the current
			// level must already be unlocked.
			if (GameData.position >= 99) {
				GameData.position = 0;

				is_satisfy = true;
				right_enable = true;
			} else if (GameData.position < 99
					&& ma.data.getBooleanValue("unlock" + GameData.position)) {
				GameData.position++;

				is_satisfy = true;
				right_enable = true;
			}
			if (is_satisfy) {
				th = null;
				restar();
				ImageManager.recyclePintu_pic(last_index);
			} else {
				right_enable = false;
			}
		} else if (!looking && rect_replay.contains(x, y)) {
			draw_replay = true;
		} else if (!moving && rect_looktu.contains(x, y)) {
			// After a solve this button is the next-level button: it advances the position and
			// relaunches the activity; otherwise it toggles the full-picture preview.
			if (success) {
				int last_index = GameData.position;
				if (GameData.position >= 99) {
					GameData.position = 0;
				} else {
					GameData.position++;
				}
				Intent in = new Intent(ma, MainActivity.class);
				ma.startActivity(in);
				ma.finish();
				ImageManager.recyclePintu_pic(last_index);
			} else {
				looking = !looking;
			}

		} else if (draw_replay && rect_yes.contains(x, y)) {
			th = null;
			restar();
		} else if (draw_replay && rect_no.contains(x, y)) {
			draw_replay = false;

			th = new Thread(this);
			flag = true;
			th.start();

			if (time != null) {
				time.start_time();
			}
		}

		// Releasing over a different cell than the one pressed attempts the swap; move_step
		// increases whether or not change accepts it.
		if (!looking) {
			for (int i = 0; i < touch_rects.length; i++) {
				if (touch_rects[i].contains(x, y) && touch_pos != i) {
					change(pic_pos, i);
					move_step++;
					break;
				}
			}
		}
	}

	private void draw_replay_dialog(Canvas canvas) {
		time.stop_time();
		canvas.drawBitmap(ImageManager.dialog_bg, 0, 0, null);
		canvas.drawBitmap(ImageManager.redialog, 0, getValues_y(420), null);
		canvas.drawBitmap(ImageManager.retitle, getValues_x(140),
				getValues_y(490), null);
		canvas.drawBitmap(ImageManager.reyes, getValues_x(65),
				getValues_y(600), null);
		canvas.drawBitmap(ImageManager.reno, getValues_x(290), getValues_y(600),
				null);
	}

	/**
	 * Blanks the group's home cells, then draws each tile and its borders shifted by the drag
	 * offset.
	 */
	private void draw_move(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		for (int item : moveMore) {
			canvas.drawRect(touch_rects[item], p);
		}
		int n_step_x = step_x, n_step_y = step_y;
		for (int k = 0; k < moveMore.size(); k++) {
			int n = moveMore.get(k);
			int cx = touch_rects[n].left + n_step_x, cy = touch_rects[n].top
					+ n_step_y;
			canvas.drawBitmap(cutpic[bmp_index[n]], cx, cy, p);
			draw_kuang(canvas, cy, cx + touch_rects[n].width(), cy
					+ touch_rects[n].height(), cx, n, bmp_index[n]);
		}
	}

	/**
	 * The first move event fixes the origin; e.g. first at (100,300), then at (130,290), gives a
	 * step of (30,-10).
	 */
	private void touch_move(int x, int y) {
		move_x = x;
		move_y = y;
		if (move_first) {
			move_first = false;
			last_movex = move_x;
			last_movey = move_y;
		}
		step_x = move_x - last_movex;
		step_y = move_y - last_movey;
	}

	/**
	 * Sets success only when every cell holds its own tile.
	 */
	private void right_position() {
		for (int i = 0; i < bmp_index.length; i++) {
			if (bmp_index[i] != i) {
				return;
			}
		}
		success = true;

	}

	/**
	 * Runs scoring, saving and unlocking once per solve, guarded by store_score. Unlocking the
	 * current level is what lets the right arrow advance, and solving level 99 shows the final
	 * dialog on the UI thread.
	 */
	private void draw_success(Canvas canvas) {
		// 通过相关
		if (!store_score) {
			store_score = true;
			switch (GameData.passnum) {
			case 1:
				cal_score1();
				break;
			case 2:
				cal_score2();
				break;
			case 3:
				cal_score3();
				break;
			case 4:
				cal_score4();
				break;
			case 5:
				cal_score5();
				break;
			}

			storeper_star();
			ma.data.putBooleanValue("unlock" + GameData.position, true);
			if (GameData.position == 99) {
				ma.runOnUiThread(ma::show_success_dialog);
			}
		}

		if (star == 1) {
			// 1星
			canvas.drawBitmap(ImageManager.star_fullbig, getValues_x(60),
					getValues_y(90), null);
			canvas.drawBitmap(ImageManager.star_emptybig, getValues_x(95),
					getValues_y(90), null);
			canvas.drawBitmap(ImageManager.star_emptybig, getValues_x(130),
					getValues_y(90), null);
		} else if (star == 2) {
			// 2星
			canvas.drawBitmap(ImageManager.star_fullbig, getValues_x(60),
					getValues_y(90), null);
			canvas.drawBitmap(ImageManager.star_fullbig, getValues_x(95),
					getValues_y(90), null);
			canvas.drawBitmap(ImageManager.star_emptybig, getValues_x(130),
					getValues_y(90), null);
		} else if (star == 3) {
			// 3星
			canvas.drawBitmap(ImageManager.star_fullbig, getValues_x(60),
					getValues_y(90), null);
			canvas.drawBitmap(ImageManager.star_fullbig, getValues_x(95),
					getValues_y(90), null);
			canvas.drawBitmap(ImageManager.star_fullbig, getValues_x(130),
					getValues_y(90), null);
		}
		canvas.drawBitmap(ImageManager.game_success, 0, start_y, null);
		canvas.drawBitmap(ImageManager.btnext, getValues_x(262),
				getValues_y(650), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		// Board area: full width, 480 design units high, starting at start_y.
		Rect rect_touch = new Rect(0, start_y, width, start_y
				+ getValues_y(480));

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (!looking) {
				if (rect_touch.contains(x, y)) {
					touch_down(x, y);
				} else {
					step_x = 0;
					step_y = 0;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			moving = false;
			touch_up(x, y);

			break;
		case MotionEvent.ACTION_MOVE:
			// moving is set even when the finger is outside the board, which hides the arrow and
			// preview buttons until release.
			moving = true;
			if (rect_touch.contains(x, y)) {
				touch_move(x, y);
			} else {
				step_x = 0;
				step_y = 0;
			}
			break;
		default:
			break;
		}
		// 返回true 否则事件下移
		return true;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Scales a 480-wide design x to screen pixels; on a 1080-wide screen, 120 becomes 270.
	 */
	private int getValues_x(float value_x) {
		return Math.round((value_x / 480) * width);
	}

	/**
	 * Scales an 800-high design y; on a 1920-high screen, 152 becomes 365.
	 */
	private int getValues_y(float value_y) {
		return Math.round((value_y / 800) * height);
	}

	public void find_relation(int index) {
		int[] items = findRelation(index, bmp_index, relation, col, row);

		for (int i = 0; i < items.length; i++) {
			moveMore.add(items[i]);
		}
	}
	public void find_relation2_bak(int index) {
		int[] items = findRelation(index, bmp_index, relation, col, row);

		for (int i = 0; i < items.length; i++) {

				hasDraw.add(items[i]);
				hasDraw2.add(items[i]);
		}
	}
	
	/**
	 * Depth-first walk that adds a cell and every neighbour holding the tile relation expects,
	 * each only once. For left/right neighbours, ceil((index+1)/row) gives the 1-based row, and
	 * pairs on different rows are skipped; in 3×3, cells 2 and 3 give rows 1 and 2.
	 */
	public void find_relation2(int index) {
			hasDraw.add(index);
			hasDraw2.add(index);
			
			int img_index = bmp_index[index];
			int[] item = relation[img_index];
			
			for (int i = 0; i < 4; i++) {
				if (item[i] != -1) {// 有关系
					int index_relation = getRelationIndex(index, i);
					
					if (!hasDraw2.contains(index_relation)&&index_relation>-1&&item[i] == bmp_index[index_relation]) {
						
						if(Math.abs(index - index_relation)==1&&(i==1||i==3)){//左右
							double c_row = Math.ceil(((double)index + 1) / row);
							double c_row2 = Math.ceil(((double)index_relation + 1) / row);

								if(c_row==0)
									c_row = 1;
								
								if(c_row2==0)
									c_row2 = 1;
							
							
								if(c_row != c_row2)
									continue;
						}

							
						find_relation2(index_relation);
					}
				}
			}

	}

	public int getRelationIndex(int index, int position) {
		return getRelationIndex(index, position, col, row);
	}

	public void init_Relation() {
		relation = initRelation(col, row);
	}

	public boolean isOutOfSize(int index, int index2) {
		// Unboxes moveMore into an int array for the native check.
		Integer[] boxed = moveMore.toArray(new Integer[moveMore.size()]);
		int[] indexes = new int[boxed.length];
		for (int i = 0; i < boxed.length; i++) {
			indexes[i] = boxed[i].intValue();
		}

		return isOutOfSize(index, index2, col, row, indexes);
	}

	/**
	 * Shifts every group cell by the release offset; pressing cell 4 and releasing on 5 gives
	 * c=-1, so each cell n swaps with n+1. Each item call removes a cell from moveMore, and i=-1
	 * restarts the scan from the list head until the list is empty.
	 */
	public void setImagesPosition(int index, int index2) {
		int c = index - index2;
		for (int i = 0; i < moveMore.size(); i++) {
			try {

				int intValue = moveMore.get(i);
				setImagesPositionItem(intValue, intValue - c);

				i = -1;
			} catch (Exception e) {
				Log.i("lc_i", "  get(" + i + ") " + e.toString());
			}
		}
	}

	/**
	 * If the target cell is itself in the group, it is moved first so tiles shift in a chain. With
	 * group {4,5} moving right and tiles A,B,C in cells 4,5,6, the result is C,A,B.
	 */
	public void setImagesPositionItem(int index, int index2) {
		int c = index - index2;

		int tmp = bmp_index[index];
		try {
			moveMore.remove(Integer.valueOf(index));
		} catch (Exception e) {
			Log.i("lc_i", "  remove(" + index + ") " + e.toString());
		}
		if (moveMore.contains(index2)) {
			setImagesPositionItem(index2, index2 - c);
		}

		bmp_index[index] = bmp_index[index2];
		bmp_index[index2] = tmp;

	}

	/**
	 * Returns "left" for 1, "right" for 4 and "center" for any other value.
	 */
	public String getVal(int j) {
		if (j == 1)
			return "left";
		else if (j == 4 && j % 4 == 0)
			return "right";
		else
			return "center";
	}

	/**
	 * Returns 0 for maxNum ≤ 0, 0 or 1 for maxNum up to 2, and otherwise 1..maxNum-1; for example,
	 * maxNum 5 gives 1 to 4.
	 */
	public int getRandomNum(int maxNum) {
		if (maxNum <= 0)
			return 0;

		Random random = new Random();
		int num = random.nextInt();
		Random seededRandom = new Random(num);
		int chosen = 0;
		if (maxNum <= 2) {
			chosen = seededRandom.nextInt(100) % 2 == 0 ? 0 : 1;
		} else
			chosen = seededRandom.nextInt(maxNum - 1) + 1;

		return chosen;
	}

	/* C++ Native */
	public native int[] findRelation(int index, int[] bmpIndex,
			int[][] relation, int col, int row);

	public native int getRelationIndex(int index, int position, int col, int row);

	public native int[][] initRelation(int col, int row);

	public native boolean isOutOfSize(int index, int index2, int col, int row,
			int[] items);
	
	private static final String libSoName = "BaseCompute";
	static {
		// Loaded when the class is initialised; if the library is missing, loading throws
		// UnsatisfiedLinkError and no native method can run.
		System.loadLibrary(libSoName);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Pauses the level timer while the window lacks focus, so time away is not counted.
		if (hasWindowFocus)
			time.start_time();
		else
			time.stop_time();
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
