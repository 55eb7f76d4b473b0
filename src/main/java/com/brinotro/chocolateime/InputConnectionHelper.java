/*
 * Helpers over an InputConnection: they prefix composing text with a space, find or delete the
 * text between delimiter characters around the cursor, and reach an editor's TextView by
 * reflection. findMatchAround reads up to 1000 characters on each side of the cursor and builds a
 * TextSpan, which deleteMatchedText uses to place the cursor and delete the span.
 */
package com.brinotro.chocolateime;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import java.lang.reflect.Field;

public class InputConnectionHelper {

    private InputConnectionHelper() {
    }

    public static void setComposingTextWithSpace(InputConnection ic, String str) {
        if (ic != null) {
            ic.finishComposingText();
        } else {
            return;
        }
        CharSequence before = ic.getTextBeforeCursor(1, 0);
        // A space is added only when a character precedes the cursor and it is not already a
        // space, so nothing is added at the start of the field.
        if (before != null && !before.equals(" ") && before.length() > 0) {
            str = " " + str;
        }
        ic.setComposingText(str, 1);
    }

    private static int getSelectionStart(InputConnection ic) {
        ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (et == null) return -1;
        // Adding the extract's start offset turns the relative selection into an absolute
        // position; the result is -1 when no text can be extracted.
        return et.startOffset + et.selectionStart;
    }

    private static int getSelectionEnd(InputConnection ic) {
        ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (et == null) return -1;
        return et.startOffset + et.selectionEnd;
    }

    public static String getMatchedText(InputConnection ic, String symbol) {
        TextSpan textSpan = findMatchAround(ic, symbol);
        if (textSpan == null)
            return null;
        else
            return textSpan.text;
    }

    public static void deleteMatchedText(InputConnection ic, String symbol) {
        TextSpan textSpan = findMatchAround(ic, symbol);
        if (textSpan == null)
            return;
        ic.finishComposingText();
        int cursor = getSelectionStart(ic);
        // Moves the cursor to the span's start, then deletes the span's full length after it.
        ic.setSelection(cursor - textSpan.beforeLength, cursor - textSpan.beforeLength);
        ic.deleteSurroundingText(0, textSpan.beforeLength + textSpan.afterLength);
    }

    private static TextSpan findMatchAround(InputConnection ic, String symbol) {
        if (ic != null && symbol != null) {
            CharSequence before = ic.getTextBeforeCursor(1000, 0);
            CharSequence after = ic.getTextAfterCursor(1000, 0);
            if (before == null || after == null) {
                return null;
            }
            int i = before.length();
            // Stops with i just after the delimiter, or at 0 if none is found. The check starts at
            // before.charAt(length - 2), so for "ab#cd" with "#", i ends at 3 and the span takes
            // "cd".
            while (--i > 0) {
                if (containsChar(before.charAt(i - 1), symbol)) {
                    break;
                }
            }
            int j = -1;
            while (++j < after.length()) {
                if (containsChar(after.charAt(j), symbol)) {
                    break;
                }
            }
            // The forward delimiter is included unless it is the last character: for "ef#g", j
            // moves from 2 to 3 and the span takes "ef#".
            if (j < after.length() - 1) j++;

            int pos = getSelectionStart(ic);

            if (i >= 0 && before.length() + j <= after.length() + before.length())
                return new TextSpan(before.length() - i, j, before.toString().substring(i, before.length()) + after.toString().substring(0, j));
        }
        return null;
    }

    private static boolean containsChar(int ch, String chars) {
        return chars.contains(String.valueOf((char) ch));
    }

    private static class TextSpan {

        int beforeLength;
        int afterLength;
        String text;

        public TextSpan(int beforeLength, int afterLength, String text) {
            super();
            if (beforeLength < 0 || afterLength < 0) throw new IndexOutOfBoundsException();
            this.beforeLength = beforeLength;
            this.afterLength = afterLength;
            this.text = text;
        }

    }

    /**
     * Reads a field named mTextView declared on the connection's own class; getDeclaredField does
     * not search superclasses, and any failure returns null.
     */
    public static TextView getEditorTextView(InputConnection ic) {
        try {
            Field mTextView = ic.getClass().getDeclaredField("mTextView");
            mTextView.setAccessible(true);
            return (TextView) mTextView.get(ic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
