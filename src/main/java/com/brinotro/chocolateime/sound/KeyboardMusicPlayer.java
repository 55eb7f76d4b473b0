/*
 * Plays a music score one step per key press. loadSounds puts one MIDI asset per note number from
 * 21 to 108 into the pool, keyed by the note number. nextNotes returns the next chord from the
 * current MusicResource score and wraps back to the start after the last chord.
 */
package com.brinotro.chocolateime.sound;

import android.content.res.AssetFileDescriptor;

import com.brinotro.chocolateime.account.MusicResource;
import com.brinotro.chocolateime.sound.SoundManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class KeyboardMusicPlayer extends SoundPlayer<MusicResource> {
    private static final int MIN_NOTE = 21;
    private static final int MAX_NOTE = 108;
    /**
     * %d receives the note number; for example, 60 gives keyboardMusic/keySound/files60.mid on a
     * platform with "/" as separator.
     */
    private static final String soundFilePattern = "keyboardMusic" + File.separator + "keySound" + File.separator + "files%d.mid";

    private List<List<Integer>> sequences;

    private int sequenceIndex = 0;

    @Override
    public void loadSounds() {
        for (int noteId = MIN_NOTE; noteId <= MAX_NOTE; noteId++) {
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(String.format(soundFilePattern, noteId));
                loadSoundFd(noteId, afd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected List<Integer> nextNotes() {
        // When no score is set yet, the one from SoundManager's current music is taken on first
        // use.
        if (sequences == null || sequences.size() <= 0) {
            MusicResource currentSource = SoundManager.getCurrentMusic();
            if (currentSource != null) {
                sequences = currentSource.getScore();
            }
        }
        if (sequences == null || sequences.isEmpty()) {
            return null;
        }
        // With three chords, successive calls return indices 0, 1, 2, then 0 again.
        List<Integer> midiNum = sequences.get(sequenceIndex);
        sequenceIndex++;
        if (sequenceIndex >= sequences.size()) { sequenceIndex = 0; }    // 播放完成重新开始
        return midiNum;
    }

    @Override
    public void setSource(MusicResource source) {
        // The index is reset, so a new score starts at its first chord and never indexes past the
        // end of a shorter one.
        sequenceIndex = 0;
        sequences = source.getScore();
    }

    @Override
    public boolean isReady() {
        return sequences != null;
    }
}
