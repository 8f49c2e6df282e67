/*
 * A grid square image that also carries a block id and a flag marking it for clearing.
 * eatAnimation leaves a spinning, shrinking copy in the parent group, so the caller can hide the
 * cell itself at once.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class Cell extends Image
{
	/**
	 * GameScreen.checkEat sets this flag and GameScreen.EatCells clears it in the same turn.
	 */
	public boolean canEat = false;
	private int id;
	
	public Cell(TextureRegion region)
	{
		super(region);
	}

	public void eatAnimation()
	{
		final Image eatImage = new Image(getDrawable());
		eatImage.setTouchable(Touchable.disabled);
		eatImage.setPosition(getX(), getY());
		eatImage.setOrigin(Align.center);
		// The cell must already be in a group; getParent is used here without a null check.
		getParent().addActor(eatImage);
		// Over 0.5 s the copy shrinks to zero while turning 720 degrees (two full turns). The last
		// action then removes the copy from the stage.
		eatImage.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0, 0, 0.5f), Actions.rotateBy(720, 0.5f)), new Action(){

				@Override
				public boolean act(float delta)
				{
					eatImage.remove();
					return true;
				}

			}));
	}
	
	public void setId(int id)
	{
		this.id = id;	
	}
	public int getId()
	{
		return id;
	}
}
