/*
 * Shows a full-screen result after lottery numbers are obtained, listing the numbers one per line.
 * The constructor wires dismissal to the back arrow and the overlay, and a no-op listener to the
 * content. showResult fills the title, subtitle and button for the shared and not-shared cases,
 * then shows the popup centered. The button either just dismisses or, through
 * SuccessShareClickListener, first calls the listener set with setShareListener.
 */
package com.brinotro.chocolateime.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.octopusime.R;

import java.util.List;

public class LotterySuccessPopWindow extends ShowOnlyPopup {

    private TextView titleView;
    private TextView subTitleView;
    private TextView numbersView;
    private TextView tipsView;
    private Button button;
    
    /**
     * Read by SuccessShareClickListener; if it is null, the share button only dismisses.
     */
    View.OnClickListener shareListener;
    
    public LotterySuccessPopWindow(BaseActivity activity) {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from( activity );
        View convertView = inflater.inflate( R.layout.lair_lottery_success_popup, null );

        convertView.findViewById( R.id.back_arrow ).setOnClickListener( new SuccessBackClickListener(this));
        titleView = (TextView) convertView.findViewById( R.id.title );
        subTitleView = (TextView) convertView.findViewById( R.id.lair_lottery_success_popup_sub_title );
        numbersView = (TextView) convertView.findViewById( R.id.lair_lottery_success_popup_numbers);
        tipsView = (TextView) convertView.findViewById( R.id.lair_lottery_success_popup_tips);
        button = (Button) convertView.findViewById( R.id.lair_lottery_success_popup_button);
        
        this.setContentView( convertView );
        // -1 is MATCH_PARENT in both dimensions.
        this.setWidth( -1 );
        this.setHeight( -1 );
        this.setTouchable( true );
        this.setBackgroundDrawable( new BitmapDrawable() );
        convertView.findViewById( R.id.lottery_success_popup_bg_overlay ).setOnClickListener( new SuccessOverlayClickListener(this) );
        convertView.findViewById( R.id.lottery_success_popup_content_container )
                .setOnClickListener( new SuccessContentClickListener(this) );
    }
    
    /**
     * Shows nothing for a null or empty list. isShared picks where the count goes: with three
     * numbers it appears in the subtitle under the shared title, or else becomes the title itself
     * with the subtitle hidden.
     */
    public void showResult(boolean isShared, boolean hasShared, List<String> numbers) {
        if ((numbers == null) || (numbers.size() <= 0))
            return;
        if (isShared) {
            titleView.setText(R.string.lair_lottery_success_popup_shared_title);
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(activity.getString(R.string.lair_lottery_success_popup_get_number_format, numbers.size()));
        } else {
            titleView.setText(activity.getString(R.string.lair_lottery_success_popup_get_number_format, numbers.size()));
            subTitleView.setVisibility(View.GONE);
        }
        
        // hasShared picks between a share button, which goes through shareListener, and an OK
        // button that only dismisses.
        if (hasShared) {
            button.setText(R.string.lair_lottery_success_popup_share_button_text);
            button.setOnClickListener( new SuccessShareClickListener(this) );
        } else {
            button.setText(R.string.ok);
            button.setOnClickListener(new SuccessOkClickListener(this));
        }
        
        String s = joinNumbers(numbers);
        if (TextUtils.isEmpty(s))
            s = "";
        numbersView.setText(s);
        
        // Showing is part of this call, so callers need nothing beyond showResult.
        this.showCentered();
    }
    
    /**
     * Skips null or empty entries and separates the rest with newlines: ["12", "", "34"] gives
     * "12\n34".
     */
    private String joinNumbers(List<String> items) {
        String result = "";
        if ((items != null) && (items.size() > 0)) {
            StringBuilder sb = new StringBuilder();
            int l = items.size();
            for (int i = 0; i < l; i++) {
                String temp = items.get(i);
                if (!TextUtils.isEmpty(temp)) {
                    sb.append(temp);
                    if (i < l - 1)
                        sb.append("\n");
                }
            }
            result = sb.toString();
        }
        return result;
    }
    
    /**
     * Takes effect only when showResult later gets hasShared true, because the share listener is
     * attached only then.
     */
    public void setShareListener(View.OnClickListener listener) {
        this.shareListener = listener;
    }
    
}
