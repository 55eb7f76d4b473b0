/*
 * Completion callback for the speed request behind rank sharing: on success it builds share text
 * from the returned percentage and opens sharing, otherwise it shows a failure toast.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.SpeedRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class LairInputRankShareCallback implements ProtocolRunner.ResultCallback {
    final LairInputRankActivity activity;
    /**
     * Request object whose result fields are read once the call finishes.
     */
    final SpeedRequest rankInfo;

    LairInputRankShareCallback(LairInputRankActivity activity, SpeedRequest rankInfo) {
        this.activity = activity;
        this.rankInfo = rankInfo;
    }

    public void onResult(int result, AppException exception) {
        if(result == 0) {
            String percent = this.rankInfo.getPercent();
            String titleFormat = this.activity.getString(R.string.point_octopus_rank_share_title);
            String content = this.activity.getString(R.string.point_octopus_rank_share_content);
            String shareUrl = this.activity.getString(R.string.points_input_count_share_url);
            // The title string is a format pattern filled with the percent, and the share link
            // carries it as a query value, e.g. percent 85 gives a URL ending in ?percent=85.
            String title = String.format(titleFormat, percent);
            String url = shareUrl + "?percent=" + percent;
            this.activity.shareContentWithType(title, content, R.drawable.common_share_image, url);
        } else {
            UiUtils.showToastBottom(this.activity, this.activity.getString(R.string.point_octopus_rank_share_failure), 0);
        }
    }
}
