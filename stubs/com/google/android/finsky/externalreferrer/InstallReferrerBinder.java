/*
 * c ignores the request and always returns the three constructor values.
 */
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

// Stand-in for the Play Store's side of the install referrer: the binder its
// GetInstallReferrerService hands to the installreferrer client. A test registers it with
// Robolectric for com.android.vending; the real client then answers OK with this referrer.
public class InstallReferrerBinder extends IGetInstallReferrerService.Stub {
	String szReferrer;
	long clickTime;
	long installTime;
	
	public InstallReferrerBinder(String szReferrer, long clickTime, long installTime) {
		this.szReferrer = szReferrer;
		this.clickTime = clickTime;
		this.installTime = installTime;
	}
	
	@Override
	public Bundle c(Bundle request) {
		Bundle details = new Bundle();
		details.putString("install_referrer", szReferrer);
		details.putLong("referrer_click_timestamp_seconds", clickTime);
		details.putLong("install_begin_timestamp_seconds", installTime);
		return details;
	}
}
