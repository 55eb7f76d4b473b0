/*
 * Generic base for fragments that show a list through a HolderAdapter; onCreateView returns
 * whatever createContentView builds.
 */
package com.brinotro.chocolateime.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinotro.chocolateime.adapter.HolderAdapter;

public class SimpleListFragment<Adapter extends HolderAdapter> extends BaseFragment {
	
	protected ListView listView;
	protected Adapter adapter;
	
	public static SimpleListFragment newInstance(){
		return new SimpleListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createContentView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onVisible() {
		super.onVisible();
	}
	
	@Override
	public void onHidden() {
		super.onHidden();
	}
	
	/**
	 * The base versions of createAdapter and createContentView return null, so without an override
	 * this fragment has no view and no adapter.
	 */
	protected HolderAdapter createAdapter() {
		return null;
	}

	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
