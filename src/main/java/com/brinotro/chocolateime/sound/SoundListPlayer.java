/*
 * Plays one chosen sound effect per key press. setItems loads each listed effect into the pool,
 * keyed by its resource id: custom effects come from their file path and built-in ones from the
 * resource. setSource picks the effect, and nextNotes returns it as a one-element list.
 */
package com.brinotro.chocolateime.sound;

import com.brinotro.chocolateime.account.SoundEffect;

import java.util.ArrayList;
import java.util.List;

public class SoundListPlayer extends SoundPlayer<SoundEffect> {
    private List<SoundEffect> items;

    private int currentId;
    /**
     * Holds at most one id after setSource, and nextNotes returns this same list object each time.
     */
    private List<Integer> pendingIds = new ArrayList<Integer>(1);

    public void setItems(List<SoundEffect> items) {
        this.items = items;
        loadSounds();
    }

    @Override
    public void loadSounds() {
        if(items != null) {
            for(SoundEffect item : items) {
                int soundResId = item.getSoundResId();
                // 不能用 soundIds.indexOfKey(item.getSoundResId()), 因为要避免key是0，但并未加载
                if(!isLoaded(soundResId)) {
                    if(item.isCustom()) {
                        loadSoundPath(soundResId, item.getSoundPath());
                    }else{
                        // The resource id serves both as the key and as the resource to load.
                        loadSoundRes(soundResId, soundResId);
                    }
                }
            }
        }
    }

    @Override
    public void setSource(SoundEffect source) {
        currentId = source.getSoundResId();
        pendingIds.clear();
        pendingIds.add(currentId);
    }

    @Override
    public boolean isReady() {
        // False until setSource has been called.
        return pendingIds.size() > 0;
    }

    @Override
    protected List<Integer> nextNotes() {
        return pendingIds;
    }
}
