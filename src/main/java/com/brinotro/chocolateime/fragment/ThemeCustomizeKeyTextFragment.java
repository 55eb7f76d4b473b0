/*
 * Edits the size, color and font of the keyboard key text for a custom theme. Starting values come
 * from the arguments bundle that newInstance fills, with defaults for any missing key.
 * onCreateView binds these values to a seek bar, a color picker and a font grid, and the listeners
 * on those views receive later changes. The seek bar works on an offset from the minimum size. The
 * font grid shows a fixed number of fonts, and position 0 is the default font.
 */
package com.brinotro.chocolateime.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.adapter.HolderAdapter;
import com.brinotro.chocolateime.view.ColorPickerBar;
import com.brinotro.octopusime.R;

public class ThemeCustomizeKeyTextFragment extends ThemeCustomizeFragmentBase {
	public static final int DEFAULT_TEXT_SIZE = 20;
	public static final int MAX_TEXT_SIZE = 26;
	public static final int MIN_TEXT_SIZE = 12;
    public static final int DEFAULT_FONT = -1;
    
	private ChocolateIME ime = (ChocolateIME) ChocolateIME.appContext;
    
	private static final String KEY_TEXT_COLOR2 = "theme.customize.key-text.color";
	private static final String KEY_TEXT_SIZE2 = "theme.customize.key-text.size";
	private static final String KEY_TEXT_FONT2 = "theme.customize.key-text.font";
	
	/**
	 * The seek bar runs from 0 to 14, one step for each size from 12 to 26.
	 */
	private static final int SEEKBAR_MAX = MAX_TEXT_SIZE - MIN_TEXT_SIZE;
	private static final int PROGRESS_START = 0;
    
    /**
     * Grid positions 0 to 15 map to font indexes -1 to 14, so DEFAULT_FONT (-1) fills the first
     * cell.
     */
    private static final int FONT_COUNT = 16;

	
    private SeekBar sizeSeekBar;
    private ColorPickerBar colorPicker;
    private ScrollView scrollView;
    private GridView fontGrid;
    
    
    /**
     * The current choices. textColor is an ARGB int, and fontIndex is -1 for the default font.
     */
    int textColor, textSize, fontIndex;
    
    FontAdapter fontAdapter;
    
	/**
	 * Packs the three starting values into the arguments under the same keys that onCreate reads
	 * them from.
	 */
	public static ThemeCustomizeKeyTextFragment newInstance(int textSize, int textColor, int fontIndex) {
		Bundle args = new Bundle();
		args.putInt(KEY_TEXT_SIZE2, textSize);
		args.putInt(KEY_TEXT_COLOR2, textColor);
		args.putInt(KEY_TEXT_FONT2, fontIndex);
		
		ThemeCustomizeKeyTextFragment frag = new ThemeCustomizeKeyTextFragment();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Reports the height in pixels of one font grid item, read from a dimension resource.
	 */
	@Override
	protected int getGridItemSize() {
		Resources res = context.getResources();
		return res.getDimensionPixelSize(R.dimen.theme_customize_fragments_grid_key_item_height);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Defaults are set first, so a null bundle or a missing key leaves opaque black, size 20
        // and the default font.
        textColor = 0xFF000000;
        textSize = DEFAULT_TEXT_SIZE;
        fontIndex = DEFAULT_FONT;
        if (args != null) {
            textColor = args.getInt(KEY_TEXT_COLOR2, textColor);
            textSize = args.getInt(KEY_TEXT_SIZE2, textSize);
            fontIndex = args.getInt(KEY_TEXT_FONT2, DEFAULT_FONT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater
        	.inflate(R.layout.theme_customize_key_text_fragment, container, false);
        
        scrollView = (ScrollView) view.findViewById(R.id.customize_fragment_scroll_view);
        fontGrid = (GridView) view.findViewById(R.id.customize_key_text_font_grid);
        
        fontAdapter = new FontAdapter(getBaseActivity());
        fontGrid.setAdapter(fontAdapter);
        adjustGridHeight(fontGrid);
        fontGrid.setOnItemClickListener(new KeyTextFontClickListener(this));
        
        sizeSeekBar = (SeekBar) view.findViewById(R.id.customize_key_text_size_seekbar);
        colorPicker = (ColorPickerBar) view.findViewById(R.id.customize_key_text_color_picker);
        

        sizeSeekBar.setMax(SEEKBAR_MAX);
        // Progress is the size minus the minimum: size 20 gives progress 8 on the 0 to 14 bar.
        // PROGRESS_START is 0, so it adds nothing.
        sizeSeekBar.setProgress(PROGRESS_START + textSize - MIN_TEXT_SIZE);
        sizeSeekBar.setOnSeekBarChangeListener(new KeyTextSizeListener(this));

        colorPicker.setParentScrollView(scrollView);
        colorPicker.setOnColorChangedListener(new KeyTextColorListener(this));
        
        colorPicker.setColor(textColor);
        
        return view;
    }


    /**
     * Fills the font grid with FONT_COUNT cells. Each cell is drawn in its own key typeface, and
     * the cell that matches the fragment's fontIndex gets a ring.
     */
    class FontAdapter extends HolderAdapter {

        public FontAdapter(BaseActivity context) {
			super(context);
		}

		@Override
		protected Holder createViewHolder(int position, ViewGroup container,
				LayoutInflater inflater) {
			View fontContainer = inflater.inflate(R.layout.theme_customize_key_font_grid_item, container, false);
			return new FontViewHolder(fontContainer);
		}

		protected class FontViewHolder extends Holder {
            public View fontContainer;
            public ViewGroup container;
            public TextView fontText;

            public FontViewHolder(View fontContainer) {
                super(0);
                this.fontContainer = fontContainer;
                container = (ViewGroup) fontContainer.findViewById(R.id.item_container);
                fontText = (TextView) fontContainer.findViewById(R.id.item_text);
            }

			@Override
			protected View getRootView() {
				return fontContainer;
			}
        }

		@Override
		public int getCount() {
			return FONT_COUNT;
		}
		
		@Override
		public Object getItem(int position) {
			return getFontIndex(position);
		}
		
		/**
		 * Shifts a grid position down by one: position 0 gives -1 and position 5 gives 4.
		 */
		public Integer getFontIndex(int position) {
			return position - 1;
		}

		@Override
		protected void bindViewHolder(int position, Holder holder) {
			FontViewHolder h = (FontViewHolder) holder;
			int fIdx = getFontIndex(position);
			h.fontText.setTypeface(ime.getKeyTypeface(fIdx));
			// Selection is compared with the fragment's current fontIndex, so the adapter must be
			// refreshed after that value changes for the ring to move.
			boolean selected = fIdx == fontIndex;
	        if (selected) {
	        	h.container.setBackgroundResource(R.drawable.theme_customize_grid_selected_ring);
	        } else {
	            // Clearing the background on every other cell removes the ring from any cell that
	            // showed it before.
	            h.container.setBackgroundDrawable(null);
	        }
			
		}
    }
}
