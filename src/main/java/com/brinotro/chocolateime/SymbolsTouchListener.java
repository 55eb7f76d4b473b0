/*
 * Handles key touches from the symbols view. A press replaces any pending message 11 with one due
 * 500 ms later, and a release removes it, so it arrives only if the key is held that long. On
 * release, the delete key sends code -5 to the IME and removes pending message 10. Any other key
 * is recorded by SymbolFrequencyManager, typed as text, and then closes the symbols popup unless
 * symbolsView is locked. It always returns false.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;

import com.brinotro.chocolateime.view.SymbolsView;

class SymbolsTouchListener implements SymbolsView.KeyListener {
    final CandidateView candidateView;

    SymbolsTouchListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public boolean onKey(String key, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                candidateView.handler.removeMessages(11);
                candidateView.handler.sendMessageDelayed(candidateView.handler.obtainMessage(11), 500L);
                break;
            case MotionEvent.ACTION_UP:
                candidateView.handler.removeMessages(11);
                if (key != null) {
                    if (key.equals("delete")) {
                        candidateView.latinIme.onKey(-5, (int[]) null);
                        candidateView.handler.removeMessages(10);
                    } else {
                        SymbolFrequencyManager.getInstance().recordSymbol(key.toString());
                        candidateView.latinIme.onText((CharSequence) key);

                        if (candidateView.symbolsView != null && candidateView.symbolsView.getLock()) {
                            break;
                        }

                        candidateView.hideSymbolsPopup();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
