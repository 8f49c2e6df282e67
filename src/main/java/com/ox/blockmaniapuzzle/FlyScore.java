/*
 * A "+value" label that rises from a point and fades out. It removes itself once it is fully
 * transparent. The starting x is moved so that the label stays within the 720-unit-wide world.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class FlyScore extends Label
{
	private float alpha;

	public FlyScore(int value, float screenX, float screenY, Label.LabelStyle style)
	{
		super("+" + value, style);
		setTouchable(Touchable.disabled);
		setOrigin(Align.center);

		// keep the label inside the screen with a 20 px margin
		if (getWidth() + screenX > 720)
			setPosition(720 - getWidth() - 20, screenY);
		else if (screenX - getWidth() / 2 < 0)
			setPosition(20, screenY);
		else
			setPosition(screenX - getWidth() / 2, screenY);
		alpha = 1.0f;
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);

		// Moves up 200 world units per second, whatever the frame rate.
		setY(getY() + 200 * delta);

		// Alpha drops by 0.8 per second, so it reaches 0 after 1.25 s. In that time the label
		// rises 250 units.
		alpha -= delta * 0.8f;
		alpha = alpha <= 0 ? 0 : alpha;
		setColor(1, 1, 1, alpha);

		if (alpha <= 0)
			remove();
	}
}
