/*
 * Click handler for a top-container search button. It returns early when handleBackKey or
 * selectView(v) consumes the click, and otherwise opens search through the input service.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.SecondLevelMenu;

class SearchButtonClickListener implements View.OnClickListener {
    final CandidateViewTopContainer topContainer;

    SearchButtonClickListener(CandidateViewTopContainer topContainer) {
        this.topContainer = topContainer;
    }

    @Override
    public void onClick(View v) {
        if (topContainer.handleBackKey()) {
            return;
        }
        if (topContainer.selectView(v)) {
            return;
        }
        // The searchbox-used setting and the button's new-flag change only while use has not yet
        // been recorded. Later clicks go straight to openSearch.
        if (!AppSettings.isSearchboxUsed()) {
            AppSettings.setSearchboxUsed(true);
            SecondLevelMenu.setSearchButtonNewFlag(false);
        }
        topContainer.inputService.openSearch();
    }
}
