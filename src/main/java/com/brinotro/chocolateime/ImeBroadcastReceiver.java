/*
 * Dispatches broadcasts to the input method by comparing the intent action against a fixed set of
 * strings. These cover download notification cancelling, input method reset, shutdown, screen
 * state, skin theme, handwriting UI, connectivity, new version status and new hint updates. Most
 * branches touch the service's views only when they exist. The connectivity branch also posts
 * handler messages and prepares the handwriting library, either loading a local archive or, with
 * auto download on Wi-Fi, fetching it. Actions matching none of the strings are ignored.
 */
package com.brinotro.chocolateime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinotro.chocolateime.cloudword.CloudWordManager;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.handwriting.HandwritingManager;
import com.brinotro.chocolateime.util2.ColorChangeListener;
import com.brinotro.chocolateime.util2.InputCounter;
import com.brinotro.octopusime.R;

import java.io.File;

class ImeBroadcastReceiver extends BroadcastReceiver {
    final LatinIME ime;

    ImeBroadcastReceiver(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.cancle_download_notification")) {
            if (ime.notificationManager != null) {
                // Nothing is cancelled while notificationManager is null.
                ime.notificationManager.cancel(65382);
            }
        } else if (intent.getAction().equals("android.intent.action.RESET_DEFAULT_INPUT_METHOD")) {
            // Symbol frequencies are written only when changed, and today's input count is synced
            // before the service reset runs.
            if (SymbolFrequencyManager.getInstance().isDirty()) {
                SymbolFrequencyManager.getInstance().save();
            }
            InputCounter.syncToday();
            ime.onResetDefaultInputMethod();
        } else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
            // Shutdown saves symbol frequencies unconditionally, pauses cloud words and saves the
            // dictionary's user data.
            SymbolFrequencyManager.getInstance().save();
            CloudWordManager.getInstance().onPause();
            ime.dictionaryEngine.saveUserData(ime.getApplicationContext());
        } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            ime.setScreenOff(true);
        } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            ime.setScreenOff(false);
        } else if (intent.getAction().equals("android.intent.action.SKIN_THEME_SELECTION_CHANGED")) {
            if (ime.candidateView != null) {
                ime.candidateView.applySkinTheme();
            }
        } else if (intent.getAction().equals("android.intent.action.UPDATE_HANDWRITING_UI")) {
            if (ime.candidateView != null) {
                ime.candidateView.invalidate();
                // The install toast needs both a ready library and active handwriting mode. A
                // missing candidate view skips both the redraw and the toast.
                if (HandwritingManager.getInstance().isLibraryReady() && ime.isHandwritingMode()) {
                    ChocolateIME.showToast(ime.getString(R.string.multi_word_lib_installed));
                }
            }
        } else {
            String file;
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // Messages 30 and 33 are posted on every connectivity change, before the
                // handwriting library check.
                ime.handler.sendEmptyMessage(30);
                ime.handler.sendEmptyMessage(33);
                if (!HandwritingManager.getInstance().isLibraryReady()) {
                    file = StoragePaths.getPublicStoragePath() + "sino_mutil_lib.zip";
                    // Load an already downloaded handwriting library, otherwise fetch it over Wi-Fi
                    if (new File(file).exists()) {
                        HandwritingManager.getInstance().loadLibraryAsync((ColorChangeListener) null);
                    } else {
                        if (LatinIME.isAutoDownloadEnabled() && NetworkState.isWifi()) {
                            HandwritingManager.getInstance().downloadLibrary(new HandwritingLibDownloadListener(this));
                        }
                    }
                }
            } else if (intent.getAction().equals("android.net.conn.NEWVERSION_STATUS_CHANGE")) {
                // A shown candidate view is redrawn. Otherwise, when the candidate view exists and
                // is in state 0, the input view is laid out again.
                if (ime.isCandidateViewShown()) {
                    ime.candidateView.invalidate();
                } else if (ime.candidateView != null && ime.candidateView.getCandidateState() == 0) {
                    ime.inputView.requestLayout();
                }
            } else if (intent.getAction().equals("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT")) {
                if (ime.inputView != null) {
                    ime.inputView.updateNewHint();
                }
            }
        }
    }
}
