/*
 * Robolectric tests of CustomKeyboardView on the keyboard XML files. Each keyboard is loaded with
 * the framework Keyboard class and checked for the row layout the switcher expects. It is then
 * shown in a view whose taps, long presses, held keys and slides Recorder turns into strings in
 * the shared events list. touch keeps the down time of the current gesture so every later event
 * belongs to it, and showKeyboard idles the main looper so work posted by setKeyboard runs before
 * keys are read. setUp gives each test a fresh view as the activity's content; a test that
 * overrides onKeyAction replaces it the same way.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * LatinKeyboardView and KeyboardSwitcher wait on LatinIME; the view they extend and drive runs
 * here with the keyboards KeyboardSwitcher loads.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardViewTest {

    /** The nine-key keyboards: rows start at keys 0, 4, 8 and 12. */
    private static final int[] NINE_KEYS = {R.xml.kbd_9keys_chs, R.xml.kbd_9keys_chs_11keys,
        R.xml.kbd_9keys_chs_common, R.xml.kbd_9keys_digit_common, R.xml.kbd_9keys_str_common,
        R.xml.kbd_9keys_en, R.xml.kbd_9keys_en_common};
    /** Pads with a two-row side key: rows start at keys 0, 4, 7 and 11. */
    private static final int[] PADS = {R.xml.kbd_9keys_digit, R.xml.kbd_9keys_digit_shift,
        R.xml.kbd_9keys_settings};
    /** QWERTY keyboards whose middle row has both fill keys: rows start at 0, 10, 21 and 30. */
    private static final int[] QWERTY_COMMON_FILL = {R.xml.kbd_qwerty_chs_common_fill,
        R.xml.kbd_9keys_qwerty_en_common_fill};
    /** The other QWERTY keyboards: rows start at 0, 10, 19 and 28. */
    private static final int[] QWERTY = {R.xml.kbd_qwerty_chs, R.xml.kbd_qwerty_chs_fill,
        R.xml.kbd_qwerty_chs_common, R.xml.kbd_symbols_chs, R.xml.kbd_symbols_chs_fill,
        R.xml.kbd_symbols_chs_shift, R.xml.kbd_symbols_chs_shift_fill, R.xml.kbd_9keys_qwerty_en,
        R.xml.kbd_9keys_qwerty_en_fill, R.xml.kbd_9keys_qwerty_psd, R.xml.kbd_9keys_qwerty_psd_fill,
        R.xml.kbd_9keys_qwerty_url, R.xml.kbd_9keys_qwerty_url_fill, R.xml.kbd_9keys_qwerty_url_sym,
        R.xml.kbd_9keys_qwerty_url_sym_fill, R.xml.kbd_9keys_qwerty_url_sym_more,
        R.xml.kbd_9keys_qwerty_url_sym_more_fill, R.xml.kbd_9keys_qwerty_email,
        R.xml.kbd_9keys_qwerty_email_fill, R.xml.kbd_9keys_qwerty_email_sym,
        R.xml.kbd_9keys_qwerty_email_sym_fill, R.xml.kbd_9keys_qwerty_email_sym_more,
        R.xml.kbd_9keys_qwerty_email_sym_more_fill, R.xml.kbd_9keys_qwerty_sym,
        R.xml.kbd_9keys_qwerty_sym_fill, R.xml.kbd_9keys_qwerty_sym_more,
        R.xml.kbd_9keys_qwerty_sym_more_fill, R.xml.kbd_9keys_qwerty_digit_en,
        R.xml.kbd_9keys_qwerty_digit_en_fill, R.xml.kbd_9keys_qwerty_digit_sym,
        R.xml.kbd_9keys_qwerty_digit_sym_fill, R.xml.kbd_9keys_qwerty_en_common};

    private Activity activity;
    private CustomKeyboardView view;
    /**
     * Recorder fills this in callback order; tests either clear it first or assert on the whole
     * list.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Time of the latest ACTION_DOWN, reused as the down time of the move and up events that
     * follow it.
     */
    private long downTime;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No attribute set is passed, so the view runs with its defaults.
        view = new CustomKeyboardView(activity, null);
        view.setOnKeyboardActionListener(new Recorder());
        activity.setContentView(view);
    }

    @Test
    public void everyKeyboardLoadsWithTheRowsTheSwitcherLaysOut() {
        for (int id : NINE_KEYS) {
            // rowStarts gives the index of the first key of each row, so keys must come in row
            // order for these checks to hold.
            List<Integer> starts = rowStarts(new Keyboard(activity, id));
            assertEquals(name(id), 0, (int) starts.get(0));
            assertEquals(name(id), 4, (int) starts.get(1));
            assertEquals(name(id), 8, (int) starts.get(2));
            assertEquals(name(id), 12, (int) starts.get(3));
            // Row 3 starts at key 12, so at least 17 keys means the last row holds at least five.
            assertTrue(name(id), new Keyboard(activity, id).getKeys().size() >= 17);
        }
        for (int id : PADS) {
            List<Integer> starts = rowStarts(new Keyboard(activity, id));
            assertEquals(name(id), "[0, 4, 7, 11]", starts.toString());
            // With the last row starting at key 11, at least 13 keys leaves at least two in it.
            assertTrue(name(id), new Keyboard(activity, id).getKeys().size() >= 13);
        }
        for (int id : QWERTY_COMMON_FILL) {
            assertEquals(name(id), "[0, 10, 21, 30]", rowStarts(new Keyboard(activity, id)).toString());
        }
        for (int id : QWERTY) {
            assertEquals(name(id), "[0, 10, 19, 28]", rowStarts(new Keyboard(activity, id)).toString());
        }
    }

    @Test
    public void aTouchOnEachKeySendsThatKey() {
        for (int[] group : new int[][] {NINE_KEYS, PADS, QWERTY_COMMON_FILL, QWERTY}) {
            for (int id : group) {
                showKeyboard(id);
                List<Keyboard.Key> keys = view.getKeyboard().getKeys();
                for (Keyboard.Key key : keys) {
                    events.clear();
                    // Touching the key's centre keeps the touch away from the edges shared with
                    // neighbouring keys.
                    tap(key.x + key.width / 2, key.y + key.height / 2);
                    // A key that sets text is expected through onText, any other through the first
                    // of its codes.
                    String expected = key.text != null ? "text " + key.text : "key " + key.codes[0];
                    // Only the last event is compared, so anything else the tap records before it
                    // is ignored.
                    assertEquals(name(id) + " " + key.label, expected, events.get(events.size() - 1));
                }
            }
        }
    }

    @Test
    public void longPressOpensThePopupKeyboardAndSendsNoKey() {
        showKeyboard(R.xml.kbd_9keys_qwerty_en_common);
        Keyboard.Key e = keyWithCode('e');
        touch(MotionEvent.ACTION_DOWN, e.x + e.width / 2, e.y + e.height / 2);
        // 1000 ms of idle lets the long-press timer fire before the finger lifts, so the up sends
        // no key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(MotionEvent.ACTION_UP, e.x + e.width / 2, e.y + e.height / 2);
        assertTrue(events.toString(), events.isEmpty());

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        CustomKeyboardView popupView = (CustomKeyboardView) popup.getContentView();
        assertNotSame(view, popupView);
        // Key 1 of the popup keyboard is the accented letter the assertion below expects.
        Keyboard.Key accent = popupView.getKeyboard().getKeys().get(1);
        long time = SystemClock.uptimeMillis();
        int x = accent.x + accent.width / 2;
        int y = accent.y + accent.height / 2;
        // The popup view is driven directly with onTouchEvent, yet its choice lands in events, so
        // it reports through the same listener as the main view.
        popupView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        popupView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("[select " + (int) 'é' + "]", events.toString());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void aHeldRepeatableKeyRepeatsUntilReleased() {
        showKeyboard(R.xml.kbd_9keys_chs_common);
        Keyboard.Key delete = keyWithCode(Keyboard.KEYCODE_DELETE);
        touch(MotionEvent.ACTION_DOWN, delete.x + 5, delete.y + 5);
        // Holding the delete key for 450 ms yields the first press plus two repeats, numbered by
        // keyState in onKeyDetailed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400 + 50));
        touch(MotionEvent.ACTION_UP, delete.x + 5, delete.y + 5);
        // Idling after the release would show any repeat that kept running as an extra event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[key -5, key -5 #1, key -5 #2]", events.toString());
    }

    @Test
    public void aSlideOnAKeyGoesToOnKeyActionWhichMayTakeIt() {
        final List<Integer> slides = new ArrayList<Integer>();
        // This subclass records every slide type it is given and takes the slide only on key '2';
        // returning false lets the key go on to the listener.
        view = new CustomKeyboardView(activity, null) {
            @Override
            protected boolean onKeyAction(Keyboard.Key key, int type) {
                slides.add(type);
                return key.codes[0] == '2';
            }
        };
        view.setOnKeyboardActionListener(new Recorder());
        activity.setContentView(view);
        showKeyboard(R.xml.kbd_9keys_chs_common);
        // 40 dp in pixels for the screen's density, the distance the finger moves up.
        int up = (int) (40 * activity.getResources().getDisplayMetrics().density);
        for (int code : new int[] {'2', '3'}) {
            Keyboard.Key key = keyWithCode(code);
            int x = key.x + key.width / 2;
            // The down lands 2 px above the key's bottom edge, so the 40 dp upward move starts on
            // that key.
            int y = key.y + key.height - 2;
            touch(MotionEvent.ACTION_DOWN, x, y);
            touch(MotionEvent.ACTION_MOVE, x, y - up);
            touch(MotionEvent.ACTION_UP, x, y - up);
        }
        assertEquals("[" + CustomKeyboardView.SLIDE_UP + ", " + CustomKeyboardView.SLIDE_UP + "]", slides.toString());
        // Both keys slid up, but only '3' (code 51) reached the listener, because onKeyAction took
        // the slide on '2'; no slide event is recorded for either.
        assertEquals("[key 51]", events.toString());
    }

    @Test
    public void aDisabledViewSendsNothing() {
        showKeyboard(R.xml.kbd_9keys_chs_common);
        // While the whole region is disabled a tap produces no callback at all; enabling it again
        // restores normal taps, here '2' as code 50.
        view.setWholeRegionDisable(true);
        Keyboard.Key key = keyWithCode('2');
        tap(key.x + 5, key.y + 5);
        assertTrue(events.isEmpty());
        view.setWholeRegionDisable(false);
        tap(key.x + 5, key.y + 5);
        assertEquals("[key 50]", events.toString());
    }

    private void showKeyboard(int id) {
        view.setKeyboard(new Keyboard(activity, id));
        // Runs what setKeyboard posted to the main looper, so keys and layout are current when the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Keyboard.Key keyWithCode(int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Matches on the first code only and returns the first such key in keyboard order.
            if (key.codes[0] == code) {
                return key;
            }
        }
        // A missing key fails the test with the code that was looked for.
        throw new AssertionError("no key " + code);
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Both times come from the test clock: the gesture's down time and this event's own time.
        MotionEvent me = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(me);
        // The event goes back to the MotionEvent pool once dispatched; nothing keeps a reference
        // to it.
        me.recycle();
    }

    private static List<Integer> rowStarts(Keyboard keyboard) {
        List<Integer> starts = new ArrayList<Integer>();
        List<Keyboard.Key> keys = keyboard.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            // A new row starts wherever a key's y differs from the previous key's, so [0, 4, 8,
            // 12] means rows of 4, 4, 4 and the rest.
            if (i == 0 || keys.get(i).y != keys.get(i - 1).y) {
                starts.add(i);
            }
        }
        return starts;
    }

    private String name(int id) {
        // Resource entry names make assertion messages name the keyboard that failed.
        return activity.getResources().getResourceEntryName(id);
    }

    /**
     * Records each callback as a short string; onKey and onKeyDetailed share one format, with "
     * #n" added when keyState is above 0. The press and cancel callbacks record nothing.
     */
    private class Recorder implements CustomKeyboardView.KeyboardActionListener {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            events.add("key " + primaryCode);
        }

        @Override
        public void onKeyDetailed(int primaryCode, int[] keyCodes, int x, int y, int keyState, Keyboard.Key key) {
            events.add("key " + primaryCode + (keyState > 0 ? " #" + keyState : ""));
        }

        @Override
        public void onText(CharSequence text) {
            events.add("text " + text);
        }

        @Override
        public void onTextDetailed(CharSequence text, Keyboard.Key key) {
            events.add("text " + text);
        }

        @Override
        public void onSlide(int direction, int x, int y) {
            events.add("slide " + direction);
        }

        @Override
        public void onCodeSelect(int code) {
            events.add("select " + code);
        }

        @Override
        public void onPressDown() {
        }

        @Override
        public void onPressUp() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onCancelGesture() {
        }
    }
}
