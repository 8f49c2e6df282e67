/*
 * The platform services the game calls: rating, sharing, ad visibility, opening asset streams and
 * a hash string.
 */
package com.ox.blockmaniapuzzle;

import java.io.InputStream;

public interface IPKProvider
{
	public String getSHAEncode();
	public void rate();
	public void share();
	public void setAdVisible(boolean isBanner, boolean isVisible);
	public InputStream getInputStreamAsset(String fileName);
}
