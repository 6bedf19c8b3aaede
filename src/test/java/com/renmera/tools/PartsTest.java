/*
 * Robolectric unit tests of the level clock, the saved progress and the picture cutter, each
 * checked through its public calls only.
 */
package com.renmera.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.renmera.data.KeepData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@Test
	public void theClockCountsOnlyWhileItRunsAndKeepsItsTotalOverAPause() {
		KeepTime time = new KeepTime();
		time.start_time();
		// SystemClock.sleep advances the emulated clock that elapsedRealtime reads, so these
		// timings are exact.
		SystemClock.sleep(700);
		time.stop_time();
		SystemClock.sleep(1000);// paused: not counted
		time.start_time();
		time.start_time();// already running: no restart
		SystemClock.sleep(700);
		// 700 ms before the pause and 700 ms after it make 1400 ms, which truncates to 1 s. If the
		// pause were counted, the total would be 2.
		assertEquals(1, time.getTime());
		time.resetTime();
		assertEquals(0, time.getTime());
	}

	@Test
	public void progressIsKeptAcrossANewKeepData() {
		KeepData first = new KeepData(RuntimeEnvironment.getApplication());
		assertFalse(first.getBooleanValue("unlock0"));
		assertEquals(0, first.getIntValue("0star"));
		first.putBooleanValue("unlock0", true);
		first.putIntValue("0star", 3);
		first.putLongValue("0time", 42L);
		// A second instance opens the same file, so these reads show that the commits stored the
		// values.
		KeepData again = new KeepData(RuntimeEnvironment.getApplication());
		assertTrue(again.getBooleanValue("unlock0"));
		assertEquals(3, again.getIntValue("0star"));
		assertEquals(42L, again.getLongValue("0time"));
	}

	@Test
	public void piecesComeRowByRow() {
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				// The green channel holds the pixel's piece column and the blue channel its piece
				// row.
				picture.setPixel(x, y, 0xff000000 | (x / 10) << 8 | (y / 10));
			}
		}
		Bitmap[] pieces = new DealPictrue(picture, 10, 10).getBitmaps();
		assertEquals(8, pieces.length);
		for (int i = 0; i < 8; i++) {
			assertEquals(10, pieces[i].getWidth());
			// Piece 5, for example, must come from column 1 and row 1 of the 4 by 2 grid.
			assertEquals(0xff000000 | (i % 4) << 8 | (i / 4), pieces[i].getPixel(9, 9));
		}
	}
}
