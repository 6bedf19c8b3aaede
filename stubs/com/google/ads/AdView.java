// Stand-in for the AdMob banner SDK's AdView (an ad service, not rebuilt here): an empty
// banner-sized layout that loads and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	/**
	 * Size and ad unit id are ignored; the SDK's view uses them to request ads.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
