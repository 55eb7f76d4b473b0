/*
 * Base adapter for a single row type: subclasses build a Holder with its views once, and getView
 * reuses it through the row's tag, calling bindViewHolder on every request. Items live in an owned
 * list that replaceItems refills in place.
 */
package com.brinotro.chocolateime.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinotro.chocolateime.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基于ViewHolder实现的Adapter，简化处理只支持单类型
 * 
 * @param <T>
 *            Bean类型
 */
public abstract class HolderAdapter<T> extends BaseAdapter {

	protected BaseActivity activity;
	protected LayoutInflater inflater;
	/**
	 * Never reassigned here and starts empty; subclasses read it directly.
	 */
	protected List<T> items;

	public HolderAdapter(BaseActivity activity) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.items = new ArrayList<T>();
	}

	/**
	 * Copies the elements into the existing list; null just empties it. There is no
	 * notifyDataSetChanged here, so callers trigger the refresh.
	 */
	public void replaceItems(Collection<T> newData) {
		items.clear();
		if (newData != null) {
			items.addAll(newData);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row takes its holder's root view as convertView and keeps the holder as its tag; a
		// recycled row gets its holder back from that tag, so convertView must come from this
		// adapter.
		if (convertView == null) {
			holder = createViewHolder(position, parent, inflater);
			convertView = holder.getRootView();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		bindViewHolder(position, holder);
		return convertView;
	}

	/**
	 * 创建ViewHolder
	 * 
	 * @param position
	 * @param parent
	 * @param inflater
	 * @return 创建的ViewHolder
	 */
	protected abstract Holder createViewHolder(final int position,
			ViewGroup parent, LayoutInflater inflater);

	/**
	 * 绑定ViewHolder以显示位置对应的数据
	 * 
	 * @param position
	 * @param holder
	 */
	protected abstract void bindViewHolder(final int position, Holder holder);

	/**
	 * Holder
	 */
	public static abstract class Holder {
		/**
		 * Set only through the constructor; getView does not update it.
		 */
		public int position;

		public Holder(int position) {
			this.position = position;
		}

		protected abstract View getRootView();
	}

}
