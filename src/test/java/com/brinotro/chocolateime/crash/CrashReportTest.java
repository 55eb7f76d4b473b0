/*
 * Makes a worker thread die with an uncaught exception and checks the crash report. The app's
 * crash handler posts it as JSON to the fake log service, and a local log file is kept even when
 * the service refuses it. Each test clears old log files, puts a no-op handler in place as the
 * default, starts the keyboard service, and puts the network on Wi-Fi. tearDown closes dialogs,
 * restores the saved handler and stops the server.
 */
package com.brinotro.chocolateime.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.ServerJobs;
import com.brinotro.chocolateime.util2.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.List;

import appserver.AppServer;

/** A crash in the keyboard's process on Wi-Fi: its report goes to the crash log service. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
  private AppServer server;
  /**
   * The default handler in place before the test, put back in tearDown.
   */
  private Thread.UncaughtExceptionHandler before;
  private LatinIME ime;

  @Before
  public void setUp() throws Exception {
    server = AppServer.start();
    // Logs an earlier test left (the folder is fixed when the class loads).
    File[] old = new File(CrashHandler.errorLogPath).listFiles();
    for (int i = 0; old != null && i < old.length; i++)
      old[i].delete();
    before = Thread.getDefaultUncaughtExceptionHandler();
    // Android's own handler, which the app's handler keeps and stands before.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
    // Starting the service lets the app put its own crash handler in front of the no-op one.
    ime = Robolectric.setupService(LatinIME.class);
    ServerJobs.setWifi();
  }

  @After
  public void tearDown() {
    ServerJobs.closeDialogs();
    Thread.setDefaultUncaughtExceptionHandler(before);
    server.stop();
  }

  /**
   * The thread dies with an uncaught exception, so the default handler runs on it. join waits
   * until that thread has ended.
   */
  private void crash() throws Exception {
    Thread thread = new Thread(() -> {
      throw new IllegalStateException("候选栏崩溃");
    });
    thread.start();
    thread.join();
    // The handler kills the process after reporting, so the kill marks the end of reporting.
    ServerJobs.await("the report", () -> ShadowProcess.wasKilled(Process.myPid()));
    // Then the crash dialog shows, on the reporting thread.
    ServerJobs.await("the crash dialog", ime::isKeyboardBusy);
  }

  @Test
  public void theCrashReportIsPostedInUtf8() throws Exception {
    crash();
    List<String> posted = server.received("log.example/log");
    // Exactly one report is received for one crash.
    assertEquals(1, posted.size());
    JSONObject report = new JSONObject(posted.get(0));
    // Type 1 is the value these crash reports carry, and errorMessage begins with the exception's
    // class and Chinese message, so the text must survive encoding.
    assertEquals(1, report.getInt("type"));
    assertTrue(report.getJSONObject("message").getString("errorMessage")
        .startsWith("java.lang.IllegalStateException: 候选栏崩溃"));
  }

  @Test
  public void aRefusedReportStillLeavesTheCrashLogOnTheDevice() throws Exception {
    // The next request to the log service gets a 500, so nothing is recorded as received.
    server.failNext("log.example/log", 500);
    crash();
    assertTrue(server.received("log.example/log").isEmpty());
    File[] logs = new File(CrashHandler.errorLogPath).listFiles();
    // setUp deleted older logs, so this crash's log is the only file.
    assertEquals(1, logs.length);
    assertTrue(FileUtils.readFile(logs[0].getPath()).contains("候选栏崩溃"));
  }
}
