/*
 * Shows one lottery received in the intent and sets its action button from the lottery's start and
 * end times, measured on the local clock shifted by a stored server offset. onCreate reads the
 * lottery and the offset, binds views, and then bindContent fills the text and calls updateStatus,
 * which picks one of the show…State methods. onResume posts refreshTask on the shared handler, and
 * onPause and showEndedState remove it. Joining goes through showPicker or requestLottery, and
 * sharing ends in onShareReady. Both start a DrawRequest through ProtocolRunner, with a callback
 * that holds this activity.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.Lottery;
import com.brinotro.chocolateime.net.request.DrawRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.DateFormatter;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.chocolateime.view.ActionPopupMenu;
import com.brinotro.chocolateime.view.LotteryCommitPopWindow;
import com.brinotro.chocolateime.view.LotterySuccessPopWindow;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class LairLotteryDetailActivity extends SharingBaseActivity {

    final static private int STATE_NONE = 0;
    final static private int STATE_ACTIVE = 1;

    LotteryCommitPopWindow pickerDialog;
    private LotterySuccessPopWindow shareDialog;
    private ActionPopupMenu moreMenu;

    DrawRequest lotteryRequest;

    private ImageView bannerImage;
    private TextView bannerText;
    private TextView statusButton;
    TextView timeText;
    private TextView timeDescText;
    private TextView briefLabel;
    private TextView briefContent;
    private TextView tipsLabel;
    private TextView tipsContent;
    private TextView priceHighlight;
    private TextView priceDesc;

    private Resources resources;
    // Offset between the server clock and the local clock
    private long timeDiff;
    /**
     * Created in onCreate only when a lottery is present, and used by onResume, onPause and
     * showEndedState to post or remove refreshTask.
     */
    Handler handler;
    Lottery lottery;
    /**
     * Set by updateStatus to the result of hasStarted on each call.
     */
    boolean timeUp = false;
    Context context;

    /**
     * Refreshed from lottery.getLeftTimes() by updateStatus and showPicker. A positive value
     * selects the joinable state.
     */
    private int entryCount;

    /**
     * Holds this activity. It is posted in onResume and removed in onPause and showEndedState, so
     * at most the one queued instance is in play.
     */
    private final Runnable refreshTask = new LairLotteryCountdownRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lair_lottery_detail_activity);
        Intent intent = getIntent();

        // Without a lottery under "lottery_object" the activity finishes at once, and no views or
        // handler are set up.
        lottery = (Lottery) intent.getSerializableExtra("lottery_object");
        if (lottery != null) {
            // Defaults to 0 when nothing is stored. getMillisUntilStart and getMillisUntilEnd add
            // it to System.currentTimeMillis().
            timeDiff = AppSettings.getLong("lottery_time_diff", 0L);
            context = this;
            resources = context.getResources();
            handler = new Handler();
            setupActionBarWithTitle(false, lottery.getTitle());
            bindViews();
            bindContent();
        } else {
            finish();
        }
    }

    private void bindViews() {
        bannerImage = (ImageView) findViewById(R.id.lair_lottery_detail_banner_image);
        bannerText = (TextView) findViewById(R.id.lair_lottery_detail_banner_text);
        priceHighlight = (TextView) findViewById(R.id.lair_lottery_detail_price_highlight);
        priceDesc = (TextView) findViewById(R.id.lair_lottery_detail_price_desc);
        statusButton = (TextView) findViewById(R.id.lair_lottery_detail_status_button);
        timeText = (TextView) findViewById(R.id.lair_lottery_detail_time);
        timeDescText = (TextView) findViewById(R.id.lair_lottery_detail_time_desc);
        briefLabel = (TextView) findViewById(R.id.lair_lottery_detail_brief_label);
        briefContent = (TextView) findViewById(R.id.lair_lottery_detail_brief_content);
        tipsLabel = (TextView) findViewById(R.id.lair_lottery_detail_tips_label);
        tipsContent = (TextView) findViewById(R.id.lair_lottery_detail_tips_content);

        statusButton.setOnClickListener(new LairLotteryButtonListener(this));
    }

    /**
     * The dialog is built once and reused, but its ensure listener is replaced on each call so it
     * carries the current freeOnly. In free mode the price is 0, the count and maximum both equal
     * the remaining entries, and the state is 0. For example, 3 left times gives updateLottery(0,
     * 3, 0, 3). Otherwise the price is getPrice(), the count is 1, the maximum is getScoreLimit()
     * and the state is getScoreCount().
     */
    final void showPicker(boolean freeOnly) {
        int currentState = 0;
        if (pickerDialog == null) {
            pickerDialog = new LotteryCommitPopWindow(this, currentState, 1, 0, 1);
        }

        pickerDialog.setEnsureListener(new LairLotteryToggleListener(this, freeOnly));
        entryCount = lottery.getLeftTimes();
        int price = freeOnly ? 0 : lottery.getPrice();
        int count = freeOnly ? entryCount : 1;
        int maxCount = freeOnly ? entryCount : lottery.getScoreLimit();
        currentState = freeOnly ? 0 : lottery.getScoreCount();
        pickerDialog.updateLottery(price, count, currentState, maxCount);
        pickerDialog.showCentered();
    }

    /**
     * The menu and its listener are created once, but the items are rebuilt on every call. Item id
     * 0 (share) appears only when the share limit is positive and is enabled by canJoinByShare.
     * Item id 1 (buy) appears only when both the price and the score limit are positive. With
     * neither, an empty list is set. The menu is anchored to statusButton.
     */
    final void showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new ActionPopupMenu(this, getResources().getDimensionPixelSize(R.dimen.lair_lottery_detail_more_menu_width));
            moreMenu.setItemListener(new LairLotteryDialogListener(this));
        }
        List<ActionPopupMenu.MenuEntry> itemList = new ArrayList<ActionPopupMenu.MenuEntry>(2);
        if (lottery.getShareLimit() > 0) {
            itemList.add(new ActionPopupMenu.MenuEntry(0, getString(R.string.lair_lottery_share_to_get_more), lottery.canJoinByShare()));
        }
        if (lottery.getPrice() > 0 && lottery.getScoreLimit() > 0) {
            itemList.add(new ActionPopupMenu.MenuEntry(1, getString(R.string.lair_lottery_buy_more), lottery.canJoinByScore()));
        }
        moreMenu.setItems(itemList);
        moreMenu.show(statusButton);
    }

    private void bindContent() {
        // The last argument passes whether the lottery is still running according to isFinished.
        ThemeImageLoader.getInstance(ChocolateIME.appContext).display(bannerImage, lottery.getExtImageUrl(), R.drawable.lair_lottery_default_image, !isFinished());
        bannerText.setText(getString(R.string.lair_lottery_detail_prize_format, lottery.getPrize(), lottery.getPrizeCount()));
        updateStatus();
        briefContent.setText(lottery.getActDesc());
        tipsContent.setText(lottery.getRule());
    }

    /**
     * The order of checks decides the state. Not started gives the not-started state. Started and
     * not finished, with entries left, gives the joinable state. With no entries left and neither
     * score nor share joining possible, it gives the already-joined state, and otherwise the
     * continuable state. Finished gives the ended state.
     */
    final void updateStatus() {
        entryCount = lottery.getLeftTimes();
        boolean isStarted = hasStarted();
        timeUp = isStarted;
        if (!isStarted) {
            showNotStartedState();
        } else if (!isFinished()) {
            if (entryCount > 0) {
                showJoinableState();
            } else if (!lottery.canJoinByScore() && !lottery.canJoinByShare()) {
                if (lottery.canJoinByShare()) {
                    showContinuableState();
                } else {
                    showAlreadyJoinedState();
                }
            } else {
                showContinuableState();
            }
        } else {
            showEndedState();
        }
    }

    /**
     * Positive while the end lies ahead of the adjusted now. For example, an end time 10,000 ms
     * after local time plus timeDiff returns 10,000.
     */
    private long getMillisUntilEnd() {
        long endTime = System.currentTimeMillis() + timeDiff;
        long endTime2 = lottery.getEndTime();
        return endTime2 - endTime;
    }

    /**
     * Either condition is enough: the end time has passed on the adjusted clock, or the lottery
     * itself reports isOver.
     */
    private boolean isFinished() {
        return getMillisUntilEnd() <= 0 || lottery.isOver();
    }

    /**
     * Positive before the start. hasStarted treats 0 as already started.
     */
    private long getMillisUntilStart() {
        long startTime = System.currentTimeMillis() + timeDiff;
        long startTime2 = lottery.getStartTime();
        return startTime2 - startTime;
    }

    final boolean hasStarted() {
        return getMillisUntilStart() <= 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finished lotteries never get refreshTask posted, so their screen stays as bindContent
        // left it.
        if (!isFinished()) {
            handler.post(refreshTask);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback stops refreshTask from running while the activity is not in front.
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Each press closes at most one open popup, checked in the order picker, share dialog, more
     * menu. Only when none is showing does the activity handle back normally.
     */
    @Override
    public void onBackPressed() {
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        } else if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Turns all detail views on or off together. When off, it greys the banner's current drawable
     * with a grayscale colour filter and switches the time and price highlight colour. When on, it
     * clears the filter and restores the points colour.
     */
    private void setControlsEnabled(boolean enabled) {
        bannerText.setEnabled(enabled);
        statusButton.setEnabled(enabled);
        timeText.setEnabled(enabled);
        briefContent.setEnabled(enabled);
        tipsContent.setEnabled(enabled);
        timeDescText.setEnabled(enabled);
        priceHighlight.setEnabled(enabled);
        bannerImage.setEnabled(enabled);
        tipsLabel.setEnabled(enabled);
        briefLabel.setEnabled(enabled);
        priceDesc.setEnabled(enabled);

        Drawable image = bannerImage.getDrawable();
        int highlightColor;
        if (enabled) {
            highlightColor = resources.getColor(R.color.lair_lottery_points_color);
            image.clearColorFilter();
        } else {
            highlightColor = resources.getColor(R.color.lair_lottery_consume_point_color);
            image.setColorFilter(ThemeImageLoader.createGrayscaleFilter());
        }

        timeText.setTextColor(highlightColor);
        priceHighlight.setTextColor(highlightColor);
        setTitleTint(enabled);
    }

    /**
     * A lottery flagged isOver hides both time rows. One that has only passed its end time shows
     * the formatted lottery time with the draw-time label. Removing refreshTask here stops further
     * posts while the ended state is shown.
     */
    final void showEndedState() {
        statusButton.setBackgroundResource(R.drawable.lair_lottery_end_event);
        statusButton.setText(getString(R.string.lair_lottery_end_events));
        statusButton.setClickable(false);
        if (lottery.isOver()) {
            timeText.setVisibility(View.GONE);
            timeDescText.setVisibility(View.GONE);
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeDescText.setVisibility(View.VISIBLE);
            timeText.setText(DateFormatter.formatDateTime(lottery.getLotteryTime()));
            timeDescText.setText(R.string.lair_lottery_detail_draw_time_desc);
        }
        setControlsEnabled(false);
        handler.removeCallbacks(refreshTask);
    }

    /**
     * The only state that uses the join background, the plain join label and a clickable button
     * while entries remain.
     */
    private void showJoinableState() {
        statusButton.setBackgroundResource(R.drawable.lair_lottery_join_event);
        statusButton.setText(getString(R.string.lair_lottery_join));
        statusButton.setClickable(true);
        timeText.setVisibility(View.VISIBLE);
        timeDescText.setVisibility(View.VISIBLE);
        timeText.setText(formatRemainingTime());
        timeDescText.setText(R.string.lair_lottery_detail_remain_time_desc);
        setControlsEnabled(true);
    }

    /**
     * The button is not clickable but the controls stay enabled, and the countdown to the end is
     * still shown.
     */
    final void showAlreadyJoinedState() {
        statusButton.setText(getString(R.string.lair_lottery_already_join));
        statusButton.setClickable(false);
        statusButton.setBackgroundResource(R.drawable.lair_lottery_end_event);
        timeText.setVisibility(View.VISIBLE);
        timeDescText.setVisibility(View.VISIBLE);
        timeText.setText(formatRemainingTime());
        timeDescText.setText(R.string.lair_lottery_detail_remain_time_desc);
        setControlsEnabled(true);
    }

    /**
     * The countdown here measures time to the start, because formatRemainingTime switches on
     * hasStarted.
     */
    private void showNotStartedState() {
        statusButton.setText(getString(R.string.lair_lottery_status_not_started));
        statusButton.setClickable(false);
        statusButton.setBackgroundResource(R.drawable.lair_lottery_end_event);
        timeText.setVisibility(View.VISIBLE);
        timeDescText.setVisibility(View.VISIBLE);
        timeText.setText(formatRemainingTime());
        timeDescText.setText(R.string.lair_lottery_detail_start_time_desc);
        setControlsEnabled(true);
    }

    private void showContinuableState() {
        // Labels the button "continue join" when a free limit exists, and the plain join text
        // otherwise.
        statusButton.setText(lottery.getFreeLimit() > 0 ? R.string.lair_lottery_continue_join : R.string.lair_lottery_join);
        statusButton.setClickable(true);
        statusButton.setBackgroundResource(R.drawable.lair_lottery_join_event);
        timeText.setVisibility(View.VISIBLE);
        timeDescText.setVisibility(View.VISIBLE);
        timeText.setText(formatRemainingTime());
        timeDescText.setText(R.string.lair_lottery_detail_remain_time_desc);
        setControlsEnabled(true);
    }

    /**
     * Counts down to the start before the lottery begins and to the end afterwards. The total is
     * split into days, hours, minutes and seconds using remainders. For example, 90,061,000 ms
     * gives 1 day, 1 hour, 1 minute and 1 second.
     */
    final String formatRemainingTime() {
        long diff;
        if (hasStarted()) {
            diff = getMillisUntilEnd();
        } else {
            diff = getMillisUntilStart();
        }
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (diff % (1000 * 60)) / 1000;
        return getString(R.string.lair_lottery_distance_end_time, days, hours, minutes, seconds);
    }

    /**
     * Runs once sharing is ready. It closes any open share dialog and then starts an add-draw
     * request for this product, handing the callback the same request object.
     */
    @Override
    protected void onShareReady() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        DrawRequest request = DrawRequest.createAddDraw(lottery.getProductId());
        ProtocolRunner.start(request, new LairLotteryResultCallback(this, request));
    }

    void showShareDialog(boolean freeOnly, List<String> showItems) {
        // The share tip is shown only while the share count is below the share limit.
        boolean showTip = lottery.getShareCount() < lottery.getShareLimit();

        // The dialog and its listener are created once. A dialog that is already showing is
        // dismissed first, and showResult then displays the new result.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else if (shareDialog == null) {
            shareDialog = new LotterySuccessPopWindow(this);
            shareDialog.setShareListener(new LairLotteryRefreshListener(this));
        }

        shareDialog.showResult(freeOnly, showTip, showItems);
    }

    /**
     * The title and text come from string resources, and the image and link come from the lottery.
     */
    final void share() {
        String desc = getString(R.string.lair_lottery_share_title);
        String text = getString(R.string.lair_lottery_share_text);
        String image = lottery.getThumbImageUrl();
        String url = lottery.buildShopUrl();
        shareContent(desc, text, image, url);
    }

    /**
     * Synchronized and guarded, so a new request starts only when none exists or the last one is
     * done, and calls made while one is pending are ignored. With isEntered, it starts a score
     * draw for the picker's count, which needs pickerDialog to have been built by showPicker.
     * Otherwise it starts a take-draw with count 0, and the count passed to the callback stays 0.
     */
    final synchronized void requestLottery(boolean canEnter, boolean isEntered) {
        int count = 0;
        if (lotteryRequest == null || lotteryRequest.isDone()) {
            if (isEntered) {
                count = pickerDialog.getCount();
                lotteryRequest = DrawRequest.createScoreDraw(lottery.getProductId(), count);
            } else {
                lotteryRequest = DrawRequest.createTakeDrawWithCount(lottery.getProductId(), 0);
            }
            ProtocolRunner.start(lotteryRequest, new LotteryJoinCallback(this, isEntered, count, canEnter));
        }
    }
}
