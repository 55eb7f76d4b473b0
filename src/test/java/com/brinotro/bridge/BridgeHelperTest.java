/*
 * Checks the static BridgeHelper calls under Robolectric, with the application as context. Each
 * test seeds values straight into AppKeyProvider and ValueStore, then compares what BridgeHelper
 * returns or delivers.
 */
package com.brinotro.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bridgesdk.core.info.AppKeyProvider;
import com.bridgesdk.core.store.ValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getAppKeyReturnsTheConfiguredKey() {
        AppKeyProvider.setAppKey("key-1");
        assertEquals("key-1", BridgeHelper.getAppKey(context));
    }

    @Test
    public void fetchValueReturnsTheStoredValueElseTheDefault() {
        ValueStore.putValue("theme", "dark");
        assertEquals("dark", BridgeHelper.fetchValue("theme", "light", context));
        // A key that was never stored yields the default argument.
        assertEquals("none", BridgeHelper.fetchValue("missing", "none", context));
    }

    @Test
    public void fetchValueAsyncAnswersOnTheMainThread() {
        ValueStore.putValue("speed", "fast");
        final String[] answer = new String[1];
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals.
        BridgeHelper.fetchValueAsync("speed", "slow", context, value -> answer[0] = value);
        // Null here shows that the value is not delivered during the call itself.
        assertNull(answer[0]);
        // Only running the main looper's queued tasks delivers the stored value to the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fast", answer[0]);
    }
}
