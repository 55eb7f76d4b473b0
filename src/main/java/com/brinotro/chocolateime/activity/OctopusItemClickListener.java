/*
 * Routes taps on the main screen's grid by the tapped item's type. Each type opens a screen or a
 * web page, and unmatched types are ignored.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.SearchUtils;

/**
 * Click Action
 */
class OctopusItemClickListener implements AdapterView.OnItemClickListener {

    final OctopusActivity activity;

    OctopusItemClickListener(OctopusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // intent stays null for type 4 and for unmatched types, which start no activity.
        Intent intent = null;
        OctopusActivity.GridItem item = activity.gridAdapter.getItemAt(position);
        // Types 0 and 1 open the same tab screen, with a tab index extra of 0 or 1. Type 2 opens
        // the input rank screen, type 4 opens a fixed web address in the preferred browser, and
        // type 3 or any other type does nothing.
        switch (item.type) {
            case 0:
                intent = new Intent(activity.context, PointsLotteryTabActivity.class);
                intent.putExtra("com.brinotro.chocolateime.extra_tab_index", 0);
                activity.startActivity(intent);
                break;
            case 1:
                intent = new Intent(activity.context, PointsLotteryTabActivity.class);
                intent.putExtra("com.brinotro.chocolateime.extra_tab_index", 1);
                activity.startActivity(intent);
                break;
            case 2:
                intent = new Intent(activity.context, LairInputRankActivity.class);
                activity.startActivity(intent);
                break;
            case 4:
            	SearchUtils.openInPreferredBrowser(activity.context,
            			"http://go.uc.cn/page/hao/ucmeng1?uc_param_str=dnfrpfbivecpbtntla&source=zysrf1");
            	break;
            default:
                break;
        }
    }
}
