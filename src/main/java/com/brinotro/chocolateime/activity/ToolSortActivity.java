/*
 * Drives the settings screen where the user picks which candidate-bar tools are enabled and, in a
 * separate sort mode, drags them into order. On startup the stored tool list is loaded, enabled
 * tools are moved ahead of disabled ones, and the list is arranged by the tool sequence from
 * CandidateViewTopContainer. If some tools are missing from that sequence, the stored sort file is
 * deleted and everything is rebuilt. The resulting SparseArrays feed buildItems, which makes the
 * SortItem rows that SortAdapter draws. Selection changes are written back through
 * ToolListSortStore and raise the static changed flag.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.CandidateViewTopContainer;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.account.BaseItem;
import com.brinotro.chocolateime.account.KeyButton;
import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.account.ToolListSortStore.ToolListItem;
import com.brinotro.chocolateime.dragsortlistview.DragSortController;
import com.brinotro.chocolateime.dragsortlistview.DragSortListView;
import com.brinotro.chocolateime.theme2.DefaultTheme;
import com.brinotro.chocolateime.theme2.GoogleTheme;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class ToolSortActivity extends BaseActivity {
    TextView recoveryTitle;
    SortAdapter adapter;
    List<SortItem> items;
    DragSortListView listView;
    /**
     * Keyed by position in the tool sort sequence, so keys can have gaps where a sequence entry
     * matched no tool.
     */
    SparseArray<ToolListItem> sortedTools;
    /**
     * Snapshot used in sort mode to pick row backgrounds and, on back, to overwrite allTools; it
     * aliases allTools after a select-all and is empty after a deselect-all.
     */
    SparseArray<ToolListItem> backupTools;
    /**
     * Every loaded tool, re-partitioned so enabled tools hold the lowest keys and disabled ones
     * follow.
     */
    SparseArray<ToolListItem> allTools;
	Context context;
	Resources resources;
	SettingsItemView selectAllView;
	private TextView customSelectText;
	View.OnClickListener sortClickListener;
	private View.OnLongClickListener recoveryClickListener;
	private CustomDialog dialog;
    
    private DragSortListView.DropListener dropListener = new ToolSortDragListener(this);
    private DragSortListView.RemoveListener removeListener = new ToolSortRemoveListener(this);
    /**
     * These two drawables are shared by every item row rather than copied per row.
     */
    private Drawable normalBackground;
	private Drawable smallPaddingBackground;

    
    /**
     * These drag settings are read only once, in the DragFloatManager constructor, so changing
     * them later does not affect the controller already attached to the list.
     */
    public int removeMode = 0;
    public boolean sortEnabled = false;
    public int dragStartMode = 1;
    public boolean dragEnabled = true;
    public boolean flingRemoveEnabled = true;
	/**
	 * Decides whether the list shows check boxes with header and footer rows, or drag handles
	 * without them.
	 */
	boolean inSortMode = false;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tool_sort);
        initResources();
	}

    /**
     * The dialog is dismissed first so its window does not outlive the activity being destroyed.
     */
    @Override
    public void onDestroy() {
    	if(dialog!=null && dialog.isShowing()){
    		dialog.dismiss();
    	}
    	super.onDestroy();
    }
    
    private void initResources() {
        context = this;
        resources = getResources();
		initTitleBar();
		recoveryTitle = (TextView)findViewById(R.id.tool_sort_recovery_title);
		normalBackground = resources.getDrawable(R.drawable.ic_topcontainer_item_bg_def);
		smallPaddingBackground = resources.getDrawable(R.drawable.ic_topcontainer_item_bg_def_small_padding);
		normalBackground.clearColorFilter();
		smallPaddingBackground.clearColorFilter();
		listView = (DragSortListView)findViewById(R.id.list_tool_sort);
		// The order matters: partitioning must come before orderByToolSeq, because both walk the
		// array by keys 0..size-1.
		allTools = ToolListSortStore.getInstance().loadToolList();
		allTools = moveEnabledFirst(allTools);
		sortedTools = orderByToolSeq(allTools);
		// A smaller sortedTools means some tool index was absent from the sort sequence; the
		// stored sort file is then deleted so the list can be rebuilt from the loader's state.
		if(sortedTools.size()!=allTools.size())
		{
			//清理工具排序记录的文件
			FileUtils.deleteFile(StoragePaths.getFilesPath() + "tool_list_sort.json");
			// The select-all preference is also cleared, because the header switch reads it when
			// drawn.
			AppSettings.putBoolean("tool_sort_sellect_all", false);
			allTools = ToolListSortStore.getInstance().loadToolList();
			allTools = moveEnabledFirst(allTools);
			sortedTools = orderByToolSeq(allTools);
		}
		items = buildItems(sortedTools);
		adapter = new SortAdapter(items);
		listView.setAdapter(adapter);
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		// The same controller serves as the float view manager and as the touch listener, so
		// touches reach it before the list handles them.
		floatManager = new DragFloatManager(listView);
		listView.setFloatViewManager(floatManager);
		listView.setOnTouchListener(floatManager);
		// Dragging and the recovery title are both available only in sort mode.
		listView.setDragEnabled(inSortMode);
		if(!inSortMode){
			recoveryTitle.setVisibility(View.GONE);
		}else{
			recoveryTitle.setVisibility(View.VISIBLE);
		}
		recoveryTitle.setOnClickListener(new ToolSortClickListener(this));
	}
    
	private void initTitleBar(){
		sortClickListener = new ToolSortSelectToggleClickListener(this);
		recoveryClickListener = new ToolSortLongClickListener(this);
		initActionBar(resources.getString(R.string.title_activity_tool_sort),false,true,0,resources.getString(R.string.title_tool_sort_right_sort),sortClickListener );
		setRightLongClickListener(recoveryClickListener);
	}
	
	/**
	 * Any dialog already on screen is dismissed before a new one is built, so only one shows and
	 * the field always points to the newest one for onDestroy.
	 */
	final void showRecoveryDialog(){    	
    	if(dialog!=null){
    		if(dialog.isShowing()){
    			dialog.dismiss();
    		}
    	}
    	dialog=new CustomDialog(context);
    	dialog.setMessage(resources.getString(R.string.tool_sort_recovery_default_title));
    	dialog.showMessage(resources.getString(R.string.tool_sort_recovery_default_message));
    	dialog.setPositiveButton(R.string.ok,new ToolSortResetConfirmListener(this));
    	dialog.setNegativeButton(R.string.cancel, new ToolSortResetDismissListener(this));
    	dialog.show();
	}

    
	final void showRecoverySortDialog(){    	
    	if(dialog!=null){
    		if(dialog.isShowing()){
    			dialog.dismiss();
    		}
    	}
    	dialog=new CustomDialog(context);
    	dialog.setMessage(resources.getString(R.string.tool_sort_recovery_sort_default_title));
    	dialog.showMessage(resources.getString(R.string.tool_sort_recovery_sort_default_message));
    	dialog.setPositiveButton(R.string.ok,new ToolSortSortResetListener(this));
    	dialog.setNegativeButton(R.string.cancel, new ToolSortCancelListener(this));
    	dialog.show();
	}

	/**
	 * Outside sort mode the rows get an extra first "open all" row and an extra last "restore
	 * default" row, which getItemViewType and getView rely on. For three tools, that gives five
	 * rows: header, three tools, footer.
	 */
	List<SortItem>buildItems(SparseArray<ToolListItem>tools){
    	List<SortItem>items = new ArrayList<SortItem>();
    	if(!inSortMode){
    		items.add(new SortItem(resources.getString(R.string.tool_sort_open_all), true, null));
    	}    
    	
    	for(int i=0;i<tools.size();i++){
    		ToolListItem toolItem = tools.get(i);
    		// get(i) looks up by key, so a gap left by orderByToolSeq returns null and that row is
    		// skipped.
    		if(toolItem==null){
    			continue;
    		}
    		// The tool's item index selects both its title string and its icon row.
    		items.add(new SortItem (resources.getString(BaseItem.TOOL_TITLES[toolItem.getItemIndex()]),
    				toolItem.getAddStatus(),loadToolIcon(toolItem.getItemIndex()) ) );
    	}
    	if(!inSortMode){
    		items.add(new SortItem(resources.getString(R.string.tool_sort_recovery_default_item_title), true, null));
    	}
    	
    	return items;
    	
    }
	
    private Drawable loadToolIcon( int item ) {
        int[][] idModes = KeyboardTheme.useDefaultTheme ? DefaultTheme.topContainerIcons : GoogleTheme.topContainerIcons;
        // A new mutable drawable is made from the shared constant state, so clearing its color
        // filter does not change the same icon elsewhere.
        Drawable icon = pickIconDrawable( idModes, item ).getConstantState().newDrawable().mutate();
        icon.clearColorFilter();
        return icon;
    }
    
    /**
     * iconMode picks the row of the icon table, and the column is chosen by the tool's current
     * switch state. Tools 10, 11 and 13 use column 1 when their switch is on, and every other tool
     * uses column 0.
     */
    private Drawable pickIconDrawable( int[][] idsModes, int iconMode ) {
        int icon = 0;
        // Tools whose icon depends on a switch state use the second icon when it is on
        switch ( iconMode ) {
        case 10:
            icon = ( AppSettings.isTcInputSwitcherStatus() ) ? 1 : 0;
            break;
        case 11:
            icon = ( AppSettings.isNightMode() ) ? 1 : 0;
            break;
        case 12:
            // Here the stored cloud input mode value is used directly as the column, so it must be
            // within that row's length.
            icon = AppSettings.getCloudInputMode();
            break;
        case 13:
            icon = ( AppSettings.isSceneSensitiveStatus() ) ? 1 : 0;
            break;
        default:
            icon = 0;
            break;
        }
        return resources.getDrawable( (idsModes[iconMode])[icon]);
    }

    /**
     * Builds a compact array of only the enabled tools, re-keyed from 0 in their original order;
     * for example {0:A on, 1:B off, 2:C on} gives {0:A, 1:C}.
     */
    SparseArray<ToolListItem>filterEnabled(SparseArray<ToolListItem> tools){
    	List<ToolListItem>allItems = new ArrayList<ToolListItem>();
    	ToolListItem toolItem;
    	for(int i=0;i<tools.size();i++){
    		toolItem = tools.get(i);
    		if(toolItem.getAddStatus()){
    			allItems.add(toolItem);
    		}
    	}

    	int itemCount = allItems.size();
    	SparseArray<ToolListItem>returnItems = new SparseArray<ToolListItem>(itemCount);
    	
    	for(int i=0;i<itemCount;i++){
    		returnItems.put(i, allItems.get(i));
    	}
    	
    	return returnItems;
    }
    
    /**
     * Overwrites the first backupItems.size() slots of allItems in place (by index), taking each
     * value from backupItems by key. allItems must hold at least that many entries. The same array
     * is returned.
     */
    SparseArray<ToolListItem>copyValues(SparseArray<ToolListItem>allItems,SparseArray<ToolListItem>backupItems){
    	int itemCount = backupItems.size();
    	
    	for(int i=0;i<itemCount;i++)
    	{
    		allItems.setValueAt(i, backupItems.get(i));
    	}

    	return allItems;
    }
    
    
    
    /**
     * A stable partition with enabled tools first: {0:A off, 1:B on, 2:C off, 3:D on} becomes
     * {0:B, 1:D, 2:A, 3:C}. Input keys are assumed to be 0..size-1, because values are read with
     * get(key).
     */
    SparseArray<ToolListItem>moveEnabledFirst(SparseArray<ToolListItem> tools){
    	int itemCount = tools.size();
    	SparseArray<ToolListItem>allItems = new SparseArray<ToolListItem>(itemCount);
    	ToolListItem tool;
    	List<ToolListItem>disabledItems = new ArrayList<ToolListItem>();
    	int pos = 0;
    	for(int i =0;i<itemCount;i++){
    		tool = tools.get(i);
    		if(tool.getAddStatus()){
    			allItems.put(pos++, tools.get(i));
    		}else{
    			disabledItems.add(tools.get(i));
    		}
    	}
    	

    	// Disabled tools continue from pos, the first key after the last enabled one.
    	for(int i=0;i<disabledItems.size();i++)
    	{
    		allItems.put(i+pos, disabledItems.get(i));
    	}

    	return allItems;
    }
    
    /**
     * Each sequence entry's tool is stored under that entry's position. For sequence [5,2,9] with
     * only tools 5 and 9 present, the result is {0:T5, 2:T9} with size 2. initResources compares
     * this size with allTools.
     */
    SparseArray<ToolListItem> orderByToolSeq(SparseArray<ToolListItem> allTools){
    	int[]seq = CandidateViewTopContainer.getToolListSortSeq();
    	int count = allTools.size();
    	SparseArray<ToolListItem>sortedItems = new SparseArray<ToolListItem>(seq.length);
    	for(int i=0;i<seq.length;i++){
    		int itemIndex = seq[i];
    		for(int j=0;j<count;j++){
    			ToolListItem itemTool = allTools.get(j);
    			if(itemTool.getItemIndex()==itemIndex){
    				sortedItems.put(i, itemTool);
    				break;
    			}
    		}
    	}
    	return sortedItems;
    }
    
    /**
     * Same lookup as orderByToolSeq, but matches get consecutive keys, so for [5,2,9] with tools 5
     * and 9 the result is {0:T5, 1:T9}.
     */
    final SparseArray<ToolListItem> orderByToolSeqCompact(SparseArray<ToolListItem> allTools){
    	int[]seq = CandidateViewTopContainer.getToolListSortSeq();
    	int count = allTools.size();
    	SparseArray<ToolListItem>sortedItems = new SparseArray<ToolListItem>(count);
    	int pos = 0;
    	for(int i=0;i<seq.length;i++){
    		int itemIndex = seq[i];
    		for(int j=0;j<count;j++){
    			ToolListItem itemTool = allTools.get(j);
    			if(itemTool.getItemIndex()==itemIndex){
    				sortedItems.put(pos++, itemTool);
    				break;
    			}
    		}
    	}
    	return sortedItems;
    }
    /**
     * Sets every tool's add status in both sortedTools and allTools, rebuilds the rows, persists
     * allTools and raises the changed flag.
     */
    final void selectAll(boolean selectAll) {
    	int count = sortedTools.size();
    	ToolListItem tool;
    	for(int i=0;i<count;i++){

    		tool = sortedTools.get(i);
    		tool.setAddStatus(selectAll);
    		sortedTools.put(i, tool);
    		tool = allTools.get(i);
    		tool.setAddStatus(selectAll);
    		allTools.setValueAt(i, tool);
    	}

    	// Selecting all makes backupTools the same array as allTools, not a copy, so later edits
    	// to allTools show through it.
    	if(selectAll){
    		backupTools = allTools;
    	}else{
    		backupTools = new SparseArray<ToolListItem>();
    	}
    	items = buildItems(sortedTools);
    	adapter.setItems(items);
    	adapter.notifyDataSetChanged();
    	ToolListSortStore.getInstance().saveToolList(allTools);
    	changed = true;
    }

    /**
     * Matches tools by item index, not by position, then re-partitions so a newly enabled tool
     * moves into the enabled block; the caller gets the new array, which is also stored in
     * allTools.
     */
    SparseArray<ToolListItem> updateToolStatus(ToolListItem toolItem, boolean added){
    	for(int i=0;i<allTools.size();i++){
    		if(toolItem.getItemIndex()==allTools.get(i).getItemIndex()){
    			ToolListItem tool = allTools.get(i);
    			tool.setAddStatus(added);
    			allTools.setValueAt(i, tool);
    		}
    	}
    	allTools = moveEnabledFirst(allTools);
    	return allTools;
    }
    
    /**
     * Drag controller for the list, tied to the row's sort-icon layout and to the activity's drag
     * setting fields.
     */
    private class DragFloatManager extends DragSortController {
        DragSortListView listView;
    	public DragFloatManager(DragSortListView listView) {
			super(listView);
			d( R.id.lin_tool_sort_item_sort_icon );
	        b( sortEnabled );
	        a( dragEnabled );
	        b( removeMode );
	        c( dragStartMode );
	        this.listView=listView;
		}

		@Override
		public View a(int position) {
			View v = adapter.getView( position, null, listView );
	        if(getThemeResId() != R.style.google_theme ) {
	            v.setBackgroundColor(Color.WHITE);
	        } else {
	            v.setBackgroundColor( Color.GRAY );
	        }
	        return v;
		}

		@Override
		public void a(View floatView) {
			
		}

        @Override
        public int a(MotionEvent ev) {
            // Allows user to cancel a drag by dragging the views to the right of the
            // ListView                        
            int x = (int) ev.getX();
            // The base controller's position is used only while the touch is still inside the
            // list's width.
            int itemPos = super.c( ev );

            int width = listView.getWidth();
            if ( x >= width ) {
                return -1;
            }
            return itemPos;
        }
	}
    
    /**
     * Created in initResources before it is attached to the list view.
     */
    private DragSortController floatManager;
    

    /**
     * Holds a row's child views in the view tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
    	private ImageView icon;
    	private TextView title;
    	private CheckedTextView checkBox;
    	private LinearLayout sortIconLayout;
    	private ImageView sortIcon;    	
    }
    
    /**
     * Chooses among three row layouts by position, and reads tool data for the backgrounds from
     * the activity's sortedTools or backupTools.
     */
    public class SortAdapter extends ArrayAdapter<SortItem> {
        final ToolSortActivity outer = ToolSortActivity.this;
    	private final int TYPE_COUNT = 3;
    	private final int TYPE_ITEM = 0;
    	private final int TYPE_LAST = 1;
    	private final int TYPE_OPEN_ALL = 2;

        private List<SortItem> items;
        private int viewType = 2;
        public SortAdapter(List<SortItem> items) {
            super( ToolSortActivity.this, R.layout.tool_sort_list_item, R.id.tool_sort_item_title, items);
            this.items=items;
        }

        /**
         * Replaces only this adapter's own list reference; the list given to the ArrayAdapter
         * constructor is not changed here.
         */
        public void setItems(List<SortItem>items){
        	this.items=items;
        }
        
        @Override
        public int getViewTypeCount() {
        	return TYPE_COUNT;
        }
        
        /**
         * The header and footer types exist only outside sort mode; in sort mode every row is a
         * plain tool row.
         */
        @Override
        public int getItemViewType(int position) {

        	if(!inSortMode && position==0){
        		return TYPE_OPEN_ALL;
        	}
        	else if(!inSortMode && position==items.size()-1){
        		return TYPE_LAST;
        	}
        	else{
        		return TYPE_ITEM;
        	}
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	viewType = getItemViewType(position);
        	View view ;
        	// The header is inflated fresh each time, and its switch state comes from the stored
        	// select-all preference.
        	if(viewType == TYPE_OPEN_ALL){
        		view = LayoutInflater.from(context).inflate(R.layout.tool_sort_open_all_layout, null);
        		selectAllView = (SettingsItemView) view.findViewById(R.id.rel_select_all);
        		customSelectText = (TextView) view.findViewById(R.id.text_custom_select);
        		selectAllView.setChecked(AppSettings.getBoolean("tool_sort_sellect_all", false));
        		selectAllView.setOnClickListener(new ToolSortSelectAllClickListener(this) );
        		view.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, UiUtils.dpToPixels( 98.0f ) ) );        		
        	}
        	else if(viewType == TYPE_ITEM){
        		view = super.getView( position, convertView, parent );
        		ViewHolder holder = new ViewHolder();
        		// A recycled row already carries its holder in the tag; a newly inflated row gets
        		// one built and attached.
        		if( view == convertView || view == null) {
        			holder = (ViewHolder)view.getTag();
        		}
        		else{
        			holder.icon = (ImageView) view.findViewById(R.id.tool_sort_item_icon);
        			holder.title = (TextView) view.findViewById(R.id.tool_sort_item_title);
        			holder.checkBox = (CheckedTextView) view.findViewById(R.id.tool_sort_item_checkbox);
        			holder.sortIconLayout = (LinearLayout) view.findViewById(R.id.lin_tool_sort_item_sort_icon);
        			holder.sortIcon = (ImageView) view.findViewById(R.id.tool_sort_item_sort_icon);
        			
        			view.setTag(holder);
        		}

        		SortItem item = items.get(position);
        		// Outside sort mode the first row is the "open all" row
        		if(!inSortMode){
        			position = position-1;
        		}
        		holder.icon.setImageDrawable(item.getIcon());
        		// The row index has been shifted to a tool index here, so row 3 outside sort mode
        		// reads sortedTools key 2. Tools that KeyButton marks as special codes get the
        		// small-padding background.
        		if(!inSortMode&&isDefaultEnabled(sortedTools.get(position).getItemIndex())){
        			holder.icon.setBackgroundDrawable(smallPaddingBackground);
        		}
        		else if(inSortMode&&isDefaultEnabled(backupTools.get(position).getItemIndex())){
        			holder.icon.setBackgroundDrawable(smallPaddingBackground);
        		}else{
        			holder.icon.setBackgroundDrawable(normalBackground);
        		}
				holder.title.setText(item.getTitle());
				holder.sortIcon.setImageDrawable(KeyboardTheme.sortIconDrawable);
				if(!inSortMode){
					holder.sortIconLayout.setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(item.isChecked());
					// The check listener receives the shifted tool index, not the row index.
					holder.checkBox.setOnClickListener(new ToolSortItemCheckClickListener(this, position)  );
				}
				else{
					holder.checkBox.setVisibility(View.GONE);
	    			holder.sortIconLayout.setVisibility(View.VISIBLE);

				}
				view.getBackground().setLevel(3000);
        		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)resources.getDimension(R.dimen.settings_item_view_height)));
        	}
        	
        	else{
        		// The footer row is also inflated fresh for each call, at a fixed 60dp height.
        		view = LayoutInflater.from(context).inflate(R.layout.tool_sort_recovery_layout, null);
        		TextView tv = (TextView) view.findViewById(R.id.tool_sort_item_title);
        		tv.setOnClickListener(new ToolSortRefreshClickListener(this));
         		view.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, UiUtils.dpToPixels( 60.0f ) ) );
       }
        	return view;
		}		
    }



	/**
	 * The flag is static, so it stays set after this activity is gone until setChanged clears it.
	 */
	public static boolean isChanged() {
		return changed;
	}


	public static void setChanged(boolean changed) {
		ToolSortActivity.changed = changed;
	}
	static boolean changed = false;
	/**
	 * Row data for the adapter; header and footer rows carry no icon and are always checked.
	 */
	public class SortItem {
		public String title;
		public boolean checked;
		public Drawable icon;
		
		public SortItem(String title,boolean checked,Drawable icon){
			this.title = title;
			this.checked = checked;
			this.icon = icon;
		}

		public String getTitle() {
			return title;
		}

		public boolean isChecked() {
			return checked;
		}

		public Drawable getIcon() {
			return icon;
		}
		
	}
	
	/**
	 * A tool counts as enabled by default when KeyButton treats its item index as a special code.
	 */
	public boolean isDefaultEnabled(int itemIndex){
		return KeyButton.isSpecialCode(itemIndex);	
	}

	  

    /**
     * Deletes the store's sort file rather than writing it, and raises the changed flag.
     */
    public static void saveToolSort(){
    	String  filePath =  ToolListSortStore.getInstance().getFilePath();
    	FileUtils.deleteFile(filePath);
    	changed = true;
     }


    @Override
    public void onBackPressed() {
    	// In sort mode, back leaves sort mode instead of closing the screen: allTools is restored
    	// from backupTools, the rows are rebuilt with header and footer, the title bar is restored
    	// and dragging is turned off.
    	if(inSortMode){
    		inSortMode = !inSortMode;
			allTools = copyValues(allTools,backupTools);
			items = buildItems(sortedTools);
			if(!inSortMode){
				recoveryTitle.setVisibility(View.GONE);
			}else{
				recoveryTitle.setVisibility(View.VISIBLE);
			}
    		setRightVisibility(View.VISIBLE);
			initActionBar(resources.getString(R.string.title_activity_tool_sort),false,true,0,resources.getString(R.string.title_tool_sort_right_sort),sortClickListener );
			listView.setDragEnabled(inSortMode);
			// A new adapter is set rather than updating the old one, so the list picks up the new
			// item list and the row-type rules for the current mode.
			adapter = new SortAdapter(items);
			listView.setAdapter(adapter);
    	}
    	else{
	    	super.onBackPressed();
    	}
    }
}
