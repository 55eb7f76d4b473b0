/*
 * Forwards second-menu selections only in compact mode. The text is read again from the IME's
 * second-menu list at that position and passed to pickCandidate with true; outside compact mode
 * the selection is ignored.
 */
package com.brinotro.chocolateime.view.candidatelayout;

/**
 * Second menu item selection listener.
 *
 */
class SecondMenuItemListener implements CandidateSecondMenuRegionView.OnItemSelectedListener {
    final CandidateLayout layout;

    SecondMenuItemListener(CandidateLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemSelected(int pos, CharSequence item) {
        if (layout.compactMode) {
            layout.candidateView.pickCandidate(pos, layout.ime.getSecondMenuItems().get(pos).toString(), true);
        }
    }
}
