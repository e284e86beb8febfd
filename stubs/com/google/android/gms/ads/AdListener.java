// Stand-in for the ad service's listener: the callbacks that Secondpage overrides, empty here.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
