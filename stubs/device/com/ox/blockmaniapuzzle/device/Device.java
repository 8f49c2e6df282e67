// Device stand-in (test classpath only): the phone that hosts MainActivity under Robolectric, and the
// start command. It loads the libGDX natives, reports the app's signing certificate, plays media,
// gives the GL surface and its frames, and sends touches, the back key, leaving and coming back.
// `mvn -q test -Dtest=Device -Dsession="wait 4; tap 360 580"` plays those commands and prints what a
// user would notice after each one; with no session it starts the app and prints the menu. See README.
package com.ox.blockmaniapuzzle.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.google.android.gms.ads.AdView;
import com.ox.blockmaniapuzzle.BlockPuzzle;
import com.ox.blockmaniapuzzle.GameScreen;
import com.ox.blockmaniapuzzle.LoseLayer;
import com.ox.blockmaniapuzzle.MainActivity;
import com.ox.blockmaniapuzzle.MenuScreen;
import com.ox.blockmaniapuzzle.PauseLayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Device
{
	static
	{
		// AndroidApplication would load libgdx.so for an Android CPU; the desktop build for this one is
		// loaded instead, inside the sandbox that the game's classes live in.
		GdxNativesLoader.disableNativesLoading = true;
		new SharedLibraryLoader().load("gdx");
	}

	public static final int WIDTH = 720, HEIGHT = 1280;

	/** The GL10 that the surface callbacks are given: it names the renderer and draws nothing. */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
		(proxy, method, args) -> method.getName().equals("glGetString") ? glString((Integer) args[0]) : null);

	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public AndroidGraphics graphics;

	static String glString(int name)
	{
		// Every other name, such as vendor or extensions, reads empty here, where a real driver
		// names it.
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
	}

	/** The device reports this certificate as the one the app is signed with. */
	private static void sign(byte[] certificate)
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
			new Signature[] {new Signature(certificate)};
	}

	private static byte[] certificate() throws Exception
	{
		return Files.readAllBytes(Paths.get("stubs/device/signing-cert.der"));
	}

	public Device start() throws Exception
	{
		return start(certificate());
	}

	/** Launches MainActivity and gives it its GL surface, which runs the game's create and resize. */
	public Device start(byte[] certificate)
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		sign(certificate);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
		return this;
	}

	/** Renders frames for about the given seconds of real time, as the GL thread would. */
	public Device frames(float seconds)
	{
		// Frames are drawn on the test thread, at most 60 a second, where Android draws on its own
		// GL thread; frames(0) still draws one.
		for (int i = 0; i <= seconds * 60; i++)
		{
			graphics.onDrawFrame(GL);
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
		return this;
	}

	/** Renders until the given screen shows, then until its slide-ins are done. */
	public Device until(Class<? extends Screen> screen)
	{
		for (int i = 0; i < 600 && !screen.isInstance(screen()); i++)
			frames(0);
		if (!screen.isInstance(screen()))
			throw new AssertionError("no " + screen.getSimpleName() + ": " + report());
		return frames(1.6f);
	}

	/** One touch event at screen pixel (x, y), y down from the top, then a frame to handle it. */
	public Device touch(int action, float x, float y)
	{
		// Down and event times are both 0 here, where real touches carry the time they happened.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
		return frames(0);
	}

	public Device tap(float x, float y)
	{
		return touch(MotionEvent.ACTION_DOWN, x, y).touch(MotionEvent.ACTION_UP, x, y).frames(0.1f);
	}

	public Device drag(float x1, float y1, float x2, float y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		return touch(MotionEvent.ACTION_UP, x2, y2).frames(0.1f);
	}

	public Device back()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return frames(0.1f);
	}

	/** The app leaves the screen. libGDX waits for the GL thread to take the pause, so frames go on. */
	public Device pause()
	{
		AtomicBoolean paused = new AtomicBoolean();
		Thread glThread = new Thread(() -> {
			while (!paused.get())
			{
				graphics.onDrawFrame(GL);
				sleep();
			}
		});
		glThread.start();
		controller.pause();
		paused.set(true);
		try
		{
			glThread.join();
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		return this;
	}

	/** The app comes back, and its GL context with it, as after a context loss: textures reload. */
	public Device resume()
	{
		controller.resume();
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
		return frames(0.5f);
	}

	public BlockPuzzle game()
	{
		return (BlockPuzzle) activity.getApplicationListener();
	}

	public Screen screen()
	{
		return game().getScreen();
	}

	/** The actors on the current stage that show: visible, in visible groups. */
	public List<Actor> shown()
	{
		List<Actor> actors = new ArrayList<>();
		Stage stage = (Stage) activity.getInput().getInputProcessor();
		if (stage != null)
			collect(stage.getRoot(), actors);
		return actors;
	}

	private static void collect(Group group, List<Actor> actors)
	{
		for (Actor actor : group.getChildren())
		{
			if (!actor.isVisible())
				continue;
			actors.add(actor);
			if (actor instanceof Group)
				collect((Group) actor, actors);
		}
	}

	public <T extends Actor> List<T> shown(Class<T> type)
	{
		List<T> actors = new ArrayList<>();
		for (Actor actor : shown())
			if (type.isInstance(actor))
				actors.add(type.cast(actor));
		return actors;
	}

	/** The layers shown over the current screen: "PauseLayer", "LoseLayer". */
	public List<String> layers()
	{
		List<String> layers = new ArrayList<>();
		for (Actor layer : shown())
			if (layer instanceof PauseLayer || layer instanceof LoseLayer)
				layers.add(layer.getClass().getSimpleName());
		return layers;
	}

	public List<String> labels()
	{
		List<String> texts = new ArrayList<>();
		for (Label label : shown(Label.class))
			texts.add(label.getText().toString());
		return texts;
	}

	/** What the game screen draws straight to the batch: "m_score" or "m_best". */
	public int drawn(String name)
	{
		try
		{
			Field field = GameScreen.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.getInt(screen());
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	public AdView banner()
	{
		ViewGroup layout = (ViewGroup) graphics.getView().getParent();
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View child = layout.getChildAt(i);
			if (child instanceof AdView && child.getVisibility() == View.VISIBLE)
				return (AdView) child;
		}
		return null;
	}

	public TreeMap<String, ?> prefs()
	{
		return new TreeMap<>(activity.getSharedPreferences("BlockPuzzleLeoGame", 0).getAll());
	}

	/** An intent that the app started since the last report, as "action data-or-text". */
	public String startedIntent()
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null)
			return "-";
		Intent sent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Object what = intent.getData() != null ? intent.getData() : (sent != null ? sent : intent).getStringExtra(Intent.EXTRA_TEXT);
		return intent.getAction() + " " + what;
	}

	public String report()
	{
		Screen screen = screen();
		StringBuilder report = new StringBuilder("screen=").append(screen == null ? "-" : screen.getClass().getSimpleName());
		report.append(" layers=").append(layers()).append(" labels=").append(labels());
		if (screen instanceof GameScreen)
			report.append(" score=").append(drawn("m_score")).append(" best=").append(drawn("m_best"));
		return report.append(" intent=").append(startedIntent()).append(" banner=").append(banner() != null)
			.append(" finishing=").append(activity.isFinishing()).append(" prefs=").append(prefs()).toString();
	}

	private static void sleep()
	{
		try
		{
			Thread.sleep(16);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The start command: plays -Dsession's commands, separated by ';', printing the state after each. */
	@Test
	public void session() throws Exception
	{
		start();
		String session = System.getProperty("session", "").trim();
		if (session.isEmpty())
		{
			until(MenuScreen.class);
			System.out.println("start | " + report());
			return;
		}
		for (String command : session.split(";"))
		{
			String[] word = command.trim().split("\\s+");
			float[] n = new float[word.length];
			for (int i = 1; i < word.length; i++)
				n[i] = Float.parseFloat(word[i]);
			switch (word[0])
			{
				case "wait": frames(n[1]); break;
				case "tap": tap(n[1], n[2]); break;
				case "drag": drag(n[1], n[2], n[3], n[4]); break;
				case "back": back(); break;
				case "pause": pause(); break;
				case "resume": resume(); break;
				default: throw new IllegalArgumentException("unknown command: " + command);
			}
			System.out.println(command.trim() + " | " + report());
		}
	}
}
