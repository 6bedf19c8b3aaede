/*
 * Robolectric tests of the level chooser, opened from a freshly started game through its menu.
 * They check what the chooser shows and what it writes as the user swipes between levels. Every
 * test starts from reset statics and ends by stopping the game's frame thread.
 */
package com.renmera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.alrevex.jigsawpuzzle.s24.R;
import com.renmera.data.GameData;
import com.renmera.data.KeepData;
import com.renmera.tools.ImageManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {
	private MainActivity game;
	private KeepData data;

	@Before
	public void start() {
		AppRun.reset();
		game = AppRun.startGame();
		data = new KeepData(game);
	}

	@After
	public void stop() {
		AppRun.stopGames();
	}

	private static void near(int expected, int actual) {
		// Compares the red, green and blue channels within 11 each and ignores alpha. On failure
		// the message gives the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	private static void swipeLeft(ChooseActivity chooser) {
		ImageSwitcher s = chooser.findViewById(R.id.switcher);
		// Swipes from near the right edge to near the left at mid-height, which moves the chooser
		// on to the next level.
		AppRun.swipe(chooser, s.getRight() - 20, s.getLeft() + 20, (s.getTop() + s.getBottom()) / 2);
	}

	private static void swipeRight(ChooseActivity chooser) {
		ImageSwitcher s = chooser.findViewById(R.id.switcher);
		AppRun.swipe(chooser, s.getLeft() + 20, s.getRight() - 20, (s.getTop() + s.getBottom()) / 2);
	}

	@Test
	public void levelPicturesThumbnailsAndGameIconsAreReachedByNumber() {
		Resources res = game.getResources();
		for (int i = 0; i < 100; i++) {
			// The ids must be consecutive in name order, because the picture for level i is
			// reached as the first id plus i: pintu_000 plus 7 must be pintu_007.
			assertEquals(String.format("pintu_%03d", i), res.getResourceEntryName(R.drawable.pintu_000 + i));
			assertEquals("gallery_" + i, res.getResourceEntryName(R.drawable.gallery_0 + i));
		}
		for (int k = 0; k < 6; k++) {
			assertEquals("image_finddiff" + (k + 1), res.getResourceEntryName(R.drawable.image_finddiff1 + k));
		}
	}

	@Test
	public void aLockedLevelShowsItsLockAndDisablesSaveAndStart() {
		ChooseActivity chooser = AppRun.openChooser(game);
		// The view with id 321 is the save button.
		View save = chooser.findViewById(321), play = chooser.findViewById(R.id.start_bt);
		assertTrue(save.isEnabled() && play.isEnabled());
		swipeLeft(chooser);
		// One swipe left moves from index 0 to index 1, which a fresh install keeps locked.
		assertEquals(1, GameData.current_scan);
		assertFalse(save.isEnabled());
		assertFalse(play.isEnabled());
		ImageSwitcher s = chooser.findViewById(R.id.switcher);
		Bitmap shown = ((BitmapDrawable) ((ImageView) s.getCurrentView()).getDrawable()).getBitmap();
		near(0xff2c3e50, shown.getPixel(120, 160));// the lock over the picture's disc
		swipeRight(chooser);
		assertEquals(0, GameData.current_scan);
		assertTrue(save.isEnabled() && play.isEnabled());
		// a fling of the strip settles far ahead: the picture shown is drawn while it fades out
		shown = ((BitmapDrawable) ((ImageView) s.getCurrentView()).getDrawable()).getBitmap();
		// Selecting item 20 of the strip jumps straight to index 20, as a long fling would.
		chooser.onItemSelected(chooser.findViewById(R.id.gallery), null, 20, 20);
		assertEquals(20, GameData.current_scan);
		// The picture shown before the jump is still drawn while it fades out, so it must not be
		// recycled.
		assertFalse(shown.isRecycled());
	}

	@Test
	public void startPlaysTheLastUnlockedLevelViewed() {
		data.putBooleanValue("unlock1", true);// the chooser opens level index n once "unlock" + n is stored
		ChooseActivity chooser = AppRun.openChooser(game);
		swipeLeft(chooser);// level 2: unlocked
		swipeLeft(chooser);// level 3: locked
		// Index 2 is the level viewed, yet start must play index 1, the last unlocked level seen.
		assertEquals(2, GameData.current_scan);
		chooser.findViewById(R.id.start_bt).performClick();
		assertEquals(1, GameData.position);
		assertTrue(chooser.isFinishing());
		AppRun.open(chooser, MainActivity.class);
	}

	@Test
	public void theTitleBarShowsTheStoredResultOfTheLevelViewed() {
		data.putIntValue("1star", 2);
		data.putIntValue("1step", 7);
		data.putLongValue("1time", 15);
		ChooseActivity chooser = AppRun.openChooser(game);
		// Nothing is stored for index 0, so its star count reads 0.
		assertEquals(0, GameData.star_count);
		swipeLeft(chooser);
		assertEquals(2, GameData.star_count);
		assertEquals(7, GameData.move_step);
		assertEquals(15, GameData.cost_time);
		TitleView title = chooser.findViewById(R.id.title_view);
		AppRun.BitmapHolder holder = new AppRun.BitmapHolder(320, 60);
		org.robolectric.util.ReflectionHelpers.setField(title, "sfh", holder);
		title.surfaceCreated(holder);
		AppRun.firstFrame(holder.bitmap);
		AppRun.stopFrames(title);
		title.surfaceDestroyed(holder);// the app goes to the background and comes back
		holder.bitmap.eraseColor(0);
		// Drawing again on the new surface shows that the title bar restarts its frames and still
		// shows the stored result.
		title.surfaceCreated(holder);
		AppRun.firstFrame(holder.bitmap);
		AppRun.stopFrames(title);
		int w = ImageManager.star_fullbig.getWidth() / 2, h = ImageManager.star_fullbig.getHeight() / 2;
		// Samples the centre of each star: the scaled design x of the stars at 170, 210 and 250
		// plus half a star's width, and the design y of 25 plus half a star's height.
		int y = ChooseActivity.getValues_y(25) + h;
		near(0xfff1c40f, holder.bitmap.getPixel(ChooseActivity.getValues_x(170) + w, y));
		near(0xfff1c40f, holder.bitmap.getPixel(ChooseActivity.getValues_x(210) + w, y));
		// With two stars stored, the first two star spots share one colour and the third shows
		// another.
		near(0xff5d6d7e, holder.bitmap.getPixel(ChooseActivity.getValues_x(250) + w, y));
	}

	@Test
	public void saveWritesTheViewedLevelsPictureAsPng() {
		File file = new File("/sdcard/PHOTOS/alrevex1.png");
		// Deleting the file before and after the test keeps a file from another run from passing
		// this test or affecting the next one.
		file.delete();
		ChooseActivity chooser = AppRun.openChooser(game);
		swipeLeft(chooser);
		chooser.findViewById(321).performClick();
		try {
			// The toast confirms the save, and the saved PNG must match the index 1 picture in
			// width and at two pixels.
			assertEquals(chooser.getString(R.string.save_titel), ShadowToast.getTextOfLatestToast());
			Bitmap saved = BitmapFactory.decodeFile(file.getPath());
			Bitmap level = BitmapFactory.decodeResource(chooser.getResources(), R.drawable.pintu_001);
			assertEquals(level.getWidth(), saved.getWidth());
			assertEquals(level.getPixel(240, 240), saved.getPixel(240, 240));
			assertEquals(level.getPixel(5, 5), saved.getPixel(5, 5));
		} finally {
			file.delete();
		}
	}
}
