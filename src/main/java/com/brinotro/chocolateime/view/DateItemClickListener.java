/*
 * Commits the tapped list item's text through the owner's ime, then closes the owner popup if it
 * is still showing. When the owner's current type is 0, positions 0 and 1 are replaced by the
 * current date and time, formatted with localized patterns. Every other position and type commits
 * the stored word at that index.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.octopusime.R;

import java.util.Calendar;

class DateItemClickListener implements AdapterView.OnItemClickListener {
    final CustomWordPopup2 owner;

    DateItemClickListener(CustomWordPopup2 owner) {
        this.owner = owner;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, 
            View view, int position, long id) {
        CharSequence text;

        if (owner.currentType == 0) {
            switch (position) {
            case 0:
                // Calendar months start at zero, so 1 is added: January becomes 1. Each field
                // reads a fresh Calendar instance.
                text = String.format(owner.context3.getResources().getString(
                        R.string.standard_date),
                        Integer.valueOf(Calendar.getInstance().get(
                                Calendar.YEAR)),
                        Integer.valueOf(Calendar.getInstance().get(
                                Calendar.MONTH) + 1),
                        Integer.valueOf(Calendar.getInstance().get(
                                Calendar.DAY_OF_MONTH)));
                break;
            case 1:
                text = String.format(owner.context3.getResources().getString(
                        R.string.standard_time),
                        Integer.valueOf(Calendar.getInstance().get(
                                Calendar.HOUR_OF_DAY)),
                        Integer.valueOf(Calendar.getInstance().get(
                                Calendar.MINUTE)));
                break;
            default:
                // The cast assumes the words list holds a String at this position.
                text = (String)owner.words.get(position);
                break;
            }
        } else {
            text = (String)owner.words.get(position);
        }

        owner.ime.commitText(text);

        // 点击一个item后, 如果此popup可见, 则关闭.
        if (owner.isShowing()) {
            owner.cancel();
        }
    }
}
