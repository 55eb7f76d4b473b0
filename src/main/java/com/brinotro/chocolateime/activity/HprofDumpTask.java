/*
 * Runnable that writes a heap dump for the engineering-mode screen. It reports the outcome through
 * the activity's handler as message 0, whose obj is the text to display.
 */
package com.brinotro.chocolateime.activity;

import android.os.Debug;
import android.os.Message;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.octopusime.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class HprofDumpTask implements Runnable {
        public void run() {
            try {
                // The name is the package prefix, an underscore, a yyyyMMdd_HH_mm_ss timestamp and
                // ".hprof". Dumps taken in different seconds therefore get distinct names.
                String fileName = LatinIME.getPackagePrefix(ChocolateIME.appContext.getPackageName()) + "_"
                        + new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date()) + ".hprof";
                String path = StoragePaths.getPublicStoragePath() + "hprof/";
                File pathDir = new File(path);
                // The hprof folder under public storage is created if absent before the dump
                // writes into it.
                if (!pathDir.exists()) {
                    pathDir.mkdirs();
                }
                Debug.dumpHprofData(path + fileName);

                Message msg = activity.handler.obtainMessage(0);
                msg.obj = activity.resources.getString(R.string.hprof_file_save_at) + path + fileName;
                activity.handler.sendMessage(msg);
            } catch (Throwable e) {
                Message msg = activity.handler.obtainMessage(0);
                msg.obj = activity.resources.getString(R.string.hprof_file_save_error);
                activity.handler.sendMessage(msg);
                e.printStackTrace();
            }

        }
        HprofDumpTask(EngineeringModeActivity engineeringModeActivity)
        {
            this.activity = engineeringModeActivity;
        }
        final EngineeringModeActivity activity;
    }
