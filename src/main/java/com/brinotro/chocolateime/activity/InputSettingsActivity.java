/*
 * Settings screen for input behaviour, built from SettingsItemView rows whose clicks all land in
 * the one onClick switch. A click either flips a stored boolean and mirrors it on the row, opens a
 * sub-screen activity, or shows a CustomDialog. onCreate wires the rows once in initViews.
 * onResume then reads AppSettings back into every checked state and summary through
 * refreshSettings, so values changed in sub-screens or dialogs show when the screen returns to
 * front. The dialog field holds whichever dialog was opened last. The search-suggestion and
 * space-associate rows are enabled or disabled from other stored settings.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.adapter.CloudInputAdapter;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.SeekBarStyler;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.ThemeManager;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for all rows set up in initViews, and each of those row ids
 * has its own case in onClick.
 */
public class InputSettingsActivity extends BaseActivity implements android.view.View.OnClickListener {
    
    private SettingsItemView qwertyCorrectItem;
    private SettingsItemView handwriteItem;
    private SettingsItemView contactLibItem;
    private SettingsItemView cloudInputItem;
    private SettingsItemView fuzzyItem;
    private SettingsItemView symbolEditItem;
    private SettingsItemView toolSortItem;
    private SettingsItemView geekCandidateItem;
    private SettingsItemView autoCapItem;
    private SettingsItemView autoPunctuateItem;
    private SettingsItemView englishSpaceItem;
    private SettingsItemView spaceAssociateItem;
    private SettingsItemView keyPressPromptItem;
    private SettingsItemView voicePunctuationItem;
    private SettingsItemView yzyjItem;
    private SettingsItemView searchSuggestionsItem;
    private SettingsItemView hotwordHintItem;
    /**
     * Holds the last dialog shown; the font-size, association-mode and hotword-interval dialogs
     * each replace it with a new CustomDialog when opened.
     */
    CustomDialog dialog;
    private Resources resources;
    private Context context;
    /**
     * Candidate size range for the font dialog: the seek bar runs from 0 to 16 (28 - 12), and
     * progress p stands for size 12 + p, so size 16 is progress 4.
     */
    private static final int DEFAULT_FONT_SIZE = 12;
    private static final int MAX_FONT_SIZE = 28;
    SeekBarStyler fontSizeHelper;
    SettingsItemView autoAssociationItem;
    /**
     * Set to the stored candidate word size each time the font dialog opens; the dialog's
     * listeners are built with this activity.
     */
    int candidateTextSize;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_settings);
        this.context = this;
        resources = getResources();
        setupActionBar();
        // initViews must run before onResume calls refreshSettings, which dereferences the row
        // fields assigned here.
        initViews();
        initData();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Rereads every setting each time the screen returns to front, which is how changes made
        // in the sub-screens started from onClick reach the summaries.
        refreshSettings();
    }
    
    private void initViews() {
        fontSizeHelper = SeekBarStyler.getInstance();
        symbolEditItem = (SettingsItemView) findViewById(R.id.rel_9key_symbol_edit);
        // The symbol-edit and tool-sort rows and their divider lines are made visible here
        // whatever visibility the layout gives them.
        findViewById(R.id.division_line_symbol_edit).setVisibility(View.VISIBLE);
        symbolEditItem.setVisibility(View.VISIBLE);
        symbolEditItem.setOnClickListener(this);
        
        toolSortItem = (SettingsItemView) findViewById(R.id.rel_tool_sort);
        findViewById(R.id.division_line_tool_sort).setVisibility(View.VISIBLE);
        toolSortItem.setVisibility(View.VISIBLE);
        toolSortItem.setOnClickListener(this);
        
        contactLibItem = (SettingsItemView) findViewById(R.id.res_contact_lib);
        contactLibItem.setOnClickListener(this);
        
        fuzzyItem = (SettingsItemView) findViewById(R.id.res_fuzzy_setting);
        fuzzyItem.setOnClickListener(this);
        
        qwertyCorrectItem = (SettingsItemView) findViewById(R.id.res_qwerty_input_correct);
        qwertyCorrectItem.setOnClickListener(this);
        
        autoAssociationItem = (SettingsItemView) findViewById(R.id.res_ch_auto_association);
        autoAssociationItem.setOnClickListener(this);
        
        cloudInputItem = (SettingsItemView) findViewById(R.id.res_cloud_input_settings);
        cloudInputItem.setOnClickListener(this);
        
        handwriteItem = (SettingsItemView) findViewById(R.id.res_handwrite_settings);
        handwriteItem.setOnClickListener(this);
        
        geekCandidateItem = (SettingsItemView) findViewById(R.id.rel_geek_mode_adjust_candidate);
        geekCandidateItem.setOnClickListener(this);
        
        autoCapItem = (SettingsItemView) findViewById(R.id.res_auto_cap);
        autoCapItem.setOnClickListener(this);
        
        autoPunctuateItem = (SettingsItemView) findViewById(R.id.res_auto_punctuate);
        autoPunctuateItem.setOnClickListener(this);
        
        englishSpaceItem = (SettingsItemView) findViewById(R.id.res_english_smart_input_auto_add_space);
        englishSpaceItem.setOnClickListener(this);
        
        spaceAssociateItem = (SettingsItemView) findViewById(R.id.res_space_key_asscoiate_word);
        spaceAssociateItem.setOnClickListener(this);
        
        keyPressPromptItem = (SettingsItemView) findViewById(R.id.rel_geek_mode_key_press_prompt);
        keyPressPromptItem.setOnClickListener(this);
        
        yzyjItem = (SettingsItemView) findViewById(R.id.rel_geek_mode_yzyj_function);
        yzyjItem.setOnClickListener(this);
        
        voicePunctuationItem = (SettingsItemView) findViewById(R.id.res_voice_input_auto_add_punctuation);
        voicePunctuationItem.setOnClickListener(this);
        
        searchSuggestionsItem = (SettingsItemView) findViewById(R.id.res_switch_on_search_suggestions);
        searchSuggestionsItem.setOnClickListener(this);
        // Search suggestions are greyed out while cloud input mode is 2; updateCloudInputSummary
        // applies the same rule again on every resume.
        boolean isEnableCloud = (AppSettings.getCloudInputMode() != 2);
        searchSuggestionsItem.setEnabled(isEnableCloud);
        
        hotwordHintItem = (SettingsItemView) findViewById(R.id.res_hint_for_searchbox_has_new_hotword);
        hotwordHintItem.setOnClickListener(this);
    }
    
    private void refreshSettings() {
        updateFuzzySummary();
        // The stored association mode is shown as text through createProgressDialog: 0 and 1 get
        // their own labels and any other value gets the close label.
        int associationModeIndex = AppSettings.getIntWithDefault("association_mode", 0);
        autoAssociationItem.setSummary(createProgressDialog(associationModeIndex));
        
        // These defaults of true decide what an unset key looks like: on first run the row shows
        // checked, and the first click stores false.
        autoCapItem.setChecked(AppSettings.getBoolean("auto_cap", true));
        englishSpaceItem.setChecked(AppSettings.getBoolean("smart_english_auto_add_space", true));
        autoPunctuateItem.setChecked(AppSettings.getBoolean("auto_show_punctuations", true));
        updateCloudInputSummary();
        updateCorrectSummary();
        spaceAssociateItem.setChecked(AppSettings.isSpaceKeySelectAssociateWord());
        keyPressPromptItem.setChecked(AppSettings.isOpen26KeyPressPrompt());
        yzyjItem.setChecked(AppSettings.isYzyjAsClear());
        voicePunctuationItem.setChecked(AppSettings.isVoiceInputAutoPunctuation());
        searchSuggestionsItem.setChecked(AppSettings.isSearchSuggestionsOn());
        // Runs last because it reads autoPunctuateItem's checked state, which is refreshed earlier
        // in this method.
        updateSpaceAssociateEnabled();
    }
    
    private void initData() {
    }
    
    /**
     * Builds the candidate-size dialog from its layout: the demo text is drawn at the stored size
     * in dip and the seek bar is placed at size minus 12. The OK listener is given the size the
     * dialog opened with.
     */
    private void showFontSizeDialog() {
        
        dialog = new CustomDialog(context);
        dialog.setTitle(R.string.geek_mode_regulate_candidate_word_size);
        View view = LayoutInflater.from(context).inflate(R.layout.candiate_font_size_adjust, null);
        TextView textDemoAdjust = (TextView) view.findViewById(R.id.text_demo_adjust);
        TextView textDefaultAdjust = (TextView) view.findViewById(R.id.text_default_adjust);
        RelativeLayout linCandidateAdjustSeekbar = (RelativeLayout) view
                .findViewById(R.id.lin_candidate_adjust_seekbar);
        LinearLayout linGeekModeSeekbarTitle = (LinearLayout) linCandidateAdjustSeekbar
                .findViewById(R.id.lin_geek_mode_seekbar_title);
        TextView textGeekModeSmall = (TextView) view.findViewById(R.id.text_geek_mode_small);
        TextView textGeekModeBig = (TextView) view.findViewById(R.id.text_geek_mode_big);
        SeekBar seekbarGeekMode = (SeekBar) view.findViewById(R.id.seekbar_geek_mode);
        ImageView imgGeekSeekbarListIcon = (ImageView) view.findViewById(R.id.img_geek_seekbar_list_icon);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linCandidateAdjustSeekbar.getLayoutParams();
        // The seek bar row is fixed at 60dp and its icon and title are hidden, so the image set on
        // the icon below is not visible in this dialog.
        params.height = UiUtils.dpToPixels(60.0F);
        linCandidateAdjustSeekbar.setLayoutParams(params);
        imgGeekSeekbarListIcon.setVisibility(View.GONE);
        linGeekModeSeekbarTitle.setVisibility(View.GONE);
        textGeekModeSmall.setText(resources.getString(R.string.geek_mode_small));
        textGeekModeBig.setText(resources.getString(R.string.geek_mode_big));
        imgGeekSeekbarListIcon.setImageResource(R.drawable.img_geek_font_size_icon);
        // SeekBarStyler is handed the small and big labels together with the bar they belong to.
        fontSizeHelper.bindClickListeners(textGeekModeSmall, textGeekModeBig, seekbarGeekMode);
        seekbarGeekMode.setMax(MAX_FONT_SIZE - DEFAULT_FONT_SIZE);
        int oldFontSize = AppSettings.getCandidateWordSize();
        candidateTextSize = AppSettings.getCandidateWordSize();
        textDemoAdjust.setTextSize(TypedValue.COMPLEX_UNIT_DIP, oldFontSize);
        textDefaultAdjust.setOnClickListener(new TextSizeResetListener(this, textDemoAdjust, seekbarGeekMode));
        // Trace: a stored size of 20 gives progress 8 and goes through setDefaultProgress, while
        // size 16 gives progress 4 and goes through setNormalProgress.
        int progress = oldFontSize - DEFAULT_FONT_SIZE;
        if (oldFontSize == 20) {
            fontSizeHelper.setDefaultProgress(seekbarGeekMode, progress);
        } else {
            fontSizeHelper.setNormalProgress(seekbarGeekMode, progress);
        }
        // The change listener is attached only after the starting progress is set, so placing the
        // bar at its start position does not reach TextSizeSeekBarListener.
        seekbarGeekMode.setOnSeekBarChangeListener(new TextSizeSeekBarListener(this, textDemoAdjust, seekbarGeekMode));
        dialog.setContentView(view);
        dialog.setPositiveButton(R.string.ok, new TextSizeConfirmListener(this, oldFontSize));
        dialog.show();
        
    }
    
    @Override
    public void onClick(View v) {
        // Plain toggles read the row's current state, flip it on screen and store the new value,
        // so the row and AppSettings agree after each click.
        switch (v.getId()) {
            case R.id.rel_9key_symbol_edit:
                Intent intentSymbol = new Intent(context, SettingSymbolEditActivity.class);
                startActivity(intentSymbol);
                break;
                
            case R.id.res_auto_cap:
                autoCapItem.setChecked(!autoCapItem
                        .isChecked());
                // The value is read back from the row after flipping, so what is saved is what is
                // now shown.
                AppSettings.putBoolean("auto_cap", autoCapItem
                        .isChecked());
                break;
                
            case R.id.rel_tool_sort:
                Intent intent = new Intent(context, ToolSortActivity.class);
                startActivity(intent);
                break;
                
            case R.id.res_contact_lib:
                intent = new Intent(context, ContactsLoadClearActivity.class);
                startActivity(intent);
                break;
                
            case R.id.res_fuzzy_setting:
                intent = new Intent(context, SelectPinyinFuzzyActivity.class);
                startActivity(intent);
                break;
                
            case R.id.res_qwerty_input_correct:
                intent = new Intent(context,
                        QwertyInputCorrectActivity.class);
                startActivity(intent);
                break;
                
            case R.id.res_ch_auto_association:
                // List order matches association_mode values (0 once, 1 continuous, 2 close), the
                // same mapping createProgressDialog uses. The stored mode picks the highlighted
                // entry.
                List<String> showItems = new ArrayList<String>();
                showItems.add(this.getString(R.string.auto_ch_association_once));
                showItems.add(this.getString(R.string.auto_ch_association_continuous));
                showItems.add(this.getString(R.string.auto_ch_association_close));
                ListView listView = (ListView) ChocolateIME.layoutInflater.inflate(
                        R.layout.list_view, null);
                listView.setOnItemClickListener(new AssociationModeItemListener(
                        this));
                CloudInputAdapter cloudInputAdapter = new CloudInputAdapter(context, showItems);
                cloudInputAdapter.setHighlightPosition(AppSettings.getIntWithDefault(
                        "association_mode", 0));
                listView.setOnScrollListener(new SettingsScrollListener2(this));
                listView.setAdapter(cloudInputAdapter);
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_line_color)));
                listView.setDividerHeight(1);
                dialog = new CustomDialog(
                        context);
                dialog.setTitle(R.string.auto_ch_association);
                dialog.setContentView(listView);
                dialog.setNegativeButton(R.string.cancel,
                        new SettingsDismissListener2(this));
                dialog.show();
                break;
                
            case R.id.res_cloud_input_settings:
                // The dismiss callback is set before either dialog appears; without a network only
                // the no-network prompt is shown instead of the cloud input choice.
                ThemeManager cloudInputDialog = ThemeManager.getInstance();
                cloudInputDialog.setDismissCallback(new InputSettingsCallback(this));
                if (!LatinIME.isNetworkAvailable()) {
                    cloudInputDialog.showNoNetPromptInContext(context,
                            1, false);
                } else {
                    cloudInputDialog.showCloudInputDialog(context);
                }
                break;
                
            case R.id.res_handwrite_settings:
                intent = new Intent(context, HandwriteActivity.class);
                startActivity(intent);
                break;
            
            case R.id.res_auto_punctuate:
                autoPunctuateItem.setChecked(!autoPunctuateItem
                        .isChecked());
                AppSettings.putBoolean("auto_show_punctuations", autoPunctuateItem
                        .isChecked());
                // Unticking auto punctuation can disable the space-associate row when association
                // mode is 2, so its enabled state is recomputed right away.
                updateSpaceAssociateEnabled();
                break;

            case R.id.res_english_smart_input_auto_add_space:
                englishSpaceItem.setChecked(!englishSpaceItem.isChecked());
                AppSettings.putBoolean("smart_english_auto_add_space", englishSpaceItem.isChecked());
                break;
                
            case R.id.res_space_key_asscoiate_word:
                // active is shared by the following cases; it holds the state before the click,
                // and its negation is both shown and stored.
                boolean active = spaceAssociateItem.isChecked();
                spaceAssociateItem.setChecked(!active);
                AppSettings.setSpaceKeySelectAssociateWord(!active);
                break;
                
            case R.id.rel_geek_mode_key_press_prompt:
                active = keyPressPromptItem.isChecked();
                keyPressPromptItem.setChecked(!active);
                AppSettings.setOpen26KeyPressPrompt(!active);
                break;
                
            case R.id.rel_geek_mode_yzyj_function:
                active = yzyjItem.isChecked();
                yzyjItem.setChecked(!active);
                AppSettings.setYzyjAsClear(!active);
                break;
                
            case R.id.res_voice_input_auto_add_punctuation:
                active = voicePunctuationItem.isChecked();
                voicePunctuationItem.setChecked(!active);
                AppSettings.setVoiceInputAutoPunctuation(!active);
                break;
                
            case R.id.rel_geek_mode_adjust_candidate:
                showFontSizeDialog();
                break;
                
            case R.id.res_switch_on_search_suggestions:
                active = searchSuggestionsItem.isChecked();
                searchSuggestionsItem.setChecked(!active);
                AppSettings.setSearchSuggestionsOn(!active);
                break;
                
            case R.id.res_hint_for_searchbox_has_new_hotword:
                showHotwordIntervalDialog();
                break;
        }
        
    }
    
    private void updateFuzzySummary() {
        if (fuzzyItem != null) {
            // The summary follows the stored fuzzy flag, showing the open or close string.
            if (AppSettings.isPinyinFuzzyState()) {
                fuzzyItem.setSummary(R.string.pinyin_fuzzy_open);
            } else {
                fuzzyItem.setSummary(R.string.pinyin_fuzzy_close);
            }
        }
    }
    
    /**
     * Returns a label string for an association mode: 0 gives once, 1 gives continuous, and any
     * other value, negatives included, gives close.
     */
    String createProgressDialog(int progress) {
        String str;
        switch (progress) {
            case 0:
                str = this.getString(R.string.auto_ch_association_once);
                break;
                
            case 1:
                str = this.getString(R.string.auto_ch_association_continuous);
                break;
                
            default:
                str = this.getString(R.string.auto_ch_association_close);
                break;
                
        }
        return str;
    }
    
    final void updateCloudInputSummary() {
        if (cloudInputItem != null) {
            String str = "";
            // Each mode maps to its string resource: 0 to cloud_input_only_wifi, 1 to
            // cloud_input_all, and 2 or any other value to cloud_input_close.
            final int progress = AppSettings.getCloudInputMode();
            switch (progress) {
                case 0:
                    str = context.getString(R.string.cloud_input_only_wifi);
                    break;
                    
                case 1:
                    str = context.getString(R.string.cloud_input_all);
                    break;
                    
                case 2:
                    str = context.getString(R.string.cloud_input_close);
                    break;
                    
                default:
                    str = context.getString(R.string.cloud_input_close);
                    break;
            }
            cloudInputItem.setSummary(str);
            // Only mode 2 disables search suggestions; an unknown mode such as 5 shows the close
            // label but leaves suggestions enabled.
            final boolean isEnableCloud = (progress != 2);
            searchSuggestionsItem.setEnabled(isEnableCloud);
        }
    }
    
    private void updateCorrectSummary() {
        if (qwertyCorrectItem != null) {
            String str;
            if (AppSettings.isQwertyInputCorrection()) {
                str = resources.getString(R.string.open);
            } else {
                str = resources.getString(R.string.close);
            }
            qwertyCorrectItem.setSummary(str);
        }
    }
    
    final void updateSpaceAssociateEnabled() {
        // The row is disabled only when auto punctuation is off and association mode is 2; for
        // example, punctuation on with mode 2 still enables it.
        final boolean enabled = autoPunctuateItem.isChecked() ||
                AppSettings.getIntWithDefault("association_mode", 0) != 2;
        spaceAssociateItem.setEnabled(enabled); 
    }
    
    /**
     * Offers six choices in fixed order, each built by putting a number before a unit string. The
     * stored searchbox hint level is used directly as the highlighted position, so level 0
     * highlights the first entry and 5 the last.
     */
    private void showHotwordIntervalDialog() {
        List<String> showItems = new ArrayList<String>();
        showItems.add("30" + getString(R.string.interval_minute));
        showItems.add("1" + getString(R.string.interval_hour));
        showItems.add("3" + getString(R.string.interval_hour));
        showItems.add("5" + getString(R.string.interval_hour));
        showItems.add("8" + getString(R.string.interval_hour));
        showItems.add(getString(R.string.interval_never));
        
        ListView listView = (ListView) ChocolateIME.layoutInflater.inflate(R.layout.list_view, null);
        listView.setOnItemClickListener(new SettingsItemClickListener(this));
        CloudInputAdapter cloudInputAdapter = new CloudInputAdapter(context, showItems);
        cloudInputAdapter.setHighlightPosition(AppSettings.getSearchboxHintLevel());
        listView.setOnScrollListener(new SettingsScrollListener(this));
        listView.setAdapter(cloudInputAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_line_color)));
        listView.setDividerHeight(1);
        dialog = new CustomDialog(context);
        dialog.setTitle(R.string.hint_for_searchbox_has_new_hotword);
        dialog.setContentView(listView);
        dialog.setNegativeButton(R.string.cancel, new SettingsDismissListener(this));
        dialog.show();
        
    }
    
}
