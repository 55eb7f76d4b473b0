/*
 * Grid adapter for theme choices: each CustomThemeEntity becomes a tile with a preview sized to
 * the screen's column count, plus name, sound, animation, upgrade, in-use and delete markers. One
 * special entry, recognised by its signature or by a null item, renders as the add-custom-theme
 * tile with a fixed icon. Tile size is computed once in the constructor from resources.
 * compactMode is read when a tile is inflated, while editMode is read on every bind and
 * setEditMode triggers a rebind. The current theme is whatever the hosting ThemeBaseActivity
 * reports from getThemeName at bind time.
 */
package com.brinotro.chocolateime.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.ThemeBaseActivity;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.octopusime.R;

public class CustomThemeAdapter extends HolderAdapter<CustomThemeEntity> {
    // 这里要排除这个特殊值
    private static final String CREATE_CUSTOM_SIGNATURE = "octopus.theme.create_custom";
    private static final int CREATE_THEME_ICON = R.drawable.theme_selection_ic_create_theme;
    /**
     * Reference preview size; only the ratio of the two values is used, to derive tile height from
     * tile width.
     */
    private static final int PREVIEW_BASE_WIDTH = 540;
    private static final int PREVIEW_BASE_HEIGHT = 306;
    public static final CustomThemeEntity ADD_CUSTOM_ENTRY;
    private final int itemWidth;
    private final int itemHeight;
    /**
     * Extra height reserved under the preview for the name badge when not in compact mode.
     */
    private static final int BADGE_HEIGHT;

    private ThemeBaseActivity activity2;
    private Resources resources;
    private ThemeImageLoader imageLoader;

    /**
     * Off by default; when on, delete buttons appear on deletable themes that are not in use.
     */
    private boolean editMode;
    private boolean compactMode = false;

