/*
 * SoundPool-based engine for key sounds. Subclasses load sounds under integer keys (note numbers
 * or resource ids) through the loadSound helpers, which record the pool's sound ids in soundIds.
 * On each playSounds call, the player stops the streams from the previous call, asks nextNotes for
 * keys and plays each one at a volume scaled from the settings.
 */
package com.brinotro.chocolateime.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.Resource;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来播放键盘音效、音乐的引擎
 */
public abstract class SoundPlayer<T extends Resource>  {
    private static final int LOAD_PRIORITY = 1;

    /**
     * Application context, used for system services and resource loading.
     */
    protected Context context = ChocolateIME.appContext;
    protected List<Integer> playingIds = new ArrayList<Integer>();

    /**
     * Read once in the constructor, so a later change to the setting is not picked up by an
     * existing player.
     */
    private int volume;

    private AudioManager audioManager;
    private SoundPool soundPool;

    /**
     * Maps a key to its SoundPool sound id; SparseIntArray.get returns 0 for a missing key, which
     * is why isLoaded treats 0 as not loaded.
     */
    protected SparseIntArray soundIds;

    public SoundPlayer() {
        volume =  AppSettings.getKeyboardVolume();
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Up to 5 streams play at once on the system stream; the third argument is the source
        // quality.
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
        soundIds = new SparseIntArray();
    }

    public void release() {
        for (int i = 0; i < soundIds.size(); i++) {
            soundPool.unload(soundIds.valueAt(i));
        }
    }

    protected void loadSoundFd(int key, AssetFileDescriptor afd) {
        int soundId = soundPool.load(afd, LOAD_PRIORITY);
        soundIds.put(key, soundId);
    }

    protected void loadSoundRes(int key, int resId) {
        int soundId = soundPool.load(context, resId, LOAD_PRIORITY);
        soundIds.put(key, soundId);
    }

    protected void loadSoundPath(int key, String path) {
        int newId = soundPool.load(path, LOAD_PRIORITY);
        soundIds.put(key, newId);
    }

    protected boolean isLoaded(int key) {
        return soundIds.get(key) != 0;
    }

    /**
     * 由子类实现，加载所需音效
     */
    public abstract void loadSounds();

    public abstract void setSource(T source);

    public abstract boolean isReady();

    /**
     * 获取当前要播放音符，由子类来实现
     */
    protected abstract List<Integer> nextNotes();

    public void playSounds() {
        if (!audioManager.isMusicActive() || !audioManager.isWiredHeadsetOn()) {   // 耳机播放音乐时不播放按键音
            // 先停止播放
            for (Integer playingId : playingIds) {
                soundPool.stop(playingId);
            }
            playingIds.clear();

            // Scales the setting by the ring stream's maximum; for example, a setting of 5 with a
            // maximum of 7 gives about 0.714.
            float volume2 = (float) volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            List<Integer> notesToPlay = nextNotes();
            Logger.debug("play sounds: " + (notesToPlay == null ? 0 : notesToPlay.size()));
            if (notesToPlay != null && notesToPlay.size() > 0) {
                for (int midiNum : notesToPlay) {
                    // Arguments are left and right volume, priority 0, no loop and normal rate;
                    // the returned stream id is kept so the next call can stop it.
                    playingIds.add(soundPool.play(soundIds.get(midiNum), volume2, volume2, 0, 0, 1));
                }
            }
        }
    }
}
