package com.brinotro.chocolateime;

/**
 * Types the symbol picked in the 9-key keyboards' symbol column and counts its use.
 */
class SymbolColumnListener implements CandidateView.CandidateListener {
    final LatinIME ime;

    SymbolColumnListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onCandidateSelected(int index, String word, boolean fillable) {
        SymbolFrequencyManager.getInstance().recordSymbol(word);
        ime.onText(word);
    }
}
