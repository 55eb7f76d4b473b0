package com.brinotro.chocolateime.sound;

import com.brinotro.chocolateime.account.MusicResource;
import com.brinotro.chocolateime.account.SoundEffect;
import com.brinotro.chocolateime.util2.AppSettings;

/**
 * The key sound chosen in the settings: the keyboard music (a score) and the sound effect. The
 * several names are the ones the callers use for the same two choices.
 */
public class SoundManager {

    /**
     * The keyboard music the stored music signature names.
     */
    public static MusicResource getCurrentMusic() {
        return MusicResource.getCurrent();
    }

    public static MusicResource getCurrentMusicResource() {
        return getCurrentMusic();
    }

    public static MusicResource getMusicEffect() {
        return getCurrentMusic();
    }

    public static MusicResource getMusicTheme() {
        return getCurrentMusic();
    }

    /**
     * The sound effect the stored sound signature names (SoundEffect falls back to its default
     * for an unknown name).
     */
    public static SoundEffect getCurrentSoundEffect() {
        return SoundEffect.getByName(AppSettings.getSoundSignature());
    }

    public static SoundEffect getSoundEffect() {
        return getCurrentSoundEffect();
    }

    public static SoundEffect getCurrentEffect() {
        return getCurrentSoundEffect();
    }

    public static SoundEffect getDefaultTheme() {
        return getCurrentSoundEffect();
    }
}
