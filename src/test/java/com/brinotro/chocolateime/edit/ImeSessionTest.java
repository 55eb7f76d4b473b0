/*
 * Presses the edit panel's buttons on a real EditText and checks the results. The keyboard service
 * is tied to that editor through its input connection, and the session lets cursor moves,
 * selection, copy, cut and paste go through. The session singleton is reset before each test.
 * Setting the connection to null stands for the editor being gone.
 */
package com.brinotro.chocolateime.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.view.EditTextPopup;
import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The edit panel's buttons, through the session, on the editor the keyboard is attached to. */
@RunWith(RobolectricTestRunner.class)
public class ImeSessionTest {

    /** The keyboard service attached to one editor. */
    public static class EditorIme extends LatinIME {
        /**
         * The connection handed to the session. A test sets it to null to cut the editor off.
         */
        InputConnection connection;

        @Override
        public InputConnection getCurrentInputConnection() {
            return connection;
        }

        /**
         * The empty body keeps button presses from playing key feedback in the test.
         */
        @Override
        public void playKeyFeedback() {
        }
    }

    private EditText editor;
    private EditorIme ime;
    private View panel;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.setText("hello world");
        // The cursor sits at 5, right after "hello", which is where selections below begin.
        editor.setSelection(5);
        ime = Robolectric.buildService(EditorIme.class).get();
        ime.connection = editor.onCreateInputConnection(new EditorInfo());
        ((ChocolateIME) activity.getApplication()).setIme(ime);
        // ImeSession is a singleton, so its selecting state from an earlier test is cleared.
        ImeSession.getInstance().reset();
        panel = new EditTextPopup(activity, ime, 480, 300).getContentView();
    }

    private void press(int id) {
        panel.findViewById(id).performClick();
    }

    private void assertSelection(int start, int end) {
        assertEquals(start, editor.getSelectionStart());
        assertEquals(end, editor.getSelectionEnd());
    }

    @Test
    public void selectingStretchesFromWhereItBeganAndCopyPastesItBack() {
        // With no selection yet, copy has nothing to take and is disabled.
        assertFalse(panel.findViewById(R.id.btn_copy).isEnabled());
        press(R.id.btn_select);
        assertTrue(panel.findViewById(R.id.btn_select).isSelected());
        assertEquals(editor.getContext().getString(R.string.cancel_select),
                ((Button) panel.findViewById(R.id.btn_select)).getText());

        press(R.id.imgbtn_right);
        press(R.id.imgbtn_right);
        // Selection keeps its start at 5, and two steps right give 5 to 7.
        assertSelection(5, 7);
        // Back past the start: the selection now runs the other way from the same point.
        press(R.id.imgbtn_left);
        press(R.id.imgbtn_left);
        press(R.id.imgbtn_left);
        // Three steps left from 7 reach 6, 5 and then 4, so the range becomes 4 to 5, with 5 still
        // fixed.
        assertSelection(4, 5);
        press(R.id.imgbtn_left_all);
        // Left-all moves the moving end to 0 and keeps 5 as the other end.
        assertSelection(0, 5);
        assertTrue(panel.findViewById(R.id.btn_copy).isEnabled());

        press(R.id.btn_copy);
        assertFalse(ImeSession.getInstance().isSelecting());
        // Copying ends selection mode and leaves the cursor at 5.
        assertSelection(5, 5);
        assertTrue(panel.findViewById(R.id.btn_paste).isEnabled());
        press(R.id.imgbtn_right_all);
        press(R.id.btn_paste);
        // Right-all puts the cursor at 11, so the copied "hello" is added at the end.
        assertEquals("hello worldhello", editor.getText().toString());
    }

    @Test
    public void withoutSelectingTheArrowsMoveTheCursorAndASelectionCollapsesToItsEdge() {
        press(R.id.imgbtn_left);
        // Outside selection mode one step left just moves the cursor from 5 to 4.
        assertSelection(4, 4);
        editor.setSelection(2, 8);
        press(R.id.imgbtn_right);
        // With 2 to 8 selected, right collapses the selection to its right edge, 8.
        assertSelection(8, 8);

        press(R.id.btn_select_all);
        assertSelection(0, 11);
        press(R.id.btn_cut);
        assertEquals("", editor.getText().toString());
        assertFalse(ImeSession.getInstance().isSelecting());
        // After cutting all the text, select-all has nothing to select and is disabled.
        assertFalse(panel.findViewById(R.id.btn_select_all).isEnabled());
    }

    @Test
    public void selectionModeEndsWhenTheEditorLosesItsSelectionOrIsGone() {
        press(R.id.btn_select);
        press(R.id.imgbtn_right);
        ImeSession.getInstance().refresh();
        // Refresh keeps selection mode while the editor still has a range selected.
        assertTrue(ImeSession.getInstance().isSelecting());
        editor.setSelection(3);
        ImeSession.getInstance().refresh();
        // Once the editor's selection collapses to a cursor, refresh ends selection mode.
        assertFalse(ImeSession.getInstance().isSelecting());

        ime.connection = null;
        press(R.id.imgbtn_right);
        // With no connection the press changes nothing, and the cursor stays at 3.
        assertSelection(3, 3);
        assertFalse(ImeSession.getInstance().canSelect());
    }
}
