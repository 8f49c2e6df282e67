/*
 * The game-over overlay: a half-transparent black backdrop with a panel that slides in from the
 * right. It stays hidden until show is called. After a delay, show makes it visible, fills in the
 * score and best labels, and slides the panel into place. On a new best it also makes the new icon
 * blink. Releasing the play button tells the listener to start again.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class LoseLayer extends Group
{
	public interface ILoseLayerListener
	{
		void LoseLayer_PlayAgain();
	}

	/**
	 * Holds every panel element, so they all move together as one slide.
	 */
	private Group actors;
	private TextureAtlas atlas;
	private Image newImage;
	private Label scoreLabel, bestLabel;
	private Label.LabelStyle overStyle;

	private ILoseLayerListener loseLayerListener;

	public void addLoseLayerListener(ILoseLayerListener ll)
	{
		this.loseLayerListener = ll;
	}

	private SoundManager soundManager;

	public LoseLayer(TextureAtlas atlas, Label.LabelStyle overStyle, SoundManager soundManager)
	{
		this.atlas = atlas;
		this.overStyle = overStyle;
		this.soundManager = soundManager;

		setBounds(0, 0, 720, 1280);

		actors = new Group();
		// Starts one full screen width to the right, out of view, until show moves it to x 0.
		actors.setBounds(720, 0, 720, 1280);
		Image image = new Image(atlas.findRegion("Black"));
		// The backdrop reaches 20 units past every edge of the 720x1280 world.
		image.setBounds(-20, -20, 760, 1320);
		addActor(image);
		image.setColor(1, 1, 1, 0.5f);
		// The backdrop is added before the panel group, so it draws underneath it.
		addActor(actors);

		createUI(atlas);

		setVisible(false);
	}

	public void show(float delay, final int score, final int best, final boolean isNew)
	{
		// The whole sequence runs on the panel group. The layer, with its backdrop, becomes
		// visible only once the delay is over, just before the 0.3 s slide starts.
		actors.addAction(Actions.sequence(Actions.delay(delay), new Action(){

				@Override
				public boolean act(float delta)
				{
					setVisible(true);

					newImage.setVisible(isNew);
					scoreLabel.setText("" + score);
					bestLabel.setText("" + best);

					return true;
				}

			}, Actions.moveTo(0, 0, 0.3f, Interpolation.exp5Out), new Action(){

				@Override
				public boolean act(float delta)
				{
					// The icon is hidden and shown every 0.2 s, five times, for about 2 s of
					// blinking after the slide finishes.
					if (isNew == true)
						newImage.addAction(Actions.repeat(5, Actions.sequence(Actions.scaleTo(0, 0, 0), Actions.delay(0.2f), Actions.scaleTo(1, 1, 0), Actions.delay(0.2f))));
					return true;
				}

			}));
	}

	/**
	 * Used only by the play button. Touches from any pointer other than the first are accepted but
	 * otherwise ignored.
	 */
	private ClickListener clickListener = new ClickListener(){

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
		{
			// Returning true takes the extra pointer's touch, but the button is not darkened and
			// no sound plays.
			if (pointer > 0)
				return true;
			event.getTarget().setColor(0.5f, 0.5f, 0.5f, 1.0f);
			soundManager.playSound("button.ogg");
			return super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button)
		{
			if (pointer > 0)
				return;
			event.getTarget().setColor(1.0f, 1.0f, 1.0f, 1.0f);
			if (loseLayerListener != null)
				loseLayerListener.LoseLayer_PlayAgain();
			super.touchUp(event, x, y, pointer, button);
		}

	};

	private void createUI(TextureAtlas atlas)
	{
		Image image = new Image(atlas.findRegion("Board"));
		image.setPosition(104, 400);
		actors.addActor(image);

		image = new Image(atlas.findRegion("TitleLose"));
		image.setPosition(126, 840);
		actors.addActor(image);

		image = new Image(atlas.findRegion("FrameOver"));
		image.setPosition(195, 550);
		actors.addActor(image);

		scoreLabel = new Label("0", overStyle);
		scoreLabel.setAlignment(Align.center);
		// Centres the label on x = 360, half the world width, using the width it has with the text
		// "0".
		scoreLabel.setPosition(360 - scoreLabel.getWidth() / 2, 712);
		actors.addActor(scoreLabel);

		bestLabel = new Label("0", overStyle);
		bestLabel.setAlignment(Align.center);
		bestLabel.setPosition(360 - bestLabel.getWidth() / 2, 568);
		actors.addActor(bestLabel);

		image = new Image(atlas.findRegion("ButtonPlay"));
		image.setPosition(258, 420);
		actors.addActor(image);
		image.addListener(clickListener);

		newImage = new Image(atlas.findRegion("NewIcon"));
		newImage.setPosition(450, 634);
		actors.addActor(newImage);
	}

}
