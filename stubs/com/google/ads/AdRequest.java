// Stand-in for the AdMob banner SDK's AdRequest (an ad service, not rebuilt here).
package com.google.ads;

public class AdRequest {
}
