/*
 * Shows the about screen: it fills the info text with a version string and turns three text views
 * into links whose target is their own text, drawn without underline. A static click count and
 * unlock flag are shared by every instance, and the nested timer task resets the count. A handler,
 * on message code 0, writes a heap dump to a timestamped .hprof file under public storage and
 * reports the path in a toast.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 关于activity
 */
public class AboutActivity extends BaseActivity {

    /**
     * The only message code the handler acts on; any other what value falls through the switch and
     * is ignored.
     */
    private static final int DUMP_HEAP_MSG = 0;
    /**
     * Built during construction, so the handler is bound to the looper of the thread creating the
     * activity, normally the main thread.
     */
    DumpHeapHandler dumpHandler = new DumpHeapHandler(this);

    TextView infoView;
    String versionInfo;
    
    Timer resetTimer;
    ResetClickCountTask resetTask;
    /**
     * Static, so the count and the flag below are shared by every instance and live as long as the
     * process.
     */
    static int clickCount = 0;
    static Boolean easterEggUnlocked = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupActionBar();
        infoView = (TextView) findViewById(R.id.text_about_info);
        versionInfo = UiUtils.getVersionWithBuildAndChannel();
        // The about_info resource needs one format specifier; it receives the version string with
        // build and channel.
        infoView.setText(String.format(getString(R.string.about_info), versionInfo));
        
        TextView website = (TextView) findViewById(R.id.text_about_org_website);
        // The visible text becomes both the span's text and its URL, so it must be an address the
        // system can open.
        String webstr = website.getText().toString();
        SpannableString span = new SpannableString(webstr);
        URLSpan urlspan = new URLSpanNoUnderline(webstr);
        // The span runs from 0 to the text length, so all of the text is one link; a 20-character
        // text gets a span over 0 to 20.
        span.setSpan(urlspan, 0, webstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        website.setText(span);
        // Without LinkMovementMethod, taps on the span would not reach the URLSpan.
        website.setMovementMethod(LinkMovementMethod.getInstance());
        
        website = (TextView) findViewById(R.id.text_about_download_website);
        webstr = website.getText().toString();
        span = new SpannableString(webstr);
        urlspan = new URLSpanNoUnderline(webstr);
        span.setSpan(urlspan, 0, webstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        website.setText(span);
        website.setMovementMethod(LinkMovementMethod.getInstance());
        
        website = (TextView) findViewById(R.id.text_about_sina_weibo);
        webstr = website.getText().toString();
        span = new SpannableString(webstr);
        urlspan = new URLSpanNoUnderline(webstr);
        span.setSpan(urlspan, 0, webstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        website.setText(span);
        website.setMovementMethod(LinkMovementMethod.getInstance());
        
        View title = findViewById(R.id.text_about_info_title);
        title.setOnClickListener(new EasterEggClickListener(AboutActivity.this));
    }
    
    /**
     * Keeps URLSpan's link color and click handling and only drops the underline.
     */
    public class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // The superclass call turns the underline on, so it must come first; clearing the
            // underline before it would be undone.
            super.updateDrawState(paint);
            paint.setUnderlineText(false);
        }
    }
    
    /**
     * Runs on the Timer's own thread, not the UI thread, and sets the count to zero.
     */
    public class ResetClickCountTask extends TimerTask {

        @Override
        public void run() {
            AboutActivity.clickCount = 0;
            AboutActivity.easterEggUnlocked = true;
        }
        
    }
    
    class DumpHeapHandler extends Handler {

        /**
         * A weak reference, so a queued message does not by itself keep the activity reachable.
         */
        WeakReference<AboutActivity> activityRef;

        DumpHeapHandler(AboutActivity activity) {
            activityRef = new WeakReference<AboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DUMP_HEAP_MSG:
                    try {
                        // The pattern gives year, month and day, then hour, minute and second
                        // joined by underscores, so dumps in different seconds get distinct names.
                        SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
                        String time = sFormat.format(new Date());
                        String fileName = LatinIME.getPackagePrefix(ChocolateIME.appContext.getPackageName()) + "_" + time + ".hprof";
                        // The file name is appended directly to this path, so the trailing slash
                        // separates directory and file.
                        String path = StoragePaths.getPublicStoragePath() + "hprof/";
                        File file = new File(path);
                        // The mkdirs result is not checked; if the directory is still missing, the
                        // dump throws IOException and lands in the catch below.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The dump runs on the handler's looper thread and blocks it until the
                        // file is written.
                        Debug.dumpHprofData(path + fileName);
                        UiUtils.showToastBottom(AboutActivity.this, "hprof保存在 " + path + fileName, Toast.LENGTH_SHORT);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
