/*
 * Shows the user's own entry in one lottery: their numbers with lucky ones highlighted, the draw
 * result once the lottery is over, and a phone-number form to claim a prize. onCreate reads the
 * lottery and the stored clock offset, scans the numbers to set hasWon and hasReceived, and then
 * calls bindViews and showResult. The activity finishes instead when the lottery or its numbers
 * are missing. Network work goes through DrawRequest and ProtocolRunner with callbacks that hold
 * this activity. statusRequest and submitRequest each let a new request start only after the
 * previous one is done.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.account.Lottery;
import com.brinotro.chocolateime.account.LotteryNumber;
import com.brinotro.chocolateime.net.request.DrawRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.DateFormatter;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class LairMyLotteryDetailsActivity extends SharingBaseActivity {

    /**
     * A "1" followed by ten digits, eleven characters in all. String.matches needs the whole input
     * to fit, so "12345678901" passes, while a ten-digit input or one starting with 2 fails.
     */
    private static final String PHONE_PATTERN = "1[\\d]{10}";

    DrawRequest statusRequest;
    DrawRequest submitRequest;

    Lottery lottery;
    ScrollView scrollView;

    private TextView productName;
    private TextView statusText;
    private TextView eventDesc;
    private LinearLayout resultLayout;
    private TextView releaseInfo;
    private TextView deadlineText;
    private TextView winNumberText;
    private TextView numberLabel;
    TextView numberText;
    private View bottomContainer;
    private Button shareButton;
    private TextView shareDesc;
    private LinearLayout luckyLayout;
    private EditText numberInput;
    private Button receiveButton;
    private Button shareLotteryButton;

    // Offset between the server clock and the local clock
    private long timeDiff;
    private Resources resources;
    /**
     * Both flags are set only in onCreate, from the isAccepted and isLucky values of the numbers.
     */
    boolean hasReceived;
    boolean hasWon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry, even though the layout holds a phone EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        resources = getResources();
        setContentView(R.layout.lottery_my_details_layout);
        Intent intent = getIntent();
        lottery = (Lottery) intent.getSerializableExtra("lottery_object");

        if (lottery != null) {
            timeDiff = AppSettings.getLong("lottery_time_diff", 0L);

            ArrayList<LotteryNumber> allNumbers = lottery.getLotteryNumbers();
            // A null or empty number list finishes the activity, because showResult and
            // buildNumbersHtml read the numbers.
            if (allNumbers != null && allNumbers.size() > 0) {

                for (LotteryNumber number : allNumbers) {
                    if (number.isLucky()) {
                        hasWon = true;
                    }
                    if (number.isAccepted()) {
                        hasReceived = true;
                    }
                }

                bindViews();
                showResult();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void bindViews() {
        setupActionBarWithTitle(false, lottery.getTitle());
        scrollView = (ScrollView) findViewById(R.id.lottery_my_details_scroller);
        productName = (TextView) findViewById(R.id.product_name);
        statusText = (TextView) findViewById(R.id.lottery_status);
        eventDesc = (TextView) findViewById(R.id.event_desc);
        numberLabel = (TextView) findViewById(R.id.lottery_number_label);
        numberText = (TextView) findViewById(R.id.lottery_number);
        resultLayout = (LinearLayout) findViewById(R.id.lottery_result);
        releaseInfo = (TextView) findViewById(R.id.lottery_info_release);
        deadlineText = (TextView) findViewById(R.id.event_deadline);
        winNumberText = (TextView) findViewById(R.id.win_number);
        bottomContainer = findViewById(R.id.bottom_btn_container);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareDesc = (TextView) findViewById(R.id.share_desc);
        luckyLayout = (LinearLayout) findViewById(R.id.ll_lucky_layout);
        numberInput = (EditText) findViewById(R.id.input_number);
        receiveButton = (Button) findViewById(R.id.btn_receive);
        shareLotteryButton = (Button) findViewById(R.id.btn_share_lottery);

        bindClicks();
    }

    /**
     * The claim area appears only for a winning entry. Once the prize has been received, the input
     * shows the stored phone inside a formatted string (empty when none is stored) and the input
     * and button are locked. Otherwise the input is cleared and editable and the receive button is
     * active.
     */
    final void showReceiveState() {
        if (!hasWon) {
            luckyLayout.setVisibility(View.GONE);
        } else {
            luckyLayout.setVisibility(View.VISIBLE);
            if (hasReceived) {
                String phone = lottery.getPhone();
                if (TextUtils.isEmpty(phone)) {
                    phone = "";
                }
                numberInput.setText(getString(R.string.laie_lottery_user_number, phone));
                numberInput.setEnabled(false);
                receiveButton.setClickable(false);
                receiveButton.setText(R.string.lair_lottery_already_get);
                receiveButton.setBackgroundResource(R.drawable.lair_lottery_end_event);
            } else {
                numberInput.setText("");
                numberInput.setEnabled(true);
                receiveButton.setClickable(true);
                receiveButton.setText(R.string.lair_lottery_get_text);
                receiveButton.setBackgroundResource(R.drawable.lair_lottery_join_event);
            }
        }
    }

    /**
     * An over lottery hides the description and the share bar and shows the result block, and the
     * controls are enabled only if the entry won. A running lottery shows the description and the
     * share bar and hides the result and claim areas. Both paths end by setting the numbers as
     * HTML.
     */
    final void showResult() {
        boolean enabled = true;
        productName.setText(lottery.getPrize());

        if (lottery.isOver()) {
            eventDesc.setVisibility(View.GONE);
            if (hasWon) {
                statusText.setTextColor(getResources().getColor(R.color.lair_lottery_win_result_color));
                statusText.setText(R.string.lair_lottery_lucky_win);
            } else {
                statusText.setTextColor(getResources().getColor(R.color.lair_lottery_unwin_result_color));
                statusText.setText(R.string.lair_lottery_unlucky_win);
            }
            bottomContainer.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            // Fills in the formatted end date and the lottery's count as text.
            deadlineText.setText(getString(R.string.lair_lottery_deadline, DateFormatter.formatLongDate(lottery.getEndTime()), String.valueOf(lottery.getCount())));
            // Lucky numbers are joined with spaces, and an empty string is used when the list is
            // null.
            winNumberText.setText(getString(R.string.lair_lottery_win_number_text, lottery.getLuckyNumbers() == null ? "" : TextUtils.join(" ", lottery.getLuckyNumbers())));
            enabled = hasWon;
            showReceiveState();
        } else {
            eventDesc.setVisibility(View.VISIBLE);
            eventDesc.setText(lottery.getExtDescDetail());
            statusText.setTextColor(getResources().getColor(R.color.lair_lottery_points_color));
            statusText.setText(getString(R.string.lair_lottery_has_not_yet));
            resultLayout.setVisibility(View.GONE);
            luckyLayout.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
            shareButton.setText(getString(R.string.lair_lottery_share_friends));
            updateShareButton();
        }
        setControlsEnabled(enabled);
        // Html.fromHtml is needed because buildNumbersHtml emits font tags and line-break tags.
        numberText.setText(Html.fromHtml(buildNumbersHtml()));
    }

    /**
     * The highlight colour is applied to statusText after the enabled states, and the action bar
     * title tint follows the same flag.
     */
    private void setControlsEnabled(boolean enabled) {
        productName.setEnabled(enabled);
        statusText.setEnabled(enabled);
        numberText.setEnabled(enabled);
        eventDesc.setEnabled(enabled);
        shareDesc.setEnabled(enabled);
        deadlineText.setEnabled(enabled);
        winNumberText.setEnabled(enabled);
        numberLabel.setEnabled(enabled);
        releaseInfo.setEnabled(enabled);

        int highlightColor;
        if (enabled) {
            highlightColor = resources.getColor(R.color.lair_lottery_points_color);
        } else {
            highlightColor = resources.getColor(R.color.lair_lottery_consume_point_color);
        }

        statusText.setTextColor(highlightColor);
        setTitleTint(enabled);
    }

    /**
     * Does nothing once the lottery is finished. Otherwise it starts an add-draw request whose
     * callback receives both this activity and the request.
     */
    private void requestRefresh() {
        if (!isFinished()) {
            DrawRequest request = DrawRequest.createAddDraw(lottery.getProductId());
            ProtocolRunner.start(request, new LotteryDetailsInfoCallback(this, request));
        }
    }

    /**
     * Synchronized, and starts a take-draw with count 0 only when there is no earlier status
     * request or it is done. Calls made while one is pending are ignored.
     */
    final synchronized void requestLotteryInfo() {
        if (statusRequest == null || statusRequest.isDone()) {
            statusRequest = DrawRequest.createTakeDrawWithCount(lottery.getProductId(), 0);
            ProtocolRunner.start(statusRequest, new LotteryDetailsAppendCallback(this));
        }
    }

    /**
     * Ignored while an earlier submit is pending. An empty input, or one not matching
     * PHONE_PATTERN, shows a toast and sends nothing.
     */
    final void submitNumber() {
        if (submitRequest == null || submitRequest.isDone()) {
            String phone = numberInput.getText().toString();
            if (!TextUtils.isEmpty(phone) && phone.matches(PHONE_PATTERN)) {
                submitRequest = DrawRequest.createGetPrize(lottery.getProductId(), phone);
                ProtocolRunner.start(submitRequest, new LotteryPhoneSubmitCallback(this, phone));
            } else {
                UiUtils.showToastBottom(this, getString(R.string.lair_lottery_input_number_tip), Toast.LENGTH_LONG);
            }
        }
    }

    final long getMillisUntilEnd() {
        long endTime = System.currentTimeMillis() + timeDiff;
        long endTime2 = lottery.getEndTime();
        return endTime2 - endTime;
    }

    private boolean isFinished() {
        return getMillisUntilEnd() <= 0 || lottery.isOver();
    }

    /**
     * Each lucky number is wrapped in a coloured font tag, and numbers are separated by break tags
     * with none after the last. For example, three numbers with the second lucky give "a<br
     * /><font …>b</font><br />c".
     */
    private String buildNumbersHtml() {
        StringBuilder builder = new StringBuilder();
        ArrayList<LotteryNumber> nums = lottery.getLotteryNumbers();
        int size = nums.size();
        for (int i = 0; i < size; i++) {
            LotteryNumber num = nums.get(i);
            if (num.isLucky()) {
                String numText = String.format("<font color=\"#ff3e62\">%s</font>", num.getNumber());
                builder.append(numText);
            } else {
                builder.append(num.getNumber());
            }

            if (i < size - 1) {
                builder.append("<br />");
            }
        }
        return builder.toString();
    }

    /**
     * Joins with newlines and keeps empty entries as blank lines, so positions are preserved. For
     * example, ["a", "", "b"] gives "a\n\nb".
     */
    String joinNumbers(List<String> numbers) {
        StringBuilder builder = new StringBuilder();
        int size = numbers.size();
        for (int i = 0; i < size; i++) {
            String number = numbers.get(i);
            if (!TextUtils.isEmpty(number)) {
                builder.append(number);
            }
            if (i < size - 1) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Hides the whole bottom bar once the lottery is finished. While it runs, reaching the share
     * limit locks the button with the done text and hides the share description, and otherwise the
     * button stays active.
     */
    final void updateShareButton() {
        if (!isFinished()) {
            if (lottery.getShareLimit() <= lottery.getShareCount()) {
                shareButton.setClickable(false);
                shareButton.setText(R.string.lair_lottery_share_friends_done);
                shareButton.setBackgroundResource(R.drawable.lair_lottery_end_event);
                shareDesc.setVisibility(View.GONE);
            } else {
                shareButton.setClickable(true);
                shareButton.setText(R.string.lair_lottery_share_friends);
                shareButton.setBackgroundResource(R.drawable.lair_lottery_share_button_shape);
                shareDesc.setVisibility(View.VISIBLE);
            }
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            bottomContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onShareReady() {
        // Refreshes only after a share item was actually clicked, using the shareItemClicked flag
        // from SharingBaseActivity.
        if (shareItemClicked) {
            requestRefresh();
        }
    }

    private void bindClicks() {
        // Both share buttons share one listener instance, so they act the same.
        LotteryShareClickListener shareClickListener = new LotteryShareClickListener(this);
        shareButton.setOnClickListener(shareClickListener);
        shareLotteryButton.setOnClickListener(shareClickListener);
        receiveButton.setOnClickListener(new LotteryDetailsClickListener(this));
    }

    /**
     * Builds a fresh dialog on each call, whose OK button uses a listener bound to this activity.
     */
    final void showCommitSuccess() {
        CustomDialog builder = new CustomDialog(this);
        builder.setMessage(getString(R.string.lair_lottery_commit_success));
        builder.showMessage(getString(R.string.lair_lottery_commit_message));
        builder.setPositiveButton(getString(R.string.ok), new DismissDialogClickListener(this));
        builder.show();
    }
}
