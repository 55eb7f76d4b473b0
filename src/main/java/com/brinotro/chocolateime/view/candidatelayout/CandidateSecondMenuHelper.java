package com.brinotro.chocolateime.view.candidatelayout;

import android.content.res.Resources;
import android.graphics.Paint;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Lays the items of a menu or selector out in one line, a column (LinearLayout.VERTICAL) or a row
 * (LinearLayout.HORIZONTAL). In a column every item is itemWidth wide, centred in the view, and
 * itemHeight high; in a row an item is as wide as its text plus the padding on both sides, at
 * least itemWidth. gap pixels separate two items. For example, a row of "ba" (20 px of text) and
 * "bai" (30 px) with itemWidth 40, paddingX 6 and gap 1 puts "ba" at 0..40 and "bai" at 41..83.
 */
public class CandidateSecondMenuHelper extends CandidateSecondMenuRegionView.MenuLayoutHelper {

    final int orientation;
    final int itemWidth;
    final int itemHeight;
    final int gap;

    /** The view's size, updated by layoutItems. */
    int width;
    int height;

    int contentWidth;
    int contentHeight;

    public CandidateSecondMenuHelper(Resources resources, int orientation, int itemWidth, int width,
            int gap, int itemHeight, int height) {
        super(resources);
        this.orientation = orientation;
        this.itemWidth = itemWidth;
        this.width = width;
        this.gap = gap;
        this.itemHeight = itemHeight;
        this.height = height;
    }

    @Override
    boolean isVerticalScroll() {
        return orientation == LinearLayout.VERTICAL;
    }

    @Override
    boolean isHorizontalScroll() {
        return orientation == LinearLayout.HORIZONTAL;
    }

    /**
     * Takes the view's new size; the items are measured again before the next draw.
     */
    @Override
    void layoutItems(int l, int t, int r, int b) {
        width = r - l;
        height = b - t;
        markDirty();
    }

    /**
     * The length of the view along the scrolling direction.
     */
    @Override
    int getViewportSize() {
        return isVerticalScroll() ? height : width;
    }

    /**
     * The length of the content along the scrolling direction.
     */
    @Override
    int getScrollExtent() {
        return isVerticalScroll() ? contentHeight : contentWidth;
    }

    @Override
    protected void measureItems(List<CharSequence> items, Paint paint) {
        final int count = items.size();
        itemBounds = newBounds(count);
        int pos = 0;
        for (int i = 0; i < count; i++) {
            CandidateSecondMenuRegionView.ItemBounds bounds = itemBounds[i];
            bounds.textX = paint.measureText(items.get(i).toString());
            bounds.textY = paint.getTextSize();
            bounds.height = itemHeight;
            if (isVerticalScroll()) {
                bounds.width = itemWidth;
                bounds.left = (width - itemWidth) / 2;
                bounds.top = pos;
                pos += itemHeight + gap;
            } else {
                bounds.width = measureWidth(bounds.textX);
                bounds.left = pos;
                bounds.top = (height - itemHeight) / 2;
                pos += bounds.width + gap;
            }
        }
        // No gap after the last item.
        pos = count > 0 ? pos - gap : 0;
        contentWidth = isVerticalScroll() ? width : pos;
        contentHeight = isVerticalScroll() ? pos : height;
    }

    /**
     * The width of an item in a row whose text is textWidth pixels wide.
     */
    int measureWidth(float textWidth) {
        return Math.max(itemWidth, (int) Math.ceil(textWidth) + 2 * paddingX);
    }

    CandidateSecondMenuRegionView.ItemBounds[] newBounds(int count) {
        CandidateSecondMenuRegionView.ItemBounds[] bounds = new CandidateSecondMenuRegionView.ItemBounds[count];
        for (int i = 0; i < count; i++) {
            bounds[i] = new CandidateSecondMenuRegionView.ItemBounds();
        }
        return bounds;
    }

    @Override
    int getContentWidth() {
        return contentWidth;
    }

    @Override
    int getContentHeight() {
        return contentHeight;
    }
}
