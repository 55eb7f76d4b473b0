/*
 * Adapter for a compact theme strip: each CustomThemeEntity becomes a small preview tile marking
 * upgradable, animated and currently used themes, and a null or specially signed entry shows the
 * add-custom-theme icon. The current theme's signature is captured when replaceItems runs, so
 * selection marks follow that snapshot. Previews load through ThemeImageLoader with one static
 * ScaledImageCallback, whose scale is set from the preview's layout width each time a tile is
 * inflated.
 */
package com.brinotro.chocolateime.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.octopusime.R;

import java.util.Collection;

public class SmallThemeAdapter extends HolderAdapter<CustomThemeEntity> {
    // 这里要排除这个特殊值
    private static final String CREATE_CUSTOM_SIGNATURE = "octopus.theme.create_custom";
    private static final int CREATE_THEME_ICON = R.drawable.theme_selection_ic_create_theme;
    /**
     * Static, so shared by every instance and tile; the scale set by the most recently inflated
     * tile applies to all later displays.
     */
    private static final ScaledImageCallback SCALER = new ScaledImageCallback();
    public static final CustomThemeEntity ADD_CUSTOM_ENTRY;

    /**
     * Snapshot of ThemeManager.currentThemeName() taken in replaceItems; null until the first
     * call.
     */
    private String currentSignature;
    private ThemeImageLoader imageLoader;

    static {
        ADD_CUSTOM_ENTRY = new CustomThemeEntity();
        ADD_CUSTOM_ENTRY.signature = CREATE_CUSTOM_SIGNATURE;
        ADD_CUSTOM_ENTRY.name = ChocolateIME.appContext
                .getString(R.string.theme_selection_item_label_add_custom);
    }

    @Override
    protected Holder createViewHolder(int position, ViewGroup parent,
            LayoutInflater inflater) {
        return inflateHolder(position, parent, inflater);
    }
    public SmallThemeAdapter(BaseActivity activity) {
        super(activity);
        this.imageLoader = ThemeImageLoader.getInstance(ChocolateIME.appContext);
    }

    /**
     * The signature is read before the items are replaced, so every bind after this call compares
     * against the theme in use at that moment.
     */
    @Override
    public void replaceItems(Collection<CustomThemeEntity> newData) {
        // 载入当前使用主题的签名
        this.currentSignature = ThemeManager.currentThemeName();
        super.replaceItems(newData);
    }

    protected SmallThemeHolder inflateHolder(int position, ViewGroup parent,
            LayoutInflater inflater) {
        SmallThemeHolder holder = new SmallThemeHolder();
        holder.itemView = inflater.inflate(R.layout.theme_selection_small_item, parent, false);
        holder.previewImage = (ImageView) holder.itemView.findViewById(R.id.theme_item_preview);
        holder.selectorImage = (ImageView) holder.itemView.findViewById(R.id.theme_item_selector);
        holder.upgradeLabel = (TextView) holder.itemView.findViewById(R.id.theme_item_upgrade);
        holder.animIcon = (ImageView) holder.itemView.findViewById(R.id.theme_item_ic_anim);
        // 按预览图宽度缩放
        SCALER.setScaleFromWidth(holder.previewImage.getLayoutParams().width);
        SCALER.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return holder;
    }

    /**
     * Unlike CustomThemeAdapter, every check here tolerates a null item, which shows as the create
     * tile with no markers.
     */
    @Override
    protected void bindViewHolder(int position, Holder holder) {
        if (!(holder instanceof SmallThemeHolder)) {
            throw new IllegalArgumentException("Invalid holder class "
                    + holder.getClass().getName());
        }
        SmallThemeHolder themeHolder = (SmallThemeHolder) holder;
        CustomThemeEntity theme = getItem(position);
        if (!isCreateEntry(theme)) {
            // Passes SCALER so the loaded preview is shown through ScaledImageCallback's matrix or
            // scale type.
            this.imageLoader.display(themeHolder.previewImage, theme, SCALER);
        } else {
            themeHolder.previewImage.setImageResource(CREATE_THEME_ICON);
        }
        // Upgradable means marked downloaded while its package is no longer present.
        boolean upgradable = theme != null && theme.isDownloaded()
                && !theme.isPackageExists();
        themeHolder.upgradeLabel.setVisibility(upgradable ? View.VISIBLE
                : View.GONE);
        boolean selected = isCurrentTheme(theme);
        // Each marker's visibility is set on every bind because tiles are recycled across
        // positions.
        themeHolder.selectorImage.setVisibility(selected ? View.VISIBLE
                : View.GONE);
        themeHolder.animIcon.setVisibility(theme != null && theme.hasAnimation() ? View.VISIBLE : View.GONE);
    }

    /**
     * Same signature string and test as CustomThemeAdapter; null counts as the create entry.
     */
    public boolean isCreateEntry(CustomThemeEntity entity) {
        return entity == null
                || TextUtils.equals(entity.signature, CREATE_CUSTOM_SIGNATURE);
    }

    /**
     * Compares against the snapshot, not the live theme; a null theme never matches.
     */
    public boolean isCurrentTheme(CustomThemeEntity theme) {
        return theme != null && TextUtils.equals(theme.signature, this.currentSignature);
    }

    /**
     * Holder
     */
    public static class SmallThemeHolder extends HolderAdapter.Holder {

        public View itemView;
        public ImageView previewImage;
        public ImageView selectorImage;
        public TextView upgradeLabel;
        public ImageView animIcon;

        public SmallThemeHolder() {
            // Position stays 0; binding uses the position passed to bindViewHolder.
            super(0);
        }

        @Override
        protected View getRootView() {
            return itemView;
        }
    }
}
