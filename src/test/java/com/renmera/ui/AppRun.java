/*
 * Test helpers that run the app as Robolectric activities and drive it through its real entry
 * points. A test resets the statics, starts the game through StartActivity, and then moves between
 * screens by taking each started intent with open. The game's private grid, cell rectangles,
 * surface holder and frame thread are reached by reflection, so renaming those fields in MainUI
 * breaks the tests. Every game opened here is remembered, so stopGames can end its frame thread
 * after the test.
 */
package com.renmera.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renmera.data.GameData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: runs the app from its start and drives its screens as a user would. */
final class AppRun {
	/**
	 * Every MainActivity built by open, kept until stopGames clears the list.
	 */
	private static final List<MainActivity> GAMES = new ArrayList<MainActivity>();

	private AppRun() {
	}

	/** The app keeps its state in statics: each test starts from a fresh install's. */
	static void reset() {
		GameData.activitys.clear();
		GameData.position = 0;
		GameData.current_scan = 0;
		GameData.Music_Playing = true;
		GameData.moreapp_link = null;
		// With storage mounted, the chooser's save can write its picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Stops the frame threads of the games that the helpers opened. */
	static void stopGames() {
		for (MainActivity game : GAMES) {
			// Clearing the flag lets each frame thread end, so no thread goes on drawing into the
			// next test.
			ui(game).setFlag(false);
		}
		GAMES.clear();
	}

	/** Lets the main looper and AsyncTask's serial worker run until both are idle. */
	static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs its tasks in order, so when this task runs, every AsyncTask
		// queued before it has finished. The await gives up after 20 s either way.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			done.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Idling the main looper then delivers the results those tasks posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Each round idles the main looper, so work posted from other threads can run, and then
		// sleeps 20 ms of real time. After 10 s of real time the test fails.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			pause(20);
		}
	}

	/** Sleeps in real time; SystemClock.sleep moves only the emulated clock. */
	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches StartActivity, lets the loading finish and opens the game it starts. */
	static MainActivity startGame() {
		// setup takes the activity through create, start and resume, which builds LoadingUI and
		// starts the ad-list thread.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		settle();
		joinAdThreads();
		// Loading ends by starting MainActivity, and open takes that intent from the start screen.
		return open(start, MainActivity.class);
	}

	/** Waits for the ad-list threads that the start screen began. */
	static void joinAdThreads() {
		// Scans every live thread, so it also waits for any ad thread still running from an
		// earlier start. Each join gives up after 20 s.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HttpThread) {
				try {
					t.join(20000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/** Presses and releases the menu key. */
	static void menu(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/** Opens the chooser from the game's menu, as a user does. */
	static ChooseActivity openChooser(MainActivity game) {
		menu(game);
		// Child 0 of the menu's layout is the chooser button.
		game.menu.menu_layout.getChildAt(0).performClick();
		return open(game, ChooseActivity.class);
	}

	/** Swipes a finger across the screen from x1 to x2 at height y. */
	static void swipe(Activity screen, int x1, int x2, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0);
		// The move at the midpoint 50 ms after the press, and the lift 100 ms after it, give the
		// screen a swipe with both distance and duration.
		MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0);
		screen.onTouchEvent(down);
		screen.onTouchEvent(move);
		screen.onTouchEvent(up);
	}

	static <T extends Activity> T open(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// opened only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("did not open " + type.getSimpleName() + ": " + next);
		}
		// Building from the started intent passes its extras on, and the activity is then given
		// window focus as it would be on a device.
		T activity = Robolectric.buildActivity(type, next).setup().windowFocusChanged(true).get();
		if (activity instanceof MainActivity) {
			GAMES.add((MainActivity) activity);
		}
		return activity;
	}

	static MainUI ui(MainActivity game) {
		return ReflectionHelpers.getField(game, "mainui");
	}

	static int[] cells(MainUI ui) {
		// Returns the game's own array, not a copy, so writing into it changes the grid the game
		// plays.
		return ReflectionHelpers.getField(ui, "bmp_index");
	}

	static Rect cell(MainUI ui, int index) {
		Rect[] rects = ReflectionHelpers.getField(ui, "touch_rects");
		return rects[index];
	}

	/** Taps the point (x, y) of the game's 480x800 design layout. */
	static void tapAt(MainUI ui, int x, int y) {
		int width = ReflectionHelpers.getField(ui, "width");
		int height = ReflectionHelpers.getField(ui, "height");
		// Scales from the 480 by 800 design: on a 320 by 470 view, (347, 677) becomes (231, 398).
		tap(ui, Math.round(x / 480f * width), Math.round(y / 800f * height));
	}

	/** Presses and lifts the finger at one point. */
	static void tap(MainUI ui, int x, int y) {
		touch(ui, MotionEvent.ACTION_DOWN, x, y);
		touch(ui, MotionEvent.ACTION_UP, x, y);
	}

	/** Drags the piece in cell from to cell to. */
	static void drag(MainUI ui, int from, int to) {
		Rect a = cell(ui, from), b = cell(ui, to);
		touch(ui, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		// The finger first moves one pixel from the press and then jumps to the target cell's
		// centre.
		touch(ui, MotionEvent.ACTION_MOVE, a.centerX() + 1, a.centerY());
		touch(ui, MotionEvent.ACTION_MOVE, b.centerX(), b.centerY());
		touch(ui, MotionEvent.ACTION_UP, b.centerX(), b.centerY());
	}

	static void touch(MainUI ui, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		ui.onTouchEvent(e);
		// Each event is used once and then returned to the pool.
		e.recycle();
	}

	/** Hands the game's surface a holder that draws on a bitmap and starts its frames. */
	static Bitmap frames(MainUI ui, int width, int height) {
		BitmapHolder holder = new BitmapHolder(width, height);
		// The holder goes into sfh before surfaceCreated, so the frame thread started there locks
		// this bitmap's canvas.
		ReflectionHelpers.setField(ui, "sfh", holder);
		ui.surfaceCreated(holder);
		return holder.bitmap;
	}

	/** Waits until a frame has been drawn on the bitmap, and a little more for it to end. */
	static void firstFrame(Bitmap screen) {
		// A new bitmap starts with every pixel 0, so any colour at (5, 5) shows a frame has been
		// drawn. The extra 100 ms lets that frame complete.
		waitFor(() -> screen.getPixel(5, 5) != 0);
		pause(100);
	}

	/** Ends the frame thread of a surface view (MainUI or TitleView) and waits for its last frame. */
	static void stopFrames(Object view) {
		// With the flag cleared, the loop ends after its current frame. The join is skipped when
		// th is null and otherwise waits at most 5 s.
		ReflectionHelpers.setField(view, "flag", false);
		Thread frames = ReflectionHelpers.getField(view, "th");
		if (frames != null) {
			try {
				frames.join(5000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A surface holder whose canvas draws on a bitmap, as a real surface would on screen. */
	static final class BitmapHolder implements SurfaceHolder {
		final Bitmap bitmap;

		BitmapHolder(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			// Each lock gives a fresh canvas on the same bitmap, so every frame lands on the
			// pixels the tests read and posting has nothing left to do.
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public Surface getSurface() {
			// No real surface exists behind this holder.
			return null;
		}
	}
}
