/*
 * Theme tab that lists online themes, optionally narrowed to a category passed in the arguments.
 * Each fetch builds a request for that category and runs a task that first asks the activity to
 * sync purchase data and then executes the request. The fetch then returns ThemeManager's online
 * themes for the category.
 */
package com.brinotro.chocolateime.fragment;

import android.os.Bundle;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.net.request.ApiRequest;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.theme.ThemeManager;
import com.brinotro.octopusime.R;

import java.util.List;

public class ThemeOnlineFragment extends ThemeSelectionFragment {
	
	public static final String ARG_CATEGORY = "arg.category";

	public static ThemeOnlineFragment newDefaultInstance() {
		// Passes a null category, which onCreate reads back as null.
		return newInstance(null);
	}
	
	public static ThemeOnlineFragment newInstance(String category) {
		Bundle args = new Bundle();
		args.putString(ARG_CATEGORY, category);
		
		ThemeOnlineFragment frag = new ThemeOnlineFragment();
		frag.setArguments(args);
		return frag;
	}
	
	private ApiRequest onlineTask = null;
	
	private String category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
        	// Without arguments the category is null, the same value newDefaultInstance stores.
        	category = null;
        } else {
        	category = args.getString(ARG_CATEGORY);
        }
    }

	@Override
	public String getTitle() {
		return ChocolateIME.appContext.getString(R.string.theme_selection_tab_online);
	}

	@Override
	protected List<CustomThemeEntity> fetchThemes() throws Exception {
    	onlineTask = new CustomThemeEntity.ThemeInfoRequest(false, category);
    	new OnlineLoadTask(onlineTask).execute();
    	
    	return ThemeManager.getOnlineThemes(category);
	}

	/**
	 * With no account it asks the activity to sync purchase data. With an account that has no
	 * token it asks for an auth token instead. With an account that has a token, both flags are
	 * false.
	 */
	private void updateBuyState() throws Exception {
		Account account = Account.getInstance();
		boolean getBuy = account == null;
		boolean getAuthToken = account != null && !account.hasToken();
		getBaseActivity().syncUserData(getBuy, getAuthToken);
	}
	
	/** 加载在线主题的耗时任务 */
	private class OnlineLoadTask extends BroadcastTask {

		private ApiRequest nextTask;
		
		private OnlineLoadTask(ApiRequest nextTask) {
			this.nextTask = nextTask;
		}
		
		@Override
		public void execute() throws Exception {
			// The purchase state sync runs before the theme request, and a null request is
			// skipped.
			updateBuyState();
			if (nextTask != null) {
				nextTask.execute();
			}
		}
		
	}

}
