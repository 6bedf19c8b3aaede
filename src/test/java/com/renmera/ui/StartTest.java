/*
 * Tests StartActivity's loading under Robolectric. Once pending work settles, it starts
 * MainActivity and finishes, and the started game shows a MainUI under view id 12. The second test
 * pushes a task onto AsyncTask's serial executor that blocks on a latch. Back is pressed before
 * the latch opens, and afterwards nothing has been started.
 */
package com.renmera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loadingOpensTheGame() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		AppRun.settle();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(game.getWindow().getDecorView().findViewById(12) instanceof MainUI);
	}

	@Test
	public void backWhileLoadingKeepsTheGameClosed() {
		// the loading is held on its worker until back is pressed
		CountDownLatch loading = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of swallowing it, so the executor thread
				// still sees the interrupt.
				Thread.currentThread().interrupt();
			}
		});
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.onBackPressed();
		// The worker is released only after back, so the loading cannot finish before it.
		loading.countDown();
		AppRun.settle();
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(start.isFinishing());
	}
}
