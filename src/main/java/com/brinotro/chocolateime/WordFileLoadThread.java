/*
 * Runs a word file analysis for PinyinAnalyser on a thread of its own. It records the start time
 * and heap use, sets output file names built from the word, reads the file at the analyser
 * directory plus that word and hands a reader to analyseInputReader. Handler message 18 is sent
 * after an analysis or after an exception; a missing directory shows a toast instead.
 */
package com.brinotro.chocolateime;

import android.os.Looper;

import com.brinotro.chocolateime.util2.UiUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

class WordFileLoadThread extends Thread {
    final PinyinAnalyser owner;
    final String word;

    WordFileLoadThread(PinyinAnalyser owner, String word) {
        this.owner = owner;
        this.word = word;
    }

    @Override
    public void run() {
        // The thread prepares its own Looper. After a successful run the Looper is quit first, so
        // Looper.loop() returns at once and the thread ends.
        Looper.prepare();
        // Heap use at start is total heap minus free heap.
        owner.setStartStats(System.currentTimeMillis(), UiUtils.getTotalHeapSize() - UiUtils.getFreeHeapSize());
        owner.running = false;

        // A true result from tryBeginTask ends the thread at once, with no message and no Looper
        // quit.
        if (owner.tryBeginTask()) {
            return;
        }

        String msg = PinyinAnalyser.FileUtil.getDir();
        boolean success = true;

        if (msg == null) {
            success = false;
        }

        // Each of the three output names is a prefix plus the word, e.g. "word_" + word.
        if (success) {
            owner.resultFileName = "word_" + word;
            owner.logFileName = "yzyj_" + word;
            owner.thirdFileName = "output_" + word;
            // Plain concatenation: no path separator is inserted between the directory and the
            // word.
            String path = PinyinAnalyser.FileUtil.getDir() + word;

            BufferedReader inputReader = null;
            BufferedReader outputReader = null;

            try {
                inputReader = new BufferedReader(new FileReader(path));
                // Both readers open the same file; only outputReader is passed to
                // analyseInputReader, and both are closed in the finally block.
                outputReader = new BufferedReader(new FileReader(path));
                owner.logMessage("开始执行任务");

                if (!owner.running) {
                    // Leaving here skips message 18; the finally block still closes both readers.
                    return;
                }

                owner.analyseInputReader(outputReader, true);
            } catch (Exception e) {
                e.printStackTrace();
                // On any error message 18 is still sent, so the handler learns the run ended.
                owner.handler.sendMessage(owner.handler.obtainMessage(18));
                return;
            } finally {
                if (inputReader != null) {
                    try {
                        inputReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputReader != null) {
                    try {
                        outputReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Garbage collection runs before the completion message is sent.
            UiUtils.runGarbageCollector();
            owner.handler.sendMessage(owner.handler.obtainMessage(18));

            Looper.myLooper().quit();
            Looper.loop();
        } else {
            // Reached only when getDir returns null; no message is sent to the handler.
            UiUtils.showToastBottom(owner.context, "SD card is not ready!!!    :(", 0);
        }
    }
}
