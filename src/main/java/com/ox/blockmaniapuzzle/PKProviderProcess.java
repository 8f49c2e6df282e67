/*
 * Computes the SHA digest of the app's first signing certificate once, at construction, and stores
 * it as colon-separated uppercase hex. It serves that hash Base64-encoded and also opens streams
 * from the app's assets.
 */
package com.ox.blockmaniapuzzle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.InputStream;
import java.security.MessageDigest;

public class PKProviderProcess
{
	private Context context;
	private String sha;
	
	public PKProviderProcess(Context context)
	{
		this.context = context;
		Init(context);
	}
	
	private void Init(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES);
			MessageDigest md = MessageDigest.getInstance("SHA");
			byte[] encode = md.digest(info.signatures[0].toByteArray());
			StringBuffer buffer = new StringBuffer();
			for (int i = 0,len = encode.length; i < len; i++) 
			{
				char[] hex = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
				// Each byte is split into high and low nibbles, so 0x3C gives '3' then 'C'. A ':'
				// goes between bytes but not after the last. On any failure, sha stays null.
				int high = (encode[i] & 0xf0) >> 4;
				int low = encode[i] & 0x0f;
				buffer.append(hex[high]);
				buffer.append(hex[low]);
				if (i < len - 1) 
				{
					buffer.append(":");
				}
			}
			sha = buffer.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
	public String getSHAEncode()
	{
		// Base64.DEFAULT output ends with a newline, and readers needing a fixed length must trim
		// or cut it.
		return Base64.encodeToString(sha.getBytes(),Base64.DEFAULT);
	}
	
	public String getSHAEncode(String name)
	{
		return Base64.encodeToString(name.getBytes(),Base64.DEFAULT);
	}
	
	public InputStream getInputStreamAsset(String path)
	{
		try
		{
			// Returns null when the asset cannot be opened.
			return context.getAssets().open(path);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
