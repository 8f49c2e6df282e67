/*
 * Draws a splash image while PKManager loads assets, then switches to the menu. The switch happens
 * once loading reports done and at least 2 seconds have passed. The camera fixes a 720x1280
 * virtual view for the batch.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SplashScreen implements Screen {

    private OrthographicCamera camera;

    private SpriteBatch spriteBatch;

    private PKManager pkManager;

    private float stateTime;

    private Texture splashTexture;

    private BlockPuzzle game;

    public SplashScreen(BlockPuzzle game) {
        this.game = game;

        camera = new OrthographicCamera(720, 1280);
        // Centering the camera maps world coordinates 0 to 720 and 0 to 1280 onto the full view.
        camera.position.set(360, 640, 0);
        spriteBatch = new SpriteBatch();
        pkManager = game.getPkManager();

        splashTexture = pkManager.createTexture("splash.png");
    }

    @Override
    public void show() {
        // Starts asset loading when the screen becomes active; render then polls its progress
        // every frame.
        pkManager.loadAlls();
    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // This is set after glClear, so it takes effect from the next frame's clear.
        Gdx.gl20.glClearColor(0,0,0,1);

        // Draw splash
        spriteBatch.begin();
        spriteBatch.draw(splashTexture, 0, 480);
        spriteBatch.end();

        // Update
        stateTime += delta;
        // Each update call advances loading, and both conditions must hold. For example, if
        // loading finishes at 0.8 seconds, the switch still waits until stateTime reaches 2.
        if (pkManager.update()) {
            if (stateTime >= 2) {
                game.showMenuScreen();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        camera.update();
        // The projection is applied only here, so the batch uses the camera once a resize has
        // occurred.
        spriteBatch.setProjectionMatrix(camera.combined);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // The null checks tolerate a partly constructed screen.
        if (splashTexture != null) {
            splashTexture.dispose();
        }
        if (spriteBatch != null) {
            spriteBatch.dispose();
        }

        Gdx.app.log("BaPK", "Disposed SplashScreen!");
    }
}
