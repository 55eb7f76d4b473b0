package com.brinotro.chocolateime.view.candidatelayout;

import android.content.res.Resources;
import android.graphics.Paint;

import java.util.List;

/**
 * The layout of a CandidateRegionView's items, as CandidateSecondMenuHelper lays them out, with
 * CandidateRegionView.ItemLayout bounds. In emoji mode every item of a row is itemWidth wide
 * whatever its text, so the category tabs line up.
 */
public class CandidateRegionHelper extends CandidateSecondMenuHelper {

    private boolean emojiMode;

    /** Room after the last item of a row, so it can be scrolled out from under the buttons there. */
    int endSpace;

    public CandidateRegionHelper(Resources resources, int orientation, int itemWidth, int width,
            int gap, int itemHeight, int height) {
        super(resources, orientation, itemWidth, width, gap, itemHeight, height);
    }

    public void setEmojiMode(boolean emojiMode) {
        this.emojiMode = emojiMode;
        markDirty();
    }

    @Override
    protected void measureItems(List<CharSequence> items, Paint paint) {
        super.measureItems(items, paint);
        if (isHorizontalScroll() && contentWidth > 0) {
            contentWidth += endSpace;
        }
    }

    @Override
    int measureWidth(float textWidth) {
        return emojiMode ? itemWidth : super.measureWidth(textWidth);
    }

    @Override
    CandidateSecondMenuRegionView.ItemBounds[] newBounds(int count) {
        CandidateRegionView.ItemLayout[] bounds = new CandidateRegionView.ItemLayout[count];
        for (int i = 0; i < count; i++) {
            bounds[i] = new CandidateRegionView.ItemLayout();
        }
        return bounds;
    }

    @Override
    CandidateRegionView.ItemLayout getItemBounds(int index) {
        return (CandidateRegionView.ItemLayout) super.getItemBounds(index);
    }
}
