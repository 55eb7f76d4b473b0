/*
 * A lightweight list popup. buildViews inflates one row per item string into a LinearLayout held
 * by a PopupWindow, each row with a text view, a check indicator and a divider. Showing through
 * showAtLocation or showAsDropDown first calls updateItems, which reapplies font, text and size,
 * fits each row's right padding to popupWidth and marks the row at selectedIndex with the checked
 * dot. Row clicks go through OptionItemClickListener to the listener given to
 * setOnItemClickListener, with the row index. Call setPopupWidth and setSelectedIndex before
 * showing, since updateItems reads them only at show time.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OptionPopup {
    /**
     * Smallest right padding given to a row's text: 4 dp in pixels.
     */
    private static final int minGap = UiUtils.dpToPixels(4.0F);
    /**
     * These are static, so all OptionPopup instances share them: dotWidth is rewritten by each
     * buildViews, and itemPaddingRight by each row in updateItems.
     */
    private static int itemPaddingRight;
    private static int dotWidth;
    private TextView[] textViews;
    private ImageView[] indicators;
    private LinearLayout container;
    LinearLayout[] itemLayouts;
    AdapterView.OnItemClickListener itemClickListener;
    private String[] items;
    private List<View> dividers = new ArrayList<View>();
    private int selectedIndex = 0;
    private Paint textPaint = new Paint();
    private PopupWindow popupWindow;
    private Rect padding = new Rect();
    private int popupWidth;
    private Context context;

    public OptionPopup(Context context, String[] items) {
        this.context = context;
        this.items = items;
        buildViews();
    }

    private void buildViews() {
        // The measuring paint uses the medium key text size without the scaleSize factor applied
        // to the text views, so updateItems measures widths at the unscaled size.
        this.textPaint.setTextSize(textSizeFor(android.R.style.TextAppearance_Medium, 20));
        Drawable checkedDrawable = context.getResources().getDrawable(R.drawable.ic_checked_dot);
        dotWidth = checkedDrawable.getIntrinsicWidth();

        this.container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popupwindow_list,
                null);
        // Reads the padding of the layout's own background before replacing it with the theme
        // popup background; updateItems subtracts those insets from popupWidth.
        this.container.getBackground().getPadding(this.padding);
        Drawable bg = KeyboardTheme.popupBackground;
        this.container.setBackgroundDrawable(bg);
        this.textViews = new TextView[this.items.length];
        this.indicators = new ImageView[this.items.length];
        this.itemLayouts = new LinearLayout[this.items.length];
        int numOfChild = this.items.length;
        for (int i = 0; i < numOfChild; i++) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.popupwindow_list_item, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            item.setLayoutParams(lp);
            this.textViews[i] = (TextView) item.findViewById(R.id.text_id);
            int size = (int) this.textViews[i].getTextSize();
            this.textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleSize(size));
            this.indicators[i] = (ImageView) item.findViewById(R.id.indicator_id);
            Drawable d = context.getResources().getDrawable(R.drawable.ic_checked_dot_empty);
            int w = LatinIME.scaleSize(d.getIntrinsicWidth());
            int h = LatinIME.scaleSize(d.getIntrinsicHeight());
            lp = new LinearLayout.LayoutParams(w, h);
            this.indicators[i].setLayoutParams(lp);
            this.itemLayouts[i] = item;
            item.setSoundEffectsEnabled(false);
            // Each row gets its own listener instance, which finds its index by comparing the
            // clicked view against itemLayouts.
            item.setOnClickListener(new OptionItemClickListener(this));
            container.addView(item);
            // The last row hides its divider, but the divider is still added to dividers, so
            // applyTheme colors it too.
            if (i == numOfChild - 1) {
                item.findViewById(R.id.driver_id).setVisibility(View.GONE);
            }
            this.dividers.add(item.findViewById(R.id.driver_id));
        }

        UiUtils.applyColorFilterToDrawable(container.getBackground());
        applyTheme();

        this.popupWindow = new PopupWindow(container);
        // Mode 0 in both directions makes the window use the values given to setWidth and
        // setHeight, so those must be set before showing.
        this.popupWindow.setWindowLayoutMode(0, 0);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWidth(int width) {
        this.popupWidth = width;
        if (this.popupWindow != null) {
            this.popupWindow.setWidth(width);
        }
    }

    public void setPopupHeight(int height) {
        if (this.popupWindow != null) {
            this.popupWindow.setHeight(height);
        }
    }

    public void setAnimStyle(int animStyle) {
        if (this.popupWindow != null) {
            this.popupWindow.setAnimationStyle(animStyle);
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        updateItems();
        if (this.popupWindow != null) {
            // Only this path adds LatinIME.getPopupOffsetX; showAsDropDown positions by the anchor
            // alone.
            x += LatinIME.getPopupOffsetX();
            this.popupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    public void showAsDropDown(View view) {
        updateItems();
        if (this.popupWindow != null) {
            this.popupWindow.showAsDropDown(view);
        }
    }

    public void dismiss() {
        if ((this.popupWindow != null) && (this.popupWindow.isShowing()))
            this.popupWindow.dismiss();
    }

    public void setSelectedIndex(int index) {
        if ((index >= 0) && (index < this.items.length))
            this.selectedIndex = index;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Returns the pixel size of the key text dimension matching the style. The size argument is
     * overwritten, so the result depends on the style alone, and unlisted styles fall back to
     * medium.
     */
    private int textSizeFor(int style, int size) {
        int fontId;
        switch (style) {
            case android.R.style.TextAppearance_Large:
                fontId = R.dimen.key_text_size_large;
                break;
            case android.R.style.TextAppearance_Small:
                fontId = R.dimen.key_text_size_small;
                break;
            case android.R.style.TextAppearance_Medium:
            default:
                fontId = R.dimen.key_text_size_medium;
        }
        size = context.getResources().getDimensionPixelSize(fontId);
        return size;
    }

    private void updateItems() {
        for (int id = 0; id < this.textViews.length; id++) {
            textViews[id].setTypeface(((ChocolateIME) context.getApplicationContext()).getTypeface(true,
                    false, true));
            textViews[id].setText(this.items[id]);
            this.textViews[id].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFor(
                    android.R.style.TextAppearance_Medium, 20));
            int size = (int) this.textViews[id].getTextSize();
            this.textViews[id].setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleSize(size));
            this.textViews[id].setTextColor(KeyboardTheme.textColor);
            int textWidth;
            textWidth = Math.round(UiUtils.measureText(this.textPaint, this.items[id]));
            // With popupWidth 300, padding 10 + 10, a 20 px dot and a 12 px minGap, the inner
            // width is 280. A 200 px text fits (280 > 232) and gets minGap; a 255 px text gets 280
            // - 20 - 255 = 5; a 270 px text gives -10, clamped to 0.
            if ((this.popupWidth - padding.left - padding.right) > (minGap + dotWidth + textWidth)) {
                itemPaddingRight = minGap;
            } else {
                itemPaddingRight = this.popupWidth - padding.left - padding.right - dotWidth
                        - textWidth;
                if (itemPaddingRight < 0)
                    itemPaddingRight = 0;

            }
            this.textViews[id].setPadding(0, 0, itemPaddingRight, 0);
        }

        // Only the selectedIndex row gets the theme's checked dot; other rows get a freshly loaded
        // empty dot, and each drawable is passed through the color filter.
        for (int i = 0; i < this.indicators.length; i++) {
            Drawable drawable = null;
            if (this.selectedIndex == i) {
                drawable = KeyboardTheme.checkedDotDrawable;
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ic_checked_dot_empty);
            }
            drawable = UiUtils.applyColorFilterToDrawable(drawable);
            this.indicators[i].setBackgroundDrawable(drawable);
        }
    }

    /**
     * Tints each divider with the divider color and applies the color filter to every row's text
     * paint and to the measuring paint; buildViews calls it once after creating the rows.
     */
    public void applyTheme() {
        Iterator<View> iterator = this.dividers.iterator();
        View item;
        while (true) {
            if (!iterator.hasNext())
                break;
            item = iterator.next();
            int dividerColor = UiUtils.tintColor(context.getResources().getColor(
                    R.color.divider_line_color));
            ColorDrawable drawable = new ColorDrawable(dividerColor);
            item.setBackgroundDrawable(drawable);
        }

        for (TextView tv : this.textViews) {
            UiUtils.applyColorFilter(tv.getPaint());
        }

        UiUtils.applyColorFilter(this.textPaint);
    }

}
