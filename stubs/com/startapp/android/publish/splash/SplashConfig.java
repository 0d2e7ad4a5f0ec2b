/*
 * Stand-in for the StartApp ad SDK's splash settings: it only keeps the builder calls this app
 * makes, since the stand-in shows no splash.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {

	public enum Theme { BLAZE }

	public enum Orientation { AUTO }

	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setAppName(String appName) {
		return this;
	}

	public SplashConfig setLogo(int resId) {
		return this;
	}

	public SplashConfig setOrientation(Orientation orientation) {
		return this;
	}
}
