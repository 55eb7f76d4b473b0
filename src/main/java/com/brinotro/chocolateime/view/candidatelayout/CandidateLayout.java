/*
 * A candidate bar that hosts the main candidate view, a horizontal selector strip, a vertical
 * second-level menu and two side buttons. The constructor inflates the layout into itself and
 * reads the region sizes. It then binds and sizes each child, wires the selection listeners and
 * starts with the selector hidden. setService must come before the selector is shown or the second
 * menu is laid out, since those paths call the service. applyTheme and setBackgroundAlpha share
 * the alpha field and the stored background copies, so a later theme reload keeps the last alpha
 * that was set.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.CandidateView;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.WordSwitchView;
import com.brinotro.octopusime.R;

import java.util.List;

public class CandidateLayout extends RelativeLayout {

	private static final int ITEM_COUNT = 4;
	private static final int ITEM_WIDTH_DP = 54;
	private static final int ITEM_HEIGHT_DP = 44;

	protected CandidateView candidateView;
	protected ControllerKeyView controllerView;
	protected CandidateRegionView candidateRegion;
	protected CandidateSecondMenuRegionView secondMenuRegion;

    protected WordSwitchView hideSuggestionView;
    protected Button clearSuggestionButton;
    
    LatinIME ime;
	private Drawable hideBackground;
	private Drawable clearBackground;
	private Drawable candidateBackground;
	private Drawable secondMenuBackground;

	// 透明度0~255
	private int alpha = 255;

	boolean compactMode = false;
	/**
	 * Read by setSpellListSelectedIndex; it starts true and changes only through setInit.
	 */
	boolean initialized = true;
	boolean autoSelect = true;

	// 联想区长度
	protected int regionWidth;
	protected int secondMenuWidth;
	protected int regionHeight;
	protected Resources resources;
	protected float density;
	private Engine engine;

	public CandidateLayout(Context context) {
		this(context, null);
	}

	public CandidateLayout(Context context, AttributeSet attrs) {
		this(context, attrs, com.brinotro.octopusime.R.style.candidate_layout_defaults);
	}

	public CandidateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // 此处必须采用inflate(...)，否则无法找到View
		KeyboardTheme.createInflater(context).inflate(com.brinotro.octopusime.R.layout.candidate_layout, this, true);
		resources = getResources();
		density = resources.getDisplayMetrics().density;
		// Attribute indexes 0, 1 and 2 give the region width, the second menu width and the region
		// height.
		TypedArray a = context.obtainStyledAttributes(attrs, com.brinotro.octopusime.R.styleable.CandidateLayoutAttrs, defStyle, com.brinotro.octopusime.R.style.candidate_layout_defaults);
		if(a != null) {
			this.regionWidth = a.getDimensionPixelSize(0, 0);
			this.secondMenuWidth = a.getDimensionPixelSize(1, 0);
			this.regionHeight = a.getDimensionPixelSize(2, 0);
			a.recycle();
		}
		// A zero from the attributes falls back to the default dimens. Both widths share the same
		// default width resource.
		if(this.regionWidth == 0) {
			this.regionWidth = resources.getDimensionPixelSize(com.brinotro.octopusime.R.dimen.candidate_layout_region_default_width);
		}
		if(this.secondMenuWidth == 0) {
			this.secondMenuWidth = resources.getDimensionPixelSize(com.brinotro.octopusime.R.dimen.candidate_layout_region_default_width);
		}
		if(this.regionHeight == 0) {
			this.regionHeight = resources.getDimensionPixelSize(com.brinotro.octopusime.R.dimen.candidate_layout_region_default_height);
		}
		// 背景透明度
		alpha = 255 * KeyboardTheme.keyAlpha / 100;
        // Order matters: applyTheme, reached through setSelectorVisibility below, uses both
        // regions and both buttons, and layoutRegions uses candidateView. So every bind and init
        // call runs before them.
        initSecondMenu();
		bindRegionView(context, attrs, defStyle);
		initHideButton();
        initClearButton();
		bindCandidateView(context, attrs, defStyle);
		layoutRegions();
		candidateRegion.setOnItemSelectedListener(new CandidateRegionListener(this));
		secondMenuRegion.setOnItemSelectedListener(new SecondMenuItemListener(this));
		// Sets the alpha on the background that came from the inflated layout. The next call,
		// through applyTheme, replaces it with a themed copy.
		candidateRegion.getBackground().setAlpha(alpha);
		// ime is still null here, so only the null-guarded check runs, and the GONE path needs no
		// service.
		this.setSelectorVisibility(View.GONE);
		candidateView.setCategorySelector(candidateRegion);
	}

    /**
     * Starts the word switch at display status 0; setSelectorVisibility later picks 0 or 1 from
     * the service.
     */
    private void initHideButton() {
        hideSuggestionView = (WordSwitchView) this.findViewById(com.brinotro.octopusime.R.id.btn_hide_suggestion);
        hideSuggestionView.setCurDisplayStatus(0);
        UiUtils.applyColorFilterToDrawable(hideSuggestionView.getDrawable());
        hideBackground = KeyboardTheme.getInstance().getNormalKeyDrawable();
        hideBackground.setAlpha(alpha);
        hideSuggestionView.setBackgroundDrawable(hideBackground);
        hideSuggestionView.setSoundEffectsEnabled(false);
        hideSuggestionView.setOnClickListener(new CandidateToggleClickListener(this));
    }

    //清除候选词的按钮
    private void initClearButton() {
        clearSuggestionButton = (Button) this.findViewById(com.brinotro.octopusime.R.id.btn_clear_suggestion);
        clearBackground = KeyboardTheme.getInstance().getNormalKeyDrawable();
        clearBackground.setAlpha(alpha);
        clearSuggestionButton.setBackgroundDrawable(clearBackground);
        int textColor = UiUtils.tintColor(KeyboardTheme.clearButtonTextColor);
        clearSuggestionButton.setTextColor(textColor);
        clearSuggestionButton.setSoundEffectsEnabled(false);
        clearSuggestionButton.setOnClickListener(new CandidateResetClickListener(this));
    }

	public void setControllerVisibility(int visibility) {
	}

	/**
	 * Re-themes on every call. A selector the service suppresses is forced hidden unless the word
	 * switch is off. Hiding resets the strip, scrolls it back to the start and hides both buttons.
	 * Showing calls the service to decide whether the buttons appear and how wide they are, so
	 * setService must have been called.
	 */
	public void setSelectorVisibility(int visibility) {
        applyTheme();
        if (null != ime && ime.isSelectorSuppressed() && !ime.isWordSwitchOff()) {
            visibility = View.GONE;
        }
        if (visibility == View.GONE) {
            candidateRegion.reset();
            candidateRegion.scrollTo(0, 0);
            hideSuggestionView.setVisibility(View.GONE);
            clearSuggestionButton.setVisibility(View.GONE);
        } else {
            if (ime.showsSuggestionButtons()) {
                hideSuggestionView.setVisibility(View.VISIBLE);
                
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) hideSuggestionView.getLayoutParams();
                layoutParams.height = this.regionHeight;
                // Uses the full symbol button width when that mode is on, else the smaller of the
                // hide-symbol dimen and that width. For example, a 40 px dimen with a 60 px symbol
                // button gives 40.
                int hideButtonW = LatinIME.useFullSymbolButtonWidth() ? ime.getSymbolButtonWidth()
                        : Math.min(resources.getDimensionPixelSize(com.brinotro.octopusime.R.dimen.candidate_layout_hide_symbol_width),
                                ime.getSymbolButtonWidth());
                layoutParams.width = hideButtonW;
                hideSuggestionView.setLayoutParams(layoutParams);
                
                // With the word switch off, the toggle shows status 0 and the strip is told it has
                // no clear button. Otherwise it shows status 1 and the clear button appears beside
                // it.
                if (ime.isWordSwitchOff()) {
                    hideSuggestionView.setCurDisplayStatus(0);
                    clearSuggestionButton.setVisibility(View.GONE);
                    candidateRegion.setCandidateRegionHasClearBtn(false);
                } else {
                    hideSuggestionView.setCurDisplayStatus(1);
                    clearSuggestionButton.setVisibility(View.VISIBLE);
                    
                    candidateRegion.setCandidateRegionHasClearBtn(true);
                }

                // The clear button gets the same height and width rule as the toggle, even when it
                // is hidden.
                layoutParams = (LayoutParams) clearSuggestionButton.getLayoutParams();
                layoutParams.height = this.regionHeight;
                int clearButtonW = LatinIME.useFullSymbolButtonWidth() ? ime.getSymbolButtonWidth()
                        : Math.min(resources.getDimensionPixelSize(com.brinotro.octopusime.R.dimen.candidate_layout_hide_symbol_width),
                                ime.getSymbolButtonWidth());
                layoutParams.width = clearButtonW;
                clearSuggestionButton.setLayoutParams(layoutParams);
            } else {
                hideSuggestionView.setVisibility(View.GONE);
                clearSuggestionButton.setVisibility(View.GONE);
            }
        }
        // The strip's own visibility is set last, after any forced GONE.
        this.candidateRegion.setVisibility(visibility);
	}
    
    public void setSecondLevelMenu(int visibility) {
    	this.secondMenuRegion.setVisibility(visibility);
    }

	/**
	 * Stores the service and passes it to the three child views; setSelectorVisibility and
	 * layoutSecondMenu call it later.
	 */
	public void setService(LatinIME ime) {
        this.ime = ime;
		candidateView.setService(ime);
		candidateRegion.setService(ime);
		secondMenuRegion.setService(ime);
	}

	public void setEngine(Engine engine) {
		this.engine = engine;
		candidateView.setEngine(engine);
	}

	public CandidateView getCandidateView() {
		return this.candidateView;
	}
	
	public void layoutRegions() {
		// Converts 54 dp to pixels and truncates, so density 2.0 gives 108 px.
		int itemWidth = (int) (ITEM_WIDTH_DP * density);
		int itemHeight = (int) (ITEM_HEIGHT_DP * density);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) candidateRegion
				.getLayoutParams();
		layoutParams.height = regionHeight;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		// The helper gets the horizontal orientation, the item width, the screen width in pixels,
		// and regionHeight for both height arguments.
		candidateRegion.setCalculateHelper(new CandidateRegionHelper(
				resources, LinearLayout.HORIZONTAL,
				itemWidth, resources.getDisplayMetrics().widthPixels, 1, regionHeight, regionHeight));
		candidateRegion.setLayoutParams(layoutParams);
		layoutParams = (RelativeLayout.LayoutParams) candidateView
				.getLayoutParams();
		layoutParams.height = LayoutParams.MATCH_PARENT;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		candidateView.setLayoutParams(layoutParams);
		candidateView.requestLayout();
	}

	/**
	 * Sizes the menu from AppConfig and gives items 4 dp less than the menu width. It passes the
	 * region's current height, which is 0 until it has been laid out. It needs ime set, since the
	 * menu items come from the service.
	 */
	final void layoutSecondMenu() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondMenuRegion
				.getLayoutParams();
		layoutParams.height = LayoutParams.MATCH_PARENT;
		layoutParams.width = AppConfig.secondMenuWidth;
		secondMenuRegion.setLayoutParams(layoutParams);
		secondMenuRegion.setCalculateHelper(new CandidateSecondMenuHelper(resources,
				LinearLayout.VERTICAL, AppConfig.secondMenuWidth -
				UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 4.0F), AppConfig.secondMenuWidth, 0,
				AppConfig.secondMenuHeight, secondMenuRegion.getHeight()));
		secondMenuRegion.setSecondMenuItems(ime.getSecondMenuItems());
	}

	private void bindCandidateView(Context context, AttributeSet attrs, int defStyle) {
		candidateView = (CandidateView) findViewById(com.brinotro.octopusime.R.id.candidate_layout_main);
		candidateView.setCandidateLayout(CandidateLayout.this);
	}

	private void bindRegionView(Context context, AttributeSet attrs, int defStyle) {
		candidateRegion = (CandidateRegionView) findViewById(com.brinotro.octopusime.R.id.candidate_layout_selector);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) candidateRegion
				.getLayoutParams();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = this.regionHeight;
		candidateRegion.setLayoutParams(layoutParams);
	}

	private void initSecondMenu() {
		// A mutable copy taken from the constant state, so setting alpha and a colour filter here
		// leaves the theme's shared drawable unchanged.
		secondMenuBackground = KeyboardTheme.secondMenuBackgroundDrawable.getConstantState().newDrawable().mutate();
		secondMenuBackground.setAlpha(alpha);
		secondMenuBackground  = UiUtils.applyColorFilterToDrawable(secondMenuBackground);
		secondMenuRegion = (CandidateSecondMenuRegionView) findViewById(com.brinotro.octopusime.R.id.symbol_second_menu_selector);
		// setBackground exists from API 16; older platforms use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			secondMenuRegion.setBackground(secondMenuBackground);
		} else {
			secondMenuRegion.setBackgroundDrawable(secondMenuBackground);
		}
		RelativeLayout.LayoutParams layoutParams =
			(RelativeLayout.LayoutParams) secondMenuRegion.getLayoutParams();
		layoutParams.width = regionWidth;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		secondMenuRegion.setLayoutParams(layoutParams);
		// The menu starts hidden; setSecondLevelMenu shows it.
		secondMenuRegion.setVisibility(View.GONE);
	}

	public void setSpellList(List<CharSequence> wordList) {
		// The -1 is passed through as the selected id.
		showSpellList(wordList, -1);
	}

	public void showSpellList(List<CharSequence> wordList, int center) {
		this.candidateRegion.setSelectedId(center);
		this.candidateRegion.setItems(wordList);
	}

	public void setSpellListSelectedStateKept(boolean keepSelectedState) {
		this.candidateRegion.setShouldKeepSelected(keepSelectedState);
	}

	public void setInit(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * 通过索引设置下面联想列表选中的字符串
	 */
	public void setSpellListSelectedIndex(int index) {
		// The second argument is true only while the second menu is not visible and initialized is
		// still true.
		if (secondMenuRegion.getVisibility() != View.VISIBLE && initialized) {
			this.candidateRegion.selectIndex(index, true);
		} else {
			this.candidateRegion.selectIndex(index, false);
		}
	}

	/**
	 * Re-applies the theme before the candidate view reloads its drawables.
	 */
	public void reset() {
    	applyTheme();
		this.candidateView.reloadDrawables();
	}
	
	/**
	 * Rebuilds every background from the current theme using the current alpha. The strip and menu
	 * backgrounds are mutated copies kept in fields so setBackgroundAlpha can change them later.
	 * The constructor reaches this method through setSelectorVisibility, so those fields are set
	 * once construction ends.
	 */
	public void applyTheme() {
        hideSuggestionView.setImageDrawable(KeyboardTheme.wordSwitchIconDrawable);
        UiUtils.applyColorFilterToDrawable(hideSuggestionView.getDrawable());

		hideBackground = KeyboardTheme.getInstance().getNormalKeyDrawable();
		hideBackground.setAlpha(alpha);
		hideSuggestionView.setBackgroundDrawable(hideBackground);
	    clearBackground = KeyboardTheme.getInstance().getNormalKeyDrawable();
	    clearBackground.setAlpha(alpha);
	    clearSuggestionButton.setBackgroundDrawable(clearBackground);
        int textColor = UiUtils.tintColor(KeyboardTheme.clearButtonTextColor);
        clearSuggestionButton.setTextColor(textColor);
		
		candidateBackground = KeyboardTheme.candidateBackgroundDrawable.
							  getConstantState().newDrawable().mutate();
		candidateBackground.setAlpha(alpha);
		candidateBackground = UiUtils.applyColorFilterToDrawable(candidateBackground);
		secondMenuBackground = KeyboardTheme.secondMenuBackgroundDrawable.
							   getConstantState().newDrawable().mutate();
		secondMenuBackground.setAlpha(alpha);
		secondMenuBackground  = UiUtils.applyColorFilterToDrawable(secondMenuBackground);
		
		if (Build.VERSION.SDK_INT >= 16) {
			candidateRegion.setBackground(candidateBackground);
			secondMenuRegion.setBackground(secondMenuBackground);
		} else {
			candidateRegion.setBackgroundDrawable(candidateBackground);
			secondMenuRegion.setBackgroundDrawable(secondMenuBackground);
		}
	}
	
	/**
	 * A negative percent falls back to the theme's keyAlpha; 50 gives 255*50/100 = 127 with
	 * integer division. The new alpha is stored in the field, so later applyTheme calls reuse it.
	 * Each view or copy is checked for null before use.
	 */
	public void setBackgroundAlpha(int precent) {
		alpha = 255 * (precent < 0 ? KeyboardTheme.keyAlpha : precent)  / 100;
		if (hideSuggestionView != null && hideSuggestionView.getBackground() != null) {
			hideSuggestionView.getBackground().setAlpha(alpha);
			UiUtils.applyColorFilterToDrawable(hideSuggestionView.getBackground());
		}
		if(clearSuggestionButton != null && clearSuggestionButton.getBackground() != null) {
		    clearSuggestionButton.getBackground().setAlpha(alpha);
		    UiUtils.applyColorFilterToDrawable(clearSuggestionButton.getBackground());
		}
		if (candidateBackground != null) {
			candidateBackground = UiUtils.applyColorFilterToDrawable(candidateBackground);
			candidateBackground.setAlpha(alpha);
			if(candidateRegion != null) {
				if (Build.VERSION.SDK_INT >= 16) {
					candidateRegion.setBackground(candidateBackground);
				} else {
					candidateRegion.setBackgroundDrawable(candidateBackground);
				}
			}
		}
		if(secondMenuBackground != null) {
			secondMenuBackground.setAlpha(alpha);
			if (secondMenuRegion != null) {
				if (Build.VERSION.SDK_INT >= 16) {
					secondMenuRegion.setBackground(secondMenuBackground);
				} else {
					secondMenuRegion.setBackgroundDrawable(secondMenuBackground);
				}
			}
		}
	}
}
