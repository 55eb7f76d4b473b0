/*
 * Shows a grid of eight quick-setting tiles inside the base popup, each built as a ToggleItem that
 * carries its own click listener. buildMenuItems creates the tiles from the current settings and
 * theme icons. SettingsAdapter binds them to rows, adds badges for new-feature flags and wires
 * click and long-click wrappers. notifyDataSetChanged rebuilds the list, so the night-mode and
 * traditional Chinese tiles show fresh state after a listener changes them. The ThemeManager
 * callback and refresh both go through the adapter to redraw the tiles after theme changes.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.ToggleItem;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.update.AppUpdater;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class CommonSettingPopup extends BasePopupWindow2{

    /**
     * Captured from the theme when the popup is built; later refreshes re-filter this same
     * drawable rather than fetching a new one.
     */
    private Drawable iconBackground = KeyboardTheme.iconContainerBackground;
    
    private GridView gridView;
    
    SettingsAdapter adapter;
    
    /**
     * Singleton shared with the tile listeners; its confirm callback rebuilds the adapter's items.
     */
    ThemeManager themeManager;
    
    public CommonSettingPopup(Context context, LatinIME ime, int width, int baseHeight) {
        super(context, ime, width, baseHeight);
        UiUtils.applyColorFilterToDrawable(iconBackground);
        themeManager = ThemeManager.getInstance();
        themeManager.setSceneConfirmCallback(new ThemeRefreshListener(this));
        LayoutInflater inflater = KeyboardTheme.createInflater(context);
        gridView = (GridView) inflater.inflate(R.layout.common_setting_popup_window, null);
        adapter = new SettingsAdapter();
        gridView.setAdapter(adapter);
        // Goes through the overridden setContentView, so the grid is added inside the base
        // container.
        setContentView(gridView);
    }
    
    @Override
    public void refresh() {
        // The theme default is stored first so the base refresh uses it instead of the popup
        // background.
        super.setBackground(KeyboardTheme.defaultBackground);
        super.refresh();
        if (null != adapter) {
            // Rebuilding the items picks up icons and toggle states from the refreshed theme.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onInputModeChanged(boolean isInputModeLimited) {
    }

    @Override
    public void onDataChanged() {
        if (null != gridView) {
            gridView.requestLayout();
        }
    }

    
    /**
     * 创建开关按键集合
     */
    private List<ToggleItem> buildMenuItems() {

        // Order fixes grid position: theme, sound, private phrase, search, night mode, traditional
        // Chinese switch, keyboard size, more settings; getView reads index 0 to decide icon size,
        // so the list must not be empty.
        List<ToggleItem> menuItems = new ArrayList<ToggleItem>();
        // 主题开关
        ToggleItem temp = new ToggleItem(context
                .getResources().getString(R.string.common_setting_theme), 
                KeyboardTheme.themeIcon,
                0, new ThemeOptionListener(this), null);
        menuItems.add(temp);
        // 音效
        temp = new ToggleItem(context
                .getResources().getString(R.string.keyboard_music_sound), 
                KeyboardTheme.musicIcon, 4, new ColorResetListener(this) , null);
        menuItems.add(temp);
        // 私人短语
        temp = new ToggleItem(context
                .getResources().getString(R.string.common_setting_private_phrase),
                new Drawable[]{KeyboardTheme.privatePhraseIcon},
                0, new PrivatePhraseListener(this),
                null);
        menuItems.add(temp);
        
        temp = new ToggleItem(context.getResources().getString(R.string.common_setting_search),
                new Drawable[]{KeyboardTheme.searchIcon}, 
                0, new UcMengLinkListener(this),
                null);
        menuItems.add(temp);
        // The state argument is 1 when night mode is stored as on and 0 otherwise; it is read only
        // here, so the adapter must rebuild after a toggle.
        temp = new ToggleItem(context.getResources()
                .getString(R.string.common_setting_night_mode), KeyboardTheme.nightModeIcon,
                (AppSettings.isNightMode()) ? 1 : 0, new SoundEffectListener(this), null);
        menuItems.add(temp);
        // TC开关
        temp = new ToggleItem(context.getResources()
                .getString(R.string.common_setting_TC_input_switcher), 
                KeyboardTheme.tcSwitcherIcon,
                (AppSettings.isTcInputSwitcherStatus()) ? 1 : 0,
                new TraditionalChineseToggleListener(this), 
                null);
        menuItems.add(temp);
        // 键盘尺寸调整
        temp = new ToggleItem(context.getResources()
                .getString(R.string.common_setting_adjust_keyboard),
                new Drawable[]{KeyboardTheme.adjustKeyboardIcon},
                0, new KeyboardAdjustListener(this),
                null);
        menuItems.add(temp);
        // 更多设置
        temp = new ToggleItem(context.getResources()
                .getString(R.string.common_setting_more_settings),
                new Drawable[]{KeyboardTheme.moreSettingsIcon},
                0, new MoreSettingsListener(this),
                null);
        menuItems.add(temp);
        
        return menuItems;
    }
    
    
    public class SettingsAdapter extends BaseAdapter {
        
        private LayoutInflater inflater;
        
        /**
         * Once one new row meets the 120-pixel test, every later inflated row gets the 40 dp icon
         * size without testing again.
         */
        private boolean iconsSized = false; 

        private List<ToggleItem> items;
        
        /**
         * Scaled copy of the new-version drawable; stays null if the resource gives none.
         */
        private Drawable newVersionIcon;

        public SettingsAdapter() {
            inflater = KeyboardTheme.createInflater(context);
            items = buildMenuItems();
            Drawable original = resources.getDrawable(R.drawable.new_version);
            if (null != original) {
                newVersionIcon = UiUtils.scaleDrawableBitmap(original, LatinIME.scale(original
                        .getIntrinsicWidth()), LatinIME.scale(original.getIntrinsicHeight()));
                UiUtils.applyColorFilterToDrawable(newVersionIcon);
            }
        }

        /**
         * Gives the top-level listeners the outer popup, since they hold only the adapter.
         */
        CommonSettingPopup getPopup() {
            return CommonSettingPopup.this;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        public ToggleItem getMenuItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            
            // Child views are looked up only for a new row; recycled rows reuse the holder kept in
            // their tag.
            if (null == convertView) {
                holder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.common_setting_popupwindow_item, parent,
                        false);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_image);
                holder.iconContainer = (ViewGroup) convertView.findViewById(R.id.item_icon_container);
                holder.title = (TextView) convertView.findViewById(R.id.item_text);
                holder.hintImage = (ImageView) convertView.findViewById(R.id.item_image_hint);
                holder.unreadBadge = (ImageView) convertView.findViewById(R.id.item_unread);
                holder.iconContainer.setBackgroundDrawable(iconBackground);
                // The 120 test looks at the first item's current image, not this row's.
                if (iconsSized
                        || getMenuItem(0).getCurrentImage().getIntrinsicWidth() == 120) {
                    ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
                    // 这里强行扩为40dp(120/3)大小
                    params.width = params.height = UiUtils.dpToPixels(40.0F);
                    holder.icon.setLayoutParams(params);
                    iconsSized = true;
                }
                // A row's background gets the keyboard alpha once, at inflation.
                Drawable background = convertView.getBackground();
                if (null != background) {
                    background.setAlpha(alpha);
                    UiUtils.applyColorFilterToDrawable(background);
                }
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            ToggleItem item = getMenuItem(position);
            
            View.OnClickListener clickListener;
            
            // Badges are hidden first because a recycled row may still show one from the item it
            // last displayed.
            holder.hintImage.setVisibility(View.GONE);
            holder.unreadBadge.setVisibility(View.GONE);
            
            String text = item.getDisplayText();
            // Items are matched by display text against string resources rather than by position.
            if (resources.getString(R.string.common_setting_upgrade_version).equals(text)) {
                if (AppUpdater.hasPendingNewVersion()) {
                    holder.hintImage.setImageDrawable(newVersionIcon);
                    UiUtils.applyColorFilterToDrawable(holder.hintImage.getDrawable());
                    holder.hintImage.setVisibility(View.VISIBLE);
                }
            } else if (resources.getString(R.string.common_setting_private_phrase).equals(text)) {
                // Each flag defaults to false when absent; PrivatePhraseListener and
                // MoreSettingsListener clear their flags on click, which hides the badge on the
                // next bind.
                if (AppSettings.getBoolean("private_word_entry_new_flag", false)) {
                    UiUtils.applyColorFilterToDrawable(holder.unreadBadge.getDrawable());
                    holder.unreadBadge.setVisibility(View.VISIBLE);
                }
            } else if (resources.getString(R.string.common_setting_more_settings).equals(text)) {
                if (AppSettings.getBoolean("setting_more_new_flag", false)) {
                    UiUtils.applyColorFilterToDrawable(holder.unreadBadge.getDrawable());
                    holder.unreadBadge.setVisibility(View.VISIBLE);
                }
            }else if (resources.getString(R.string.common_setting_theme).equals(text)){
            	if(AppSettings.getBoolean("common_setting_theme_icon_new_flag", false)){
            		UiUtils.applyColorFilterToDrawable(holder.unreadBadge.getDrawable());
            		holder.unreadBadge.setVisibility(View.VISIBLE);
            	}
            }
            
            holder.title.setText(text);
            holder.title.setTypeface(app.getTypeface(true));
            holder.title.setTextSize(LatinIME.scale(12));
            holder.title.setTextColor(KeyboardTheme.textColor);
            holder.icon.setImageDrawable(item.getCurrentImage());

            convertView.setSoundEffectsEnabled(false);
            
            // New wrappers are made on each bind, so a recycled row always calls the listener of
            // the item now at this position.
            clickListener = new MenuItemClickListener(this, item);
            convertView.setOnClickListener(clickListener);
            convertView.setOnLongClickListener(new MenuItemLongClickListener(this, item));
            // Half the grid height minus one pixel, so two rows fill it: a 401-pixel grid gives
            // 200 per row; before layout the height is 0 and this gives 0.
            convertView.setMinimumHeight((gridView.getHeight() -1) / 2);

            UiUtils.applyColorFilterToDrawable(convertView.getBackground());
            UiUtils.applyColorFilterToDrawable(holder.icon.getDrawable());
            UiUtils.applyColorFilter(holder.title.getPaint());
            
            holder.icon.invalidate();

            // A null or empty label disables the row.
            if (null == text || "".equals(text)) {
                convertView.setEnabled(false);
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilding reads night mode and the traditional Chinese switch again, which is how
            // toggled tiles show their new value.
            items = buildMenuItems();
            UiUtils.applyColorFilterToDrawable(iconBackground);
            super.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Caches a row's child views in its tag so rebinding skips findViewById.
     */
    private static class ItemViewHolder {
        private ImageView icon;
        private ViewGroup iconContainer;
        private TextView title;
        private ImageView hintImage;
        private ImageView unreadBadge;
    }
}
