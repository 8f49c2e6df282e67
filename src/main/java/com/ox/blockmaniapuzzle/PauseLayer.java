/*
 * A 720x1280 pause overlay made of a 70%-opaque black backdrop and a panel group (board, title and
 * four buttons). show() slides the panel in from the right, and the play button slides it back out
 * and then hides the whole layer. Each button carries an integer id as its user object. One shared
 * click listener dims the pressed button and plays a click sound, then on release restores it and
 * passes the id to buttonClicked. buttonClicked either hides the layer, toggles SoundManager's
 * audio flag and swaps its icon, or forwards replay and menu requests to the single registered
 * listener.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class PauseLayer extends Group {

    /**
     * Kept so buttonClicked can look up the audio icon regions after construction.
     */
    private TextureAtlas atlas;

    /**
     * Holds every panel widget so they move as one unit: parked at x=720, just off the right edge,
     * while hidden, and at x=0 while shown.
     */
    private Group actors;

    private Image bgImage;

    private Image audioImage;

    /**
     * Only one listener is kept. While it is null, clicks still update local state but nothing is
     * forwarded.
     */
    private IPauseLayerListener pauseLayerListener;

    private SoundManager soundManager;

    public static interface IPauseLayerListener {
        void PauseLayer_Replay();
        void PauseLayer_BackToMenu();
        void PauseLayer_ChangeAudio(boolean audioEnabled);
    }

    public void addPauseLayerListener(IPauseLayerListener listener) {
        // Replaces any previously registered listener.
        this.pauseLayerListener = listener;
    }

    public PauseLayer(TextureAtlas atlas, SoundManager soundManager) {
        this.atlas = atlas;
        this.soundManager = soundManager;

        setBounds(0, 0, 720, 1280);

        actors = new Group();
        // Starts one screen-width to the right, so the first show() slides it in from off-screen.
        actors.setBounds(720, 0, 720, 1280);

        bgImage = new Image(atlas.findRegion("Black"));
        // Extends 20 units past every edge of the layer, spanning -20 to 740 horizontally and -20
        // to 1300 vertically.
        bgImage.setBounds(-20, -20, 720 + 40, 1280 + 40);
        addActor(bgImage);
        bgImage.setColor(1, 1, 1, 0.7f);

        // Added after the backdrop, so the panel draws on top of it.
        addActor(actors);

        createUI(atlas);

        // Stays invisible until show() is called.
        setVisible(false);
    }

    public void show() {
        bgImage.setVisible(true);
        setVisible(true);
        // Drops an unfinished slide-out, so its last step does not hide the layer just shown.
        actors.clearActions();
        // exp5Out starts fast and eases to a stop over 0.3 seconds.
        actors.addAction(Actions.moveTo(0, 0, 0.3f, Interpolation.exp5Out));
    }

    private void hide() {
        actors.clearActions();
        // Slides back to x=720 in 0.2 seconds, and only then does the custom action hide the
        // layer; returning true ends that action after its single run.
        actors.addAction(Actions.sequence(
                Actions.moveTo(720, 0, 0.2f, Interpolation.sine),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        setVisible(false);
                        return true;
                    }
                }
        ));
    }

    private void createUI(TextureAtlas atlas) {
        Image ui;

        // Board
        ui = new Image(atlas.findRegion("Board"));
        ui.setPosition(104, 400);
        actors.addActor(ui);

        // Title
        ui = new Image(atlas.findRegion("TitlePause"));
        ui.setPosition(227, 840);
        actors.addActor(ui);

        // Play
        ui = new Image(atlas.findRegion("ButtonPlay"));
        ui.setPosition(258, 630);
        ui.setOrigin(Align.center);
        actors.addActor(ui);
        // Ids 1 to 4 match the cases in buttonClicked.
        ui.setUserObject(1);
        ui.addListener(clickListener);

        {
            // Audio
            audioImage = new Image(atlas.findRegion(soundManager.AudioEnable ? "AudioOn" : "AudioOff"));
            audioImage.setPosition(168, 420);
            actors.addActor(audioImage);
            audioImage.setUserObject(2);
            audioImage.addListener(clickListener);

            // Replay
            ui = new Image(atlas.findRegion("ButtonReplay"));
            ui.setPosition(306, 420);
            actors.addActor(ui);
            ui.setUserObject(3);
            ui.addListener(clickListener);

            // Home
            ui = new Image(atlas.findRegion("ButtonHome"));
            ui.setPosition(444, 420);
            actors.addActor(ui);
            ui.setUserObject(4);
            ui.addListener(clickListener);
        }
    }

    /**
     * Unknown ids fall through the switch and do nothing.
     */
    private void buttonClicked(int id) {
        switch (id) {
            case 1:
                hide();
                break;
            case 2:
                // The flag is flipped first, so the new icon and the listener both see the updated
                // value.
                soundManager.AudioEnable = !soundManager.AudioEnable;
                audioImage.setDrawable(new TextureRegionDrawable(atlas.findRegion(soundManager.AudioEnable ? "AudioOn" : "AudioOff")));

                if (pauseLayerListener != null) {
                    pauseLayerListener.PauseLayer_ChangeAudio(soundManager.AudioEnable);
                }
                break;
            case 3:
                if (pauseLayerListener != null) {
                    pauseLayerListener.PauseLayer_Replay();
                }
                break;
            case 4:
                if (pauseLayerListener != null) {
                    pauseLayerListener.PauseLayer_BackToMenu();
                }
                break;
        }
    }

    private ClickListener clickListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Only the first pointer counts; extra fingers are consumed by returning true, with no
            // dimming, sound or click.
            if (pointer > 0) return true;
            // Darkens to half brightness as press feedback; touchUp restores full white.
            event.getTarget().setColor(0.5f, 0.5f, 0.5f, 1);
            soundManager.playSound("button.ogg");
            return super.touchDown(event, x, y, pointer, button);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (pointer > 0) return;
            event.getTarget().setColor(1, 1, 1, 1);
            // The user object must be an Integer for this cast to succeed, and the click is
            // handled before the superclass processes the release.
            buttonClicked((Integer) event.getTarget().getUserObject());
            super.touchUp(event, x, y, pointer, button);
        }
    };
}
