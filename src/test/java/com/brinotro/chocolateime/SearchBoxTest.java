package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.brinotro.chocolateime.activity.SearchBoxActivity;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** The search box over the keyboard: hot searches, suggestions while typing, a result opened. */
@RunWith(RobolectricTestRunner.class)
public class SearchBoxTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void tap(CandidateView view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void typingShowsSuggestionsAndTheFirstOpensItsSearch() throws Exception {
        AppServer server = AppServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SearchUtils.openSearchBox(app, null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            SearchBoxActivity activity = Robolectric.buildActivity(SearchBoxActivity.class, intent).setup().get();
            final CandidateView candidates = (CandidateView) activity.findViewById(R.id.suggestion_candidate_view);
            // The hot searches, all of them while the keyboard is down.
            waitFor(() -> candidates.candidates.size() == 12);
            assertEquals("天气预报", candidates.candidates.get(0).toString());

            ((EditText) activity.findViewById(R.id.search_box_edittext)).setText("天气");
            waitFor(() -> !candidates.candidates.contains("高铁时刻表"));
            List<String> suggestions = new ArrayList<String>();
            for (CharSequence word : candidates.candidates) {
                suggestions.add(word.toString());
            }
            assertTrue(suggestions.toString(), suggestions.contains("天气预报"));
            for (String word : suggestions) {
                assertTrue(word, word.startsWith("天气"));
            }

            tap(candidates, 2, 2);
            Intent result = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, result.getAction());
            assertEquals(String.format(SearchUtils.SM_SEARCH_URL_FORMAT, java.net.URLEncoder.encode(suggestions.get(0), "utf-8")),
                    result.getDataString());
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
