/*
 * Turns download and loading results, which other code sends as messages, into dialogs, toasts and
 * progress text on the candidate view. Because the handler runs on the main looper, the UI calls
 * happen on the main thread whichever thread sent the message. Completion and failure both close
 * any open download dialog first, so it is not left showing behind the result.
 */
package com.brinotro.chocolateime;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.Locale;

/**
 * CandidateView's handler, on the main thread: the handwriting library's download (15 done, 17
 * progress with the downloaded size in arg1, 18 failed with the status in arg1) and loading (16;
 * arg1 -1 when the library could not be loaded).
 */
class CandidateViewHandler extends Handler {
    final CandidateView owner;

    CandidateViewHandler(CandidateView owner) {
        // Any thread can post to this handler, because handleMessage always runs on the main
        // thread.
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 15:
                if (owner.downloadDialog != null) {
                    owner.downloadDialog.dismiss();
                }
                owner.showDialog(R.string.handwriting_library_downloaded,
                        new ConfirmDialogClickListener(owner), new DialogDismissListener2(owner));
                break;
            case 16:
                // Only -1 means failure; every other arg1 value is treated as a successful load.
                if (msg.arg1 == -1) {
                    // Not there or not readable: offer the download.
                    owner.showDialog(R.string.prompt_for_handwriting,
                            new DialogActionClickListener(owner), new DialogDismissListener(owner));
                } else {
                    owner.invalidate();
                    ChocolateIME.showToast(R.string.multi_word_lib_installed);
                }
                break;
            // The size travels in arg1, an int, so it is limited to the int range in bytes.
            case 17:
                // A null dialog, or one of another type, fails this check, so the progress update
                // is dropped.
                if (owner.downloadDialog instanceof CustomDialog) {
                    ((CustomDialog) owner.downloadDialog).showMessage(String.format(Locale.ROOT, "%s %s",
                            owner.getResources().getString(R.string.multi_word_lib_downloading),
                            Formatter.formatFileSize(owner.getContext(), msg.arg1)));
                }
                break;
            case 18:
                if (owner.downloadDialog != null) {
                    owner.downloadDialog.dismiss();
                }
                UiUtils.showToastBottom(owner.getContext(),
                        owner.getResources().getString(R.string.handwriting_library_download_failed), 0);
                break;
            // Any other code is ignored.
            default:
                break;
        }
    }
}
