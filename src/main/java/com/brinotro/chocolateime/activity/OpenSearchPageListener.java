/*
 * Click handler that acts only in the hot-word state (displayState 0), where it opens a fixed
 * start page in the preferred browser and closes the search box. In the suggestion state clicks do
 * nothing.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.SearchUtils;

class OpenSearchPageListener implements View.OnClickListener {
    final SearchBoxActivity activity;

    OpenSearchPageListener(SearchBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SearchBoxActivity.displayState == 0) {
            SearchUtils.openInPreferredBrowser(ChocolateIME.appContext, "http://go.uc.cn/page/hao/ucmeng1?uc_param_str=dnfrpfbivecpbtntla&source=zysrf1");
            activity.finish();
        }
    }
}
