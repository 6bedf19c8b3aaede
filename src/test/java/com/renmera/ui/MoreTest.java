/*
 * Tests the "more games" screen under Robolectric, together with the list file and icons it reads
 * from external storage. Each test starts a fresh game through AppRun. It then either writes the
 * list and icons itself with writeCard, or lets HttpThread fetch them from a local AdServer. Next
 * it opens MoreActivity by pressing back in the game, and checks names, sizes, icon colours,
 * paging by swipe, the intents a tap starts and the exit panel. In the list file, entries are
 * joined by ";" and their fields by "@@", followed by "&&time=" and a number of hours.
 */
package com.renmera.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;

import com.alrevex.jigsawpuzzle.s24.R;
import com.renmera.data.GameData;
import com.renmera.data.KeepData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Prefix of the list file's name and of each icon's name, as in PKG + "_3.jpg" for the third
	 * game.
	 */
	private static final String PKG = "com.alrevex.jigsawpuzzle.s24";
	/**
	 * Six distinct colours, so the centre pixel of a shown icon tells which game's image it is;
	 * index i belongs to game i + 1.
	 */
	private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.YELLOW};

	/**
	 * Fresh MainActivity for each test; more() reaches MoreActivity only through it.
	 */
	private MainActivity game;

	@Before
	public void start() {
		AppRun.reset();
		game = AppRun.startGame();
	}

	@After
	public void stop() {
		AppRun.stopGames();
	}

	/**
	 * The list and icons live directly under the external storage root.
	 */
	private static File card(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	private static byte[] bytes(InputStream in) throws IOException {
		// Try-with-resources closes the given stream even when the read throws.
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	/**
	 * A 12 by 12 bitmap filled with one colour; PNG is lossless, so every pixel of the decoded
	 * file, the centre included, keeps exactly that colour.
	 */
	private static byte[] png(int colour) {
		Bitmap b = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Row i is name, size, update, installs, download URL, package; for i = 0 that is "Game 1",
	 * "1M", ..., "com.example.game1".
	 */
	private static String[][] games() {
		String[][] games = new String[6][];
		for (int i = 0; i < 6; i++) {
			games[i] = new String[] {"Game " + (i + 1), (i + 1) + "M", "2026-12-0" + (i + 1), "1,000+",
					"https://store.example/game" + (i + 1), "com.example.game" + (i + 1)};
		}
		return games;
	}

	/** Writes a card list of the six games with one plain image each, as HttpThread leaves it. */
	private static void writeCard() throws IOException {
		StringBuilder sb = new StringBuilder("data=");
		String[][] games = games();
		for (int i = 0; i < 6; i++) {
			String[] g = games[i];
			// The icon's file name is slipped in as the second field, so an entry reads "Game
			// 1@@<PKG>_1.jpg@@1M@@...@@com.example.game1".
			sb.append(i > 0 ? ";" : "").append(String.join("@@", g[0], PKG + "_" + (i + 1) + ".jpg",
					g[1], g[2], g[3], g[4], g[5]));
			Files.write(card(PKG + "_" + (i + 1) + ".jpg").toPath(), png(COLOURS[i]));
		}
		// The hours go after all six entries, for example "...@@com.example.game6&&time=24".
		Files.write(card(PKG + ".txt").toPath(), (sb + "&&time=24").getBytes(StandardCharsets.UTF_8));
	}

	private static String text(MoreActivity more, int id) {
		return ((TextView) more.findViewById(id)).getText().toString();
	}

	/**
	 * Assumes the view holds a BitmapDrawable; any other drawable fails the cast. For the 12 by 12
	 * test icons this samples pixel (6, 6).
	 */
	private static int iconCentre(MoreActivity more, int id) {
		Bitmap b = ((BitmapDrawable) ((ImageView) more.findViewById(id)).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Back must be pressed first, since AppRun.open then picks up the MoreActivity that the back
	 * press started.
	 */
	private MoreActivity more() {
		game.onBackPressed();
		return AppRun.open(game, MoreActivity.class);
	}

	@Test
	public void withoutTheServerTheBundledListAndIconsAreWrittenOut() throws IOException {
		// the start's own thread ran: the ad address does not answer here
		String list = new String(Files.readAllBytes(card(PKG + ".txt").toPath()), StandardCharsets.UTF_8);
		// With no server, the first entry is the bundled game "Color Match", with its icon under
		// the same PKG_1.jpg naming.
		assertTrue(list, list.startsWith("data=Color Match@@" + PKG + "_1.jpg@@"));
		assertTrue(list.endsWith("&&time=24"));
		for (int k = 0; k < 6; k++) {
			// Relies on the six bundled drawables having consecutive ids starting at
			// image_finddiff1.
			assertArrayEquals(bytes(game.getResources().openRawResource(R.drawable.image_finddiff1 + k)),
					Files.readAllBytes(card(PKG + "_" + (k + 1) + ".jpg").toPath()));
		}
	}

	@Test
	public void theServersGamesAndImagesAreWrittenOut() throws Exception {
		// Deleting the list first means the file read below can only come from this thread's pass,
		// not from the start's own run.
		card(PKG + ".txt").delete();
		byte[][] images = new byte[6][];
		for (int i = 0; i < 6; i++) {
			images[i] = png(COLOURS[i]);
		}
		// The 12 hours differ from the bundled 24, so "time=12" at the end proves that the
		// server's list was written.
		AdServer server = new AdServer(games(), images, 12);
		try {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
			HttpThread thread = new HttpThread(start);
			// Points the thread's private url field at the local server, on the path its ads
			// handler listens to.
			ReflectionHelpers.setField(thread, "url", server.url("/android/ads.php"));
			thread.start();
			// Waits at most 20 seconds; the assert below then fails if the thread is still
			// running.
			thread.join(20000);
			assertFalse("one pass, then the thread ends", thread.isAlive());
		} finally {
			// Stopping in finally frees the port even when the thread or an assert fails.
			server.stop();
		}
		String list = new String(Files.readAllBytes(card(PKG + ".txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(list, list.startsWith("data=Game 1@@" + PKG + "_1.jpg@@1M@@2026-12-01@@1,000+@@"
				+ "https://store.example/game1@@com.example.game1;Game 2@@"));
		assertTrue(list.endsWith("@@com.example.game6&&time=12"));
		for (int i = 0; i < 6; i++) {
			assertArrayEquals(images[i], Files.readAllBytes(card(PKG + "_" + (i + 1) + ".jpg").toPath()));
		}
		// After a successful fetch, the stored "uptime" value is expected to be positive.
		assertTrue(new KeepData(game).getLongValue("uptime") > 0);
	}

	@Test
	public void threeGamesAPageFromTheCardAndASwipeTurnsThePage() throws IOException {
		// Overwrites whatever list the start's own thread left, so the screen shows the six test
		// games.
		writeCard();
		MoreActivity more = more();
		assertEquals("Game 1", text(more, R.id.firstGameName));
		assertEquals("Game 3", text(more, R.id.thirdGameName));
		assertEquals("2M", text(more, R.id.secondGameSize));
		assertEquals(COLOURS[0], iconCentre(more, R.id.firstGameImage));
		// One swipe moves to the second page, games 4 to 6; the swipe below, with its first two
		// arguments swapped, returns to games 1 to 3.
		AppRun.swipe(more, 300, 40, 300);
		assertEquals("Game 4", text(more, R.id.firstGameName));
		assertEquals("Game 6", text(more, R.id.thirdGameName));
		assertEquals(COLOURS[5], iconCentre(more, R.id.thirdGameImage));
		AppRun.swipe(more, 40, 300, 300);
		assertEquals("Game 1", text(more, R.id.firstGameName));
	}

	@Test
	public void withoutACardListTheBundledGamesShowWithTheirOwnIcons() {
		// With no list file, MoreActivity falls back to the bundled games.
		card(PKG + ".txt").delete();
		MoreActivity more = more();
		assertEquals("Color Match", text(more, R.id.firstGameName));
		assertEquals("Word Trail", text(more, R.id.thirdGameName));
		for (int i = 0; i < 3; i++) {
			Bitmap icon = android.graphics.BitmapFactory.decodeResource(more.getResources(), R.drawable.image_finddiff1 + i);
			int[] views = {R.id.firstGameImage, R.id.secondGameImage, R.id.thirdGameImage};
			// Compares a fixed pixel of each decoded bundled drawable with the centre of the icon
			// shown for that game.
			assertEquals(icon.getPixel(60, 71), iconCentre(more, views[i]));
		}
	}

	@Test
	public void aTapOpensTheDownloadPageOrTheInstalledApp() throws IOException {
		writeCard();
		ComponentName app = new ComponentName("com.example.game2", "com.example.game2.Main");
		// Registering a launcher activity for com.example.game2 makes it count as installed, while
		// game 1 has none.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(app, launcher);
		MoreActivity more = more();
		more.findViewById(R.id.firstGameImage).performClick();
		// Intents come off the shadow one at a time, in the order they were started.
		Intent page = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://store.example/game1", page.getDataString());
		more.findViewById(R.id.secondGameImage).performClick();
		assertEquals(app, shadowOf(more).getNextStartedActivity().getComponent());
	}

	@Test
	public void exitYesClosesEveryActivityAndNoOpensTheStorePage() {
		MoreActivity more = more();
		// When reached by back from the game, the exit panel is shown.
		assertEquals(View.VISIBLE, more.findViewById(R.id.exit).getVisibility());
		more.findViewById(R.id.btnNo).performClick();
		Intent store = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=" + GameData.pkg));
		// A chooser is opened to add a third activity, so Yes is shown to finish every tracked
		// activity, not only the game and this screen.
		ChooseActivity chooser = AppRun.openChooser(game);
		more = more();
		more.findViewById(R.id.btnYes).performClick();
		assertTrue(game.isFinishing());
		assertTrue(chooser.isFinishing());
		assertTrue(more.isFinishing());
		assertTrue(GameData.activitys.isEmpty());
	}

	@Test
	public void afterTheMenusMoreAppsTheExitPanelIsHidden() {
		AppRun.menu(game);
		// Clicks the menu's third child before opening the screen; afterwards the panel is hidden
		// and GameData.moreapp_link stays null.
		game.menu.menu_layout.getChildAt(2).performClick();
		MoreActivity more = more();
		assertEquals(View.GONE, more.findViewById(R.id.exit).getVisibility());
		assertNull(GameData.moreapp_link);
	}
}
