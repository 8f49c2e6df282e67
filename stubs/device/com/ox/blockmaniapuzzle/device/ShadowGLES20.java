// Device stand-in (test classpath only): the GPU. A Robolectric shadow of GLES20 that hands out object
// ids, reports shaders compiled and programs linked, and names an OpenGL ES 2.0 renderer; every other
// GLES20 call draws nothing. See README.
package com.ox.blockmaniapuzzle.device;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGLES20
{
	private static int lastId;

	@Implementation
	protected static synchronized int glCreateShader(int type)
	{
		return ++lastId;
	}

	@Implementation
	protected static synchronized int glCreateProgram()
	{
		return ++lastId;
	}

	@Implementation
	protected static synchronized void glGenTextures(int n, int[] textures, int offset)
	{
		for (int i = 0; i < n; i++)
			textures[offset + i] = ++lastId;
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params)
	{
		// Every other query, such as the info log length, reads 0.
		params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params)
	{
		params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0);
	}

	@Implementation
	protected static String glGetString(int name)
	{
		return Device.glString(name);
	}
}
