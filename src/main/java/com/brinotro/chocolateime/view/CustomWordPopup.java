/*
 * A themed popup panel that lists the input method's custom words by tab (recommend, all, email,
 * URL), with back and delete keys. The constructor computes alpha; initViews then builds and
 * themes the views and loads the All list, and updateTabSelection highlights the current tab. Tab
 * taps arrive through onTouch, which forwards ACTION_UP to onClick. onClick records the tab with
 * setTab, refreshes the highlight and swaps in a new WordAdapter from loadWords. The delete key
 * deletes once per click, while a long press posts handler message 0, which onTouch and dismiss
 * remove; showDeleteConfirm needs the anchor stored by showAtLocation.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.custom.DrawLineButton;
import com.brinotro.chocolateime.custom.OverlapTextView;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomWordPopup extends BasePopupWindow2 implements android.view.View.OnClickListener, android.view.View.OnTouchListener {
    /**
     * Tab ids. setTab accepts only values below TAB_OTHER, so TAB_OTHER serves as the bound and no
     * button selects it, while loadWords returns an empty list for it.
     */
    private static final int TAB_RECOMMEND = 0x0000;
    private static final int TAB_ALL = 0x0001;
    private static final int TAB_EMAIL = 0x0002;
    private static final int TAB_URL = 0x0003;
    private static final int TAB_OTHER = 0x0004;

    /**
     * Replaced by a new WordAdapter on every tab switch rather than updated through setWords.
     */
    WordAdapter adapter;

    private DrawLineButton emailButton;

    private DrawLineButton urlButton;

    private DrawLineButton allButton;

    private LinearLayout backLayout;

    private Drawable backIcon;

    private LinearLayout deleteLayout;

    private Drawable deleteIcon;

    private OverlapTextView recommendText;

    private View contentView;

    private ListView listView;

    private View headerDriver;

    private LinearLayout buttonTools;

    private Drawable toolsBackground;

    /**
     * Starts at TAB_ALL, matching the list initViews loads, so the constructor's
     * updateTabSelection highlights the All button.
     */
    private int currentTab = TAB_ALL;

    /**
     * Parent passed to showAtLocation. showDeleteConfirm uses its window token, so the popup must
     * be shown that way before a confirm dialog is opened.
     */
    private View anchorView;

    /**
     * Holds the row's label so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView label;
    }

    /**
     * Adapts a list of word strings to rows; getCount and getItem treat a null list as empty.
     */
    class WordAdapter extends BaseAdapter {
        final CustomWordPopup popup = CustomWordPopup.this;

        private List<String> words;

        public WordAdapter(List<String> words) {
            this.words = words;
        }

        public void setWords(List<String> word2) {
            words = word2;
        }

        @Override
        public int getCount() {
            return words == null ? 0 : words.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range or null-list lookups yield an empty string instead of throwing.
            return (words == null || position >= words.size()) ? "" : words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder theView;
            // Only newly inflated rows scale their text size; doing it on recycled rows as well
            // would apply scaleSize again to an already scaled size.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.custom_word_item, null);
                theView = new ViewHolder();
                theView.label = (TextView) convertView.findViewById(R.id.private_word_item);
                int textSize = (int) theView.label.getTextSize();
                theView.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleSize(textSize));
                convertView.setTag(theView);
            } else {
                theView = (ViewHolder) convertView.getTag();
            }

            // Listeners are attached on every call because a recycled row may now show a different
            // position, and the old listeners hold the old one.
            convertView.setOnTouchListener(new WordItemTouchListener(this));
            convertView.setSoundEffectsEnabled(false);
            convertView.setOnClickListener(new WordItemClickListener(this, position));
            convertView.setOnLongClickListener(new WordItemLongClickListener(this, position));

            String word = String.valueOf(getItem(position));
            
            // the placeholder entry is shown as the "add custom word" item
            if (word.equals("-add-custom-word-flag-")) {
                word = context.getString(R.string.add_custom_word_);
                theView.label.setTextColor(UiUtils.tintColor(KeyboardTheme.addTextColor));
            } else {
                theView.label.setTextColor(UiUtils.tintColor(KeyboardTheme.normalTextColor));
            }
            theView.label.setText(word);
            return convertView;
        }
    }

    public CustomWordPopup(Context context, LatinIME inputMethod, int theWidth, int emojiHeight) {
        super(context, inputMethod, theWidth, emojiHeight);
        setBackgroundDrawable(null);
        // theme value is a percentage, converted to 0..255
        alpha = KeyboardTheme.keyAlpha * 255 / 100;
        backIcon = KeyboardTheme.backIconDrawable;
        deleteIcon = KeyboardTheme.deleteIconDrawable;
        // Order matters: initViews reads the alpha and both icons set just above, and
        // updateTabSelection needs the tab views that initViews finds.
        initViews();
        updateTabSelection();
        this.setContentView(contentView);
    }

    /**
     * Set by showDeleteConfirm; while it is non-null, CustomWordTouchListener consumes every touch
     * on the word list.
     */
    CustomDialog confirmDialog;

    /**
     * Inflates the panel, then themes its parts: list selector and divider, tools strip, back and
     * delete keys, the four tab labels, key widths and background alpha. buttonTools must be found
     * before initToolsBackground runs.
     */
    private void initViews() {
        contentView = KeyboardTheme.createInflater(context).inflate(
                R.layout.custom_word_popupwindow, null);
        listView = (ListView) contentView.findViewById(R.id.custom_word_listview);
        // One ColorDrawable serves as both the list divider and the header line background.
        ColorDrawable divider = new ColorDrawable(UiUtils.tintColor(0x33b2b2b2));
        Drawable listSelector = KeyboardTheme.listSelector;
        UiUtils.applyColorFilterToDrawable(listSelector);
        listView.setSelector(listSelector);
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        listView.setOnTouchListener(new CustomWordTouchListener(this));
        adapter = new WordAdapter(loadWords(TAB_ALL));
        listView.setAdapter(adapter);
        headerDriver = contentView.findViewById(R.id.header_driver_id);
        headerDriver.setBackgroundDrawable(divider);
        buttonTools = (LinearLayout) contentView.findViewById(R.id.custom_word_button_tools);
        initToolsBackground();
        backLayout = (LinearLayout) contentView.findViewById(R.id.custom_word_back_layout);
        backLayout.setBackgroundDrawable(KeyboardTheme.getInstance().getNormalKeyDrawable());
        backLayout.setOnClickListener(this);
        ImageView backIcon2 = (ImageView) contentView.findViewById(R.id.custom_word_back_icon);
        // A new drawable from the theme icon's constant state gives this ImageView its own
        // instance, and the color filter further down is applied to that instance.
        backIcon2.setImageDrawable(backIcon.getConstantState().newDrawable());
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.custom_word_delete_layout);
        deleteLayout.setBackgroundDrawable(KeyboardTheme.getInstance().getNormalKeyDrawable());
        deleteLayout.setOnClickListener(this);
        deleteLayout.setOnTouchListener(this);
        // Delete key: a click deletes once through onClick, a long press posts handler message 0,
        // and onTouch removes that message on ACTION_UP.
        deleteLayout.setOnLongClickListener(new CustomWordDeleteLongClickListener(this));
        backLayout.setSoundEffectsEnabled(false);
        deleteLayout.setSoundEffectsEnabled(false);
        final ImageView deleteIcon2 = (ImageView) contentView.findViewById(R.id.custom_word_delete_icon);
        deleteIcon2.setImageDrawable(deleteIcon.getConstantState().newDrawable());
        
        recommendText = (OverlapTextView) contentView.findViewById(R.id.custom_word_recommend_text);
        recommendText.setBackgroundDrawable(KeyboardTheme.getInstance().getFunctionKeyDrawable());
        recommendText.setTypeface(app.getTypeface(true));
        int recommendTextSize = (int) recommendText.getTextSize();
        recommendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleSize(recommendTextSize));
        recommendText.setTextColor(KeyboardTheme.tabTextColor);
        recommendText.setOnTouchListener(this);
        allButton = (DrawLineButton) contentView.findViewById(R.id.custom_word_all);
        allButton.setTypeface(app.getTypeface(true));
        int allTextSize = (int) allButton.getTextSize();
        allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleSize(allTextSize));
        allButton.setBackgroundDrawable(KeyboardTheme.getInstance().getFunctionKeyDrawable());
        allButton.setTextColor(KeyboardTheme.tabTextColor);
        allButton.setOnTouchListener(this);
        emailButton = (DrawLineButton) contentView.findViewById(R.id.custom_word_email);
        emailButton.setTypeface(app.getTypeface(true));
        int emailTextSize = (int) emailButton.getTextSize();
        emailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleSize(emailTextSize));
        emailButton.setBackgroundDrawable(KeyboardTheme.getInstance().getFunctionKeyDrawable());
        emailButton.setTextColor(KeyboardTheme.tabTextColor);
        emailButton.setOnTouchListener(this);
        urlButton = (DrawLineButton) contentView.findViewById(R.id.custom_word_url);
        urlButton.setTypeface(app.getTypeface(true));
        int urlTextSize = (int) urlButton.getTextSize();
        urlButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleSize(urlTextSize));
        urlButton.setBackgroundDrawable(KeyboardTheme.getInstance().getFunctionKeyDrawable());
        urlButton.setTextColor(KeyboardTheme.tabTextColor);
        urlButton.setOnTouchListener(this);

        UiUtils.applyColorFilterToDrawable(backIcon2.getDrawable());
        UiUtils.applyColorFilterToDrawable(deleteIcon2.getDrawable());

        UiUtils.applyColorFilter(recommendText.getPaint());
        UiUtils.applyColorFilter(allButton.getPaint());
        UiUtils.applyColorFilter(emailButton.getPaint());
        UiUtils.applyColorFilter(urlButton.getPaint());

        // Back and delete keys share one width. In full-width mode it is the function key width;
        // otherwise it is the hide-symbol dimension capped at that width, e.g. 150 px against 120
        // px gives 120.
        int w = 0;
        if (LatinIME.isFullWidthMode()) {
            w = ime.getFunctionKeyWidth();
        } else {
            w = context.getResources().getDimensionPixelSize(R.dimen.candidate_layout_hide_symbol_width);
            w = Math.min(w, ime.getFunctionKeyWidth());
        }

        // The casts assume both keys sit directly in LinearLayouts.
        ViewGroup.LayoutParams lp = backLayout.getLayoutParams();
        ((LinearLayout.LayoutParams) lp).width = w;
        ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        backLayout.setLayoutParams(lp);

        lp = deleteLayout.getLayoutParams();
        ((LinearLayout.LayoutParams) lp).width = w;
        ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        deleteLayout.setLayoutParams(lp);

        backLayout.getBackground().setAlpha(alpha);
        deleteLayout.getBackground().setAlpha(alpha);
        recommendText.getBackground().setAlpha(alpha);
        allButton.getBackground().setAlpha(alpha);
        emailButton.getBackground().setAlpha(alpha);
        urlButton.getBackground().setAlpha(alpha);
        // The recommend tab is visible only when recommend words are enabled, and the All button's
        // setFirstLastLine flag is set to the opposite of that.
        if (LatinIME.isRecommendWordEnabled()) {
            allButton.setFirstLastLine(false);
            recommendText.setVisibility(View.VISIBLE);
        } else {
            allButton.setFirstLastLine(true);
            recommendText.setVisibility(View.GONE);
        }
        updateRecommendState();
        setBackground(new ColorDrawable(UiUtils.tintColor(KeyboardTheme.panelBackgroundColor)));
    }

    /**
     * Shows the recommend tab's badge exactly when LatinIME reports new recommend words.
     */
    private void updateRecommendState() {
        if (LatinIME.hasNewRecommendWords()) {
            recommendText.setBadgeVisible(true);
        } else {
            recommendText.setBadgeVisible(false);
        }
    }

    /**
     * Values outside 0..3 are ignored and leave currentTab unchanged; for example,
     * setTab(TAB_OTHER) keeps the previous tab.
     */
    private void setTab(int tab) {
        if (tab >= 0 && tab <TAB_OTHER)
            currentTab = tab;
    }
    
    @Override
    public void refresh() {
        // The border is turned on before the base refresh runs.
        super.setHasBorder(true);
        super.refresh();
    }

    private void initToolsBackground() {
        // newDrawable().mutate() yields a copy, so the alpha and color filter set here do not
        // reach the theme's toolsBackgroundDrawable. setBackground exists only from API 16, hence
        // the older call in the else branch.
        toolsBackground = KeyboardTheme.toolsBackgroundDrawable.getConstantState().newDrawable()
                .mutate();
        toolsBackground = UiUtils.applyColorFilterToDrawable(toolsBackground);

        toolsBackground.setAlpha(alpha);
        if (Build.VERSION.SDK_INT >= 16) {
            buttonTools.setBackground(toolsBackground);
        } else {
            buttonTools.setBackgroundDrawable(toolsBackground);
        }
    }

    final int getTab() {
        return currentTab;
    }

    /**
     * Builds a confirm dialog for one word: OK goes to WordDeleteClickListener with that word, and
     * cancel goes to ConfirmDialogDismissListener. anchorView must already be set by
     * showAtLocation, since its window token is given to the dialog.
     */
    public void showDeleteConfirm(final String word) {
        confirmDialog = new CustomDialog(context);
        confirmDialog.setTitle(R.string.delete);
        confirmDialog.showMessageRes(R.string.confirm_delete);
        confirmDialog.setPositiveButton(R.string.ok,
                new WordDeleteClickListener(this, word));

        confirmDialog.setNegativeButton(R.string.cancel,
                new ConfirmDialogDismissListener(this));
        confirmDialog.setWindowToken(anchorView.getWindowToken());
        confirmDialog.show();
    }

    /**
     * Maps a tab to its source: custom word sets 0, 1 and 2 for All, email and URL, or LatinIME's
     * recommend words. A null array or any other tab yields an empty list. Otherwise the array is
     * copied into an ArrayList, which can be resized, unlike the fixed-size Arrays.asList view.
     */
    List<String> loadWords(int tab) {
        List<String> all = new ArrayList<String>();
        String[] words = null;
        switch (tab) {
            case TAB_ALL:
                words = ime.getCustomWords(0);
                break;
            case TAB_EMAIL:
                words = ime.getCustomWords(1);
                break;
            case TAB_URL:
                words = ime.getCustomWords(2);
                break;
            case TAB_RECOMMEND:
                words = LatinIME.getRecommendWords();
                break;
            default:
        }

        return words != null ? new ArrayList<String>(Arrays.asList(words)) : all;
    }

    @Override
    public void onClick(View v) {
    	// Feedback plays for every click, including ids that match no case below.
    	ime.playClickFeedback();
        final int id = v.getId();
        switch (id) {
            case R.id.custom_word_all:
                setTab(TAB_ALL);
                updateTabSelection();
                adapter = new WordAdapter(loadWords(TAB_ALL));
                listView.setAdapter(adapter);
                break;

            case R.id.custom_word_email:
                setTab(TAB_EMAIL);
                updateTabSelection();
                adapter = new WordAdapter(loadWords(TAB_EMAIL));
                listView.setAdapter(adapter);
                break;

            case R.id.custom_word_url:
                setTab(TAB_URL);
                updateTabSelection();
                adapter = new WordAdapter(loadWords(TAB_URL));
                listView.setAdapter(adapter);
                break;
            case R.id.custom_word_back_layout:
                dismiss();
                break;
            case R.id.custom_word_recommend_text:
                // Opening the recommend tab clears the new-words preference once, refreshes the
                // badge and broadcasts the update action; later taps skip this block.
                if (AppSettings.getBoolean("new_recommend_private_word", false)) {
                    AppSettings.removePreference("new_recommend_private_word");
                    updateRecommendState();
                    ChocolateIME.broadcastAction(
                            "android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
                }
                setTab(TAB_RECOMMEND);
                updateTabSelection();
                adapter = new WordAdapter(loadWords(TAB_RECOMMEND));
                listView.setAdapter(adapter);
                break;
            case R.id.custom_word_delete_layout:
                // One delete per click; a long press instead posts handler message 0 through
                // CustomWordDeleteLongClickListener.
                ime.handleDeleteKey();
                break;
        }
    }

    /**
     * Tab views return true on ACTION_DOWN, so the view's own press handling never starts and no
     * click fires from it; the tab switch then happens once, from onClick on ACTION_UP. The delete
     * key's ACTION_UP removes the pending long-press message, and returning false lets its click
     * and long click work normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int id = view.getId();
        switch (id) {
            case R.id.custom_word_all:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClick(view);
                }
                break;
            case R.id.custom_word_email:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClick(view);
                }
                break;
            case R.id.custom_word_url:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClick(view);
                }
                break;
            case R.id.custom_word_recommend_text:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClick(view);
                }
                break;
            case R.id.custom_word_delete_layout:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.removeMessages(0);
                }
                break;
        }
        return false;
    }

    /**
     * Exactly one of the four tab views ends up selected for tabs 0..3; back and delete are always
     * cleared.
     */
    private void updateTabSelection() {
        backLayout.setSelected(false);
        deleteLayout.setSelected(false);
        switch (getTab()) {
            case TAB_RECOMMEND:
                recommendText.setSelected(true);
                allButton.setSelected(false);
                emailButton.setSelected(false);
                urlButton.setSelected(false);
                break;
            case TAB_ALL:
                recommendText.setSelected(false);
                allButton.setSelected(true);
                emailButton.setSelected(false);
                urlButton.setSelected(false);
                break;
            case TAB_EMAIL:
                recommendText.setSelected(false);
                allButton.setSelected(false);
                emailButton.setSelected(true);
                urlButton.setSelected(false);
                break;
            case TAB_URL:
                recommendText.setSelected(false);
                allButton.setSelected(false);
                emailButton.setSelected(false);
                urlButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onDataChanged() {
        // Nothing
    }

    @Override
    public void onInputModeChanged(boolean isEnglish) {
        // Nothing
    }

    @Override
    public void dismiss() {
        // Removes any pending long-press message so it cannot fire after the panel closes.
        handler.removeMessages(0);
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Remembered for showDeleteConfirm's window token.
        anchorView = parent;
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * True only for ASCII letters and digits, e.g. 'k' or '7'; '_', '-' and non-ASCII letters
     * return false.
     */
    boolean isWordChar(int i) {
        if ('A' <= i && i <= 'Z' || 'a' <= i && i <= 'z' || '0' <= i && i <= '9') {
            return true;
        }
        return false;
    }
}
