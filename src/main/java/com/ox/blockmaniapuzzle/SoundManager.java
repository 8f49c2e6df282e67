/*
 * Plays audio from assets held by PKManager: one background track that is looped and played,
 * paused, or stopped, plus one-shot effects that sound only while AudioEnable is true.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.audio.Music;

public class SoundManager {

    private PKManager pkManager;

    /**
     * Public and flipped directly by PauseLayer; only playSound reads it, and the music methods
     * ignore it.
     */
    public boolean AudioEnable = true;

    public SoundManager(PKManager pkManager) {
        this.pkManager = pkManager;
    }

    public void setMusicEnabled(boolean enabled) {
        if (enabled) {
            Music musicBg = pkManager.getMusic("Sounds/bg.mp3");
            musicBg.setLooping(true);
            musicBg.play();
        } else {
            Music musicBg = pkManager.getMusic("Sounds/bg.mp3");
            // Pause keeps the playback position, so enabling again resumes, whereas stopMusic
            // rewinds.
            musicBg.pause();
        }
    }

    public void playSound(String soundName) {
        if (AudioEnable) {
            pkManager.getSound("Sounds/" + soundName).play();
        }
    }

    public void stopMusic() {
        Music musicBg = pkManager.getMusic("Sounds/bg.mp3");
        musicBg.stop();
    }
}
