// Stand-in for the Google Mobile Ads service, which no registry here serves: see README.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private AdListener listener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		// Loads with no unit id set, which the real InterstitialAd refuses.
		AdListener.reportLoaded(listener);
	}

	/** Shows nothing; the ad is closed at once. */
	public void show()
	{
		if (listener != null)
			listener.onAdClosed();
	}
}
