/*
 * A dialog that lists the user's custom words for one type at a time: 0, 1 or 2 for the all, email
 * and URL tabs, or RECOMMEND_TYPE for the recommend entry. initViews finds the tab views and
 * routes their clicks to onClick. registerSystemReceivers then sets the message and the add and
 * cancel buttons, and calls refresh, which detects the type from the current editor and rebuilds
 * the body. A tab click sets currentType, switches the add button, recolours the tabs and reloads
 * the list. Both refresh and onClick touch the views found by initViews, so that must have run
 * first.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.brinotro.chocolateime.activity.CustomWordActivity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomWordPopup2 extends CustomDialog implements View.OnClickListener {
	private static final int DIALOG_WIDTH = UiUtils.dpToPixels(312.0F);
	private static final int DIALOG_HEIGHT = UiUtils.dpToPixels(192.0F);
	
	private LinearLayout layout;
	private LinearLayout recommendLayout;
	private TextView allButton;
	private TextView emailButton;
	private TextView urlButton;
	private TextView recommendText;
	private ImageView recommendFlag;
	/**
	 * Words of the shown type. refreshList clears the old list before replacing it, which also
	 * empties any adapter still holding that list.
	 */
	List<String> words;

	/**
	 * Shown word type. It is set by the tabs or by editor detection, and AddWordClickListener
	 * reads it when a word is added.
	 */
	int currentType = 0;
	LatinIME ime;
	/**
	 * Lies outside 0 to 2, so the recommended list can share currentType and the same switches as
	 * the editor types.
	 */
	private final int RECOMMEND_TYPE = 255;

	Context context3;
	
	/**
	 * Captured once at construction from CustomWordActivity.isResumed2(); while true the add
	 * button stays disabled on every tab.
	 */
	private boolean readOnly = false;

	public CustomWordPopup2(Context context) {
		super(context);
		this.context3 = context;
		this.ime = ((ChocolateIME) ChocolateIME.appContext).getLatinIME();
		this.readOnly = CustomWordActivity.isResumed2();
	}

	public CustomWordPopup2(Context context, int theme) {
		super(context, theme);
		this.context3 = context;
		this.ime = ((ChocolateIME) ChocolateIME.appContext).getLatinIME();
		this.readOnly = CustomWordActivity.isResumed2();
	}

	@Override
	protected void initViews() {
		super.initViews();
		layout = (LinearLayout) findViewById(R.id.layout_custom_word);
		recommendLayout = (LinearLayout) findViewById(R.id.custom_word_recommend);
		recommendFlag = (ImageView) findViewById(R.id.custom_word_recommend_icon_flag);
		recommendText = (TextView) findViewById(R.id.textview_custom_word_recommend);

		if (LatinIME.isCustomWordRecommendEnabled()) {
			recommendLayout.setVisibility(View.VISIBLE);
		} else {
			recommendLayout.setVisibility(View.GONE);
		}
        allButton = (TextView) findViewById(R.id.custom_word_all);
        emailButton = (TextView) findViewById(R.id.custom_word_email);
        urlButton = (TextView) findViewById(R.id.custom_word_url);

		layout.setVisibility(View.VISIBLE);

		recommendLayout.setOnClickListener(this);

		allButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		urlButton.setOnClickListener(this);
		
		updateRecommendVisibility();
	}
	
	private void updateRecommendVisibility() {
        if (LatinIME.hasNewRecommendFlag()) {
            recommendFlag.setVisibility(View.VISIBLE);
        } else {
            recommendFlag.setVisibility(View.GONE);
        }
	}

	/**
	 * Needs initViews done, because refresh recolours the tab views found there. The add button
	 * starts enabled only when the dialog is not read-only.
	 */
	public void registerSystemReceivers() {
        setMessage(context3.getString(R.string.what_shortcut_list, ""));
        setPositiveButton(context3.getResources().getString(R.string.add_custom_word), new AddWordClickListener(this), !readOnly);
        setNegativeButton(R.string.cancel, new CancelClickListener(this));
		refresh();
	}

	private static class ItemViewHolder {
		TextView textView;
	}

	/**
	 * Wraps the given list itself rather than a copy, so a later refreshList that clears that list
	 * empties what this adapter shows.
	 */
	private class WordListAdapter extends BaseAdapter {

		List<String> words;

		private WordListAdapter(List<String> words) {
			this.words = words;
		}

		public int getCount() {
			return words.size();
		}

		public Object getItem(int position) {
			return words.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and finds its TextView through the tag holder; otherwise it
		 * inflates a row and tags it. The colour is reapplied on every call so recycled rows
		 * follow the current theme.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = ChocolateIME.layoutInflater.inflate(R.layout.custom_word_dialog_text, parent, false);
				viewHolder = new ItemViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}
			int textColor = UiUtils.tintColor(KeyboardTheme.listTextColor);
			viewHolder.textView.setTextColor(textColor);
			viewHolder.textView.setText(words.get(position));
			return convertView;
		}
	}

	/**
	 * A patternType of -1 means detect the type from the editor. URL is checked before email, so a
	 * field matching both gets 2, and anything else gets 0. Any other value, RECOMMEND_TYPE
	 * included, is used as given.
	 */
	public void refreshList(int patternType) {
		String[] patternArray;
		if (patternType != -1) {
			currentType = patternType;
		} else if (ime.isUrlInput(true)) {
            currentType = 2;
        } else if (ime.isEmailInput()) {
            currentType = 1;
        } else {
            currentType = 0;
        }

		if (currentType == RECOMMEND_TYPE) {
		    patternArray = LatinIME.getRecommendedCustomWords();
		} else {
		    patternArray = ime.getCustomWords(currentType);
		}
		// A null or empty array leaves the list empty, so the body shows the empty message.
		if (patternArray == null) {
			patternArray = new String[0];
		}
		{
			if (words != null) {
				words.clear();
			}
			words = new ArrayList<String>(Arrays.asList(patternArray));
			// the list may end with a marker entry that is not a word
			if (!words.isEmpty() && words.get(words.size() - 1).equals("-add-custom-word-flag-")) {
			    // Only the last entry is checked: {w, marker} becomes {w}, a lone {marker} becomes
			    // empty, and a marker anywhere else stays in the list as a word.
			    words.remove(words.size() - 1);
			}
			// The list is empty here when the array was null, empty or held just the marker entry.
			if (words.size() > 0) {
				ListView listView = (ListView) ChocolateIME.layoutInflater.inflate(R.layout.list_view, null);
				listView.setAdapter(new WordListAdapter(words));
				ColorDrawable color = new ColorDrawable(UiUtils.tintColor(867349170));
				Drawable selector = KeyboardTheme.listSelector;
				UiUtils.applyColorFilterToDrawable(selector);
				listView.setSelector(selector);
				listView.setDivider(color);
				listView.setDividerHeight(1);
				listView.setOnItemClickListener(new DateItemClickListener(this));
				addBodyView(listView, context3.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
							? DIALOG_WIDTH : DIALOG_HEIGHT);
			} else {
				int textColor = KeyboardTheme.listTextColor;

				TextView textView = new TextView(context3);
				textView.setTextColor(textColor);

				String text = "";
				// Types 1 and 2 put the input type name into the empty message and type 0 passes
				// an empty name. RECOMMEND_TYPE, or any other value, falls to default and leaves
				// the text empty.
				switch (currentType) {
					case 0:
						text = context3.getString(R.string.custom_word_is_none, "");
						break;
					case 1:
						text = context3.getString(R.string.custom_word_is_none, context3.getString(R.string.input_type_email));
						break;
					case 2:
						text = context3.getString(R.string.custom_word_is_none, context3.getString(R.string.input_type_url));
						break;
					default:
						break;
				}
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				textView.setGravity(Gravity.CENTER);
				textView.setText(text);
				addBodyView(textView, context3.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					? DIALOG_WIDTH : DIALOG_HEIGHT);
			}
		}
	}

	/**
	 * Passes -1, so each refresh re-detects the type from the editor instead of keeping the last
	 * tab.
	 */
	public void refresh() {
		refreshList(-1);
		updateTextColors();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.custom_word_recommend:
                if (AppSettings.getBoolean("new_recommend_private_word", false)) {
                    AppSettings.removePreference("new_recommend_private_word");
                    AppSettings.removePreference("private_word_entry_new_flag");
                    if (!LatinIME.isPrivateWordHintCleared()) {
                        LatinIME.clearPrivateWordHint();
                    }
                    ChocolateIME.broadcastAction("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
                    updateRecommendVisibility();
                }
                setPositiveEnabled(false);
                currentType = RECOMMEND_TYPE;
                break;
            case R.id.custom_word_all:
                currentType = 0;
                setPositiveEnabled(!readOnly);
                break;
            case R.id.custom_word_email:
                currentType = 1;
                setPositiveEnabled(!readOnly);
                break;
            case R.id.custom_word_url:
                currentType = 2;
                setPositiveEnabled(!readOnly);
                break;
		}
		updateTextColors();
		refreshList(currentType);
	}
	
    /**
     * Resets all four tabs to the normal colour, then highlights only the tab matching
     * currentType. A value outside 0, 1, 2 and RECOMMEND_TYPE leaves none highlighted.
     */
    private void updateTextColors() {
        int normalTextColor = UiUtils.tintColor(KeyboardTheme.normalTextColor);
        int highlightTextColor = UiUtils.tintColor(KeyboardTheme.highlightTextColor);
        recommendText.setTextColor(normalTextColor);
        allButton.setTextColor(normalTextColor);
        emailButton.setTextColor(normalTextColor);
        urlButton.setTextColor(normalTextColor);
        switch (currentType) {
            case RECOMMEND_TYPE:
                recommendText.setTextColor(highlightTextColor);
                break;
            case 0:
                allButton.setTextColor(highlightTextColor);
                break;
            case 1:
                emailButton.setTextColor(highlightTextColor);
                break;
            case 2:
                urlButton.setTextColor(highlightTextColor);
                break;
        }
    }
}
