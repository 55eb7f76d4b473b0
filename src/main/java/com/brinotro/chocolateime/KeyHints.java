package com.brinotro.chocolateime;

/**
 * The small labels drawn under the digit keys of the 9-key keypad with hints: the five strokes of
 * stroke input on keys 1 to 5 (horizontal, vertical, left-falling, dot, turning) and the wildcard
 * on key 6.
 */
public class KeyHints {

    private static final String[] STROKE_HINTS = { "一", "丨", "丿", "丶", "乛", "？" };

    /**
     * @param code the key's primary code, a character code such as '1'
     * @return the hint, or null for a key that has none
     */
    public static String getHint(int code) {
        int index = code - '1';
        if (index >= 0 && index < STROKE_HINTS.length) {
            return STROKE_HINTS[index];
        }
        return null;
    }
}
