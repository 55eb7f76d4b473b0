/*
 * Shows the user-experience log in the test activity when the collector reports it is waiting or
 * has written a file. The path comes from the intent, or from flushing the collector when the
 * intent has none; the file is read through the encrypted reader, decoded as UTF-8, and the path
 * and text go into the activity's views before ScrollToBottomTask scrolls to the end.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util2.EncryptedFileFactory;
import com.brinotro.chocolateime.util2.EncryptedRandomAccessFile;
import com.brinotro.chocolateime.util2.UsrExpCollector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

    class FileWroteReceiver extends BroadcastReceiver {

        final UserExpCollectorTestActivity activity;

        FileWroteReceiver(UserExpCollectorTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.brinotro.chocolateime.util.UsesrExpCollector.ACTION_WAITING")
                || action.equals("com.brinotro.chocolateime.util.UsesrExpCollector.ACTION_FILE_WROTE")) {

                String fpath = intent.getStringExtra("com.brinotro.chocolateime.util.UsesrExpCollector.EXTRA_FILE_PATH");
                // An empty or missing extra falls back to flushToFile(); a null or empty result
                // skips display.
                if (TextUtils.isEmpty(fpath)) {
                    fpath = UsrExpCollector.flushToFile();
                }
                if (fpath != null && fpath.length() > 0) {
                    
                    String content = "";
                    File file = new File(fpath);
                    String fname = file.getName();
                    // The name passed to the reader drops a trailing ".tmp", so "a.log.tmp" is
                    // opened under the name "a.log".
                    if (fname.endsWith(".tmp")) {
                        fname = fname.substring(0, fname.length() - ".tmp".length());
                    }
                    byte[] buffer = new byte[512];
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    EncryptedRandomAccessFile raf = null;
                    try {
                        raf = EncryptedFileFactory.create(
                        		5, file, "r", true, fname);
                        int n = -1;
                        // Reads 512-byte chunks until -1; after an IOException the bytes read so
                        // far are still decoded and shown.
                        while (-1 != (n = raf.read(buffer))) {
                            bytes.write(buffer, 0, n);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally{
                    	// Closes the reader whether reading succeeded or threw.
                    	IoUtils.closeQuietly(raf);
                    }
                    content = new String(bytes.toByteArray(), Charset.forName("UTF-8"));

                    synchronized (activity.uploadReceiver) {
                        activity.fileNameView.setText(fpath);
                    	// Each carriage return becomes CR LF before display.
                    	String str =content.replaceAll("\\r", "\r\n");
                        activity.logView.setText(str);
                        // The scroll is posted 10 ms later, so it runs after this callback returns
                        // rather than inside it.
                        activity.scrollView.postDelayed(new ScrollToBottomTask(this), 10);
                    }

                } else {
                    String msg = "";
                    msg += "Nothing to write.";
                    new StringBuilder().append("").append(msg).toString();
                }
            }
        }
    }
