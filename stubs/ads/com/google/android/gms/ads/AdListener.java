// Stand-in for the Google Mobile Ads service, which no registry here serves: see README.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLeftApplication()
	{
	}

	public void onAdClosed()
	{
	}

	/** Every request is served: the listener hears of it on the main thread, as from the real service. */
	static void reportLoaded(final AdListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run()
			{
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}
}
