/*
 * Shows the user's saved GIF expressions from GifManager in a drag-sortable list, where rows can
 * be checked and then deleted together. onCreateView wires the views, and onActivityCreated
 * registers a broadcast receiver once for the GIF download and sync actions. onResume rebuilds the
 * adapter through refreshList. The adapter works on its own copy of GifManager's list, and
 * selectedUrls decides both the row checkboxes and whether the delete button is enabled. Deletion
 * always goes through a confirmation dialog first.
 */
package com.brinotro.chocolateime.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.dragsortlistview.DragSortController;
import com.brinotro.chocolateime.dragsortlistview.DragSortListView;
import com.brinotro.chocolateime.net.request.GifList.GifItem;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.RoundedCornersImage;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏表情
 */
public class ExpressionMyFragment extends BaseFragment implements View.OnClickListener{

	private TextView emptyView;	
	DragSortListView expressionList;
	ExpressionMyAdapter expressionAdapter;
	/**
	 * Holds the image URLs of checked rows; getView compares against the URL after prependBaseUrl,
	 * so entries must be stored in that prefixed form to show as checked.
	 */
	List<String> selectedUrls = new ArrayList<String>();
	Button deleteButton;	
	private BroadcastReceiver expressionReceiver;
    private DragSortController floatViewManager;
    /**
     * sortEnabled, removeEnabled, sortDirection and sortMode are read once, when DragFloatManager
     * is built in initViews; changing them afterwards does not reach that controller.
     */
    public boolean sortEnabled = false;
    public int sortMode = 1;
    public boolean removeEnabled = true;
    public boolean dragEnabled = true;
    public int sortDirection = 0;

	public static ExpressionMyFragment newInstance() {
		return new ExpressionMyFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View expressionView = inflater.inflate(R.layout.expression_my, container, false);
		initViews(expressionView);
		return expressionView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.DOWNLOAD_GIF_INFO");
		filter.addAction("android.intent.action.SYNCH_GIF_INFO");
		// The null check keeps a repeated onActivityCreated, such as after the view is recreated,
		// from registering a second receiver; the receiver is unregistered only in onDestroy.
		if (expressionReceiver == null) {
			expressionReceiver = new ExpressionMyReceiver(this);
			GifManager.broadcastManager.registerReceiver(expressionReceiver, filter);
		}
	}
	
	@Override
	public void onResume() {
		refreshList(true);
		super.onResume();
	}
	
	/**
	 * needRecreate true builds a fresh adapter and sets it on the list; false copies GifManager's
	 * current list into the existing adapter and notifies it, and does nothing if no adapter
	 * exists yet. The delete button is enabled only when the list is non-empty and at least one
	 * URL is selected, so 5 GIFs with 0 selected leaves it disabled.
	 */
	void refreshList(boolean needRecreate) {
		if(GifManager.getInstance().getGifList().size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			expressionList.setVisibility(View.GONE);
			deleteButton.setEnabled(false);
		} else {
			emptyView.setVisibility(View.GONE);
			expressionList.setVisibility(View.VISIBLE);
			if(selectedUrls.size() == 0) {
				deleteButton.setEnabled(false);
			} else {
				deleteButton.setEnabled(true);
			}
		}
		if(needRecreate) {
			expressionAdapter = new ExpressionMyAdapter(GifManager.getInstance().getGifList());	
			expressionList.setAdapter(expressionAdapter);
		} else {
			if(expressionAdapter != null) {
				expressionAdapter.setItems(GifManager.getInstance().getGifList());
				expressionAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		GifManager.broadcastManager.unregisterReceiver(expressionReceiver);
		super.onDestroy();
	}
	
	private void initViews(View v) {
		emptyView = (TextView) v.findViewById(R.id.expression_my_load_result);
	
		deleteButton = (Button) v.findViewById(R.id.expression_my_delete_bt);
		deleteButton.setOnClickListener(this);	
		deleteButton.setEnabled(false);
		
		expressionList = (DragSortListView)v.findViewById(R.id.expression_my_list_id);
		expressionList.setOnItemClickListener(new ExpressionMyItemClickListener(this));
		
		// dropListener and removeListener are field initializers, so they are already set by the
		// time onCreateView calls initViews.
		expressionList.setDropListener(dropListener);
		expressionList.setRemoveListener(removeListener);
		
        // The same controller serves as float-view manager and touch listener so it sees the
        // touches that start a drag; it takes the flag fields as they are at this moment.
        floatViewManager = new DragFloatManager(expressionList);
    	expressionList.setFloatViewManager(floatViewManager);
        expressionList.setOnTouchListener(floatViewManager);
        expressionList.setDragEnabled(true);
        
        expressionList.setOnItemClickListener(new ExpressionMyItemSelectListener(this));

	}
	
    private DragSortListView.DropListener dropListener =
        new ExpressionMyDragListener(this);
    
    private DragSortListView.RemoveListener removeListener =
        new ExpressionMyRemoveListener(this);

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.expression_my_delete_bt: {
			// Pressing the button only asks for confirmation; the delete itself is left to the
			// positive button's listener.
			CustomDialog deleteConfirm = new CustomDialog(getBaseActivity());
			deleteConfirm.setTitle(R.string.prompt);
			deleteConfirm.showMessageRes(R.string.expression_delete_hint);
			deleteConfirm.setPositiveButton(R.string.ok, new ExpressionMyDeleteConfirmListener(this));
			deleteConfirm.setNegativeButton(R.string.cancel, new ExpressionMyDeleteCancelListener(this));
			deleteConfirm.show();
		}
			break;
		default: 
			break;
		
		}
	}

