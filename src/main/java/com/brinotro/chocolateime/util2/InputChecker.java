package com.brinotro.chocolateime.util2;

import android.util.Patterns;

/**
 * Checks on the text of a custom phrase.
 */
public class InputChecker {

    /**
     * Content types stored with a phrase; the phrase panel's e-mail and web address tabs list the
     * phrases of types 1 and 2.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_EMAIL = 1;
    private static final int TYPE_URL = 2;

    /**
     * An e-mail address gives TYPE_EMAIL, a web address TYPE_URL and anything else TYPE_TEXT.
     * The whole text must match, so a sentence that contains an address is text.
     */
    public static int checkContentType(String content) {
        if (content == null) {
            return TYPE_TEXT;
        }
        if (Patterns.EMAIL_ADDRESS.matcher(content).matches()) {
            return TYPE_EMAIL;
        }
        if (Patterns.WEB_URL.matcher(content).matches()) {
            return TYPE_URL;
        }
        return TYPE_TEXT;
    }

    /**
     * Text made of white space only, the full-width space included, becomes the empty string; any
     * other text is returned as it is.
     */
    public static String emptyIfBlank(String content) {
        if (content == null) {
            return "";
        }
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return content;
            }
        }
        return "";
    }
}
