package com.brinotro.chocolateime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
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

  /** The device is on Wi-Fi (Robolectric's default network is mobile data). */
  public static void setWifi() {
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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

  /** The view of the tree under root that shows exactly that text, or null. */
  public static View findText(View root, String text) {
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
      return root;
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = findText(((ViewGroup) root).getChildAt(i), text);
        if (found != null)
          return found;
      }
    return null;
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

  /**
   * Closes the dialogs a test left open: a CustomDialog marks the keyboard busy (a static flag)
   * until it is dismissed, which would hold off the next test's taps on the candidate bar.
   */
  public static void closeDialogs() {
    for (Dialog dialog : ShadowDialog.getShownDialogs())
      if (dialog.isShowing())
        dialog.dismiss();
  }

  /** Clicks a button of the latest dialog (R.id.positiveButton or R.id.negativeButton). */
  public static void clickDialogButton(int id) {
    ShadowDialog.getLatestDialog().findViewById(id).performClick();
  }

  private static void collect(View view, StringBuilder text) {
    if (view instanceof TextView && view.isShown())
      text.append(((TextView) view).getText()).append('\n');
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        collect(((ViewGroup) view).getChildAt(i), text);
  }
}
