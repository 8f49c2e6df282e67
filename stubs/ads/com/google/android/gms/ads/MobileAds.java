// Stand-in for the Google Mobile Ads service, which no registry here serves: see README.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
	/**
	 * Does nothing here; the real call starts up the ads SDK.
	 */
	public static void initialize(Context context, String appId)
	{
	}
}
