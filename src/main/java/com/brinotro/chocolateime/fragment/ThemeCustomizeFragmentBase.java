/*
 * Shared base for the theme customization fragments: it ties each fragment to a hosting activity
 * that must act as a PreferenceStore, caches that activity's context and resources when the view
 * is created, and plays slide animations by transit direction. Subclasses supply the grid tile
 * size, which adjustGridHeight uses to size a GridView to at most three rows of content.
 */
package com.brinotro.chocolateime.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.brinotro.chocolateime.activity.PreferenceStore;
import com.brinotro.chocolateime.activity.ThemeCustomizeActivity;
import com.brinotro.octopusime.R;

public abstract class ThemeCustomizeFragmentBase extends BaseFragment implements
        ThemeCustomizeActivity.ThemeCustomizeKeys {

    /**
     * Upper bound on rows counted by adjustGridHeight; a longer grid is sized to three rows and
     * scrolls.
     */
    protected static final int MAX_GRID_ROWS = 3;

    /**
     * Set in onAttach, so it is available before onCreate and onCreateView of any subclass.
     */
    protected PreferenceStore host;

    protected Resources resources;

    protected Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // These must be set before super.onCreateView so subclasses that call it first can use
        // context and resources straight after.
        this.context = getBaseActivity();
        this.resources = this.context.getResources();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that is not a PreferenceStore fails fast with
        // IllegalArgumentException instead of a later null host.
        if (activity instanceof PreferenceStore) {
            host = (PreferenceStore) activity;
        } else {
            throw new IllegalArgumentException("Activity " + activity.getClass().getSimpleName()
                    + " should implements " + PreferenceStore.class.getSimpleName());
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Transit 1 slides right and -1 slides left; any other value returns null and leaves the
        // animation to the framework.
        if (transit == 1) {
            return AnimationUtils.loadAnimation(getActivity(), enter ? R.anim.push_right_in
                    : R.anim.push_right_out);
        } else if (transit == -1) {
            return AnimationUtils.loadAnimation(getActivity(), enter ? R.anim.push_left_in
                    : R.anim.push_left_out);
        }
        return null;
    }

    protected abstract int getGridItemSize();

    /**
     * Sets the grid's layout height from its item count; with no adapter nothing changes, and with
     * zero items or an AUTO_FIT tile size the height is set to 0.
     */
    protected void adjustGridHeight(GridView gridView) {
        if (gridView != null && gridView.getAdapter() != null) {
            final int count = gridView.getAdapter().getCount();
            int height = 0;
            int gridItemHeight = getGridItemSize();
            if (gridItemHeight != GridView.AUTO_FIT && count > 0) {
                // getNumColumns exists only from API 11, and an AUTO_FIT answer falls back to the
                // column count from resources.
                int columns = android.os.Build.VERSION.SDK_INT >= 11 ? gridView.getNumColumns()
                        : GridView.AUTO_FIT;
                if (columns == GridView.AUTO_FIT) {
                    columns = resources.getInteger(R.integer.theme_customize_grid_columns);
                }
                // Rounds up: 7 items in 4 columns gives (6 / 4) + 1 = 2 rows, and 20 items gives 5
                // rows, capped to 3.
                int rows = (count - 1) / columns + 1;
                if (rows > MAX_GRID_ROWS) {
                    rows = MAX_GRID_ROWS;
                }
                int vSpacing = resources
                        .getDimensionPixelSize(R.dimen.theme_selection_grid_vertical_spacing);
                int padding = resources
                        .getDimensionPixelSize(R.dimen.theme_customize_fragments_grid_vertical_padding);
                // For 2 rows this is two tile heights, one vertical gap between them and padding
                // at top and bottom.
                height = rows * gridItemHeight + (rows - 1) * vSpacing + 2 * padding;
            }
            ViewGroup.LayoutParams lp = gridView.getLayoutParams();
            lp.height = height;
            gridView.setLayoutParams(lp);
        }
    }

    /**
     * True for the 100 int values from -65536 up to -65437.
     */
    protected boolean isSpecialColor(int color) {
        return (color >= -65536 && color < -65436);
    }
}
