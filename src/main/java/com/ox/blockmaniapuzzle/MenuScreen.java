/*
 * Builds and runs the main menu on a 720x1280 stage stretched to fill the screen. show() fetches
 * the shared atlas and sound manager from the game, reads the saved audio setting, builds actors
 * that slide in from off-screen, and hands input to the stage. Each tappable image carries an
 * Integer id as its user object. One shared listener reads that id, and buttonClicked dispatches
 * play, audio toggle, rate, share, exit or the privacy-policy page. The atlas belongs to
 * PKManager, while the privacy-policy texture is created here and freed in dispose.
 */
package com.ox.blockmaniapuzzle;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MenuScreen implements Screen
{
	private BlockPuzzle game;
	private OrthographicCamera camera;
	private Stage stage;
	private TextureAtlas atlas;
	private PKManager pkManager;
	private SoundManager soundManager;
	private Image audioImage;
	private Texture privacyPolicyTexture;

	public MenuScreen(BlockPuzzle game)
	{
		this.game = game;
	}

	@Override
	public void show()
	{
		// Centring the camera at (360, 640) puts the world origin at the bottom-left corner of the
		// 720x1280 design space.
		camera = new OrthographicCamera(720f,1280f);
		camera.position.set(360f,640f,0);
		stage = new Stage(new StretchViewport(720f,1280f,camera));
		pkManager = game.getPkManager();
		soundManager = game.getSoundManager();
		atlas = pkManager.getAtlas("Textures/Packer.atlas");	
		// A stored audio value of 0 means enabled and any other value means disabled, which
		// matches what buttonClicked saves.
		soundManager.AudioEnable = game.getData(BlockPuzzle.KEY_AUDIO) == 0;
		createUI();
		Gdx.input.setInputProcessor(stage);	
		soundManager.setMusicEnabled(soundManager.AudioEnable);
		game.setAdVisible(true,true);
	}
	
	private void createUI()
	{
		// Each actor starts off-screen and slides to its resting x in 0.3 s with exp5Out easing;
		// this logo moves from x = -701 to 19.
		Image logo1 = new Image(atlas.findRegion("LogoBlock"));
		logo1.setPosition(-701,1050);
		stage.addActor(logo1);
		logo1.addAction(moveTo(19,1050,0.3f,Interpolation.exp5Out));		
		
		Image logo2 = new Image(atlas.findRegion("LogoPuzzle"));
		logo2.setPosition(-617,950);
		stage.addActor(logo2);
		logo2.addAction(sequence(delay(0.3f),moveTo(103,950,0.3f,Interpolation.exp5Out)));		
		
		// Play enters from the right at x = 978 and waits 1.2 s, so it arrives after both logos,
		// which finish by 0.6 s.
		Image btnPlay = new Image(atlas.findRegion("ButtonPlay"));
		btnPlay.setPosition(978,600);
		stage.addActor(btnPlay);	
		btnPlay.setUserObject(1);		
		btnPlay.addListener(clickListener);
		btnPlay.addAction(sequence(delay(1.2f),moveTo(258,600,0.3f,Interpolation.exp5Out)));
		
		// The bottom row arrives right to left: shutdown starts after 0.6 s, then share at 0.7,
		// rate at 0.8 and audio at 0.9. At rest they sit 148 units apart (84, 232, 380, 528).
		audioImage = new Image(atlas.findRegion(soundManager.AudioEnable ? "AudioOn" : "AudioOff"));
		audioImage.setPosition(-636,300);
		stage.addActor(audioImage);	
		audioImage.setUserObject(2);		
		audioImage.addListener(clickListener);
		audioImage.addAction(sequence(delay(0.9f),moveTo(84,300,0.3f,Interpolation.exp5Out)));

		Image btnRate = new Image(atlas.findRegion("ButtonRate"));
		btnRate.setPosition(-488,300);
		stage.addActor(btnRate);	
		btnRate.setUserObject(3);		
		btnRate.addListener(clickListener);
		btnRate.addAction(sequence(delay(0.8f),moveTo(232,300,0.3f,Interpolation.exp5Out)));	
		
		Image btnShare = new Image(atlas.findRegion("ButtonShare"));
		btnShare.setPosition(-340,300);
		stage.addActor(btnShare);	
		btnShare.setUserObject(4);		
		btnShare.addListener(clickListener);
		btnShare.addAction(sequence(delay(0.7f),moveTo(380,300,0.3f,Interpolation.exp5Out)));

		Image btnShutdown = new Image(atlas.findRegion("ButtonShutdown"));
		btnShutdown.setPosition(-192,300);
		stage.addActor(btnShutdown);	
		btnShutdown.setUserObject(5);		
		btnShutdown.addListener(clickListener);
		btnShutdown.addAction(sequence(delay(0.6f),moveTo(528,300,0.3f,Interpolation.exp5Out)));

		// This texture is loaded directly rather than through the asset manager, so this screen
		// owns it and must dispose it.
		privacyPolicyTexture = pkManager.createTexture("Textures/pp.png");
		Image privacyPolicyImage = new Image(privacyPolicyTexture);
		privacyPolicyImage.setPosition(10,1240);
		stage.addActor(privacyPolicyImage);
		privacyPolicyImage.setUserObject(6);		
		privacyPolicyImage.addListener(clickListener);
	}
	
	/**
	 * Ids match the user objects set in createUI, and an unmatched id does nothing.
	 */
	private void buttonClicked(int id)
	{
		switch(id)
		{
			case 1:
				game.showGameScreen();
				break;
			case 2:
				// Toggling updates the icon, saves the inverse flag (0 for on, 1 for off), flushes
				// it at once, then applies it to music.
				soundManager.AudioEnable = !soundManager.AudioEnable;
				audioImage.setDrawable(new TextureRegionDrawable(atlas.findRegion(soundManager.AudioEnable ? "AudioOn" : "AudioOff")));
				game.saveData(BlockPuzzle.KEY_AUDIO,soundManager.AudioEnable ? 0 : 1);
				game.flushData();
				soundManager.setMusicEnabled(soundManager.AudioEnable);
				break;
			case 3:
				game.rate();
				break;
			case 4:
				game.share();
				break;
			case 5:
				Gdx.app.exit();
				break;
			case 6:
				Gdx.net.openURI("https://policy.example/block-puzzle-privacy-policy.html");
				break;
		}
	}
	
	/**
	 * Every tappable actor shares this listener, so each must carry an Integer user object or the
	 * cast in touchUp fails.
	 */
	private ClickListener clickListener = new ClickListener()
	{
		@Override
		public boolean touchDown(InputEvent event,float x,float y,int pointer,int button)
		{
			// Only the first pointer counts, and extra fingers are consumed without effect. A
			// press tints the image half grey and plays the click sound.
			if(pointer > 0)					
				return true;
			event.getTarget().setColor(0.5f,0.5f,0.5f,1);
			soundManager.playSound("button.ogg");
			return super.touchDown(event,x,y,pointer,button);
		}
		@Override
		public void touchUp(InputEvent event,float x,float y,int pointer,int button)
		{
			if(pointer > 0)					
				return;
			// The action fires on any release of the first pointer, before the tint is restored to
			// white.
			buttonClicked((Integer)event.getTarget().getUserObject());
			event.getTarget().setColor(1,1,1,1);
			super.touchUp(event,x,y,pointer,button);
		}
	};

	@Override
	public void render(float delta)
	{
		// Clears to white each frame, and act advances the slide-in actions before drawing.
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl20.glClearColor(1,1,1,1);

		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width,int height)
	{
		// Updating the viewport rescales the 720x1280 stage to the new window size.
		camera.update();
		stage.getViewport().update(width,height);
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void hide()
	{
	}

	@Override
	public void dispose()
	{
		// The atlas is not disposed here because PKManager owns it.
		if(privacyPolicyTexture != null)
			privacyPolicyTexture.dispose();
		if(stage != null)
			stage.dispose();	
		Gdx.app.log("BaPK","Disposed MenuScreen!");
	}
}
