// Stand-in for the AdMob banner SDK's AdSize (an ad service, not rebuilt here).
package com.google.ads;

public class AdSize {
	/**
	 * The SDK's BANNER carries a 320 by 50 size; this one has no width or height.
	 */
	public static final AdSize BANNER = new AdSize();
}
