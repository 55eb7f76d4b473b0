/*
 * Robolectric tests for the feedback screen against a local AppServer. setUp fills the feedback
 * and contact fields on a freshly built screen. Each test presses submit, waits for the
 * asynchronous answer through ServerJobs.await, and then checks what the server recorded, the
 * toast shown and whether the screen is closing.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.brinotro.chocolateime.ServerJobs;
import com.brinotro.octopusime.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import appserver.AppServer;

/** Feedback: the screen posts the text and the contact to the feedback service. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSubmitTest {
  private AppServer server;
  private FeedbackActivity activity;

  @Before
  public void setUp() throws Exception {
    // Sets the device id before the screen is built.
    ServerJobs.setAndroidId();
    server = AppServer.start();
    activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.feedback)).setText("候选词太少");
    ((EditText) activity.findViewById(R.id.contact)).setText("me@example.org");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void submittedFeedbackReachesTheServerAndClosesTheScreen() throws Exception {
    activity.findViewById(R.id.sumbit).performClick();
    // Blocks until the screen starts finishing, which the success path does after the server
    // answers.
    ServerJobs.await("the answer", activity::isFinishing);

    // Bodies received on the feedback path; exactly one post is expected.
    List<String> posted = server.received("api.example/1/feedback/send");
    assertEquals(1, posted.size());
    JSONObject form = new JSONObject(posted.get(0));
    // The sent text is the typed feedback followed by "----phone device = " and further device
    // details, so only the prefix is checked.
    assertTrue(form.getString("text").startsWith("候选词太少----phone device = "));
    assertEquals("me@example.org", form.getString("email"));
    // Only the uid's length, 36 characters, is checked.
    assertEquals(36, form.getString("uid").length());
    assertEquals("提交成功，谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aServerErrorKeepsTheScreenOpenWithANetworkError() throws Exception {
    // Makes the next request to the feedback path fail with HTTP 500. The check below shows that a
    // failed request is not counted as received.
    server.failNext("api.example/1/feedback/send", 500);
    activity.findViewById(R.id.sumbit).performClick();
    ServerJobs.await("the answer", () -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals("网络错误，请稍后再试。", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    assertTrue(server.received("api.example/1/feedback/send").isEmpty());
  }
}
