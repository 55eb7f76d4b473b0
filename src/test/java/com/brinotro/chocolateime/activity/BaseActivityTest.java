package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util.StoragePaths;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

/** The account flow of BaseActivity (register, token, user) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
  private AppServer server;
  private BaseActivity activity;
  private int code = -1;
  private AppException error;
  private Account account;

  @Before
  public void setUp() throws Exception {
    ChocolateIME.appContext = RuntimeEnvironment.getApplication();
    // A real device has an ANDROID_ID; Robolectric's is null.
    Settings.Secure.putString(ChocolateIME.appContext.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    Account.deleteAccount();
    server = AppServer.start();
    activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Asks for the login state and waits for the answer on the main thread. */
  private ProtocolRunner.ProtocolThread requestLoginState() throws Exception {
    ProtocolRunner.ProtocolThread thread = activity.requestLoginState((c, e, a) -> {
      code = c;
      error = e;
      account = a;
    });
    if (thread != null) {
      thread.join(20000);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return thread;
  }

  @Test
  public void newUserRegistersGetsATokenAndTheirPoints() throws Exception {
    assertNotNull(requestLoginState());
    assertEquals(0, code);
    assertNotNull(account);
    assertTrue(account.getUid().startsWith("u"));
    assertTrue(account.hasToken());
    // The new user's award in stubs/appserver/data/shop.json.
    assertEquals(100, account.getTotalScore());

    // An account with a token answers at once, with no request.
    code = -1;
    assertNull(requestLoginState());
    assertEquals(0, code);
    assertSame(Account.getInstance(), account);
  }

  @Test
  public void theAccountKeepsItsPointsOverRestartsInTheAppsOwnFolder() throws Exception {
    requestLoginState();
    for (int restart = 0; restart < 2; restart++) {
      ReflectionHelpers.setStaticField(Account.class, "instance", null);
      assertEquals(100, Account.getInstance().getTotalScore());
    }
    // The password and token are not left on shared storage, where other apps read them.
    assertFalse(new File(StoragePaths.getPublicStoragePath() + ".lu").exists());
  }

  @Test
  public void refusedRegistrationReportsTheServersCodeAndMakesNoAccount() throws Exception {
    server.failNext("shop.example/a/register", 730);
    requestLoginState();
    assertEquals(730, code);
    assertNotNull(error);
    assertNull(Account.getInstance());
  }
}
