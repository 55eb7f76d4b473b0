package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.InputType;
import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {

  @Test
  public void startsFromTheManifestWithTheKeyboardTheFieldAsksForAndHidesOnFinish() {
    List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentServices(new Intent("android.view.InputMethod"), 0);
    assertEquals(LatinIME.class.getName(), services.get(0).serviceInfo.name);
    assertEquals("android.permission.BIND_INPUT_METHOD", services.get(0).serviceInfo.permission);

    LatinIME ime = ImeHarness.start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    assertTrue(LatinIME.isKeyboardVisible());
    assertTrue(ime.isChineseMode());
    // The settings' Chinese keyboard: 9-key pinyin by default.
    assertTrue(ime.keyboardSwitcher.isNineKeyLayout(null, true));

    ImeHarness.startInput(ime, ImeHarness.editor(InputType.TYPE_CLASS_NUMBER));
    assertTrue(ime.keyboardSwitcher.isDigitLayout(null));

    ime.onFinishInput();
    assertFalse(LatinIME.isKeyboardVisible());
    assertEquals(View.GONE, ime.getInputView().getVisibility());
  }

  @Test
  public void textFieldsTakeTheChineseKeyboardTheSettingsChoose() {
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
    LatinIME ime = ImeHarness.start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    assertTrue(ime.keyboardSwitcher.isQwertyLayout(-1, true));
  }
}
