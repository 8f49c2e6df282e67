/*
 * Hosts the libGDX game inside an Android activity and places the game view in a RelativeLayout,
 * which the ad helper also receives. It answers the game's platform requests. The
 * signing-certificate hash and asset streams are forwarded to PKProviderProcess, and ad visibility
 * goes to AdmobHelper. Rating and sharing become intents launched on the UI thread. When an
 * interstitial closes, the helper's callback moves the game to its game screen.
 */
package com.ox.blockmaniapuzzle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.MobileAds;

import java.io.InputStream;

public class MainActivity extends AndroidApplication implements IPKProvider, AdmobHelper.IAdmobHelperListener
{
	private final String BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private final String INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	private final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~ZZZZZZZZZZ";
	private final String LINK_GAME = "https://play.google.com/store/apps/details?id=com.ox.blockmaniapuzzle";
	private final String NAME_GAME = "Block Puzzle";
	private final int REQUEST_CODE = 100;

	private BlockPuzzle game;
	private AdmobHelper admobHelper;
	private PKProviderProcess providerProcess;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		RelativeLayout mainLayout = new RelativeLayout(this);

		// The title-bar feature and fullscreen flags are set before setContentView, because
		// Android rejects requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		//Provider Process
		providerProcess = new PKProviderProcess(this);

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // The provider process is built before the game because the game receives this activity as
        // its IPKProvider, and those calls delegate to providerProcess.
        game = new BlockPuzzle(this);
		View gameView = initializeForView(game,cfg);
		mainLayout.addView(gameView);
		
		//Admob
		setContentView(mainLayout);
		// Ads are initialised only after the layout is set as content, and the helper then
		// receives that same layout.
		MobileAds.initialize(this,ADMOB_APP_ID);	
		admobHelper = new AdmobHelper(this,mainLayout,BANNER_ID,INTERSTITIAL_ID);
		admobHelper.setAdmobHelperListener(this);
	}

	@Override
	public String getSHAEncode()
	{
		return providerProcess.getSHAEncode();
	}

	@Override
	public InputStream getInputStreamAsset(String path)
	{
		return providerProcess.getInputStreamAsset(path);
	}

	@Override
	public void setAdVisible(final boolean isBanner, final boolean isVisible)
	{
		admobHelper.setAdVisible(isBanner,isVisible);			
	}

	@Override
	public void rate()
	{
		// The game calls this, so the intent is posted to the UI thread. Any failure, such as no
		// app able to open the store link, is swallowed and nothing happens.
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				try
				{
					Uri uri = Uri.parse(LINK_GAME);
					startActivity(new Intent(Intent.ACTION_VIEW,uri));
				}
				catch(Exception e){}
			}
		});
	}
	
	@Override
	public void share()
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				try
				{
					// Builds a plain-text send intent with the name as subject and the store link
					// as body, wrapped in a chooser so the user picks the target app.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT,NAME_GAME);
					i.putExtra(Intent.EXTRA_TEXT,LINK_GAME);
					startActivity(Intent.createChooser(i,"Share " + NAME_GAME));
				}
				catch(Exception e){}
			}
		});
	}

	@Override
	public void AdmobHelper_InterstitialAdClosed()
	{
		game.showGameScreen();
	}
}
