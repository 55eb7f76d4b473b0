package com.brinotro.chocolateime;

/**
 * Types the symbol picked in the 9-key keyboards' symbol column and counts its use. While the
 * column holds the keypad's spellings, the picked spelling narrows the candidates.
 */
class SymbolColumnListener implements CandidateView.CandidateListener {
    final LatinIME ime;

    SymbolColumnListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onCandidateSelected(int index, String word, boolean fillable) {
        if (ime.isSelectorSuppressed()) {
            ime.pickCandidate(index, word, false);
            return;
        }
        SymbolFrequencyManager.getInstance().recordSymbol(word);
        ime.onText(word);
    }
}
