/*
 * Drives the candidate row through measure, layout and synthesized touch events under Robolectric,
 * then checks which index is selected and what the listeners receive. setUp gives every test a 480
 * x 60 view whose helper fixes item widths, so an x position maps to a known index. A tap is a
 * DOWN and an UP 50 ms apart. A long press advances the paused main looper past the system
 * long-press timeout before the UP, so the view's delayed callback runs first. Reports are
 * collected as "index:item" strings.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CandidateRegionViewTest {
    /** An IME on a keyboard other than pinyin, where a long press goes to the listener. */
    public static class OtherIme extends LatinIME {
        @Override
        public boolean isPinyinInput() {
            return false;
        }
    }

    private Context context;
    private CandidateRegionView region;
    /**
     * A fresh list per test, filled by the listener set in setUp.
     */
    private final List<String> reports = new ArrayList<String>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ChocolateIME.appContext = context;
        region = new CandidateRegionView(context);
        // Items at least 100 px wide with 1 px between them: item 1 covers 101..200.
        region.setCalculateHelper(new CandidateRegionHelper(context.getResources(), LinearLayout.HORIZONTAL,
                100, 480, 1, 60, 60));
        // The view is never attached to a window, so measure and layout are run by hand to give it
        // the 480 x 60 bounds that the touch positions assume.
        region.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        region.layout(0, 0, 480, 60);
        region.setOnItemSelectedListener(new CandidateRegionView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, CharSequence item) {
                reports.add(index + ":" + item);
            }
        });
    }

    private void touch(int action, float x, long downTime, long time) {
        // A y of 30 is the vertical middle of the 60 px row; the final 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 30, 0);
        region.onTouchEvent(event);
        // Returns the event to the pool once the view has handled it.
        event.recycle();
    }

    private void tap(float x) {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, now, now);
        // The UP keeps the DOWN's downTime and comes 50 ms later, far below the long-press
        // timeout, so it counts as a tap.
        touch(MotionEvent.ACTION_UP, x, now, now + 50);
    }

    private void longPress(float x) {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, now, now);
        // The main looper is paused, so idleFor moves the clock forward and runs callbacks due in
        // that span; the extra 100 ms puts the long-press check safely past its timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The UP time is read after idling, so it too lies past the timeout.
        touch(MotionEvent.ACTION_UP, x, now, SystemClock.uptimeMillis());
    }

    @Test
    public void tapSelectsTheItemAndReportsIt() {
        region.setItems(Arrays.<CharSequence>asList("ba", "bai", "ban"));

        // x = 150 lies in item 1, which covers 101..200, so "bai" is reported.
        tap(150);

        assertEquals(Arrays.asList("1:bai"), reports);
        assertEquals(1, region.getSelectedId());
    }

    @Test
    public void tapPastTheLastItemReportsNothing() {
        region.setItems(Arrays.<CharSequence>asList("ba", "bai"));

        // x = 400 lies past both items, so no listener call is made and the selection stays at -1.
        tap(400);

        assertTrue(reports.isEmpty());
        assertEquals(-1, region.getSelectedId());
    }

    @Test
    public void emojiTabsHaveTheHelperWidthAndReportNoText() {
        CandidateRegionHelper helper = new CandidateRegionHelper(context.getResources(), LinearLayout.HORIZONTAL,
                100, 480, 1, 60, 60);
        helper.setEmojiMode(true);
        region.setCalculateHelper(helper);
        region.setIsCurrentEmoji(true);
        // Tabs are drawables with no text, which is why the report carries null; x = 250 falls in
        // the third tab, index 2.
        region.setDrawableItem(Arrays.<Drawable>asList(new ColorDrawable(1), new ColorDrawable(2), new ColorDrawable(3)));

        tap(250);

        assertEquals(Arrays.asList("2:null"), reports);
    }

    @Test
    public void longPressGoesToTheLongPressListener() {
        final List<String> longReports = new ArrayList<String>();
        // get() returns the service object from the controller without moving it through its
        // lifecycle.
        region.setService(Robolectric.buildService(OtherIme.class).get());
        region.setOnLongItemSelectedListener(new CandidateRegionView.OnLongItemSelectedListener() {
            @Override
            public void onLongItemSelected(int index, CharSequence item) {
                longReports.add(index + ":" + item);
            }
        });
        // More items than the row holds.
        List<CharSequence> items = new ArrayList<CharSequence>();
        // Eight items of at least 100 px each are wider than the 480 px row.
        for (int i = 0; i < 8; i++) {
            items.add("item" + i);
        }
        region.setItems(items);

        longPress(150);

        assertEquals(Arrays.asList("1:item1"), longReports);

        // Items that fit the row take a long press too.
        region.setItems(Arrays.<CharSequence>asList("ba", "bai", "ban"));
        longPress(150);

        // The second long press adds its report after the first, so the list keeps both in order.
        assertEquals(Arrays.asList("1:item1", "1:bai"), longReports);
    }

    @Test
    public void selectionRules() {
        region.setItems(Arrays.<CharSequence>asList("ba", "bai", "ban"));

        // Unforced, a selection is only made while there is none.
        region.setSelectedId(1);
        // Item 1 is already selected, so the unforced call is ignored.
        region.selectIndex(2, false);
        assertEquals(1, region.getSelectedId());
        region.selectIndex(2, true);
        assertEquals(2, region.getSelectedId());

        // New items start unselected unless the selection is kept.
        region.setItems(Arrays.<CharSequence>asList("ma", "mai", "man"));
        // Replacing the items clears the selection to -1.
        assertEquals(-1, region.getSelectedId());
        region.setShouldKeepSelected(true);
        region.selectIndex(2, true);
        region.setItems(Arrays.<CharSequence>asList("na", "nai", "nan"));
        // With keep-selected on, index 2 survives a new list of the same length.
        assertEquals(2, region.getSelectedId());

        // notifySelected selects and reports like a tap.
        region.notifySelected(0, "na");
        // notifySelected sets the selection and calls the same listener a tap reaches.
        assertEquals(0, region.getSelectedId());
        assertEquals(Arrays.asList("0:na"), reports);
    }
}