	/**
	 * Keeps its own copy of the list it is given, so later changes to GifManager's list show up
	 * only after setItems or a new adapter.
	 */
	class ExpressionMyAdapter extends BaseAdapter {
		List<GifItem> items = new ArrayList<GifItem>();
		public ExpressionMyAdapter(List<GifItem> initItems) {
			items.clear();
			items.addAll(initItems);
		}
		
		public void setItems(List<GifItem> initItems) {
			items.clear();
			items.addAll(initItems);
		}
		
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Matches when the given URL contains the item's zip URL as a substring. The first match
		 * wins, -1 means no match, and a null url throws.
		 */
		public int findPositionByUrl(String url) {
			for(int i = 0; i < items.size(); i++) {
				if(url.contains(items.get(i).getZipUrl())) {
					return i;
				}
			}
			return -1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
	        ExpressionItemHolder holder = null;
	        if (convertView == null) {
	            holder = new ExpressionItemHolder();
	            // Inflating once and caching the children in a holder tag means findViewById runs
	            // only for new rows; the sort icon drawable is set here because it is the same for
	            // every row.
	            convertView = ChocolateIME.layoutInflater.inflate(R.layout.expression_my_item,
	                    null);
	            holder.thumbImage = (RoundedCornersImage) convertView.findViewById(R.id.expression_my_thumb);
	            holder.nameText = (TextView) convertView.findViewById(R.id.expression_my_name);
	            holder.checkBox = (CheckBox) convertView.findViewById(R.id.expression_checkBox);
	            holder.sortIcon = (ImageView) convertView.findViewById(R.id.expression_sort_item_sort_icon);
	            holder.sortIcon.setImageDrawable(KeyboardTheme.sortIconDrawable);
	            convertView.setTag(holder);
	        } else {
	            holder = (ExpressionItemHolder) convertView.getTag();
	        }
	        String imageUrl = UiUtils.prependBaseUrl(items.get(position).getImageUrl(), "http://");
	        String imageText = items.get(position).getName();
	        holder.nameText.setText(imageText);
	        ThemeImageLoader.getInstance(ChocolateIME.appContext).display(holder.thumbImage, imageUrl, R.drawable.gif_default_for_candidate);
	        // Both branches set the checkbox because a recycled row still carries the checked
	        // state of the item it showed before.
	        if(selectedUrls.contains(imageUrl)) {
	            holder.checkBox.setChecked(true);
	        } else {
	        	holder.checkBox.setChecked(false);
	        }
	        
	        return convertView;
	    }
	}
	
	private static class ExpressionItemHolder {
		RoundedCornersImage thumbImage;
		TextView nameText;
		CheckBox checkBox;
		ImageView sortIcon;
	}

    /**
     * Supplies the drag visuals for the list: the floating row is a new copy of the adapter's row,
     * and a drag starts only from a touch inside the list width.
     */
    private class DragFloatManager extends DragSortController {
        DragSortListView dragListView;

        public DragFloatManager(DragSortListView dslv) {
            super(dslv);
            d(R.id.expression_sort_item_sort_icon);
            b(sortEnabled);
            a(removeEnabled);
            b(sortDirection);
            c(sortMode);
            dragListView = dslv;
        }

        @Override
        public View a(int position) {
            // A null convertView forces a new row, so the floating copy never shares a view with a
            // visible row; it is given a solid white background regardless of the row's own.
            View v = expressionAdapter.getView(position, null, dragListView);

            v.setBackgroundColor(Color.WHITE);

            return v;
        }

        @Override
        public void a(View floatView) {
        }

        /**
         * Rejects touches at or beyond the right edge of the list.
         */
        @Override
        public int a(MotionEvent ev) {
            int position = super.c(ev);
            int width = dragListView.getWidth();
            // With a list 720 pixels wide, for example, a touch at x 720 returns -1 even when
            // super.c found a row.
            return (int) ev.getX() >= width ? -1 : position;
        }
    }
}
