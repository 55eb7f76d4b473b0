/*
 * Screen for managing the user's custom phrases: a list backed by CustomPhraseStore, plus a text
 * field and a submit button that either adds a new phrase or saves an edit. The activity and
 * WordAdapter share one words list, which loadWords clears and refills in place, so
 * notifyDataSetChanged is enough to show reloaded data. A parallel expanded array records which
 * row shows its edit/delete toolbar, and it is reallocated whenever the list size can change. Edit
 * mode lives in the editing flag and the editingWord buffer: startEditing fills both and locks the
 * list, and submitEdit or finishEditing clear it. The extras "key" and "from" let a caller open
 * the screen on an existing phrase and choose an email or URL keyboard.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomPhraseStore;
import com.brinotro.chocolateime.account.ProfileEntry;
import com.brinotro.chocolateime.util2.InputChecker;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class CustomWordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Appears as the maximum in the length counter text beside the field.
     */
    private static final int MAX_WORD_LENGTH = 150;
    /**
     * The same instance is handed to WordAdapter, so it must be refilled in place rather than
     * replaced.
     */
    private List<ProfileEntry> words = new ArrayList<ProfileEntry>();
    /**
     * One flag per list position telling whether that row's toolbar is open; its length has to
     * match words.size() because getView indexes it by position.
     */
    private boolean[] expanded;

    boolean editing = false;
    /**
     * Separate scratch entry holding the id and name being edited or added, so list entries change
     * only through the store and a reload.
     */
    private ProfileEntry editingWord;

    /**
     * Opaque light grey for ordinary rows; selectedBgColor marks the row being edited.
     */
    private int normalBgColor = 0xFFE2E2E2;
    private int selectedBgColor = ChocolateIME.appContext.getResources().getColor(R.color.view_pager_bg);

    private BroadcastReceiver clearDataReceiver;
    /**
     * Set when the field is configured for an email address or URL; dispatchKeyEvent then swallows
     * Enter.
     */
    private boolean restrictedInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_word);
        initViews();
        // Listens for the "android.intent.action.clear_user_data" broadcast; it is unregistered in
        // onDestroy.
        clearDataReceiver = new ClearDataReceiver(this);
        IntentFilter f = new IntentFilter();
        f.addAction("android.intent.action.clear_user_data");
        registerReceiver(clearDataReceiver, f);
    }

    /**
     * Static, so it reflects whichever instance of this activity was last resumed or paused, and
     * isResumed2 can read it without a reference.
     */
    private static boolean resumed2 = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed2 = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed2 = false;
    }

    public static boolean isResumed2() {
        return resumed2;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(clearDataReceiver);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes every Enter event, down and up, before any view sees it, so that
        // key cannot put a line break into the multi-line email or URL field.
        if (restrictedInput) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    return true;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public LinearLayout toolbar;
        public TextView contentView;
        public Button indicator;
        public Button editButton;
        public Button deleteButton;
    }

    /**
     * Adapter over the shared words list; selectedPosition marks the row under edit and only
     * matters while editing is true.
     */
    class WordAdapter extends ArrayAdapter<ProfileEntry> {
        final CustomWordActivity outer = CustomWordActivity.this;
        List<ProfileEntry> words;
        private int selectedPosition;

        public WordAdapter(Context context, int textViewResourceId, List<ProfileEntry> words) {
            super(context, textViewResourceId, words);
            this.words = words;
            // Also sizes the activity's expanded array to the list it receives.
            expanded = new boolean[this.words.size()];
        }

        /**
         * Returns the first entry whose name equals content exactly, or null if none does.
         */
        public ProfileEntry findWordByContent(String content) {
            for (ProfileEntry word : words) {
                if (word.getName().equals(content)) {
                    return word;
                }
            }

            return null;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.custom_word_list_item, null);
                holder.toolbar = (LinearLayout) v.findViewById(R.id.toolbar);
                holder.indicator = (Button) v.findViewById(R.id.custom_word_item_indicator_id);
                holder.contentView = (TextView) v.findViewById(R.id.custom_word_item_content_id);
                holder.editButton = (Button) v.findViewById(R.id.custom_word_item_edit_id);
                holder.deleteButton = (Button) v.findViewById(R.id.custom_word_item_delete_id);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The row being edited always shows its toolbar and shrink indicator on the highlight
            // colour, whatever expanded says. Other rows follow expanded and get their edit and
            // delete buttons re-enabled.
            if (selectedPosition == position && editing) {
                v.setBackgroundColor(selectedBgColor);
                holder.toolbar.setVisibility(View.VISIBLE);
                holder.indicator.setBackgroundResource(R.drawable.indicator_shrink);
            } else {
                v.setBackgroundColor(normalBgColor);
                holder.toolbar.setVisibility(expanded[position] ? View.VISIBLE : View.GONE);
                holder.indicator.setBackgroundResource(expanded[position] ? R.drawable.indicator_shrink
                        : R.drawable.indicator_expand);
                holder.editButton.setEnabled(true);
                holder.deleteButton.setEnabled(true);
            }
            holder.contentView.setText(words.get(position).getName());

            // A fresh listener is made each time a row is bound, so a recycled view always acts on
            // its current position.
            CustomWordItemActionListener rowActionListener = new CustomWordItemActionListener(this, position);
            holder.editButton.setOnClickListener(rowActionListener);
            holder.deleteButton.setOnClickListener(rowActionListener);
            holder.indicator.setOnClickListener(rowActionListener);

            return v;
        }
    }

    private ListView wordList;
    WordAdapter adapter;
    InputMethodManager inputMethodManager;
    EditText inputEdit;
    TextView countText;
    private Button submitButton;

    private void initViews() {
        setupActionBar();

        editingWord = new ProfileEntry();

        wordList = (ListView) findViewById(R.id.custom_word_list_id);
        countText = (TextView) findViewById(R.id.text_word_count);
        inputEdit = (EditText) findViewById(R.id.custom_word_edit);
        inputEdit.addTextChangedListener(new CustomWordLengthWatcher(this));
        submitButton = (Button) findViewById(R.id.bt_submit_id);
        submitButton.setOnClickListener(this);

        // loadWords returns the words field itself, which the adapter then shares.
        adapter = new WordAdapter(this, R.layout.custom_word_list_item, loadWords());

        wordList.setAdapter(adapter);
        wordList.setOnScrollListener(new CustomWordScrollListener(this));
        wordList.setOnItemClickListener(new CustomWordItemClickListener(this));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getIntent().getExtras();
        String content = bundle.getString("key");
        String from = bundle.getString("from");

        // A "from" other than "email" or "url" keeps the layout's input type and leaves
        // restrictedInput false.
        if (from.equals("email")) {
            // The flags are combined with + instead of |; each is a distinct bit, so the sum
            // equals the bitwise OR.
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    + InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            restrictedInput = true;
        } else if (from.equals("url")) {
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_URI
                    + InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            restrictedInput = true;
        }

        // When "key" names an existing phrase, the screen opens straight into edit mode for it;
        // otherwise it stays in add mode.
        if (content != null && content.length() > 0) {
            ProfileEntry word = adapter.findWordByContent(content);
            if (word != null) {
                inputEdit.setText(word.getName());
                startEditing(word, adapter.getPosition(word));
            }
        }

        countText.setText(getString(R.string.custom_word_length, inputEdit.getText().length(), MAX_WORD_LENGTH));
    }

    /**
     * Walks only the visible rows, mapping child i to adapter position getFirstVisiblePosition() +
     * i; with first visible 10, child 2 is position 12. Other open toolbars are hidden, and the
     * target row's flag is flipped and its view updated. Afterwards every other flag is cleared,
     * so at most one row stays expanded. A target row that is off screen keeps its flag unchanged.
     */
    void toggleItemExpansion(int position) {
        for (int i = 0; i < wordList.getChildCount(); i++) {
            View ll = wordList.getChildAt(i).findViewById(R.id.toolbar);
            View button = wordList.getChildAt(i).findViewById(R.id.custom_word_item_indicator_id);
            if (wordList.getFirstVisiblePosition() + i != position && ll.getVisibility() == View.VISIBLE) {
                ll.setVisibility(View.GONE);
                button.setBackgroundResource(R.drawable.indicator_expand);
            }
            if (wordList.getFirstVisiblePosition() + i == position) {
                ll.setVisibility(expanded[position] == false ? View.VISIBLE : View.GONE);
                expanded[position] = !expanded[position];
                button.setBackgroundResource(expanded[position] ? R.drawable.indicator_shrink
                        : R.drawable.indicator_expand);
            }

        }

        for (int i = 0; i < expanded.length; i++) {
            if (i != position) {
                expanded[i] = false;
            }
        }
    }

    /**
     * Refills the shared list from the store with getPhrases(0) and resets expanded to all false
     * at the new size.
     */
    final List<ProfileEntry> loadWords() {
        words.clear();
        List<ProfileEntry> tmpWords = CustomPhraseStore.getInstance().getPhrases(0);
        for (int i = 0; i < tmpWords.size(); i++) {
            words.add(tmpWords.get(i));
        }
        expanded = new boolean[words.size()];
        return words;
    }

    /**
     * Removes the entry from the store by its id and from the shared list, then reallocates
     * expanded, which collapses every row.
     */
    void deleteWord(ProfileEntry word) {
        CustomPhraseStore.getInstance().removeByType(word.getId());
        words.remove(word);
        expanded = new boolean[words.size()];
        adapter.notifyDataSetChanged();
        UiUtils.showToastBottom(CustomWordActivity.this, getString(R.string.delete_succeed),
                Toast.LENGTH_SHORT);
    }

    /**
     * A null word does nothing. Otherwise the id and name are copied into editingWord, the field
     * is filled with the cursor at the end, and the list scrolls to the row, is disabled and
     * highlights only that row. editing is set before applyItemBackground so the indicator buttons
     * end up disabled. The child index is position minus the first visible position; a row off
     * screen yields null and is skipped.
     */
    void startEditing(ProfileEntry word, int position) {
        if (word != null) {
            adapter.setSelectedPosition(position);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEdit, 0);
            editing = true;
            editingWord.setName(word.getName());
            editingWord.setId(word.getId());
            inputEdit.setText(word.getName());
            countText.setText(getString(R.string.custom_word_length, inputEdit.getText().length(), MAX_WORD_LENGTH));
            Editable edit = inputEdit.getText();
            if (edit instanceof Spannable) {
                Selection.setSelection((Spannable) edit, edit.length());
            }
            wordList.setSelection(position);
            wordList.setEnabled(false);
            applyItemBackground(normalBgColor);
            View view = wordList.getChildAt(position - wordList.getFirstVisiblePosition());
            if (view != null) {
                view.setBackgroundColor(selectedBgColor);
            }
            submitButton.setText(R.string.finish);
        }
    }

    /**
     * editing must be cleared before applyItemBackground so the indicator buttons are re-enabled.
     */
    final void finishEditing() {
        editing = false;
        wordList.setEnabled(true);
        submitButton.setText(R.string.add);
        applyItemBackground(normalBgColor);
        resetInput();
    }

    /**
     * Touches only the row views currently attached; rows bound later take their look from
     * getView.
     */
    private void applyItemBackground(int color) {
        for (int i = 0; i < wordList.getChildCount(); i++) {
            View view = wordList.getChildAt(i);
            View button = view.findViewById(R.id.custom_word_item_indicator_id);
            if (button != null) {
                button.setEnabled(editing ? false : true);
            }
            view.setBackgroundColor(color);
        }
    }

    /**
     * Empty raw text, text that emptyIfBlank reduces to empty, and one-character text are each
     * rejected with their own toast, leaving edit mode on. An unchanged name skips the store and
     * just leaves edit mode with a success toast. A changed name is stored under the same id with
     * the type from checkContentType.
     */
    private void submitEdit() {
        String content = inputEdit.getText().toString();
        if (content.length() == 0) {
            UiUtils.showToastBottom(CustomWordActivity.this, getString(R.string.please_input),
                    Toast.LENGTH_SHORT);
        } else {
            content = InputChecker.emptyIfBlank(content);
            if (content.length() == 0) {
                UiUtils.showToastBottom(CustomWordActivity.this,
                        getString(R.string.invalid_please_input), Toast.LENGTH_SHORT);
            } else if (content.length() <= 1) {
                UiUtils.showToastBottom(CustomWordActivity.this, getString(R.string.short_input),
                        Toast.LENGTH_SHORT);
            } else {
                boolean update = true;
                if (!editingWord.getName().equals(content)) {
                    String previousName = editingWord.getName();
                    editingWord.setName(content);
                    editingWord.setVersion(InputChecker.checkContentType(content));
                    update = CustomPhraseStore.getInstance().updatePhrase(editingWord);
                    // On a duplicate, edit mode stays on and editingWord keeps its previous
                    // name.
                    if (!update) {
                        editingWord.setName(previousName);
                        UiUtils.showToastBottom(CustomWordActivity.this,
                                getString(R.string.word_existed), Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // Leaves edit mode and reloads from the store so the list shows the saved text.
                editing = false;
                submitButton.setText(R.string.add);
                wordList.setEnabled(true);
                applyItemBackground(normalBgColor);
                loadWords();
                adapter.notifyDataSetChanged();
                resetInput();
                UiUtils.showToastBottom(CustomWordActivity.this, getString(R.string.edit_succeed),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Used only outside edit mode and applies the same three input checks as submitEdit. Id -1 is
     * set on editingWord before addPhrase. The list is reloaded and the field cleared whether or
     * not the store accepted the phrase, and the toast reports success_save or word_existed from
     * addPhrase's result.
     */
    private void addWord() {
        String content = inputEdit.getText().toString();
        if (content.length() == 0) {
            UiUtils.showToastBottom(CustomWordActivity.this, getString(R.string.please_input),
                    Toast.LENGTH_SHORT);
        } else {
            content = InputChecker.emptyIfBlank(content);
            if (content.length() == 0) {
                UiUtils.showToastBottom(CustomWordActivity.this,
                        getString(R.string.invalid_please_input), Toast.LENGTH_SHORT);
            } else if (content.length() <= 1) {
                UiUtils.showToastBottom(CustomWordActivity.this, getString(R.string.short_input),
                        Toast.LENGTH_SHORT);
            } else {
                wordList.setEnabled(true);
                editingWord.setId(-1);
                editingWord.setVersion(InputChecker.checkContentType(content));
                editingWord.setName(content);
                boolean success = CustomPhraseStore.getInstance().addPhrase(editingWord);
                loadWords();
                resetInput();
                adapter.notifyDataSetChanged();
                UiUtils.showToastBottom(CustomWordActivity.this,
                        getString(success ? R.string.success_save : R.string.word_existed), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Also refreshes the counter, which then shows 0 against MAX_WORD_LENGTH.
     */
    final void resetInput() {
        if (inputEdit != null) {
            inputEdit.setText("");
        }
        countText.setText(getString(R.string.custom_word_length, inputEdit.getText().length(), MAX_WORD_LENGTH));
    }

    /**
     * The submit button saves the current edit while editing and adds a new phrase otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit_id:
                if (editing) {
                    submitEdit();
                } else {
                    addWord();
                }
                break;
            default:
                break;
        }
    }
}
