/*
 * Callback that receives a suggestion's id, word, time value and type string.
 */
package com.brinotro.chocolateime;

public interface SuggestionCallback {

    public void onSuggestion(int id, String word, long when, String type);

}
