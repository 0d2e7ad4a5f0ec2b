/*
 * Stand-in for the StartApp ad SDK, which no registry serves: only the members this app calls.
 * It contacts no ad server and shows no ad.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}
}
