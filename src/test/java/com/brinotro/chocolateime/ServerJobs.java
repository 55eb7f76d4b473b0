package com.brinotro.chocolateime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests of the network jobs share: a device id, waiting for the app's threads, dialog texts. */
public final class ServerJobs {
  private ServerJobs() {
  }

  /** A real device has an ANDROID_ID; Robolectric has none unless it is set. */
  public static void setAndroidId() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, "5f2e9a7c31d04b86");
  }

  /** A real device has free storage; Robolectric reports none unless it is given some (1 GiB here). */
  public static void setFreeStorage() {
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
  }

  /** Runs the main looper, its clock moving on, until the condition holds; fails after 30 s. */
  public static void await(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (condition.getAsBoolean())
        return;
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  /** The latest dialog's texts, joined by newlines, or "" when none is showing. */
  public static String dialogText() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing())
      return "";
    StringBuilder text = new StringBuilder();
    collect(dialog.getWindow().getDecorView(), text);
    return text.toString();
  }

  private static void collect(View view, StringBuilder text) {
    if (view instanceof TextView && view.isShown())
      text.append(((TextView) view).getText()).append('\n');
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        collect(((ViewGroup) view).getChildAt(i), text);
  }
}
