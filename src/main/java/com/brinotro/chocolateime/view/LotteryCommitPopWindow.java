/*
 * Shows a full-screen confirmation for buying lottery entries with points: unit price, count,
 * total and remaining points. The constructor wires the back, overlay, content and plus/minus
 * listeners, then calls updateLottery. updateLottery clamps the count to the allowed range and to
 * the account's points, then redraws every field. The plus and minus listeners call it again with
 * the stored fields and the count changed by one, so those fields must always hold the last
 * clamped values. Callers attach the purchase action with setEnsureListener.
 */
package com.brinotro.chocolateime.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.octopusime.R;

public class LotteryCommitPopWindow extends ShowOnlyPopup {
    private DigitValueLabelItem pointsPriceItem;
    private DigitValueLabelItem countItem;
    private DigitValueLabelItem remainPointsItem;
    private DigitValueLabelItem totalPriceItem;
    private Button ensureButton;
    
    /**
     * Last values accepted by updateLottery; package-private so the plus and minus listeners can
     * read them.
     */
    int count;
    int minCount;
    int maxCount;
    int unitPrice;
    
    public int getCount() {
        return this.count;
    }
    
    public LotteryCommitPopWindow(BaseActivity activity, int unit_price, int count, int minCount, int maxCount) {
        super(activity);
        
        LayoutInflater inflater = LayoutInflater.from( activity );
        View convertView = inflater.inflate( R.layout.lair_lottery_confirm_popup, null );

        convertView.findViewById( R.id.back_arrow ).setOnClickListener( new LotteryBackClickListener(this));
        TextView title = (TextView) convertView.findViewById( R.id.title );
        title.setText( activity.getString( R.string.lair_lottery_commit ) );
        pointsPriceItem = (DigitValueLabelItem) convertView.findViewById( R.id.points_price );
        countItem = (DigitValueLabelItem) convertView.findViewById( R.id.lottery_count_popup );
        totalPriceItem = (DigitValueLabelItem) convertView.findViewById( R.id.points_total_price );
        remainPointsItem = (DigitValueLabelItem) convertView.findViewById( R.id.remain_points );
        countItem.setOnButtonAddClickListener( new LotteryAddClickListener(this) );
        countItem.setOnButtonMinusClickListener( new LotteryMinusClickListener(this) );
        this.ensureButton = (Button) convertView.findViewById( R.id.lottery_ensure);
        setContentView( convertView );
        // -1 is MATCH_PARENT, so the popup fills the window in both directions.
        setWidth( -1 );
        setHeight( -1 );
        setTouchable( true );
        setBackgroundDrawable( new BitmapDrawable() );
        // Taps on the overlay dismiss the popup, while the content container's listener does
        // nothing and so consumes taps on the content.
        convertView.findViewById( R.id.lottery_commit_popup_bg_overlay ).setOnClickListener( new LotteryOverlayClickListener(this) );
        convertView.findViewById( R.id.lottery_commit_popup_content_container ).setOnClickListener( new LotteryContentClickListener(this) );
        updateLottery(unit_price, count, minCount, maxCount);
    }
    
    /**
     * Recomputes the count and totals from the arguments; a null Account is treated as zero
     * points.
     */
    public void updateLottery(int unit_price, int count, int minCount, int maxCount) {
        long totalScore = 0L;
        Account account = Account.getInstance();
        if (account != null)
            totalScore = account.getTotalScore();
        // Caps the count at maxCount - minCount; for example, max 10 and min 1 allow at most 9.
        int c = maxCount - minCount;
        if (count > c) {
            count = c;
        }
        int t = unit_price * count;
        if (unit_price > 0) {
            // If less than one unit price would remain, count becomes the most the balance affords
            // and c becomes that cap. With 500 points, price 100 and count 9, t is 900, so count
            // becomes 5 and t 500. With count 3, 200 points remain and nothing changes.
            if (totalScore - t < unit_price) {
                c = (int)(totalScore / unit_price);
                count = c;
                t = unit_price * count;
            }
            this.countItem.setAdjustable(true);
            // Add is enabled only below the cap c and never at zero; minus is enabled only above
            // 1.
            this.countItem.setAddEnabled(count < c && count != 0);
            this.countItem.setMinusEnabled(count > 1);
            
            String s = this.activity.getString( R.string.lair_lottery_count_summary,
                        new Object[] { "<font color='#FF0000'>" + maxCount + "</font>", "<font color='#FF0000'>" + minCount + "</font>" });
            this.countItem.setSummary(Html.fromHtml(s));
        } else {
            this.countItem.setAdjustable(false);
            this.countItem.setSummary((CharSequence)null);
        }
        this.unitPrice = unit_price;
        this.count = count;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.pointsPriceItem.setValue(unit_price);
        this.countItem.setValue(count);
        this.totalPriceItem.setValue(t);
        // Remaining points are the long balance minus the total, narrowed to int.
        this.remainPointsItem.setValue((int)(totalScore - t));
        this.ensureButton.setEnabled(count > 0);
        // A zero count disables the confirm button and shows the insufficient-points message in
        // large text, as happens when the balance is below one unit price.
        if (count > 0) {
            this.remainPointsItem.setSummary((CharSequence)null);
        } else {
            String s = "<font color='#FF0000'>" + this.activity.getString( R.string.lair_lottery_insufficient_points_summary) + "</font>";
            this.remainPointsItem.setSummary(Html.fromHtml(s));
            this.remainPointsItem.setSummaryTextLarge(true);
        }
    }
    
    /**
     * Does nothing if the confirm button was not found in the layout.
     */
    public void setEnsureListener(View.OnClickListener listener) {
        if (this.ensureButton != null)
            this.ensureButton.setOnClickListener(listener);
    }
}
