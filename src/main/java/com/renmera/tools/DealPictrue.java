/*
 * Splits a bitmap into a grid of equal pieces, left to right and then top to bottom, so piece i
 * comes from column i % cols and row i / cols. Pixels past the last whole piece are dropped, and a
 * picture smaller than one piece gives an empty array.
 */
package com.renmera.tools;

import android.graphics.Bitmap;

/**
 * Cuts a picture into pieces of w by h pixels, row by row.
 */
public class DealPictrue {
	private Bitmap[] bitmaps;

	public DealPictrue(Bitmap bmp, int w, int h) {
		int cols = bmp.getWidth() / w;
		int rows = bmp.getHeight() / h;
		bitmaps = new Bitmap[cols * rows];
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = Bitmap.createBitmap(bmp, (i % cols) * w, (i / cols) * h, w, h);
		}
	}

	public Bitmap[] getBitmaps() {
		return bitmaps;
	}
}
