package com.brinotro.chocolateime;

import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.InputCounter;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.view.AnimatedSkinDrawable;
import com.brinotro.chocolateime.view.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dispatches LatinIME's numbered messages on this handler's thread; unknown what values are
 * ignored. Cases 1, 22, 26, 32 and 40 may re-post themselves.
 */
class MessageHandler extends Handler {
    final LatinIME ime;

    MessageHandler(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ime.resetCandidates();
                break;
            case 1:
                if (ime.bubbleTutorial == null) {
                    if (ime.inputView.isShown()) {
                        ime.bubbleTutorial = new BubbleTutorial(ime, ime.inputView);
                        ime.bubbleTutorial.start();
                    } else {
                        // Retried every 100 ms until the input view is shown. Once bubbleTutorial
                        // exists, the message does nothing.
                        sendMessageDelayed(obtainMessage(1), 100);
                    }
                }
                break;
            case 2:
                ime.startInputView(ime.getCurrentInputEditorInfo());
                break;
            case 3:
                ime.updateSuggestions();
                break;
            case 4:
                ime.refreshInputState(false);
                break;
            case 5:
                ime.engine.saveUserData(ime.getApplicationContext());
                break;
            case 8:
                ime.updateComposing(false);
                break;
            case 9:
                ime.ignoreInput = false;
                // Drops any other queued 9 messages once ignoreInput is cleared.
                ime.handler.removeMessages(9);
                break;
            case 11:
                if (ime.isComposing()) {
                    ime.commitComposing();
                } else {
                    ime.cancelComposing();
                }
                break;
            case 12:
                ime.refreshCandidateView();
                break;
            case 13:
                // Timeout scheduled by CloudResultListener after a failed cloud request, and
                // cancelled there on success.
                ime.onCloudTimeout();
                break;
            case 14:
                if (ime.overlayView != null) {
                    ime.overlayView.invalidate();
                }
                break;
            case 15:
                ime.refreshKeyboard();
                break;
            case 16:
                ime.setCloudEnabled(false);
                break;
            case 17:
                ime.refreshLayout();
                break;
            case 19:
                if (AppSettings.isSceneSensitiveActive()) {
                    LocationService.getInstance().startProviders();
                }
                break;
            case 20:
                if (null != ime.candidateContainer && null != ime.candidateView
                        && 0 == ime.candidateView.getCandidateState()) {
                    ime.candidateContainer.requestLayout();
                }
                break;
            case 21:
                ime.updateTheme();
                break;
            case 22:
                if (AppConfig.debugMode) {
                    if (ime.candidateView != null) {
                        if (AppConfig.profileEnabled && UiUtils.isHoneycombOrLater() && AnimatedSkinDrawable.tickCount > 0) {
                            ime.candidateView.setDebugText("Animation frames: " + AnimatedSkinDrawable.tickCount);
                        } else {
                            ime.candidateView.setDebugText(null);
                        }
                        // Removing before re-posting keeps a single 22 loop, repeating every 1000
                        // ms. It stops once debug mode is off or candidateView is null.
                        ime.handler.removeMessages(22);
                        ime.handler.sendMessageDelayed(
                                ime.handler.obtainMessage(22), 1000);
                    }
                }
                break;
            case 23:
                if (AppConfig.debugMode) {
                    try {
                        // The name is the package prefix, a yyyyMMdd_HH_mm_ss timestamp and
                        // ".hprof". An IOException from the dump is only printed.
                        final String fileName = LatinIME.getPackagePrefix(ChocolateIME.appContext.getPackageName())
                                + "_"
                                + new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date())
                                + ".hprof";
                        final String outPath = StoragePaths.getPublicStoragePath() + "hprof/";
                        File parent = new File(outPath);
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        Debug.dumpHprofData(outPath + fileName);
                        UiUtils.showToastBottom(LatinIME.LOG_TAG, "hprof保存在 "
                                + outPath + fileName, Toast.LENGTH_SHORT);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 24:
                ime.saveInputState();
                UiUtils.runGarbageCollector();
                ime.clearCaches();
                // restartCount is never reset here. The third and later messages call
                // resetInputSystem, while earlier ones only clear restartPending.
                ime.restartCount++;
                if (ime.restartCount > 2) {
                    ime.resetInputSystem();
                } else {
                    ime.restartPending=false;
                }
                break;
            case 26:
                int colorfilterLevel = UiUtils.getColorFilterLevel();
                // Each message moves the level one step, and updateVolumeDisplay runs whether or
                // not the loop continues.
                if (ime.volumeIncreasing) {
                    colorfilterLevel++;
                } else {
                    colorfilterLevel--;
                }
                if ((colorfilterLevel > KeyboardTheme.maxVolume && !ime.volumeIncreasing)
                        || (colorfilterLevel < 1 && ime.volumeIncreasing)) {
                    ime.handler.sendEmptyMessage(26);
                    UiUtils.updateColorFilter(colorfilterLevel);
                } else {
                    ime.handler.removeMessages(26);
                }
                ime.updateVolumeDisplay();
                break;
            case 27:
                // arg1 and arg2 are passed straight to candidateClick.
                ime.candidateClick(msg.arg1, msg.arg2);
                break;
            case 28:
                // Re-reads the geek options; the second flag is always false. The emoji unzip
                // listeners also send this message on status 0.
                Engine.setSuggestionFlags(
                        GeekActivity.GeekModeConfig.isGeekOptionZ(),
                        false,
                        GeekActivity.GeekModeConfig.isGeekOptionAB(),
                        GeekActivity.GeekModeConfig.isGeekOptionAC());
                break;
            case 29:
                ime.reloadSettings();
                break;
            case 30:
                ime.updateCandidateWidth();
                break;
            case 31:
                ime.updateLayoutHeight();
                break;
            case 32:
                // Polls every 200 ms until the input view exists and has a window token.
                // removeMessages then drops copies queued meanwhile, so showInputView runs once.
                if(ime.inputView == null || (ime.inputView!=null && ime.inputView.getWindowToken() == null)){
                    ime.handler.sendEmptyMessageDelayed(32, 200);
                    break;
                }
                ime.handler.removeMessages(32);
                ime.showInputView();
                break;
            case 33:
                ime.refreshKeyboardView();
                break;
            case 34:
                ime.updateAnimations();
                break;
            case 35:
                ime.updateCandidateTheme();
                break;
            case 36:
                ime.clearCandidateState();
                break;
            case 37:
                ime.flushInput();
                break;
            case 39:
                // Submits only when the network is connected and the counter has pending data past
                // its cooldown.
                if (NetworkState.isConnected() && InputCounter.hasPendingAfterCooldown()) {
                    InputCounter.submitIfNeeded();
                }
                break;
            case 40:
                // Same 200 ms polling as 32, so the theme update dialog is shown only once a
                // window token exists.
                if(ime.inputView == null || (ime.inputView!=null && ime.inputView.getWindowToken() == null)){
                    ime.handler.sendEmptyMessageDelayed(40, 200);
                    break;
                }
                ime.handler.removeMessages(40);
                ThemeManager.getInstance().showThemeUpdateDialog();
                break;
            case 41:
                ime.onDelayedAction(msg.arg1, msg.arg2);
                break;
            case 42:
                ime.handler.removeMessages(42);
                // Duplicate 42s are dropped; pendingRunnable runs after the current message returns.
                ime.handler.post(ime.candidateContainer.pendingRunnable);
                break;
            case 43:
                ime.updateWindow();
                break;
            case 44:
                if (null != ime.emojiObserver) {
                    ime.emojiObserver.syncEmojiFiles();
                }
                break;
            default:
                break;
        }
    }
}
