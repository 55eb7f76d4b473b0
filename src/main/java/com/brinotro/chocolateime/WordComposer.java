/*
 * Holds the word being typed: its characters in text and, at the same positions, each key's array
 * of nearby codes in codeList. append, insert and the delete methods change both together and keep
 * upperCount equal to the number of uppercase characters, which isMultiUpper reads. locked,
 * committed, fixedText, minChar and maxLength are only stored and returned here, and reset clears
 * all state except committed.
 */
package com.brinotro.chocolateime;

import java.util.ArrayList;

public class WordComposer {
    private boolean committed;

    /**
     * Entry i holds the nearby codes for character i of text. The caller's arrays are stored as
     * given, and swapIfNeeded may reorder them.
     */
    private ArrayList<int[]> codeList = new ArrayList<int[]>(12);

    private StringBuilder text = new StringBuilder(20);

    private boolean locked;

    private String fixedText;
    
    private int upperCount;
    
    /**
     * 0xFFFF means no value has been set; reset restores it.
     */
    private int minChar = 0xFFFF;
    
    /**
     * 0 means unset; getMaxLength then returns DEFAULT_MAX_LENGTH.
     */
    private int maxLength = 0;

    public static final int DEFAULT_MAX_LENGTH = 18;

    WordComposer() {
    }

    /**
     * Restart the sequence 
     */
    public void reset() {
        codeList.clear();
        locked = false;
        fixedText = null;
        text.setLength(0);
        upperCount = 0;
        minChar = 0xFFFF;
        maxLength = 0;
    }

    public int size() {
        return codeList.size();
    }

    public int[] getCodesAt(int index) {
        ArrayList<int[]> gc = codeList;
        return gc.get(index);
    }

    public void append(int newChar, int[] newNearByCodes) {
        text.append((char) newChar);
        // This runs before the array is stored, so the stored array already has the typed key
        // first.
        swapIfNeeded(newChar, newNearByCodes);
        codeList.add(newNearByCodes);
        if (Character.isUpperCase((char) newChar)) {
            upperCount++;
        }
    }

    /**
     * Insert the key at the specified index.
     * @param index
     * @param newChar
     * @param newNearByCodes
     */
    public void insert(int index, int newChar, int[] newNearByCodes) {
        text.insert(index, (char) newChar);
        // Unlike append, the nearby codes are stored as given, without swapIfNeeded.
        codeList.add(index, newNearByCodes);
        if (Character.isUpperCase((char) newChar)) {
            upperCount++;
        }
    }

    /**
     * Delete a character at the specified index
     * @param index
     */
    public void deleteAt(int index) {
        // Out-of-range indexes are ignored.
        if (index < text.length() && index >= 0) {
            if (Character.isUpperCase(text.charAt(index))) {
                upperCount--;
            }
            text.deleteCharAt(index);
            int len = codeList.size();
            if (index < len)
                codeList.remove(index);
        }
    }

    /**
     * Delete characters at the front of text & corresponding codes
     * @param n count of character needed to be deleted
     */
    public void removeFirst(int n) {
        // Uppercase characters are counted among the first n before deletion. StringBuilder.delete
        // clamps an n beyond the length, and the codeList loop stops once the list is empty.
        // Example: text "ABc" with n = 2 lowers upperCount by 2.
        for (int i = 0; i < n && i < text.length(); i++) {
            if (Character.isUpperCase(text.charAt(i))) {
                upperCount--;
            }
        }
        text.delete(0, n);
        while (n > 0 && codeList.size() > 0) {
            codeList.remove(0);
            n--;
        }
    }

    /**
     * Moves the typed character to the front of the nearby codes when it
     * is found in second place behind another code.
     */
    private void swapIfNeeded(int newChar, int[] newNearByCodes) {
        // Example: typed 98 with codes {97, 98, ...} becomes {98, 97, ...}. Nothing changes if
        // either of the first two codes is 0 or below, or if the typed key is already first.
        if (newNearByCodes != null && newNearByCodes.length >= 2) {
            if (newNearByCodes[0] > 0 && newNearByCodes[1] > 0
                    && (newNearByCodes[0] != newChar) && (newNearByCodes[1] == newChar)) {
                newNearByCodes[1] = newNearByCodes[0];
                newNearByCodes[0] = newChar;
            }
        }
    }

    public void deleteLast() {
        // codeList and text are trimmed separately, so each call is a no-op on an empty list or
        // empty text.
        int codeListIndex = codeList.size() - 1;
        if (codeListIndex >= 0)
            codeList.remove(codeListIndex);
        int len = text.length();
        if (len > 0) {
            char charRemoved = text.charAt(len - 1);
            text.deleteCharAt(len - 1);
            if (Character.isUpperCase(charRemoved)) {
                upperCount--;
            }
        }
    }

    public void replaceAt(int index, int replacedChar) {
        // Only the character in text changes, and codeList is left as it is. A replacedChar of 0
        // or below is ignored.
        if (index < text.length() && replacedChar > 0) {
            text.replace(index, index + 1, String.valueOf((char) replacedChar));
        }
    }

    public CharSequence getText() {
        // Returns the live builder, so later edits show through the returned value.
        return text;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setFixedText(String text) {
        this.fixedText = text;
    }

    public CharSequence getDisplayText() {
        // fixedText, when set, replaces the typed text for display.
        return this.fixedText != null ? this.fixedText : this.getText();
    }

    public boolean isMultiUpper() {
        // True for two or more uppercase characters, for example "ABc".
        return upperCount > 1;
    }

    public void setCommitted(boolean committed) {
        this.committed = committed;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setMinChar(int minChar) {
        this.minChar = minChar;
    }

    public int getMinChar() {
        return this.minChar;
    }
    
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
    
    public int getMaxLength() {
        return this.maxLength > 0 ? this.maxLength : DEFAULT_MAX_LENGTH;
    }
}
