/*
 * Shows the decrypted contents of log files from UsrExpCollector's cache directory. Its views are
 * built in code: one text view inside a scroll view, with taps handled by ShowFilesClickListener.
 * ListDialogFragment lists the directory names that pass DecryptedFileFilter, and
 * DecryptFileClickListener handles a pick. decryptLogFile reads the chosen file through
 * EncryptedRandomAccessFile, writes the plain bytes beside it with a "_dec" suffix and puts the
 * decoded text into logText.
 */
package com.brinotro.chocolateime.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util2.EncryptedFileFactory;
import com.brinotro.chocolateime.util2.EncryptedRandomAccessFile;
import com.brinotro.chocolateime.util2.UsrExpCollector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecryptActivity extends FragmentActivity {

    private LinearLayout rootLayout;
    private TextView logText;

    private static final String EXPORT_FILE_PATH = UsrExpCollector.getCacheDir() + File.separator
            + "usr_exp_1415268985925";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(this, null);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        WindowManager.LayoutParams rootParam = new WindowManager.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        setContentView(rootLayout, rootParam);
        ScrollView scrollView = new ScrollView(this);
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        LinearLayout textView = new LinearLayout(this);
        textView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(textView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        logText = new TextView(this);
        textView.addView(logText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        logText.setText("Click to show choose log files");
        logText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // 12 dp converted to pixels for the current density, e.g. 24 px at density 2.0; top and
        // bottom padding get twice that.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
                .getDisplayMetrics());
        logText.setPadding(px, px * 2, px, px * 2);
        logText.setOnClickListener(new ShowFilesClickListener(this));
    }

    /**
     * List dialog for choosing a file. Its host must be a DecryptActivity, given through
     * setActivity or taken from getActivity(), or onCreateDialog throws.
     */
    static public class ListDialogFragment extends DialogFragment {

        DecryptActivity activity;

        public static ListDialogFragment newInstance() {
            return new ListDialogFragment();
        }

        public void setActivity(DecryptActivity act) {
            activity = act;
        }

        /**
         * Names shown in the list, in the order File.list returns them; the fragment is passed to
         * both the filter and the click listener.
         */
        String[] fileNames;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Falls back to the host activity when setActivity was not called, e.g. after recreation.
            if (activity == null && getActivity() instanceof DecryptActivity) {
                activity = (DecryptActivity) getActivity();
            }
            if (activity == null) {
                throw new RuntimeException("No ctxActivity set.");
            }

            fileNames = new File(UsrExpCollector.getCacheDir()).list(new DecryptedFileFilter(this));

            return new AlertDialog.Builder(getActivity())
                    .setItems(fileNames, new DecryptFileClickListener(this)).create();
        }
    }

    /**
     * The "_dec" output is created or truncated before decryption starts, so a failed read leaves
     * it empty or partial. A FileNotFoundException from opening it propagates to the caller.
     */
    final void decryptLogFile(String fileName) throws FileNotFoundException {
        String resultString = fileName + "\n\n";
        File origFile;
        // Version used when the name carries no ".v<digits>" part.
        int version = 5;

        origFile = new File(UsrExpCollector.getCacheDir() + File.separator + fileName);
        EncryptedRandomAccessFile ef = null;
        FileOutputStream fout = new FileOutputStream(UsrExpCollector.getCacheDir() + File.separator + fileName
                + "_dec");
        String key = origFile.getName();
        // Key and version come from the name without a trailing ".tmp". The greedy .* makes the
        // match end at the last ".v<digits>", and group(0) drops anything after it. So
        // "log.v3x.tmp" gives key "log.v3" with version 3, while "log" keeps key "log" and version
        // 5.
        if (key.endsWith(".tmp")) {
            key = key.substring(0, key.length() - ".tmp".length());
        }
        Pattern p = Pattern.compile(".*(\\.v([\\d]+))");
        Matcher matcher = p.matcher(key);
        if (matcher.find()) {
            String v = matcher.group(2);
            key = matcher.group(0);
            version = Integer.parseInt(v);
        }
        byte[] buffer = new byte[512];
        String content = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ef = EncryptedFileFactory.create(version, origFile, "r", true, key);
            // Reads 512-byte chunks until read returns -1.
            for (;;) {
                int len;
                len = ef.read(buffer);
                if (-1 == len) {
                    break;
                }
                // The output file gets the bytes as read; the view gets all bytes read decoded
                // together.
                bytes.write(buffer, 0, len);
                fout.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(ef);
            IoUtils.closeQuietly(fout);
        }
        // Each \r becomes \n, so "a\r\nb" is shown as "a\n\nb".
        content = new String(bytes.toByteArray(), Charset.forName("UTF-8"));
        logText.setText(resultString + content.replace('\r', '\n'));
    }
}
