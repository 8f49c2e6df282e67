// Device stand-in (test classpath only): replaces Android's EGLContext, whose EGL is native and can't
// load on this host. getEGL() answers as a device with one display and one config would; see README.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext
{
	private static final EGLDisplay DISPLAY = new EGLDisplay() {};
	private static final EGLConfig CONFIG = new EGLConfig() {};

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
		(proxy, method, args) -> {
			switch (method.getName())
			{
				case "eglGetDisplay":
					return DISPLAY;
				case "eglChooseConfig":
					EGLConfig[] configs = (EGLConfig[]) args[2];
					if (configs != null && configs.length > 0)
						configs[0] = CONFIG;
					// Reports one match whatever attributes were asked for.
					if (args[4] != null)
						((int[]) args[4])[0] = 1;
					return true;
			}
			Class<?> type = method.getReturnType();
			if (type == boolean.class)
				return true;
			if (type == int.class)
				return 0;
			if (type == EGLContext.class)
				return EGL10.EGL_NO_CONTEXT;
			if (type == EGLSurface.class)
				return EGL10.EGL_NO_SURFACE;
			if (type == EGLDisplay.class)
				return EGL10.EGL_NO_DISPLAY;
			return null;
		});

	public static EGL getEGL()
	{
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
