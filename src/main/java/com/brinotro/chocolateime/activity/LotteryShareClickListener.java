/*
 * Builds share text for a lottery and hands it to the activity's shareContent, together with the
 * lottery's first extra image URL and its shop URL.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.octopusime.R;

/**
 * 分享抽奖信息
 */
class LotteryShareClickListener implements View.OnClickListener {

    final LairMyLotteryDetailsActivity activity;

    LotteryShareClickListener(LairMyLotteryDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String title;
        String content;
        // A win uses the lucky title and a text with the prize filled in by String.format.
        // Otherwise the plain share title and text are used.
        if (activity.hasWon) {
            title = activity.getString(R.string.lair_lottery_lucky_share_title);
            content = String.format(activity.getString(R.string.lair_lottery_lucky_share_text),
                    activity.lottery.getPrize());
        } else {
            title = activity.getString(R.string.lair_lottery_share_title);
            content = activity.getString(R.string.lair_lottery_share_text);
        }
        activity.shareContent(title, content,
                activity.lottery.getExtImageUrl1(), activity.lottery.buildShopUrl());
    }
}
