/*
 * Keeps an ordered, growable list of drawable frames under one fixed duration. Frames are added
 * through the constructor or addFrame and read back by index.
 */
package com.brinotro.chocolateime.theme2;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class DrawableList {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SHORT = 10;
    public static final int TYPE_MEDIUM = 20;
    public static final int TYPE_LONG = 120;

    private final ArrayList<Drawable> frames = new ArrayList<Drawable>(1);

    public final int duration;

    public DrawableList(int duration) {
        this.duration = duration;
    }

    public DrawableList(Drawable frame, int duration) {
        this.frames.add(frame);
        this.duration = duration;
    }

    public DrawableList addFrame(Drawable frame) {
        this.frames.add(frame);
        return this;
    }

    public Drawable getFrame(int index) {
        // An index outside 0..getFrameCount()-1, such as -1, yields null rather than an exception.
        return index >= 0 && index < this.frames.size() ? this.frames.get(index) : null;
    }

    public int getFrameCount() {
        return this.frames.size();
    }

    public Drawable getFirstFrame() {
        // No range check here: a list built with the duration-only constructor and never given a
        // frame throws.
        return this.frames.get(0);
    }

}
