/*
 * Robolectric tests for the help and about screens, each opened from the settings hub through the
 * Screens helpers. They cover the experience opt-in switch, the five-tap heap dump on the about
 * title, the feedback field's length limit, and the introduction page in the help web view with
 * its link handling.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    private static UserHelpActivity help() {
        return Screens.click(Screens.hub(), R.id.bt_help_about, UserHelpActivity.class);
    }

    @Test
    public void theExperienceOptInIsSavedOnceItsExplanationWasShown() {
        // Marks the explanation as already shown, so the tap below changes the opt-in directly.
        AppSettings.putBoolean("use_exp_has_displayed", true);
        AppSettings.setUserExpImprovePlans(false);
        UserHelpActivity activity = help();
        activity.findViewById(R.id.lin_help_and_feedback_wifi).performClick();
        assertTrue(AppSettings.isUserExpImprovePlans());
    }

    @Test
    public void fiveQuickTapsOnTheAboutTitleDumpTheHeap() {
        AboutActivity about = Screens.click(help(), R.id.res_help_and_feedback_about, AboutActivity.class);
        // Five taps in a row on the title, then the confirm dialog; the toast then names the dump
        // file.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.text_about_info_title).performClick();
        }
        Screens.dialogButton(R.id.positiveButton);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(".hprof"));
    }

    @Test
    public void feedbackLongerThanItsLimitIsCut() {
        FeedbackActivity feedback = Screens.click(help(), R.id.res_help_and_feedback_feedback, FeedbackActivity.class);
        EditText text = (EditText) feedback.findViewById(R.id.feedback);
        StringBuilder b = new StringBuilder();
        // 160 characters go in as one edit, 10 more than the field takes, and the field keeps 150.
        for (int i = 0; i < 160; i++) {
            b.append('字');
        }
        // Pasted into the field in one edit.
        text.getText().append(b);
        assertEquals(150, text.getText().length());
    }

    @Test
    public void theIntroductionOpensInTheHelpPageAndKeepsItsLinks() {
        HelpWebViewActivity page = Screens.click(help(), R.id.res_help_and_feedback_introduce, HelpWebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/introduceHtml/introduction.html", shadowOf(web).getLastLoadedUrl());
        String link = "file:///android_asset/introduceHtml/introduction.html#voice";
        // The client returns true for an in-page link and loads it itself, so it becomes the last
        // loaded URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
