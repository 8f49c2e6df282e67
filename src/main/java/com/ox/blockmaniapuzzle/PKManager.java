/*
 * Wraps a libGDX AssetManager that loads the game's atlas, grid texture, fonts, music and sounds.
 * Textures and fonts resolve through PKResourceFileHandleResolver, while Sound and Music get
 * loaders on the plain internal resolver, so audio is read directly from the assets. Callers queue
 * everything with loadAlls. They then either poll update() each frame, using getProgress for a
 * percentage, or block in finishLoading. Only after that do they fetch assets with the get
 * methods.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.assets.loaders.SoundLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class PKManager
{
    private AssetManager asset; 

    public PKManager(IPKProvider provider)
    {
        asset = new AssetManager(new PKResourceFileHandleResolver(provider));
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        asset.setLoader(Sound.class,new SoundLoader(resolver));
        asset.setLoader(Music.class,new MusicLoader(resolver));
        // Registering this manager lets libGDX reload managed textures through it after the GL
        // context is lost.
        Texture.setAssetManager(asset);
    }

    public void loadAlls()
    {
        loadTextures();
        loadBitmapFonts();
        loadSounds();
    }

    /**
     * Paths must exactly match those queued in the load methods, since the manager keys assets by
     * path.
     */
    public void unloadAlls()
    {
        //Textures
        asset.unload("Textures/Packer.atlas");
        asset.unload("Textures/Grid.png");

        //Sounds
        asset.unload("Sounds/bg.mp3");
        asset.unload("Sounds/button.ogg");
        asset.unload("Sounds/eat.mp3");
        asset.unload("Sounds/fail.ogg");
        asset.unload("Sounds/move.ogg");
        asset.unload("Sounds/tip.ogg");

        //Fonts
        asset.unload("Fonts/font_best.fnt");
        asset.unload("Fonts/font_over.fnt");
        asset.unload("Fonts/font_score.fnt");
        asset.unload("Fonts/font_add.fnt");
    }

    public void finishLoading()
    {
        asset.finishLoading();
    }

    private void loadTextures()
    {
        asset.load("Textures/Packer.atlas",TextureAtlas.class);
        asset.load("Textures/Grid.png",Texture.class);
    }

    private void loadSounds()
    {
        asset.load("Sounds/bg.mp3",Music.class);
        asset.load("Sounds/button.ogg",Sound.class); 
        asset.load("Sounds/eat.mp3",Sound.class); 
        asset.load("Sounds/fail.ogg",Sound.class); 
        asset.load("Sounds/move.ogg",Sound.class); 
        asset.load("Sounds/tip.ogg",Sound.class); 
     }

     private void loadBitmapFonts()
     {
        asset.load("Fonts/font_best.fnt",BitmapFont.class);
        asset.load("Fonts/font_over.fnt",BitmapFont.class);
        asset.load("Fonts/font_score.fnt",BitmapFont.class);
        asset.load("Fonts/font_add.fnt",BitmapFont.class);
     }

    public Texture getTexture(String name)
    {
        // The asset must already be loaded or the manager throws, and linear filtering is
        // reapplied on every call.
        Texture texture = asset.get(name,Texture.class);
        texture.setFilter(TextureFilter.Linear,TextureFilter.Linear);
        return texture;
    }

    public Texture createTexture(String path)
    {
        // This bypasses both the manager and the custom resolver, so the caller owns the texture
        // and must dispose it.
        Texture texture = new Texture(Gdx.files.internal(path));
        texture.setFilter(TextureFilter.Linear,TextureFilter.Linear);
        return texture;
    }

    public TextureAtlas getAtlas(String name)
    {
        return asset.get(name,TextureAtlas.class);
    }

    public BitmapFont getFont(String name)
    {
        BitmapFont font = asset.get(name,BitmapFont.class);
        // Filtering the font's page texture smooths glyphs when they are drawn scaled.
        font.getRegion().getTexture().setFilter(TextureFilter.Linear,TextureFilter.Linear);
        return font;
    }

    public Music getMusic(String name)
    {
        return asset.get(name,Music.class);
    }

    public Sound getSound(String name)
    {
        return asset.get(name,Sound.class);
    }

    public boolean update()
    {
        // Returns true once every queued asset has finished loading, and each call advances the
        // loading a step.
        return asset.update();
    }

    public int getProgress()
    {
        // Returns a whole percentage: a progress of 0.42 gives (42 + 42) / 2 = 42.
        return (int)((asset.getProgress() * 100 + asset.getProgress() * 100) / 2);
    }

    public void dispose()
    {
		// Releases every asset the manager still holds.
		if(asset != null)
			asset.dispose();
    }
}
