// Stand-in for the Google Mobile Ads service, which no registry here serves: see README.
package com.google.android.gms.ads;

public class AdSize
{
	/**
	 * Holds no width or height, unlike the real 320x50 banner size.
	 */
	public static final AdSize BANNER = new AdSize();
}
