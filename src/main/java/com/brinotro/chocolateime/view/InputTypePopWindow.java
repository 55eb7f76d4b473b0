/*
 * Shows a grid popup of keyboard input types and switches the IME keyboard when a cell is tapped.
 * There are three Chinese items, then two English items and a handwriting item. The popup reads
 * the current keyboard type from the IME into inputType. An inner adapter builds the six
 * InputTypeItem cells and marks the one whose type matches. Each cell gets an
 * InputTypeClickListener that maps its view id to an IME switch call. On a mode change inputType
 * must be refreshed before the adapter reloads, so the highlight follows the current keyboard.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.handwriting.HandwritingManager;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class InputTypePopWindow extends BasePopupWindow2
{
    /**
     * Content view of the popup; its height also sets each cell's minimum height in getView.
     */
    private GridView gridView;
    /**
     * Themed icon background, color-filtered once in the constructor; under the first theme each
     * cell gets its own copy of it.
     */
    private Drawable keyBackground;
    /**
     * Keyboard type the IME reported at the last updateInputType call; InputTypeItem.isSelected
     * and the click handler compare against it.
     */
    private int inputType;
    private InputTypeAdapter adapter;

    /**
     * Order matters: inputType is read before the adapter is created, so the first binding of
     * cells already highlights the current keyboard.
     */
    public InputTypePopWindow( Context context, LatinIME app, int height, int alpha )
    {
        super( context, app, height, alpha );

        keyBackground = KeyboardTheme.inputTypeIconBackground;
        UiUtils.applyColorFilterToDrawable( keyBackground );
        this.updateInputType();

        LayoutInflater inflater = LayoutInflater.from( context );
        gridView = (GridView) inflater.inflate( R.layout.top_popup_view_new, null );
        adapter = new InputTypeAdapter();
        gridView.setAdapter( adapter );
        setContentView( gridView );
    }

    /**
     * Falls back to the configuration locale when the IME has no language setting. The flag passed
     * to getKeyboardType is false only for the exact string "en", so "zh_CN" and even "en_US" pass
     * true.
     */
    private void updateInputType()
    {
        String locale = this.ime.getLanguageSetting();
        if( locale == null )
        {
            locale = this.resources.getConfiguration().locale.toString();
        }
        inputType = this.ime.getKeyboardType( !locale.equals( "en" ) );
    }

    /**
     * Reapplies the themed popup background before the base refresh, then rebinds the cells so
     * they pick up theme values; the null check lets this run before the adapter exists.
     */
    @Override
    public void refresh()
    {
        super.setBackground( KeyboardTheme.inputTypePopupBackground );
        super.refresh();
        if( adapter != null )
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    /**
     * 切换输入法的时候遍历所有可选的输入类型,更新当前选中的按钮
     */
    public void onInputModeChanged( boolean viewModeChanged )
    {
        // Unlike refresh, this has no null check and needs the adapter to exist; updateInputType
        // must come first so that reloadItems rebinds cells against the new type.
        this.updateInputType();
        adapter.reloadItems();
    }

    /**
     * One grid cell: the view id picks the IME call in InputTypeClickListener, a labelResId of 0
     * marks a disabled cell, and useChinese chooses the fallback keyboard for ids the switch does
     * not list.
     */
    private class InputTypeItem
    {
        int viewId;
        int labelResId;
        int inputType;
        boolean useChinese;
        private Drawable iconDrawable;

        public InputTypeItem(int viewId, int labelResId, Drawable iconDrawable, int inputType, boolean useChinese)
        {
            this.viewId = viewId;
            this.labelResId = labelResId;
            this.iconDrawable = iconDrawable;
            this.inputType = inputType;
            this.useChinese = useChinese;
        }

        public InputTypeItem()
        {
        }
        
        /**
         * Compares against the popup's current inputType, so with inputType 7 only the English
         * 26-key item is highlighted.
         */
        public boolean isSelected()
        {
            return this.inputType == InputTypePopWindow.this.inputType;
        }
        
    }

    /**
     * Backs the grid with a list rebuilt from getChineseItems and then getEnglishItems, so grid
     * positions 0 to 5 follow that order.
     */
    private class InputTypeAdapter extends BaseAdapter
    {
        private List<InputTypeItem> items;
        private LayoutInflater inflater;

        @Override
        public Object getItem( int position )
        {
            return getInputItem( position );
        }

        public InputTypeAdapter()
        {
            this.items = new ArrayList<InputTypeItem>();
            this.inflater = KeyboardTheme.createInflater( InputTypePopWindow.this.context );
            reloadItems();
        }
        
        public void reloadItems()
        {
            // Clears before refilling so that repeated reloads keep six items instead of appending
            // duplicates.
            if( this.items != null && items.size() > 0 )
            {
                items.clear();
            }
            this.items.addAll( getChineseItems() );
            this.items.addAll( getEnglishItems() );

            notifyDataSetChanged();
        }

        public int getCount()
        {
            return this.items.size();
        }

        public InputTypeItem getInputItem( int position )
        {
            return this.items.get( position );
        }

        public long getItemId( int position )
        {
            return position;
        }

        /**
         * Uses holder reuse: styling that does not depend on the item (size, font, color,
         * background) is applied only when a cell view is first inflated. Listener, content,
         * enabled state and height are set on every bind.
         */
        public View getView( int position, View convertView, ViewGroup parent )
        {
            InputTypeViewHolder holder;
            if( convertView == null )
            {
                holder = new InputTypeViewHolder();
                convertView = this.inflater.inflate( R.layout.input_type_popup_window_item, parent, false );
                holder.container = convertView.findViewById( R.id.input_type_item_container );
                holder.iconWrapper = (RelativeLayout) convertView.findViewById( R.id.input_type_item_icon_wrapper );
                holder.icon = (ImageView) convertView.findViewById( R.id.input_type_item_icon );
                holder.label = (TextView) convertView.findViewById( R.id.input_type_item_label );

                // Caps the icon at half the popup height plus 6 dp.
                holder.icon.setMaxHeight( getHeight() / 2 + UiUtils.dpToPixels( (float) 6 ) );
                holder.label.setTypeface( InputTypePopWindow.this.app.getTypeface( true ) );
                holder.label.setTextSize( LatinIME.scaleTextSize( 12 ) );
                holder.label.setTextColor( KeyboardTheme.inputTypeLabelColor );

                // The first theme puts the key background behind each icon and uses newDrawable so
                // every cell gets its own Drawable instance; other themes instead fix the icon at
                // 40 dp square.
                if( KeyboardTheme.isFirstTheme )
                {
                    holder.iconWrapper.setBackgroundDrawable( InputTypePopWindow.this.keyBackground.getConstantState().newDrawable() );
                }
                else
                {
                    ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
                    params.width = params.height = UiUtils.dpToPixels( (float) 40 );
                    holder.icon.setLayoutParams( params );
                }

                // The inflated cell background takes the popup's alpha and the color filter.
                Drawable background = convertView.getBackground();
                if( background != null )
                {
                    background.setAlpha( InputTypePopWindow.this.alpha );
                    UiUtils.applyColorFilterToDrawable( background );
                }

                convertView.setTag( holder );
            }
            else
            {
                holder = (InputTypeViewHolder) convertView.getTag();
            }

            InputTypeItem item = getInputItem( position );
            convertView.setSoundEffectsEnabled( false );
            // A new listener is set on each bind because a recycled view may now show a different
            // item.
            convertView.setOnClickListener( new InputTypeClickListener( item.viewId, item.useChinese ) );

            // Cells with a label resource show icon, label and selected state; all six listed
            // items have one, so the else branch only applies to an item without a label id.
            if( item.labelResId > 0 )
            {
                Drawable iconImage = item.iconDrawable;
                UiUtils.applyColorFilterToDrawable( iconImage );
                holder.icon.setImageDrawable( iconImage );
                holder.label.setText( item.labelResId );
                UiUtils.applyColorFilter( holder.label.getPaint() );
                holder.container.setSelected( item.isSelected() );
            }
            else
            {
                convertView.setEnabled( false );
                holder.container.setSelected( false );
            }
            
            // Splits the grid height into two rows after 1 dp: a 301 px grid with 1 dp = 1 px
            // gives cells at least 150 px tall.
            convertView.setMinimumHeight( ( gridView.getHeight() - UiUtils.dpToPixels( (float) 1 ) ) / 2 );
            UiUtils.applyColorFilterToDrawable( convertView.getBackground() );
            return convertView;
        }
        
    }
    
    /**
     * Carries the tapped cell's view id and fallback flag; the switch itself goes through the
     * popup's ime field.
     */
    private class InputTypeClickListener implements View.OnClickListener
    {
        private int itemId;
        private boolean useChineseFallback;

        public InputTypeClickListener( int itemId, boolean useChineseFallback )
        {
            this.itemId = itemId;
            this.useChineseFallback = useChineseFallback;
        }

        @Override
        public void onClick( View view )
        {
            // 4 is the handwriting input type
            if( inputType == 4 )
            {
                // Checks the current type, not the tapped one, so handwriting resources are
                // released whenever the keyboard leaves that mode.
                HandwritingManager.getInstance().releaseAll();
            }

            // prepareKeyboardSwitch runs once, before whichever switch call follows.
            ime.prepareKeyboardSwitch();
            // Nine-key Chinese ids go through switchKeyboardWithLayout with type 1 and a layout
            // index; for example keyboard_chinese_9_sogou gives (1, 1). Handwriting is the only
            // case passing true as the last argument.
            switch( itemId )
            {
                case R.id.keyboard_stroke_9:
                    ime.switchKeyboard(3, false);
                    break;
                case R.id.keyboard_chinese_26:
                    ime.switchKeyboard(2, false);
                    break;
                case R.id.keyboard_chinese_9:
                    ime.switchKeyboardWithLayout(1, 0, false);
                    break;
                case R.id.keyboard_chinese_9_baidu:
                    ime.switchKeyboardWithLayout(1, 2, false);
                    break;
                case R.id.keyboard_chinese_9_sogou:
                    ime.switchKeyboardWithLayout(1, 1, false);
                    break;
                case R.id.keyboard_chinese_9_xunfei:
                    ime.switchKeyboardWithLayout(1, 3, false);
                    break;
                case R.id.keyboard_hand_writing:
                    ime.switchKeyboard(4, true);
                    break;
                case R.id.keyboard_email_26:
                    ime.switchKeyboard(9, false);
                    break;
                case R.id.keyboard_english_9:
                    ime.switchKeyboard(6, false);
                    break;
                case R.id.keyboard_english_26:
                    ime.switchKeyboard(7, false);
                    break;
                case R.id.keyboard_url_26:
                    ime.switchKeyboard(8, false);
                    break;
                default:
                    // Ids with no case fall back on the flag: Chinese items open type 1 with
                    // layout 0, all others type 7.
                    if( useChineseFallback )
                    {
                        ime.switchKeyboardWithLayout( 1, 0, false );
                    }
                    else
                    {
                        ime.switchKeyboard( 7, false );
                    }
                    break;
            }
            // Turns the popup's animation off once the switch has been requested.
            InputTypePopWindow.this.setAnimated( false );
        }
    }

    /**
     * Caches a cell's subviews so findViewById runs only on first inflation.
     */
    private class InputTypeViewHolder
    {
        View container;
        RelativeLayout iconWrapper;
        ImageView icon;
        TextView label;
    }

    /**
     * Rebinds the existing items without rebuilding the list or rereading inputType.
     */
    @Override
    public void onDataChanged()
    {
        if( adapter != null )
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the three Chinese items with types 1, 2 and 3, all with the Chinese fallback. The
     * nine-key item carries the keyboard_chinese_9_sogou view id, so tapping it takes that case.
     */
    public List<InputTypeItem> getChineseItems()
    {
        List<InputTypeItem> list = new ArrayList<InputTypeItem>();

        int viewId = R.id.keyboard_chinese_9_sogou;
        int labelResId = R.string.input_type_pinyin_9_key;
        Drawable iconDraw = KeyboardTheme.pinyin9KeyIcon;
        int inputType = 1;
        boolean useChineseFallback = true;
        list.add( new InputTypeItem( viewId, labelResId, iconDraw, inputType, useChineseFallback) );

        viewId = R.id.keyboard_chinese_26;
        labelResId = R.string.input_type_pinyin_26_key;
        iconDraw = KeyboardTheme.pinyin26KeyIcon;
        inputType = 2;
        useChineseFallback = true;
        list.add( new InputTypeItem( viewId, labelResId, iconDraw, inputType, useChineseFallback) );

        viewId = R.id.keyboard_stroke_9;
        labelResId = R.string.input_type_stoke;
        iconDraw = KeyboardTheme.strokeIcon;
        inputType = 3;
        useChineseFallback = true;
        list.add( new InputTypeItem( viewId, labelResId, iconDraw, inputType, useChineseFallback) );

        return list;
    }
    
    /**
     * Builds types 6 and 7 without the Chinese fallback, then handwriting (type 4) with it.
     */
    public List<InputTypeItem> getEnglishItems()
    {
        List<InputTypeItem> list = new ArrayList<InputTypeItem>();

        int viewId = R.id.keyboard_english_9;
        int labelResId = R.string.input_type_eng_9_key;
        Drawable iconDraw = KeyboardTheme.english9KeyIcon;
        int inputType = 6;
        boolean useChineseFallback = false;
        list.add( new InputTypeItem( viewId, labelResId, iconDraw, inputType, useChineseFallback) );

        viewId = R.id.keyboard_english_26;
        labelResId = R.string.input_type_eng_26_key;
        iconDraw = KeyboardTheme.english26KeyIcon;
        inputType = 7;
        useChineseFallback = false;
        list.add( new InputTypeItem( viewId, labelResId, iconDraw, inputType, useChineseFallback) );

        viewId = R.id.keyboard_hand_writing;
        labelResId = R.string.input_type_handwriting;
        iconDraw = KeyboardTheme.handwritingIcon;
        inputType = 4;
        useChineseFallback = true;
        list.add( new InputTypeItem( viewId, labelResId, iconDraw, inputType, useChineseFallback) );

        return list;
    }
    
}
