/*
 * showAds writes one info log line.
 */
package com.torleto.nearme.gamecenter.caramel;

import android.util.Log;

// Stand-in for the ad integration. An ad service is not rebuilt here: no ad is shown, the call is
// only logged.
public class CaramelIntegration {
	public static void showAds() {
		Log.i("CaramelIntegration", "showAds: no ad service in this build");
	}
}
