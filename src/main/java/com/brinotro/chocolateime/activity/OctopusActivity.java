/*
 * Shows a grid of entries (points, lottery, count and search) in place of the tab pager that its
 * parent class sets up. onCreate runs the parent's setup, then replaces the layout and binds the
 * new page container. setupViews overrides the parent's version: it builds a GridAdapter and an
 * item click listener instead of the pager. Each GridItem carries a TYPE_ constant together with
 * its icon and title.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class OctopusActivity extends PointsLotteryTabActivity {

    private static final int TYPE_POINTS = 0;
    private static final int TYPE_LOTTERY = 1;
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_THIRD = 3;
    private static final int TYPE_SEARCH = 4;

    Context context;
    private Resources resources2;

    private LinearLayout pageContainer;
    private GridView gridView;
    GridAdapter gridAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the parent's layout and bound its views. This call
        // replaces that layout, so bindContainer runs again to look up the empty and loading views
        // in the new one.
        setContentView(R.layout.activity_octopus);
        this.setupActionBar();
        context = OctopusActivity.this;
        resources2 = context.getResources();
        pageContainer = (LinearLayout)findViewById(R.id.page_conrainer);
        this.bindContainer(pageContainer);
    }

    @Override
    protected void bindContainer(View container) {
        super.bindContainer(container);
    }

    @Override
    protected void setupViews() {
        gridView = (GridView)findViewById(R.id.gridview_play_octopus);
        this.loadTabContent();
    }

    private void loadTabContent() {
        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new OctopusItemClickListener(this));
    }


    /**
     * type holds one of the TYPE_ constants; fillItems uses 0, 1, 2 and 4.
     */
    class GridItem {
        int type;
        Drawable icon;
        CharSequence title;
        public GridItem(int type, Drawable icon, CharSequence title) {
            this.type = type;
            this.icon = icon;
            this.title = title;
        }
    }

    private class GridViewHolder {
        ImageView iconView;
        TextView titleView;

    }

    class GridAdapter extends BaseAdapter {
        private List<GridItem> items = new ArrayList<GridItem>();
        private LayoutInflater inflater;

        public GridAdapter() {
            // Reads the context and resources2 fields that onCreate assigns, so a GridAdapter can
            // only be built after onCreate has run.
            inflater = LayoutInflater.from(context);
            fillItems();
        }
        private void fillItems() {
            // Cleared first so that calling fillItems again does not add a second set of four
            // items.
            items.clear();

            items.add(new GridItem(
                    TYPE_POINTS,
                    resources2.getDrawable(R.drawable.img_point_point_icon_selector),
                    getString(R.string.points_system_title) ));
            items.add(new GridItem(
                    TYPE_LOTTERY,
                    resources2.getDrawable(R.drawable.img_point_lottery_icon_selector),
                    getString(R.string.lottery_system_title) ));
            items.add(new GridItem(
                    TYPE_COUNT,
                    resources2.getDrawable(R.drawable.img_point_count_icon_selector),
                    getString(R.string.point_octopus_count) ));
            items.add(new GridItem(
                    TYPE_SEARCH,
                    resources2.getDrawable(R.drawable.img_point_search_icon),
                    getString(R.string.common_setting_search) ));
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * Typed accessor behind getItem, so callers can avoid a cast from Object.
         */
        public GridItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItem item = items.get(position);
            GridViewHolder holder;
            // View-holder pattern: the icon and title views are found once per inflated cell and
            // kept in its tag for reuse.
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = inflater.inflate(R.layout.play_octopus_gridview_item, parent, false);
                holder.iconView = (ImageView)convertView.findViewById(R.id.img_play_octopus_icon);
                holder.titleView = (TextView)convertView.findViewById(R.id.text_play_octopus_title);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder)convertView.getTag();
            }
            holder.iconView.setImageDrawable(item.icon);
            holder.titleView.setText(item.title);

            return convertView;
        }
    }
}
