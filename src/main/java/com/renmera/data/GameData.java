/*
 * Holds the live settings and the level being played or viewed as public statics, so every
 * activity reads and writes the same values directly. Nothing here is saved, so the values last
 * only as long as the process, and the tests reset them between runs.
 */
package com.renmera.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state, kept in statics across its activities.
 */
public class GameData {
	/* open activities: MoreActivity's exit finishes them all */
	public static List<Activity> activitys = new ArrayList<Activity>();
	/* the app's package name, used in the store links */
	public static String pkg = "com.alrevex.jigsawpuzzle.s24";
	/* 311 chooser, 312 game: the screen in front, for the menu's toast */
	public static int current_face = 312;
	/* the level played, 0-99 */
	public static int position = 0;
	/* the level's score table, 1-5 */
	public static int passnum = 1;
	/* the level viewed in the chooser */
	public static int current_scan = 0;
	/* the stored best result of the level viewed */
	public static int star_count = 0;
	/**
	 * In the chooser, the stored step count of the level viewed, filled in together with
	 * star_count.
	 */
	public static int move_step = 0;
	/**
	 * In the chooser, the stored time of the level viewed, in whole seconds.
	 */
	public static long cost_time = 0;
	/* sound on */
	public static boolean Music_Playing = true;
	/* "more" once the menu's more-apps button has opened the store */
	public static String moreapp_link = null;
}
