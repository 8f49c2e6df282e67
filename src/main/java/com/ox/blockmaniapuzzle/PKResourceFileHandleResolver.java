package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;

/**
 * Turns each file name the asset manager asks for into a PKResourceFileHandle, and passes that
 * handle's asset-stream and hash requests through to the IPKProvider.
 */
public class PKResourceFileHandleResolver implements FileHandleResolver
{
    private IPKProvider provider;

    public PKResourceFileHandleResolver(IPKProvider provider)
    {
        this.provider = provider;
    }

    @Override
    public FileHandle resolve(String fileName)
    {
        return new PKResourceFileHandle(this,fileName);
    }

    public InputStream getInputStreamAsset(String path)
	{
		return provider.getInputStreamAsset(path);
	}

	public String getSHAEncode()
	{
		return provider.getSHAEncode();
	}
}
