/*
 * Static table that translates each layout mode into a small case number for code that branches on
 * the mode.
 */
package com.brinotro.chocolateime.activity;

class KeyCoordinateModeSwitchMap {
    /**
     * Indexed by enum ordinal; modes not assigned below keep the array default 0, so S_SAVE gives
     * 7 while any unlisted mode gives 0.
     */
    static final int[] arrayFordel = new int[KeyCoordinateGenActivity.LayoutMode.values().length];

    static {
        // Each entry sits in its own try so a constant missing at run time (NoSuchFieldError)
        // leaves its slot 0 instead of failing class setup.
        try {
            arrayFordel[KeyCoordinateGenActivity.LayoutMode.S_9KEY_CHN_ZERO_VERT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            arrayFordel[KeyCoordinateGenActivity.LayoutMode.S_9KEY_CHN_ZERO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            arrayFordel[KeyCoordinateGenActivity.LayoutMode.S_9KEY_CHN_VERT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            arrayFordel[KeyCoordinateGenActivity.LayoutMode.S_9KEY_CHN.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            arrayFordel[KeyCoordinateGenActivity.LayoutMode.S_QWERTY_CHN.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            arrayFordel[KeyCoordinateGenActivity.LayoutMode.S_QWERTY_ENG.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            arrayFordel[KeyCoordinateGenActivity.LayoutMode.S_SAVE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }

    }
}
