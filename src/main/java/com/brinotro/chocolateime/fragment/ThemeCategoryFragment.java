/*
 * Lists online themes grouped by category, showing each category as a row with a horizontal strip
 * of its themes. reload starts a CategoryLoadTask through ProtocolRunner. The task's execute calls
 * loadCategories, which runs a ThemeLoadTask inline to sync account state and request theme info,
 * then groups ThemeManager's online themes. showResult shows the list, or an empty view with a
 * failure or empty message. Tapping a theme opens a ThemeSelectionPopup2 that is reused across
 * taps, and tapping a category title opens ThemeSelectionOnlineActivity for that category.
 */
package com.brinotro.chocolateime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.activity.ThemeSelectionActivity;
import com.brinotro.chocolateime.activity.ThemeSelectionOnlineActivity;
import com.brinotro.chocolateime.adapter.HolderAdapter;
import com.brinotro.chocolateime.adapter.SmallThemeAdapter;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.net.request.ApiRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.theme.ThemeManager;
import com.brinotro.chocolateime.view.AdaptableHorizontalScrollView;
import com.brinotro.chocolateime.view.ThemeSelectionPopup2;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Show theme categories.
 */
public class ThemeCategoryFragment extends BaseFragment implements ThemeSelectionCallback {

    private View loadingView;
    private TextView emptyView;
    private ListView listView;
    private CategoryAdapter categoryAdapter;
    /**
     * Created on the first theme tap and then reused; hasThemes and refreshThemes check whether it
     * is showing.
     */
    private ThemeSelectionPopup2 themeDialog;
    private CustomDialog dialog;
    /**
     * While this holds a task that is not cancelled, reload starts nothing.
     */
    protected CategoryLoadTask categoryLoadTask;
    private ApiRequest themeLoader;


    public static ThemeCategoryFragment newInstance() {
        return new ThemeCategoryFragment();
    }

    public String getTitle() {
        return ChocolateIME.appContext.getString(R.string.theme_selection_tab_online);
    }

    /**
     * Called from CategoryLoadTask.execute and blocks. The ThemeLoadTask's execute is called
     * directly, so the account sync and the theme request finish before ThemeManager is read. Any
     * exception from them ends the category load.
     */
    protected List<ThemeCategory> loadCategories() throws Exception {
        themeLoader = new CustomThemeEntity.ThemeInfoRequest(false);

        new ThemeLoadTask(themeLoader).execute();


        List<CustomThemeEntity> themes = ThemeManager.getOnlineThemes();

        String defCategory = ChocolateIME.appContext.getString(R.string.theme_default_category);

        List<ThemeCategory> categories = new ArrayList<ThemeCategory>();
        // Groups by the raw category string in order of first appearance: themes in A, B, A give
        // [A with two themes, B with one]. The map key is the raw value, so null and empty
        // categories form separate groups, though both display defCategory.
        HashMap<String,ThemeCategory> kmap=new HashMap<String,ThemeCategory>();
        for (CustomThemeEntity theme : themes) {
        	String key=theme.category;

        	ThemeCategory value=kmap.get(key);
        	if(value==null){
        		value = new ThemeCategory();

        		value.name=TextUtils.isEmpty(theme.category) ? defCategory : theme.category;
        		value.themes = new ArrayList<CustomThemeEntity>();
        		kmap.put(key, value);
                categories.add(value);
        	}

        	value.themes.add(theme);
        }

        return categories;
    }



    private static class ThemeCategory {
        String name;
        public List<CustomThemeEntity> themes;
    }

