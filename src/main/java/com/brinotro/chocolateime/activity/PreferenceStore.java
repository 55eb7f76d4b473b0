/*
 * Contract for reading an integer mode and style and for storing any value under a string key.
 */
package com.brinotro.chocolateime.activity;

public interface PreferenceStore {
    public int getMode();

    public int getStyle();

    public void putValue(String key, Object value);
}
