/*
 * Base for word matchers: subclasses gather suggestions for a WordComposer through
 * collectSuggestions and decide candidates with isCandidate, while reset() is a no-op hook.
 */
package com.brinotro.chocolateime;

public abstract class WordMatcher {
    protected static final boolean DEBUG_ENABLED = false;
    protected static final int MIN_PREFIX_LENGTH = 2;

    public static interface CharMatchCallback {
        public abstract boolean accept(char[] dict, int wordIndex, int charLength, int totalLength);
    }

    public abstract void collectSuggestions(WordComposer composer, CharMatchCallback callback, int[] preferredCodes);

    /**
     * True only when word has exactly length characters and each one equals dict at the same
     * index, so dict "cats" with length 3 matches "cat" but not "cats"; dict must hold at least
     * length entries.
     */
    protected boolean matchesPrefix(char[] dict, int length, CharSequence word) {
        if (word.length() != length) {
            return false;
        }

        for (int index = 0; index < length; ++index) {
            if (dict[index] != word.charAt(index)) {
                return false;
            }
        }

        return true;
    }

    public abstract boolean isCandidate(CharSequence word);

    public void reset() {
    }
}
