// Device stand-in (test classpath only): Android's EGLContextImpl builds a native GLImpl that can't load
// on this host; this one only holds its handle. See README.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext
{
	long mEGLContext;

	public EGLContextImpl(long ctx)
	{
		mEGLContext = ctx;
	}

	@Override
	public GL getGL()
	{
		// Gives no GL here, where Android's returns its GLImpl.
		return null;
	}
}
