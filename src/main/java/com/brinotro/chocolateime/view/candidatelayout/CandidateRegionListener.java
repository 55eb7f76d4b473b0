/*
 * Reacts to a candidate being picked in the region view. If the IME reports a second menu for that
 * text, the layout switches to compact mode, shows and lays out the second-menu region, selects
 * its first entry and picks that entry. Otherwise the second menu is hidden and the chosen
 * candidate itself is picked.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

/**
 * Candidate region listener.
 *
 */
class CandidateRegionListener implements CandidateRegionView.OnItemSelectedListener {
    final CandidateLayout layout;

    CandidateRegionListener(CandidateLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemSelected(int pos, CharSequence item) {
        layout.initialized = false;
        String val = item.toString();
        // compactMode is shared state: SecondMenuItemListener only forwards second-menu taps while
        // it is true.
        layout.compactMode = layout.ime.hasSecondMenu(val);

        if (layout.compactMode) {
            // State and scroll offset are reset before the region is shown, so a previous menu's
            // selection and position do not carry over.
            layout.secondMenuRegion.resetState();
            layout.secondMenuRegion.scrollTo(0, 0);
            layout.secondMenuRegion.setVisibility(View.VISIBLE);
            layout.layoutSecondMenu();
            layout.secondMenuRegion.selectIndex(0, true);
            layout.candidateView.pickCandidate(0, layout.ime.getSecondMenuItems().get(0).toString(), true);
        } else {
            // The hint toast for this candidate shows at most once, because autoSelect is cleared
            // as it is shown.
            if (layout.autoSelect && val.equals("^_^")) {
                layout.autoSelect = false;
                UiUtils.showToastBottom(ChocolateIME.appContext, ChocolateIME.appContext
                                .getResources().getString(R.string.more_emoji_word_text)
                        , Toast.LENGTH_LONG);
            }
            layout.secondMenuRegion.setVisibility(View.GONE);
            layout.candidateView.pickCandidate(pos, item.toString(), false);
        }
    }
}
