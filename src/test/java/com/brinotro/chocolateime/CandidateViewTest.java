/*
 * Drives a CandidateView laid out at 480 by 60 pixels with synthetic touch events. It checks what
 * reaches a recording IME or a screen listener: a tap picks the candidate under it, a drag scrolls
 * instead, cloud words go to the front and are committed as text, grid mode fills rows to the full
 * width, paging scrolls by one view width, and the candidate state follows the word list. setUp
 * builds a fresh view and service for each test. Tap positions come from the view's own
 * elementWidths, so they follow its measured layout.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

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
public class CandidateViewTest {

    /** Records what the strip hands to the IME. */
    public static class RecordingIme extends LatinIME {
        final List<String> received = new ArrayList<String>();

        @Override
        public void pickSuggestionManually(int index, CharSequence word) {
            received.add("pick " + index + " " + word);
        }

        @Override
        public void commitText(CharSequence text) {
            received.add("commit " + text);
        }
    }

    private CandidateView view;
    private RecordingIme ime;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ChocolateIME.appContext = context;
        view = new CandidateView(context);
        // Exact specs of 480 by 60 give the strip the width that the later checks against 480 rely
        // on.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 60);
        // create() runs the service's onCreate before the service is handed to the view.
        ime = Robolectric.buildService(RecordingIme.class).create().get();
        view.setService(ime);
    }

    private static List<CharSequence> words(String... words) {
        return new ArrayList<CharSequence>(Arrays.<CharSequence>asList(words));
    }

    private List<CharSequence> manyWords() {
        List<CharSequence> list = new ArrayList<CharSequence>();
        for (int i = 0; i < 20; i++) {
            list.add("word" + i);
        }
        return list;
    }

    /**
     * Candidates sit side by side from x = 0 with no scroll, so the centre of a candidate is the
     * sum of the widths before it plus half its own. With widths 40 and 30, index 1 gives 40 + 15
     * = 55.
     */
    private float centreX(int index) {
        int left = 0;
        for (int i = 0; i < index; i++) {
            left += view.elementWidths[i];
        }
        return left + view.elementWidths[index] / 2f;
    }

    /**
     * obtain takes an event from the pool, and recycle returns it once the view has handled it.
     */
    private void touch(int action, float x, float y, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Both events share downTime, so duration is how long the finger stays down.
     */
    private void tap(float x, float y, long duration) {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, now, now);
        touch(MotionEvent.ACTION_UP, x, y, now, now + duration);
    }

    @Test
    public void touchedCandidateReachesTheImePick() {
        view.setCandidateWords(words("你好", "你", "拟"), false, false, false);

        tap(centreX(1), 30, 50);

        assertEquals(Arrays.asList("pick 1 你"), ime.received);
    }

    @Test
    public void screenListenerGetsThePickAndAHeldPressFills() {
        final List<String> selected = new ArrayList<String>();
        view.setHandleSelectedItemListener(new CandidateView.CandidateListener() {
            @Override
            public void onCandidateSelected(int index, String word, boolean fillable) {
                selected.add(index + " " + word + " " + fillable);
            }
        });
        view.setCandidateWords(words("天气", "新闻"), false, false, false);

        tap(centreX(1), 30, 50);
        // The second tap is held 10 ms past the system long-press timeout, and the listener
        // receives it as fillable true.
        tap(centreX(1), 30, ViewConfiguration.getLongPressTimeout() + 10);

        assertEquals(Arrays.asList("1 新闻 false", "1 新闻 true"), selected);
        // With a listener set, neither tap reaches the IME.
        assertTrue(ime.received.isEmpty());
    }

    @Test
    public void dragScrollsTheStripWithoutPicking() {
        view.setCandidateWords(manyWords(), false, false, false);
        long now = SystemClock.uptimeMillis();

        touch(MotionEvent.ACTION_DOWN, 300, 30, now, now);
        // Ten moves of 20 px each carry the finger from x = 300 to x = 100 within 100 ms, so the
        // view scrolls rather than picking.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 300 - 20 * i, 30, now, now + 10 * i);
        }
        touch(MotionEvent.ACTION_UP, 100, 30, now, now + 120);

        assertTrue(view.getScrollX() > 0);
        assertTrue(ime.received.isEmpty());
    }

    @Test
    public void cloudWordsComeFirstAndAreCommittedAsText() {
        view.setCandidateWords(words("你好", "你"), false, false, false);
        ArrayList<String> cloud = new ArrayList<String>(Arrays.asList("你好吗", "你好呀"));

        view.setCloudCandidates(2, cloud);
        // Only the first cloud word is placed ahead of the two local words.
        assertEquals(words("你好吗", "你好", "你"), view.candidates);
        tap(centreX(0), 30, 50);
        tap(centreX(1), 30, 50);
        // The cloud word goes through commitText. The local word is picked with its own index 0,
        // not its position 1 on the strip.
        assertEquals(Arrays.asList("commit 你好吗", "pick 0 你好"), ime.received);

        // 65536 shows every cloud word.
        view.selectCandidate2(65536);
        assertEquals(words("你好吗", "你好呀", "你好", "你"), view.candidates);
    }

    @Test
    public void gridRowsFillTheWidth() {
        view.setOrientationType(2);
        view.setCandidateWords(manyWords(), false, false, false);

        assertTrue(view.rowCount > 1);
        int rowWidth = 0;
        // Here each candidateWidths entry holds the index of a row's first candidate, so the range
        // from entry 0 to entry 1 covers the whole first row.
        for (int i = view.candidateWidths[0]; i < view.candidateWidths[1]; i++) {
            rowWidth += view.elementWidths[i];
        }
        assertEquals(480, rowWidth);

        // The first candidate of the second row, tapped there.
        int first = view.candidateWidths[1];
        // The candidate opens its row at x = 0, and 5 px above its bottom edge lies inside the
        // second row.
        tap(view.elementWidths[first] / 2f, view.candidateBottom[first] - 5, 50);
        assertEquals(Arrays.asList("pick " + first + " word" + first), ime.received);
    }

    @Test
    public void flipPageMovesAPageAndBack() {
        view.setCandidateWords(manyWords(), false, false, false);

        view.flipPage(1);
        // The scroll is animated, so a second of main-looper time passes before computeScroll
        // applies the final offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll();
        // One page is a view width, capped by how far the content extends past the view. For
        // content 1200 px wide, that is min(480, 720) = 480.
        assertEquals(Math.min(480, view.contentWidth - 480), view.getScrollX());

        view.flipPage(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll();
        assertEquals(0, view.getScrollX());
    }

    @Test
    public void candidateStateFollowsTheWords() {
        view.setCandidateWords(words("你"), false, false, false);
        assertEquals(1, view.getCandidateState());
        view.clearCandidates(0, null);
        // Clearing the candidates brings the state back to 0.
        assertEquals(0, view.getCandidateState());

        // In the search box the screen keeps its own state.
        view.setSearchBoxCandidateState(true);
        view.setCandidateWords(words("你"), false, false, false);
        // Once the search-box state is set, new words leave the state at 0.
        assertEquals(0, view.getCandidateState());
    }

    @Test
    public void matrixContainerResetsBeforeItsColumnIsFound() {
        // Passes as long as resetCandidates does not throw on a container built with a null second
        // argument.
        new CandidateViewsMatrixContainer(RuntimeEnvironment.getApplication(), null).resetCandidates();
    }
}
