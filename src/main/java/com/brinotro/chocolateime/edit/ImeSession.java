package com.brinotro.chocolateime.edit;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;

/**
 * The cursor, selection and clipboard actions of the edit panel, carried out on the editor the
 * keyboard is attached to. In selection mode the moves extend the selection from the point where
 * it began (the anchor) instead of moving a bare cursor.
 */
public class ImeSession {

    private static final int ACTION_COPY = 0;
    private static final int ACTION_UP = 1;
    private static final int ACTION_PASTE = 2;
    private static final int ACTION_LEFT = 3;
    private static final int ACTION_SELECT = 4;
    private static final int ACTION_RIGHT = 5;
    private static final int ACTION_CUT = 6;
    private static final int ACTION_DOWN = 7;
    private static final int ACTION_SELECT_ALL = 8;
    private static final int ACTION_START = 9;
    private static final int ACTION_END = 10;

    private static ImeSession instance;

    private boolean selecting;
    /**
     * The fixed end of the selection while selecting.
     */
    private int anchor;

    public static synchronized ImeSession getInstance() {
        if (instance == null) {
            instance = new ImeSession();
        }
        return instance;
    }

    private InputConnection getConnection() {
        LatinIME ime = ((ChocolateIME) ChocolateIME.appContext).getLatinIME();
        return ime == null ? null : ime.getCurrentInputConnection();
    }

    private static ExtractedText extract(InputConnection ic) {
        return ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
    }

    private static boolean hasSelection(ExtractedText et) {
        return et != null && et.selectionStart != et.selectionEnd;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public boolean canCopy() {
        return hasSelection(extract(getConnection()));
    }

    public boolean canCut() {
        return canCopy();
    }

    public boolean canPaste() {
        ClipboardManager clipboard = (ClipboardManager) ChocolateIME.appContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return getConnection() != null && clipboard != null && clipboard.hasPrimaryClip();
    }

    public boolean canSelect() {
        return getConnection() != null;
    }

    public boolean canSelectAll() {
        ExtractedText et = extract(getConnection());
        return et != null && et.text != null && et.text.length() > 0;
    }

    /**
     * Carries out one of the ACTION_ codes; with no editor attached nothing happens.
     */
    public void performAction(int action) {
        InputConnection ic = getConnection();
        if (ic == null) {
            return;
        }
        ExtractedText et = extract(ic);
        int length = (et == null || et.text == null) ? 0 : et.startOffset + et.text.length();
        int start = et == null ? 0 : et.startOffset + Math.min(et.selectionStart, et.selectionEnd);
        int end = et == null ? 0 : et.startOffset + Math.max(et.selectionStart, et.selectionEnd);
        // The moving end of the selection: the one away from the anchor.
        int cursor = (selecting && end != anchor) ? end : start;
        switch (action) {
        case ACTION_COPY:
            ic.performContextMenuAction(android.R.id.copy);
            endSelection(ic, end);
            break;
        case ACTION_CUT:
            ic.performContextMenuAction(android.R.id.cut);
            selecting = false;
            break;
        case ACTION_PASTE:
            ic.performContextMenuAction(android.R.id.paste);
            selecting = false;
            break;
        case ACTION_SELECT:
            if (selecting) {
                endSelection(ic, cursor);
            } else {
                selecting = true;
                anchor = start;
            }
            break;
        case ACTION_SELECT_ALL:
            ic.performContextMenuAction(android.R.id.selectAll);
            selecting = true;
            anchor = 0;
            break;
        case ACTION_LEFT:
            moveTo(ic, selecting ? Math.max(0, cursor - 1) : (start != end ? start : Math.max(0, start - 1)));
            break;
        case ACTION_RIGHT:
            moveTo(ic, selecting ? Math.min(length, cursor + 1) : (start != end ? end : Math.min(length, end + 1)));
            break;
        case ACTION_START:
            moveTo(ic, 0);
            break;
        case ACTION_END:
            moveTo(ic, length);
            break;
        case ACTION_UP:
            sendArrow(ic, KeyEvent.KEYCODE_DPAD_UP);
            break;
        case ACTION_DOWN:
            sendArrow(ic, KeyEvent.KEYCODE_DPAD_DOWN);
            break;
        }
    }

    /**
     * Puts the cursor at position, or while selecting stretches the selection from the anchor to
     * it.
     */
    private void moveTo(InputConnection ic, int position) {
        ic.finishComposingText();
        if (selecting) {
            ic.setSelection(Math.min(anchor, position), Math.max(anchor, position));
        } else {
            ic.setSelection(position, position);
        }
    }

    /**
     * Lines are known only to the editor's layout, so up and down go as arrow keys, with shift
     * held while selecting so that the editor extends the selection.
     */
    private void sendArrow(InputConnection ic, int keyCode) {
        int meta = selecting ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
        ic.finishComposingText();
        ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    private void endSelection(InputConnection ic, int position) {
        selecting = false;
        ic.setSelection(position, position);
    }

    /**
     * Leaves selection mode without touching the editor.
     */
    public void reset() {
        selecting = false;
        anchor = 0;
    }

    /**
     * Ends the session's edit: the composing text is kept as typed and a selection collapses to
     * its end, so the cursor stands after the text just handled.
     */
    public void commit() {
        InputConnection ic = getConnection();
        selecting = false;
        if (ic == null) {
            return;
        }
        ic.finishComposingText();
        ExtractedText et = extract(ic);
        if (hasSelection(et)) {
            int end = et.startOffset + Math.max(et.selectionStart, et.selectionEnd);
            ic.setSelection(end, end);
        }
    }

    /**
     * Follows the editor: selection mode ends once the editor holds no selection or is gone.
     */
    public void refresh() {
        InputConnection ic = getConnection();
        if (ic == null || !hasSelection(extract(ic))) {
            selecting = false;
        }
    }
}
