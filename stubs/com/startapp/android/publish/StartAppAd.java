/*
 * Stand-in for the StartApp ad SDK, which no registry serves: only the members this app calls.
 * The splash and the interstitial are never shown, so the app's own screen stays in front.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
	}

	public void showAd() {
	}

	public void loadAd() {
	}
}
