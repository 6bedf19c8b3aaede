/*
 * Robolectric tests of the puzzle screen. A test lays a known grid into MainUI's cell array, drags
 * pieces with simulated touches, and checks the swaps, the step count, the sounds played and,
 * through a test holder's bitmap, the frames drawn. Solving runs under a controlled emulated
 * clock, so the stars and times stored in KeepData can be checked against each level's table. Taps
 * reach buttons by their positions in the 480 by 800 design layout.
 */
package com.renmera.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.alrevex.jigsawpuzzle.s24.R;
import com.renmera.data.GameData;
import com.renmera.data.KeepData;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/* no two pieces joined: cell c holds image 8 - c */
	private static final int[] APART = {8, 7, 6, 5, 4, 3, 2, 1, 0};
	/* images 0 and 1 joined in cells 0 and 1, nothing else joined */
	private static final int[] PAIR = {0, 1, 8, 7, 6, 5, 4, 3, 2};

	private MainActivity game;
	private MainUI ui;

	@Before
	public void start() {
		AppRun.reset();
		game = AppRun.startGame();
		ui = AppRun.ui(game);
	}

	@After
	public void stop() {
		AppRun.stopGames();
	}

	private void lay(int[] images) {
		// Writes into the game's own array, so the next drag and the next frame use this layout.
		System.arraycopy(images, 0, AppRun.cells(ui), 0, images.length);
		ui.hasChanged = 1;
	}

	private int steps() {
		return ReflectionHelpers.getField(ui, "move_step");
	}

	private List<?> plays() {
		android.media.SoundPool pool = ReflectionHelpers.getField(game.sounds, "pool");
		// The shadow pool records every play call, so the list's size counts the sounds played.
		return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
	}

	@Test
	public void levelOneIsAShuffledThreeByThreeGrid() {
		int[] cells = AppRun.cells(ui);
		assertEquals(9, cells.length);
		int[] sorted = cells.clone();
		java.util.Arrays.sort(sorted);
		// Sorting shows the shuffle is a permutation, with each of the nine images appearing
		// exactly once.
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, sorted);
	}

	@Test
	public void dragSwapsTwoPiecesCountsAStepAndPlaysTheMoveSound() {
		lay(APART);
		AppRun.drag(ui, 0, 4);
		// Cell 0's image 8 and cell 4's image 4 trade places, and every other cell stays as it
		// was.
		assertArrayEquals(new int[] {4, 7, 6, 5, 8, 3, 2, 1, 0}, AppRun.cells(ui));
		assertEquals(1, steps());
		assertEquals(1, plays().size());
	}

	@Test
	public void neighboursStopAtTheGridsEdgesWithoutWrapping() {
		// Each of these four cases would wrap into a real cell if only the index were checked: 2 +
		// 1 is cell 3 on the next row, and 3 - 1 is cell 2 on the row above.
		assertEquals(-1, ui.getRelationIndex(0, 0));
		assertEquals(-1, ui.getRelationIndex(2, 1));
		assertEquals(-1, ui.getRelationIndex(3, 3));
		assertEquals(-1, ui.getRelationIndex(8, 2));
		// Directions 0 to 3 are up, right, down and left; from cell 4 of the 3 by 3 grid they give
		// 4 - 3, 4 + 1, 4 + 3 and 4 - 1.
		assertArrayEquals(new int[] {1, 5, 7, 3}, new int[] {ui.getRelationIndex(4, 0),
				ui.getRelationIndex(4, 1), ui.getRelationIndex(4, 2), ui.getRelationIndex(4, 3)});
	}

	@Test
	public void aJoinedGroupMovesTogether() {
		lay(PAIR);
		AppRun.drag(ui, 0, 3);
		// The pair lands on cells 3 and 4, and the images 7 and 6 it displaced fill cells 0 and 1.
		// Image 8 in cell 2 is untouched.
		assertArrayEquals(new int[] {7, 6, 8, 0, 1, 5, 4, 3, 2}, AppRun.cells(ui));
		// the pair, now at 3 and 4, is still one group; a corner piece alone is its own
		int[][] relation = ReflectionHelpers.getField(ui, "relation");
		// findRelation returns the cells of the group that holds the given cell, here on the 3 by
		// 3 grid.
		assertArrayEquals(new int[] {3, 4}, sorted(ui.findRelation(4, AppRun.cells(ui), relation, 3, 3)));
		assertArrayEquals(new int[] {8}, ui.findRelation(8, AppRun.cells(ui), relation, 3, 3));
	}

	@Test
	public void aMoveThatPushesTheGroupOffTheGridOrAcrossARowIsRefused() {
		lay(PAIR);
		AppRun.drag(ui, 0, 8);// the pair's right piece would leave the grid
		assertArrayEquals(PAIR, AppRun.cells(ui));
		AppRun.drag(ui, 1, 3);// cells 2 and 3: the pair would wrap onto the next row
		assertArrayEquals(PAIR, AppRun.cells(ui));
		// A refused move counts for nothing: the layout stays the same and no sound is played.
		assertEquals(0, plays().size());
	}

	@Test
	public void noSeamIsDrawnBetweenJoinedPieces() {
		lay(PAIR);
		// Frames are drawn into a 320 by 470 bitmap and then stopped, so the pixels stay still
		// while they are read.
		Bitmap screen = AppRun.frames(ui, 320, 470);
		AppRun.firstFrame(screen);
		AppRun.stopFrames(ui);
		Rect a = AppRun.cell(ui, 0), b = AppRun.cell(ui, 1);
		int y = a.top + 5;// the picture's light ground at both seams
		// Across the joined seam of cells 0 and 1 the pixel matches its neighbour. Across the
		// unjoined seam of cells 1 and 2 it differs, because a seam is drawn there.
		assertEquals(screen.getPixel(a.right - 4, y), screen.getPixel(a.right, y));
		assertNotEquals(screen.getPixel(b.right - 4, y), screen.getPixel(b.right, y));
	}

	private static int[] sorted(int[] a) {
		// Sorts the array in place and returns that same array.
		java.util.Arrays.sort(a);
		return a;
	}

	/** Drags the piece that belongs in each wrong cell home, until the grid is solved. */
	private void solve() {
		// Each round drags the image that belongs in the first wrong cell into that cell; 100
		// rounds cap the loop.
		for (int n = 0; n < 100; n++) {
			int[] cells = AppRun.cells(ui);
			int wrong = 0;
			while (wrong < cells.length && cells[wrong] == wrong) {
				wrong++;
			}
			if (wrong == cells.length) {
				return;
			}
			int from = 0;
			while (cells[from] != wrong) {
				from++;
			}
			AppRun.drag(ui, from, wrong);
		}
	}

	@Test
	public void solvingTheShuffledLevelStoresTheStarsAndUnlocksTheNext() {
		solve();
		// Frames start only after the last drag, and they find the solved grid and store the
		// result.
		AppRun.frames(ui, 320, 470);
		KeepData data = new KeepData(game);
		AppRun.waitFor(() -> data.getBooleanValue("unlock0"));
		int steps = steps();
		assertEquals(steps < 8 ? 3 : 2, data.getIntValue("0star"));// level 1's table, under 20 s
		assertEquals(steps, data.getIntValue("0step"));
		long time = ui.time.getTime();
		// Advancing the emulated clock by 1.1 s would add a second to a clock that was still
		// running.
		SystemClock.sleep(1100);
		assertEquals(time, ui.time.getTime());// the clock stopped
		assertTrue(plays().size() >= steps);// the move sounds and the success sound
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());// only the last level asks
		// the next button opens level 2
		AppRun.tapAt(ui, 347, 677);
		assertEquals(1, GameData.position);
		assertTrue(game.isFinishing());
		AppRun.open(game, MainActivity.class);
	}

	/**
	 * Lays the grid one swap from solved, lets the clock run and makes the last drag, then lets the
	 * frames find the solved grid. The frames wait while the finger moves: the game counts the
	 * step only after the swap, so a frame in between would store one step too few.
	 */
	private void solveAfter(long ms) {
		// Stopping the frames first keeps them from seeing the grid half laid or in the middle of
		// a drag.
		AppRun.stopFrames(ui);
		KeepData data = new KeepData(game);
		String unlock = "unlock" + GameData.position;
		data.putBooleanValue(unlock, false);// written last, once the result is stored
		int[] cells = new int[AppRun.cells(ui).length];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = i;
		}
		// Swapping cells 0 and 1 leaves one drag to solve the grid, so one step is stored.
		cells[0] = 1;
		cells[1] = 0;
		lay(cells);
		// The level clock reads the emulated time, so ms becomes the level time: 25000 gives 25 s.
		SystemClock.sleep(ms);
		AppRun.drag(ui, 1, 0);
		AppRun.frames(ui, 320, 470);
		AppRun.waitFor(() -> data.getBooleanValue(unlock));
	}

	@Test
	public void starsFollowTheLevelsTimeTableAndOnlyABetterResultIsStored() {
		KeepData data = new KeepData(game);
		data.putIntValue("0star", 1);
		solveAfter(25000);// 21 to 40 s: two stars
		assertEquals(2, data.getIntValue("0star"));
		assertEquals(1, data.getIntValue("0step"));
		// One drag, and 25000 ms truncated to 25 s.
		assertEquals(25, data.getLongValue("0time"));
		AppRun.tapAt(ui, 133, 677);// replay, yes
		AppRun.waitFor(() -> !ui.getFlag());
		// Yes in the replay dialog reshuffles level 1.
		AppRun.tapAt(ui, 125, 645);
		solveAfter(45000);// over 40 s: one star, not stored over two
		assertEquals(2, data.getIntValue("0star"));
		// One star is worse than the stored two, so neither the stars nor the time change.
		assertEquals(25, data.getLongValue("0time"));
	}

	@Test
	public void solvingTheLastLevelAsksOnceForAReview() {
		KeepData data = new KeepData(game);
		data.putBooleanValue("unlock99", true);
		AppRun.tapAt(ui, 30, 96);// left from level 1 to level 100
		solveAfter(175000);// 151 to 200 s on the largest grid: two stars
		assertEquals(2, data.getIntValue("99star"));
		AppRun.pause(200);// more frames, which ask no more
		shadowOf(Looper.getMainLooper()).idle();
		// Later frames also see the solved grid, yet the review question is shown only once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.openall), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the store page built from GameData.pkg.
		assertEquals("https://play.google.com/store/apps/details?id=" + GameData.pkg,
				shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void replayAsksThenNoResumesAndYesReshuffles() {
		AppRun.frames(ui, 320, 470);
		lay(APART);
		AppRun.drag(ui, 0, 4);
		AppRun.tapAt(ui, 133, 677);
		AppRun.waitFor(() -> !ui.getFlag());// the dialog holds the frames
		AppRun.tapAt(ui, 350, 645);// no
		assertTrue(ui.getFlag());
		// No keeps the step taken before the dialog.
		assertEquals(1, steps());
		AppRun.tapAt(ui, 133, 677);
		AppRun.waitFor(() -> !ui.getFlag());
		int[] before = AppRun.cells(ui).clone();
		AppRun.tapAt(ui, 125, 645);// yes
		assertEquals(0, steps());
		// Yes resets the steps to 0 and deals a new layout.
		assertNotEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(AppRun.cells(ui)));
	}

	@Test
	public void lookShowsThePictureUntilBackOrTheButtonAgain() {
		AppRun.tapAt(ui, 347, 677);
		// During play the same spot is the look button, which shows the whole picture.
		assertTrue(ui.looking);
		game.onBackPressed();
		assertFalse(ui.looking);
		// Back while looking only closes the picture and starts nothing.
		assertNull(shadowOf(game).getNextStartedActivity());
		AppRun.tapAt(ui, 347, 677);
		AppRun.tapAt(ui, 347, 677);
		assertFalse(ui.looking);
		game.onBackPressed();
		// Back during plain play opens MoreActivity.
		AppRun.open(game, MoreActivity.class);
	}

	@Test
	public void arrowsGoOnlyToUnlockedLevelsAndWrapAsTheCodeSays() {
		KeepData data = new KeepData(game);
		AppRun.frames(ui, 320, 470);
		AppRun.tapAt(ui, 450, 96);// right: level 1 is locked
		assertEquals(0, GameData.position);
		AppRun.tapAt(ui, 30, 96);// left from level 1 wraps to 100 only when it is unlocked
		assertEquals(0, GameData.position);
		data.putBooleanValue("unlock0", true);
		AppRun.tapAt(ui, 450, 96);
		assertEquals(1, GameData.position);
		AppRun.tapAt(ui, 30, 96);
		assertEquals(0, GameData.position);
		data.putBooleanValue("unlock99", true);
		AppRun.tapAt(ui, 30, 96);
		assertEquals(99, GameData.position);
		// Level 100 is played on a 7 by 7 grid of 49 cells.
		assertEquals(49, AppRun.cells(ui).length);
		AppRun.tapAt(ui, 450, 96);// right from level 100 always wraps to 1
		assertEquals(0, GameData.position);
		AppRun.waitFor(() -> frameThreads() == 1);// each new level's frames replace the old ones
	}

	private static int frameThreads() {
		int n = 0;
		// Counts stack elements of MainUI.run across all live threads, one for each running frame
		// thread.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(MainUI.class.getName()) && e.getMethodName().equals("run")) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void menuSoundButtonSilencesTheGame() {
		AppRun.menu(game);
		assertEquals(View.VISIBLE, game.menu.menu_layout.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		View ad = game.findViewById(11);
		// The ad view with id 11 ends where MainUI ends and keeps its measured height.
		assertEquals(ui.getBottom(), ad.getBottom());// the ad is laid out in its own box, not the menu's
		assertEquals(ad.getMeasuredHeight(), ad.getHeight());
		// Child 3 of the menu is the sound button: it switches GameData.Music_Playing, shows a
		// toast and hides the menu.
		game.menu.menu_layout.getChildAt(3).performClick();
		assertFalse(GameData.Music_Playing);
		assertEquals(game.getString(R.string.sound_close), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, game.menu.menu_layout.getVisibility());
		lay(APART);
		AppRun.drag(ui, 0, 4);
		assertEquals(1, steps());
		// With sound off, the move still counts, but start_play skips the sound.
		assertEquals(0, plays().size());
		AppRun.menu(game);
		game.menu.menu_layout.getChildAt(3).performClick();
		assertTrue(GameData.Music_Playing);
		assertEquals(game.getString(R.string.sound_open), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensTheAlbumTheRatingAndMoreAppsPages() {
		AppRun.menu(game);
		// Child 1 opens the rating page for the app's package.
		game.menu.menu_layout.getChildAt(1).performClick();
		Intent rate = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertTrue(rate.getDataString().endsWith("id=" + GameData.pkg));
		// Child 2 opens the more-apps page and records that in moreapp_link.
		game.menu.menu_layout.getChildAt(2).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		assertEquals("more", GameData.moreapp_link);
		game.menu.menu_layout.getChildAt(0).performClick();
		ChooseActivity chooser = AppRun.open(game, ChooseActivity.class);
		// in the chooser the puzzle button returns to the game
		AppRun.menu(chooser);
		// In the chooser's menu, the puzzle button is the first child of the third child of
		// choose_layout.
		View puzzle = ((android.view.ViewGroup) chooser.findViewById(R.id.choose_layout))
				.getChildAt(2);
		((android.view.ViewGroup) puzzle).getChildAt(0).performClick();
		assertTrue(chooser.isFinishing());
	}
}
