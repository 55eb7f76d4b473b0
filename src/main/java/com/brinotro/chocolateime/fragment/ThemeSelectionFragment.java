/*
 * Base class for the theme tabs. Subclasses supply a title, a theme source and whether the list is
 * local-only; this class builds the grid, loads themes, previews them and deletes them. Loading
 * starts once the tab is both resumed and visible. It runs fetchThemes inside a ThemeLoadTask
 * through ProtocolRunner, with a ThemeApplyCallback handling the outcome. showThemes puts a list
 * or a failure on screen. A tapped theme opens a shared preview popup, and a deletion passes
 * through a confirm dialog before deleteEntity updates the grid, edit mode and empty text.
 */
package com.brinotro.chocolateime.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.activity.ThemeBaseActivity;
import com.brinotro.chocolateime.adapter.CustomThemeAdapter;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.view.OutsideTouchableGridView;
import com.brinotro.chocolateime.view.ThemeSelectionPopup2;
import com.brinotro.octopusime.R;

import java.util.List;

public abstract class ThemeSelectionFragment extends BaseFragment 
implements ThemeSelectionCallback {

	/**
	 * Factories for the three tab kinds; the online tab gets no category.
	 */
	public static ThemeLocalFragment createLocalFragment() {
		return ThemeLocalFragment.newInstance();
	}
	
	public static ThemeOnlineFragment createOnlineFragment() {
		return ThemeOnlineFragment.newDefaultInstance();
	}
	
	public static ThemeCustomFragment createCustomFragment() {
		return ThemeCustomFragment.newInstance();
	}

    /**
     * Only one confirm dialog is kept: confirmDelete dismisses any dialog still showing before it
     * builds a new one.
     */
    protected CustomDialog dialog;
    
    /**
     * The preview popup is created on the first theme choice and reused for later ones.
     */
    protected ThemeSelectionPopup2 previewDialog;
	
	protected ThemeLoadTask loadTask;
	
    protected TextView emptyView;
    
    protected View loadingView;

    protected OutsideTouchableGridView gridView;

    protected CustomThemeAdapter adapter;

    /**
     * 标签页的展示标题
     * 
     * @return 标签页的展示标题
     */
    public abstract String getTitle();
    
    /**
     * 加载主题列表
     * 
     * @return 主题数据
     */
	protected abstract List<CustomThemeEntity> fetchThemes() throws Exception;
	
	/** 主题被点击的回调, 默认为执行主题选择回调. */
	protected void onThemeClicked(CustomThemeEntity theme) {
		this.onThemeChosen(theme);
	}
	
	/**
	 * 判断当前列表是否为本地主题列表. (可进入编辑模式)
	 * 
	 * @return 是否仅本地主题
	 */
	protected boolean isLocalOnly() {
		return false;
	}
	
	protected int getLayoutId() {
		return R.layout.theme_selection_fragment;
	}

	/**
	 * 获取空列表的显示文字.
	 * 
	 * @return 空列表的提示文字
	 */
	protected int getEmptyTextId() {
		return R.string.theme_selection_load_empty_text;
	}
	
	/**
	 * 获取加载失败的显示文字.
	 * 
	 * @return 加载失败的提示文字
	 */
	protected int getFailedTextId() {
		return R.string.theme_selection_load_failed_text;
	}
	
	/** 预览弹窗是否正在显示 */
	@Override
	public boolean hasThemes() {
		return previewDialog != null && previewDialog.isShowing();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(getLayoutId(), container, false);
	    
	    loadingView = view.findViewById(R.id.theme_loading_view);
	    loadingView.setVisibility(View.GONE);

	    emptyView = (TextView) view.findViewById(R.id.theme_empty_view);
	    emptyView.setVisibility(View.GONE);
	    emptyView.setOnClickListener(new ThemeAddClickListener(this));

	    gridView = (OutsideTouchableGridView) view.findViewById(R.id.theme_grid_view);
	    gridView.setOnItemClickListener(new ThemeItemClickListener(this));
	    gridView.setOnItemLongClickListener(new ThemeItemLongClickListener(this));
	    gridView.setOnNoItemClickedListener(new ThemeOutsideTouchListener(this));
	    
        // The hosting activity must be a ThemeBaseActivity, or this cast fails.
        adapter = new CustomThemeAdapter((ThemeBaseActivity) getActivity());
        gridView.setAdapter(adapter);

	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onVisible each load only when the other condition already holds, so
		// whichever of the two comes second starts the load.
		if (visible) {
			loadThemes();
		}
	}
	
	@Override
	public void onVisible() {
		super.onVisible();
		if (isResumed()) {
			loadThemes();
		}
	}
	
	/**
	 * Only dismisses an open preview; the list is not reloaded here.
	 */
	@Override
	public void refreshThemes() {
		if (previewDialog != null && previewDialog.isShowing()) {
			previewDialog.dismiss();
		}
	}
	
	@Override
	public void onHidden() {
		super.onHidden();
		// Leaving the tab in edit mode calls showDeleteHint, which toggles edit mode.
		if (isEditMode()) {
			showDeleteHint();
		}
	}
	
	/* package */ final void confirmDelete(final CustomThemeEntity theme) {
		if (!isActivityAlive()) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new CustomDialog(getActivity());
		dialog.setTitle(R.string.theme_selection_delete_title);
		dialog.showMessage(getString(R.string.theme_selection_delete_message, theme.getDisplayName()));
		dialog.setPositiveButton(R.string.ok, new ThemeDeleteConfirmListener(this, theme));
		dialog.setNegativeButton(R.string.cancel, new ThemeDeleteCancelListener(this));
		dialog.show();
	}
	
	/* package */ final void deleteEntity(CustomThemeEntity entity) {
		// Non-deletable entities and the active theme are left in place, and the active theme also
		// gets a toast.
		if (!entity.isDeletable()) {
			return;
		}
		if (isActiveTheme(entity)) {
			showToast("该主题正在使用中，无法删除。", Toast.LENGTH_LONG);
			return;
		}
		entity.delete();
		// If the signature still finds a downloaded theme and the entity is not a custom package,
		// the row stays in the grid and no view update follows.
		CustomThemeEntity cdt = com.brinotro.chocolateime.theme.ThemeManager.findBySignature(entity.getSignature());
		if (cdt != null && cdt.isDownloaded() && !entity.isCustomPkg()) {
			return;
		}
		adapter.removeEntity(entity);
		adapter.notifyDataSetChanged();
		if (!adapter.hasDeletableThemes()) {
			showDeleteHint();
		}
		// Removing the last theme swaps the grid for the empty text.
		if (adapter.getCount() == 0) {
			gridView.setVisibility(View.GONE);
			
			emptyView.setText(getEmptyTextId());
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPrepare() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean isEditMode() {
		// Edit mode counts only on a local-only list that has an adapter.
		return adapter != null && isLocalOnly() && adapter.isEditMode();
	}
	
	@Override
	public void showDeleteHint() {
    	// Toggles the adapter's edit mode on local-only lists and does nothing on other lists.
    	if (isLocalOnly()) {
    		adapter.setEditMode(!adapter.isEditMode());
    	}
	}
	
	public boolean isActiveTheme(CustomThemeEntity themeEnt) {
		// Compares the signature with the current theme name from the theme2 ThemeManager;
		// TextUtils.equals treats two nulls as equal.
		return TextUtils.equals(ThemeManager.currentThemeName(), themeEnt.signature);
	}
	
	@Override
	public void onThemeChosen(final CustomThemeEntity theme) {
		if (previewDialog == null) {
			previewDialog = new ThemeSelectionPopup2(getBaseActivity());
		}
		previewDialog.bindTheme(theme);
		previewDialog.showCentered();
	}
	
	/**
	 * A new load starts only when no task exists or the last one was cancelled. The loading view
	 * shows only while the grid is empty, so a reload keeps the old themes on screen.
	 */
	protected void loadThemes() {
		if (loadTask == null || loadTask.isCancelled()) {
			if (adapter == null || adapter.getCount() <= 0) {
				loadingView.setVisibility(View.VISIBLE);
			}
			loadTask = new ThemeLoadTask();
        	ProtocolRunner.start(loadTask, new ThemeApplyCallback(this));
		}
	}
	
	/* package */ void showThemes(List<CustomThemeEntity> list, boolean failed) {
		loadingView.setVisibility(View.GONE);
		
		// The failed flag takes effect even when a list is given, and it shows the failed text
		// instead of the empty text.
		if (list == null || list.isEmpty() || failed) {
			emptyView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			
			if (failed) {
				emptyView.setText(getFailedTextId());
			} else {
				emptyView.setText(getEmptyTextId());
			}
		} else {
			emptyView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			adapter.replaceItems(list);
			adapter.notifyDataSetChanged();
		}
	}

	/** 加载主题列表的耗时任务 */
	protected class ThemeLoadTask extends BroadcastTask {

		/**
		 * Stays null until fetchThemes returns, and stays null if fetchThemes throws.
		 */
		private List<CustomThemeEntity> themes = null;
		
		public List<CustomThemeEntity> getThemes() {
			return themes;
		}
		
		@Override
		public void execute() throws Exception {
			themes = fetchThemes();
			
		}
		
	}

}
