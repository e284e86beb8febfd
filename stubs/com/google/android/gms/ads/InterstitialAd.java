// Stand-in for the ad service's interstitial. There is no ad server here: loadAd marks a blank ad
// loaded and tells the listener; show shows nothing and uses the ad up. Both leave a line in the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private static final String TAG = "InterstitialAd";

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls onAdLoaded at once; the real SDK loads over the network and calls back later.
	 */
	public void loadAd(AdRequest request) {
		Log.i(TAG, "load " + adUnitId);
		loaded = true;
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i(TAG, "show " + adUnitId);
		loaded = false;
	}
}
