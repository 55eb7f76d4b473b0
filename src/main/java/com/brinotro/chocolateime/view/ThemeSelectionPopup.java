/*
 * Shows a grid of recently applied keyboard themes inside the input method, framed by a
 * create-custom tile first and a more-themes tile last. onDataChanged starts a ThemeListTask
 * through ProtocolRunner, and ThemeLoadCallback feeds the finished list into ThemeAdapter, which
 * draws each cell and attaches its click listener. A theme click either opens a CustomDialog
 * asking to download or applies the theme. While that runs, progressContainer replaces
 * themeGridView until the callbacks restore it. The two special tiles are told apart only by their
 * signature strings and open activities instead of applying anything.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.ThemeCustomizeActivity;
import com.brinotro.chocolateime.activity.ThemeSelectionActivity;
import com.brinotro.chocolateime.adapter.ScaledImageCallback;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeSelectionPopup extends BasePopupWindow2 {

	private static final int CREATE_CUSTOM_ICON_RES = R.drawable.theme_selection_ic_create_theme;

	private static final int MORE_THEMES_ICON_RES = R.drawable.theme_selection_ic_more;

	/**
	 * Static, so it is shared by every popup and adapter; each ThemeAdapter constructor overwrites
	 * its scale width with its own item size.
	 */
	private static final ScaledImageCallback previewImageOptions = new ScaledImageCallback();

	/**
	 * Sentinel signatures for the two synthetic tiles; rendering and clicks compare against these
	 * strings rather than against the entry objects.
	 */
	private static final String CREATE_CUSTOM_SIGNATURE = "octopus.theme.create_custom";

	private static final String MORE_THEMES_SIGNATURE = "octopus.theme.more_themes";

	/**
	 * Built once in the static block with only a signature set, and placed first in every list
	 * ThemeListTask builds.
	 */
	public static final CustomThemeEntity createCustomEntry;

	public static final CustomThemeEntity moreThemesEntry;

	/**
	 * gridRows times gridColumns is the cell count, which sizes the adapter list and caps how many
	 * recent themes are requested.
	 */
	private int gridColumns = resources.getInteger(R.integer.theme_selection_in_candidate_grid_columns);

	private int gridRows = resources.getInteger(R.integer.theme_selection_in_candidate_grid_rows);

	GridView themeGridView;

	ThemeAdapter themeAdapter;

	/**
	 * Non-null while a load is pending; ThemeLoadCallback nulls it, which lets loadThemes start
	 * another.
	 */
	ThemeListTask themeLoadTask;

	ViewGroup progressContainer;

	TextView progressText;

	private ProgressBar progressBar;

	static {
		CustomThemeEntity entry = new CustomThemeEntity();
		entry.signature = CREATE_CUSTOM_SIGNATURE;
		createCustomEntry = entry;

		entry = new CustomThemeEntity();
		entry.signature = MORE_THEMES_SIGNATURE;
		moreThemesEntry = entry;
	}

	/**
	 * The adapter starts empty, so themes appear only after onDataChanged has run a load to
	 * completion.
	 */
	public ThemeSelectionPopup(Context context, LatinIME ime, int baseWidth, int baseHeight) {
		super(context, ime, baseWidth, baseHeight);

		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.top_container_popup_theme, null);
		themeGridView = (GridView) contentView.findViewById(R.id.top_container_popup_theme_grid_view);
		progressContainer = (ViewGroup) contentView.findViewById(R.id.top_container_popup_theme_progress_container);
		progressText = (TextView) contentView.findViewById(R.id.top_container_popup_theme_progress_text);
		progressText.setTextColor(KeyboardTheme.popupTextColor);
		progressBar = (ProgressBar) contentView.findViewById(R.id.top_container_popup_theme_progress);
		themeAdapter = new ThemeAdapter();
		themeGridView.setAdapter(themeAdapter);
		setContentView(contentView);
	}

	@Override
	public void refresh() {
		// The background is read again from KeyboardTheme and the adapter data is invalidated, so
		// the grid rebuilds its cells in the current theme.
		super.setBackground(KeyboardTheme.popupBackground);
		super.refresh();
		if (themeAdapter != null) {
			themeAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onDataChanged() {
		loadThemes();
	}

	private void loadThemes() {
		// A call while an uncancelled load is still pending does nothing, so repeated data changes
		// do not stack tasks.
		if (themeLoadTask == null || themeLoadTask.isCancelled()) {
			themeLoadTask = new ThemeListTask();
			progressContainer.setVisibility(View.VISIBLE);
			// Cleared because the same label carries theme names during download and apply.
			progressText.setText("");
			ProtocolRunner.start(themeLoadTask, new ThemeLoadCallback(this));
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Routes a cell click by signature: the create tile opens the customize screen, the more tile
	 * clears its new flag and opens the theme list, and any other entry goes to handleThemeClick.
	 */
	private class ThemeItemClickListener implements View.OnClickListener {

		private CustomThemeEntity entity;

		public ThemeItemClickListener(CustomThemeEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			if (entity.signature.equals(CREATE_CUSTOM_SIGNATURE)) {
				ime.openActivity(ThemeCustomizeActivity.class);
			} else if (entity.signature.equals(MORE_THEMES_SIGNATURE)) {
				// With the flag false, getView hides the unread dot on the more tile the next time
				// it draws it.
				AppSettings.putBoolean("common_setting_theme_icon_new_flag", false);
				ime.openActivity(ThemeSelectionActivity.class);
			} else {
				handleThemeClick(entity);
			}
		}
	}

	/**
	 * A non-custom theme marked downloaded whose package is missing gets a confirmation dialog.
	 * Otherwise the theme is applied unless its signature matches the current theme name. Example:
	 * tapping the active theme with its package present does nothing.
	 */
	private void handleThemeClick(final CustomThemeEntity entity) {
		boolean isCurrentTheme = TextUtils.equals(ThemeManager.currentThemeName(), entity.signature);
		boolean needsDownload = !entity.isCustom && entity.isDownloaded() && !entity.isPackageExists();
		if (needsDownload) {
			CustomDialog dialog = new CustomDialog(ChocolateIME.appContext);
			String title = entity.getName();
			String message = context.getString(R.string.theme_selection_popup_download_confirm_format,
					entity.getDisplayName(), entity.getFormattedSize());
			// The theme name goes in through setMessage and the formatted text with display name
			// and size through showMessage.
			dialog.setMessage(title);
			dialog.showMessage(message);
			dialog.setPositiveButton(R.string.btn_label_download, new DownloadConfirmListener(this, entity, dialog));
			dialog.setNegativeButton(R.string.btn_label_back, new DialogDismissListener(this, dialog));
			// The window attributes, including the token from ime and the attached-dialog type,
			// are written before show is called.
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.token = ime.getWindowToken();
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(params);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.show();
		} else if (!isCurrentTheme) {
			applyTheme(entity);
		}
	}

	/**
	 * Also reached from ApplyDownloadedThemeCallback after a download; it hides the grid behind a
	 * progress label, and ApplyThemeCallback restores the grid and notifies ime.
	 */
	void applyTheme(final CustomThemeEntity entity) {
		progressContainer.setVisibility(View.VISIBLE);
		progressText.setText(context.getString(R.string.theme_selection_popup_applying_format, entity.getDisplayName()));
		themeGridView.setVisibility(View.GONE);
		entity.applyTheme(new ApplyThemeCallback(this, entity));
	}

	/**
	 * Runs off the popup through ProtocolRunner and leaves its result in themes for
	 * ThemeLoadCallback to read via getThemes.
	 */
	class ThemeListTask extends BroadcastTask {

		private List<CustomThemeEntity> themes;

		public List<CustomThemeEntity> getThemes() {
			return themes;
		}

		@Override
		public void execute() throws Exception {
			// Two grid cells are reserved for the create-custom and more-themes entries
			int limit = gridRows * gridColumns - 2;
			// Uses the ThemeManager in the theme package, not the imported theme2 one. Example: 2
			// rows by 4 columns gives limit 6, leaving two cells for the synthetic tiles.
			List<CustomThemeEntity> recentApplied = com.brinotro.chocolateime.theme.ThemeManager.getRecentAppliedThemes(limit);
			themes = new ArrayList<CustomThemeEntity>();
			themes.add(createCustomEntry);
			for (CustomThemeEntity theme : recentApplied) {
				if (theme != null) {
					// Null entries are dropped, and a theme that is not built in also needs a
					// non-null apply time above zero to be listed.
					if (theme.isBuiltInTheme() || (theme.applyTime != null && theme.applyTime.getTime() > 0)) {
						themes.add(theme);
					}
				}
			}
			themes.add(moreThemesEntry);
		}
	}

	class ThemeAdapter extends BaseAdapter {

		/**
		 * Sized for one screen of cells; setThemes replaces its contents in place.
		 */
		private List<CustomThemeEntity> themes = new ArrayList<CustomThemeEntity>(gridRows * gridColumns);

		private int itemSize;

		private ThemeImageLoader imageLoader = ThemeImageLoader.getInstance(ChocolateIME.appContext);

		private LayoutInflater inflater = LayoutInflater.from(ChocolateIME.appContext);

		/**
		 * Captured in setThemes, so the selector marks the theme that was current when the list
		 * was last loaded, not when a cell is drawn.
		 */
		private String currentSignature;

		public ThemeAdapter() {
			int hpadding = resources.getDimensionPixelSize(R.dimen.theme_selection_in_candidate_horizontal_padding);
			int hspacing = resources.getDimensionPixelSize(R.dimen.theme_selection_in_candidate_horizontal_spacing);
			int vspacing = resources.getDimensionPixelSize(R.dimen.theme_selection_in_candidate_vertical_spacing);
			// The cell side is the smaller of the width share and the height share, so cells stay
			// square. Example: width 720, padding 20, 4 columns and spacing 10 give (720 - 40 -
			// 30) / 4 = 162, which beats a 195 height share.
			int hsize = (width - hpadding * 2 - (gridColumns - 1) * hspacing) / gridColumns;
			// Example: baseHeight 400, 2 rows, spacing 10 gives (400 - 10) / 2 = 195.
			int vsize = (baseHeight - (gridRows - 1) * vspacing) / gridRows;
			itemSize = hsize <= vsize ? hsize : vsize;
			// Writes into the static options, so the adapter built last decides the preview scale
			// for all.
			previewImageOptions.setScaleFromWidth(itemSize);
			previewImageOptions.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		public void setThemes(List<CustomThemeEntity> list) {
			// A null list leaves the adapter empty rather than failing.
			currentSignature = ThemeManager.currentThemeName();
			themes.clear();
			if (list != null) {
				themes.addAll(list);
			}
		}

		@Override
		public int getCount() {
			return themes.size();
		}

		@Override
		public Object getItem(int position) {
			return getEntity(position);
		}

		public CustomThemeEntity getEntity(int position) {
			return themes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThemeViewHolder holder;
			// New cells get a holder and a square preview of itemSize. Recycled cells reuse the
			// holder in their tag, so each branch below must set every badge's visibility itself.
			if (convertView == null) {
				holder = new ThemeViewHolder();
				convertView = inflater.inflate(R.layout.theme_selection_small_item, parent, false);
				holder.previewView = (ImageView) convertView.findViewById(R.id.theme_item_preview);
				holder.selectorView = (ImageView) convertView.findViewById(R.id.theme_item_selector);
				holder.upgradeView = (TextView) convertView.findViewById(R.id.theme_item_upgrade);
				holder.unreadView = (ImageView) convertView.findViewById(R.id.theme_item_unread);
				holder.animIconView = (ImageView) convertView.findViewById(R.id.theme_item_ic_anim);
				ViewGroup.LayoutParams params = holder.previewView.getLayoutParams();
				params.width = params.height = itemSize;
				holder.previewView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ThemeViewHolder) convertView.getTag();
			}
			CustomThemeEntity entity = getEntity(position);
			if (entity.signature.equals(CREATE_CUSTOM_SIGNATURE)) {
				holder.upgradeView.setVisibility(View.GONE);
				holder.unreadView.setVisibility(View.GONE);
				holder.animIconView.setVisibility(View.GONE);
				Drawable drawable = resources.getDrawable(CREATE_CUSTOM_ICON_RES);
				previewImageOptions.showDrawable(holder.previewView, drawable, false);
			} else if (entity.signature.equals(MORE_THEMES_SIGNATURE)) {
				boolean showNewFlag = AppSettings.getBoolean("common_setting_theme_icon_new_flag",
						false);
				holder.upgradeView.setVisibility(View.GONE);
				holder.unreadView.setVisibility(showNewFlag ? View.VISIBLE : View.GONE);
				holder.animIconView.setVisibility(View.GONE);
				Drawable drawable = resources.getDrawable(MORE_THEMES_ICON_RES);
				previewImageOptions.showDrawable(holder.previewView, drawable, false);
			} else {
				// The upgrade badge needs a theme that is not custom, not built in, not a local
				// package, marked downloaded and missing its package. This is narrower than the
				// download prompt in handleThemeClick, which does not check built-in or local
				// status.
				boolean needsUpgrade = !entity.isCustom && !entity.isBuiltInTheme() && !entity.isLocalPkg()
						&& entity.isDownloaded() && !entity.isPackageExists();
				holder.upgradeView.setVisibility(needsUpgrade ? View.VISIBLE : View.GONE);
				holder.unreadView.setVisibility(View.GONE);
				holder.animIconView.setVisibility(entity.hasAnimation() ? View.VISIBLE : View.GONE);
				imageLoader.display(holder.previewView, entity, previewImageOptions);
			}
			holder.selectorView.setVisibility(isSelected(entity) ? View.VISIBLE : View.GONE);
			// Set on every bind because a recycled view would otherwise keep the listener for its
			// previous entity.
			convertView.setOnClickListener(new ThemeItemClickListener(entity));
			return convertView;
		}

		public boolean isSelected(CustomThemeEntity entity) {
			// A null entity is never selected, even though TextUtils.equals would match a null
			// signature against a null current name.
			return entity != null && TextUtils.equals(entity.signature, currentSignature);
		}
	}

	/**
	 * Caches one cell's child views in its tag so getView looks them up only when a view is first
	 * inflated.
	 */
	private static class ThemeViewHolder {

		public ImageView previewView;

		public ImageView selectorView;

		public TextView upgradeView;

		public ImageView unreadView;

		public ImageView animIconView;
	}
}