    /**
     * newAccount is true when there is no account, and readUserInfoFailed is true when an account
     * exists without a token. When an account with a token exists, both are false.
     */
    private void loadAccountState() throws Exception {
        Account account = Account.getInstance();
        boolean newAccount = account == null;
        boolean readUserInfoFailed = account != null && !account.hasToken();

        getBaseActivity().syncUserData(newAccount, readUserInfoFailed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_category_fragment, container, false);

        // find all UI widgets

        loadingView = view.findViewById(R.id.theme_loading_view);
        // Both the loading and empty views start hidden until reload or showResult decides which
        // to show.
        loadingView.setVisibility(View.GONE);
        emptyView = (TextView) view.findViewById(R.id.theme_empty_view);
        emptyView.setVisibility(View.GONE);
        // Taps on the empty view go to CategoryReloadListener.
        emptyView.setOnClickListener(new CategoryReloadListener(this));

        listView = (ListView) view.findViewById(R.id.theme_category_list);

        // create adapter
        categoryAdapter = new CategoryAdapter();

        // binding adapter
        listView.setAdapter(categoryAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A reload needs the fragment both resumed and visible. onResume checks visible and
        // onVisible checks isResumed, so whichever happens second triggers it.
        if (visible) {
            reload();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();

        if (isResumed()) {
            reload();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FragmentActivity activity = getActivity();

        // Only a ThemeSelectionActivity host gets toggleDemo called when the view is destroyed.
        if (activity != null && activity instanceof ThemeSelectionActivity) {
            ((ThemeSelectionActivity) activity).toggleDemo();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean hasThemes() {
        // Reports themes only while the popup is on screen.
        return themeDialog != null && themeDialog.isShowing();
    }

    @Override
    public void refreshThemes() {
        // just close dialog
        if (themeDialog != null && themeDialog.isShowing()) {
            themeDialog.dismiss();
        }
    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public void showDeleteHint() {
        // nothing to do
    }



    /**
     * One popup per fragment, created lazily, then rebound to each chosen theme and shown
     * centered.
     */
    @Override
    public void onThemeChosen(CustomThemeEntity theme) {
        if (themeDialog == null) {
            themeDialog = new ThemeSelectionPopup2(getBaseActivity());
        }

        themeDialog.bindTheme(theme);
        themeDialog.showCentered();
    }
    /**
     * Called by the theme strip's click listener; subclasses can override it to change what a tap
     * does without touching onThemeChosen.
     */
    protected void onThemeChosen2(CustomThemeEntity theme) {
        onThemeChosen(theme);
    }
    protected boolean hasCustomSection() {
        return false;
    }



    /**
     * Request and display theme categories.
     */
    protected void reload() {
        // Ignores the call while a category load task exists and is not cancelled.
        if (categoryLoadTask != null && !categoryLoadTask.isCancelled()) {
            return;
        }

        // The loading view appears only when no categories are shown yet.
        if (categoryAdapter == null || categoryAdapter.getCount() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
        }

        categoryLoadTask = new CategoryLoadTask();

        ProtocolRunner.start(categoryLoadTask, new CategoryLoadCallback(this));
    }

    /**
     * A failed load shows the failure text even if results were passed; a null or empty list shows
     * the empty text. Only a non-empty successful result replaces the adapter's items, so on
     * failure the old rows are hidden but not cleared.
     */
    void showResult(List<ThemeCategory> results, boolean failed) {
        loadingView.setVisibility(View.GONE);

        if (results == null || results.isEmpty() || failed) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            // show failure message
            if (failed) {
                emptyView.setText(R.string.theme_selection_load_failed_text);
            } else {
                emptyView.setText(R.string.theme_selection_load_empty_text);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            categoryAdapter.replaceItems(results);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter to show each category as a list item, with a horizontal scrollview to display all themes belong to this category.
     */
    private class CategoryAdapter extends HolderAdapter<ThemeCategory> {

        public CategoryAdapter() {
            super(ThemeCategoryFragment.this.getBaseActivity());
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Maps a tapped position in one category's strip back to its theme through that strip's
         * own adapter.
         */
        private class ThemeItemClickListener implements AdaptableHorizontalScrollView.OnItemClickListener{
            private SmallThemeAdapter themeAdapter;

            public ThemeItemClickListener(SmallThemeAdapter themeAdapter) {
                this.themeAdapter = themeAdapter;
            }

            @Override
            public void onItemClick(AdaptableHorizontalScrollView parent, View view, int position, long id) {
                onThemeChosen2(themeAdapter.getItem(position));
            }
        }

        /**
         * Opens the online list for one category, passing its display name as
         * "extra.theme.category". For an empty category that name is defCategory, not the raw
         * value.
         */
        private class CategoryClickListener implements View.OnClickListener {
            private String categoryName;

            public CategoryClickListener(String categoryName) {
                this.categoryName = categoryName;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeCategoryFragment.this.getActivity(), ThemeSelectionOnlineActivity.class);
                intent.putExtra("extra.theme.category", categoryName);
                startActivity(intent);
            }
        }

        @Override
        protected void bindViewHolder(int position, Holder holder) {
            // Each bind replaces the strip's items and installs a new title listener, because a
            // recycled holder still carries the previous category.
            ThemeCategory item = (ThemeCategory) getItem(position);
            CategoryViewHolder vh = (CategoryViewHolder) holder;

            vh.titleView.setText(item.name);
            vh.themesAdapter.replaceItems(item.themes);
            vh.themesAdapter.notifyDataSetChanged();
            vh.titleView.setOnClickListener(new CategoryClickListener(item.name));

            // Casts the host to ThemeSelectionActivity, so binding under any other host throws
            // ClassCastException.
            ThemeSelectionActivity selectionActivity = (ThemeSelectionActivity)getBaseActivity();
            selectionActivity.notifyThemeUpdated(item.name, vh.themesScroll);
        }

        private class CategoryViewHolder extends Holder {

            private View rootView;

            private TextView titleView;
            private AdaptableHorizontalScrollView themesScroll;
            private SmallThemeAdapter themesAdapter;

            /**
             * Each holder keeps one SmallThemeAdapter for the life of its row; binding swaps the
             * adapter's items instead of creating a new adapter.
             */
            public CategoryViewHolder(View rootView) {
                super(0);

                this.rootView = rootView;
                this.titleView = (TextView) rootView.findViewById(R.id.category_name);
                this.themesScroll = (AdaptableHorizontalScrollView) rootView.findViewById(R.id.category_themes_list);

                this.themesAdapter = new SmallThemeAdapter(activity);
                this.themesScroll.setAdapter(themesAdapter);

                // The listener is tied to this holder's own adapter, so positions always resolve
                // against the category currently bound to the row.
                this.themesScroll.setOnItemClickListener(new ThemeItemClickListener(themesAdapter));
            }

            @Override
            protected View getRootView() {
                return rootView;
            }
        }

        @Override
        protected Holder createViewHolder(int position, ViewGroup parent, LayoutInflater inflater) {
            View itemView = inflater.inflate(R.layout.theme_category_item_list, parent, false);

            return new CategoryViewHolder(itemView);
        }
    }


    /**
     * categories stays null until execute finishes, and also stays null if loadCategories throws.
     */
    protected class CategoryLoadTask extends BroadcastTask {
        private List<ThemeCategory> categories = null;
        public CategoryLoadTask() {
            super();
        }

        public List<ThemeCategory> getCategories() {
            return categories;
        }

        @Override
        public void execute() throws Exception {
            categories = loadCategories();
        }
    }


    /**
     * Executed inline by loadCategories, not started on its own. Account state is always synced
     * first, and a null request means only the sync runs.
     */
    private class ThemeLoadTask extends BroadcastTask {
        private ApiRequest themeRequest;

        private ThemeLoadTask(ApiRequest themeRequest) {
            this.themeRequest = themeRequest;
        }

        @Override
        public void execute() throws Exception {
            loadAccountState();
            if (themeRequest != null) {
                themeRequest.execute();
            }
        }
    }
}
