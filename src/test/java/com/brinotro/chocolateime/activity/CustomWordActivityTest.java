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

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomWordActivityTest {

    @Test
    public void aPhraseAddedHereIsStoredAndItsRowDeletesIt() {
        // The keyboard's private-words entry opens it with the editor's text and field kind.
        Intent intent = new Intent().putExtra("key", "").putExtra("from", "text");
        CustomWordActivity activity = Robolectric.buildActivity(CustomWordActivity.class, intent).setup().get();
        activity.inputEdit.setText("你好世界");
        activity.findViewById(R.id.bt_submit_id).performClick();
        assertEquals(Collections.singletonList("你好世界"), CustomPhraseStore.getInstance().getAllWords());
        ListView list = (ListView) activity.findViewById(R.id.custom_word_list_id);
        assertEquals(1, list.getCount());
        assertEquals("", activity.inputEdit.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.custom_word_item_delete_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(CustomPhraseStore.getInstance().getAllWords().isEmpty());
        assertEquals(0, list.getCount());
    }
}
