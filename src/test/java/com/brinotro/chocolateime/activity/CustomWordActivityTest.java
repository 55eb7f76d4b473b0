/*
 * Checks the private-phrase screen. A submitted phrase goes into CustomPhraseStore and the list,
 * and its row's delete button removes it once the dialog is confirmed. Editing a phrase to a name
 * that is already stored is refused with the word-existed toast on each submit.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brinotro.chocolateime.CustomPhraseStore;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomWordActivityTest {

    @Test
    public void aPhraseAddedHereIsStoredAndItsRowDeletesIt() {
        // The keyboard's private-words entry opens it with the editor's text and field kind.
        Intent intent = new Intent().putExtra("key", "").putExtra("from", "text");
        // setup() takes the activity through create, start and resume, so its views exist.
        CustomWordActivity activity = Robolectric.buildActivity(CustomWordActivity.class, intent).setup().get();
        activity.inputEdit.setText("你好世界");
        activity.findViewById(R.id.bt_submit_id).performClick();
        // The store holds just the submitted phrase, the list shows one row, and the input box is
        // emptied for the next entry.
        assertEquals(Collections.singletonList("你好世界"), CustomPhraseStore.getInstance().getAllWords());
        ListView list = (ListView) activity.findViewById(R.id.custom_word_list_id);
        assertEquals(1, list.getCount());
        assertEquals("", activity.inputEdit.getText().toString());

        // Runs pending main-thread work so the list has its row views; getChildAt only returns
        // rows that have been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.custom_word_item_delete_id).performClick();
        // Deleting asks first; only the dialog's positive button removes the phrase.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(CustomPhraseStore.getInstance().getAllWords().isEmpty());
        assertEquals(0, list.getCount());
    }

    @Test
    public void editingAPhraseToATakenNameIsRefusedOnEverySubmit() {
        Intent intent = new Intent().putExtra("key", "").putExtra("from", "text");
        CustomWordActivity activity = Robolectric.buildActivity(CustomWordActivity.class, intent).setup().get();
        for (String word : Arrays.asList("你好世界", "早上好啊")) {
            activity.inputEdit.setText(word);
            activity.findViewById(R.id.bt_submit_id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.custom_word_list_id);
        // The adapter's order is not assumed: if its first word is 你好世界 that row is used,
        // otherwise row 1.
        int row = activity.adapter.words.get(0).getName().equals("你好世界") ? 0 : 1;
        // Puts the screen into editing that row, so the next submit renames it.
        list.getChildAt(row).findViewById(R.id.custom_word_item_edit_id).performClick();

        // The name is taken, so the second submit of the same text is refused as the first was.
        for (int submit = 0; submit < 2; submit++) {
            activity.inputEdit.setText("早上好啊");
            activity.findViewById(R.id.bt_submit_id).performClick();
            // Each submit must show the word-existed toast.
            assertEquals(activity.getString(R.string.word_existed), ShadowToast.getTextOfLatestToast());
        }
    }
}