    static {
        // Built once at class load, so ChocolateIME.appContext must be set before this class is first
        // used. The label uses the resources of that moment.
        ADD_CUSTOM_ENTRY = new CustomThemeEntity();
        ADD_CUSTOM_ENTRY.signature = CREATE_CUSTOM_SIGNATURE;
        ADD_CUSTOM_ENTRY.name = ChocolateIME.appContext
                .getString(R.string.theme_selection_item_label_add_custom);
        BADGE_HEIGHT = ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.theme_selection_item_name_badge_height);
    }

    @Override
    protected Holder createViewHolder(int position, ViewGroup parent,
            LayoutInflater inflater) {
        return inflateHolder(position, parent, inflater);
    }
    /**
     * Splits the screen width among the grid columns after removing both side margins and the gaps
     * between columns, then keeps the 540:306 ratio. For example, 1080 px width, margin 24,
     * spacing 12 and 3 columns give 1080-48-24=1008, then 1008/3=336 wide and 336*306/540=190 high
     * after integer truncation.
     */
    public CustomThemeAdapter(ThemeBaseActivity activity) {
        super(activity);

        this.activity2 = activity;
        this.resources = this.activity2.getResources();
        final int totalCols = resources.getInteger(R.integer.theme_selection_grid_columns);
        final int gridSpacing = resources.getDimensionPixelSize(R.dimen.theme_selection_grid_horizontal_spacing);
        // 显示时要放大到屏幕宽
        final int screenWidth = resources.getDisplayMetrics().widthPixels;
        final int itemMargin = resources
                .getDimensionPixelSize(R.dimen.theme_selection_grid_horizontal_margin);
        // This local is the whole usable row width; the field receives it divided by the column
        // count.
        final int itemWidth = screenWidth - itemMargin - itemMargin - (totalCols - 1) * gridSpacing;
        this.itemWidth = itemWidth / totalCols;
        this.itemHeight = this.itemWidth * PREVIEW_BASE_HEIGHT / PREVIEW_BASE_WIDTH;
        this.imageLoader = ThemeImageLoader.getInstance(ChocolateIME.appContext);
    }

    /**
     * compactMode is read here, not on bind, so setCompactMode must come before tiles are created;
     * tiles already inflated keep their layout.
     */
    protected CustomThemeHolder inflateHolder(int position, ViewGroup parent,
            LayoutInflater inflater) {
        CustomThemeHolder holder = new CustomThemeHolder();
        holder.itemView = inflater.inflate(R.layout.theme_selection_item, parent, false);
        holder.nameLabel = (TextView) holder.itemView.findViewById(R.id.theme_item_name);
        holder.previewImage = (ImageView) holder.itemView.findViewById(R.id.theme_item_preview);
        holder.selectorImage = (ImageView) holder.itemView.findViewById(R.id.theme_item_selector);
        holder.soundIcon = (ImageView) holder.itemView.findViewById(R.id.theme_item_sound);
        holder.deleteButton = (ImageView) holder.itemView.findViewById(R.id.theme_delete);
        holder.animationIcon = (ImageView) holder.itemView.findViewById(R.id.theme_item_animation);
        holder.upgradeLabel = (TextView) holder.itemView.findViewById(R.id.theme_item_upgrade);
        // 固定预览图尺寸
        ViewGroup.LayoutParams params = holder.previewImage.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        
        if(compactMode){
        	// Compact tiles drop the name container background, hide the name and remove the
        	// preview padding.
        	holder.itemView.findViewById(R.id.theme_selection_name_container).setBackgroundDrawable(null);
        	holder.nameLabel.setVisibility(View.GONE);
        	holder.previewImage.setPadding(0, 0, 0, 0);
        }else{        	
            // 固定预览图容器尺寸
            params.height = params.height + BADGE_HEIGHT;            	        	
        }
        
        // Setting the params again applies the edited width and height, including the badge
        // allowance when not compact.
        holder.previewImage.setLayoutParams(params);
        
        return holder;
    }

    /**
     * Throws if given a holder of another type. Every view's visibility is set in both branches
     * because a recycled tile may previously have shown the other kind of entry.
     */
    @Override
    protected void bindViewHolder(int position, Holder holder) {
        if (!(holder instanceof CustomThemeHolder)) {
            throw new IllegalArgumentException("Invalid holder class "
                    + holder.getClass().getName());
        }
        CustomThemeHolder themeHolder = (CustomThemeHolder) holder;
        CustomThemeEntity theme = getItem(position);
        if (!isCreateEntry(theme)) {
            // Upgradable means the entry is marked downloaded but its package is no longer
            // present.
            boolean upgradable = theme.isDownloaded() && !theme.isPackageExists();
            boolean inUse = isCurrentTheme(theme);
            themeHolder.nameLabel.setText(theme.getName());
            themeHolder.soundIcon.setVisibility(theme.getMusicType() != 0 ? View.VISIBLE : View.GONE);
            themeHolder.selectorImage.setVisibility(inUse ? View.VISIBLE : View.INVISIBLE);
            // The delete button needs all three: deletable, not the active theme, and edit mode
            // on.
            themeHolder.deleteButton.setVisibility(theme.isDeletable() && !inUse && editMode ? View.VISIBLE : View.GONE);
            themeHolder.upgradeLabel.setVisibility(upgradable ? View.VISIBLE : View.GONE);
            themeHolder.animationIcon.setVisibility(theme.hasAnimation() ? View.VISIBLE : View.GONE);       
            this.imageLoader.display(themeHolder.previewImage, theme);
        } else {
            // theme can be null here, since isCreateEntry treats null as the create entry; the
            // static entry then supplies the label.
            themeHolder.nameLabel.setText((theme != null ? theme : ADD_CUSTOM_ENTRY).getName());
            themeHolder.soundIcon.setVisibility(View.GONE);
            themeHolder.selectorImage.setVisibility(View.INVISIBLE);
            themeHolder.deleteButton.setVisibility(View.GONE);
            themeHolder.previewImage.setImageResource(CREATE_THEME_ICON);
            themeHolder.upgradeLabel.setVisibility(View.GONE);
            themeHolder.animationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the delete-button test without the editMode part and stops at the first match; an
     * empty list gives false.
     */
    public boolean hasDeletableThemes() {
        boolean result = false;
        for (CustomThemeEntity theme : this.items) {
            if (!isCreateEntry(theme) && theme.isDeletable()
                    && !isCurrentTheme(theme)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setEditMode(boolean editMode) {
        // Only a real change rebinds the grid through notifyDataSetChanged.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify; the mode affects only tiles inflated afterwards.
     */
    public void setCompactMode(boolean mode) {
    	this.compactMode = mode;    	
    }
    
    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Calls getSignature on theme, so callers must rule out null first, which isCreateEntry does
     * in each caller.
     */
    private boolean isCurrentTheme(CustomThemeEntity theme) {
        return TextUtils.equals(this.activity2.getThemeName(),
                theme.getSignature());
    }

    /**
     * Removes by equals and does not notify; the grid shows the change only after
     * notifyDataSetChanged.
     */
    public void removeEntity(CustomThemeEntity entity) {
        items.remove(entity);
    }
    
    /**
     * 列表中是否为自定义主题条目
     * @param entity 列表中的主题条目
     * @return 是否为自定义主题条目
     */
    public boolean isCreateEntry(CustomThemeEntity entity) {
        // Null also counts as the create entry, so callers can skip null checks once this test is
        // false.
        return entity == null || TextUtils.equals(entity.signature, CREATE_CUSTOM_SIGNATURE);
    }

    /**
     * Holder
     */
    public static class CustomThemeHolder extends HolderAdapter.Holder {
        /**
         * Root view returned by getRootView, which HolderAdapter stores the holder on as a tag.
         */
        public View itemView;
        public View overlayView;
        public TextView nameLabel;
        public ImageView previewImage;
        public ImageView selectorImage;
        public ImageView soundIcon;
        public ImageView deleteButton;
        public ImageView animationIcon;
        public TextView upgradeLabel;

        public CustomThemeHolder() {
            // Position stays 0; bindViewHolder receives the real position as an argument.
            super(0);
        }

        @Override
        protected View getRootView() {
            return itemView;
        }
    }
}
