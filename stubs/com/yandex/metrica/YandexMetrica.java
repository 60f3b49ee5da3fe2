/*
 * reportEvent puts name and JSON into one info log line.
 */
package com.yandex.metrica;

import android.util.Log;

// Stand-in for the analytics SDK's YandexMetrica (com.yandex.android:mobmetricalib). The real SDK
// throws unless activated with the product's API key, which this project does not hold, and
// reports to the vendor's servers; this stand-in only logs each event.
public class YandexMetrica {
	public static void reportEvent(String eventName, String jsonValue) {
		Log.i("YandexMetrica", "event " + eventName + " " + jsonValue);
	}
}
