/*
 * Starts the game and switches between its screens. create loads the stored score and audio
 * settings, builds the asset and sound managers from the platform provider, and opens the splash
 * screen. Screen changes run on the next frame: the current screen is disposed and then replaced.
 * Settings are integer preferences read and written through getData, saveData and flushData, and a
 * saved value reaches storage only when flushData is called. share, rate and setAdVisible pass
 * straight to the provider.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;

public class BlockPuzzle extends Game
{
	/**
	 * Set on every resize, so they hold the most recent surface size in pixels.
	 */
	public static int realWidth, realHeight;
	public final static String KEY_SCORE = "score";
	public final static String KEY_AUDIO = "audio";

	private PKManager pkManager;
	private SoundManager soundManager;
	private IPKProvider pkProvider;
	private Preferences prefs;

	public BlockPuzzle(IPKProvider pkProvider)
	{
		this.pkProvider = pkProvider;
	}

	@Override
	public void create()
	{
		// init preferences
		prefs = Gdx.app.getPreferences("BlockPuzzleLeoGame");
		// Each key is written back with its stored value, or 0 if it has none, so later getInteger
		// calls always find the key.
		prefs.putInteger(KEY_SCORE, prefs.getInteger(KEY_SCORE, 0));
		prefs.putInteger(KEY_AUDIO, prefs.getInteger(KEY_AUDIO, 0));
		prefs.flush();

		pkManager = new PKManager(pkProvider);
		soundManager = new SoundManager(pkManager);
	
		setScreen(new SplashScreen(this));
		Gdx.input.setCatchBackKey(true);
	}
	
	public void showMenuScreen()
	{
		// Posting the change runs it on the render thread at the next frame. A screen that asks
		// for a change from its own listener is therefore not disposed while that listener is
		// still running.
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run()
			{
				disposePreviousScreen();
				setScreen(new MenuScreen(BlockPuzzle.this));
			}
		});
	}

	public void showGameScreen()
	{
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run()
			{
				disposePreviousScreen();
				setScreen(new GameScreen(BlockPuzzle.this));
			}
		});
	}

	/**
	 * Disposes whatever screen is current before setScreen replaces it or the game ends;
	 * Game.setScreen and Game.dispose only hide the screen and do not dispose it.
	 */
	private void disposePreviousScreen()
	{
		Screen screen = getScreen();
		if (screen != null)
		{			
			screen.dispose();
			System.gc();
		}
	}
	
	public PKManager getPkManager()
	{
		return pkManager;
	}
	
	public SoundManager getSoundManager()
	{
		return soundManager;
	}

	public void share()
	{
		pkProvider.share();
	}

	public void rate()
	{
		pkProvider.rate();
	}

	public void setAdVisible(boolean isBanner, boolean isVisible)
	{
		pkProvider.setAdVisible(isBanner, isVisible);
	}

	public void saveData(String key, int value)
	{
		prefs.putInteger(key, value);
	}

	public int getData(String key)
	{
		return prefs.getInteger(key);
	}

	public void flushData()
	{
		prefs.flush();
	}

	@Override
	public void resize(int width, int height)
	{
		realWidth = width;
		realHeight = height;
		super.resize(width, height);
	}

	@Override
	public void resume()
	{
		pkManager.loadAlls();
		// Calls update in a loop until it reports true, so the game does not resume before the
		// loading started by loadAlls is done.
		while (!pkManager.update())
		{
		}

		super.resume();
	}

	@Override
	public void dispose()
	{
		if (pkManager != null)
		{
			pkManager.dispose();
		}
		super.dispose();
		// super.dispose only hides the current screen, so the screen is disposed here as well.
		disposePreviousScreen();
	}
}
