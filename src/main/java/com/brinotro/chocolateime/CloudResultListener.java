/*
 * Turns a cloud word lookup into candidates, but only while the candidate view is in cloud state
 * 1. It takes the hint from the first suggestion and may prepend a number parsed from the spoken
 * input. It caps the list at 20, optionally converts the words to traditional characters, attaches
 * pinyin codes and registers word-to-code mappings with the engine. A failed or empty result
 * re-posts timeout message 13 and may show a toast. For error 745 it shows an update dialog
 * instead, whose buttons are UpdateClickListener and DismissClickListener.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.cloudword.CloudWordListener;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

class CloudResultListener implements CloudWordListener {
    final LatinIME ime;

    CloudResultListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onResult(int errorCode, List<Engine.FlagWord> suggestions) {
        // Results that arrive in any other cloud state are ignored.
        if (ime.candidateView.getCloudSuggestionsState() == 1) {
            if (suggestions != null && !suggestions.isEmpty()) {
                ime.candidateHint = suggestions.get(0).hint;
            } else {
                ime.candidateHint = null;
            }
            boolean numberFromSpoken = false;
            // 没有提示词时，将口语化数字作为一个候选
            if (!ime.isSearchDisabled() && ime.candidateHint == null) {
                String number = ChineseSpokenParser.parseSpokenNumber(ime.getInputText(true, false, false).toString());
                if (number != null) {
                    numberFromSpoken = true;
                    if (suggestions == null) {
                        suggestions = new ArrayList<Engine.FlagWord>();
                    }
                    // The parsed number goes first with score 4 and an empty note; a null list is
                    // created so the number can be shown on its own.
                    Engine.FlagWord wordItem = new Engine.FlagWord();
                    wordItem.score = 4;
                    wordItem.word = number;
                    wordItem.note = "";
                    suggestions.add(0, wordItem);
                }
            }
            // A parsed number is shown even when errorCode is non-zero, so a failed request still
            // yields that one candidate.
            if (suggestions != null && !suggestions.isEmpty()
                    && (errorCode == 0 || numberFromSpoken)) {
                // A usable result arrived, so the pending timeout message 13 is cancelled and any
                // held suggestions are dropped.
                ime.handler.removeMessages(13);
                ime.pendingSuggestions = null;
                // Copies at most the first 20 entries; for example, 35 suggestions keep indices 0
                // to 19.
                ime.candidateSuggestions = new ArrayList<Engine.FlagWord>(
                        suggestions.subList(0, Math.min(20, suggestions.size())));
                final List<Engine.FlagWord> candidates = ime.candidateSuggestions;
                if (candidates != null && !candidates.isEmpty()) {
                    int count = candidates.size();
                    String[] scCandidates = null;
                    // Traditional conversion runs only when there is no hint and the switch is on.
                    // The array is converted in place and stays index-aligned with candidates.
                    if (ime.candidateHint == null && AppSettings.isTcInputSwitcherStatus()) {
                        scCandidates = new String[count];
                        for (int i = 0; i < count; i++) {
                            scCandidates[i] = candidates.get(i).word;
                        }
                        // 转换成繁体输出
                        Engine.transSc2TcNative(scCandidates, scCandidates);
                    }
                    for (int i = 0; i < count; i++) {
                        String candidateWord = ime.candidateSuggestions.get(i).word;
                        // 如果是字母、数字，就不要转换成拼音了
                        if (!candidateWord.matches("[\\u4e00-\\u9faf]+")){
                            ime.candidateSuggestions.get(i).pinyin = candidateWord;
                            continue;
                        }
                        // Each comma-separated reading in note becomes one code, and the codes are
                        // joined with commas; a reading that yields no code falls back to the word
                        // itself.
                        String[] pinyins = ime.candidateSuggestions.get(i).note.split(",");
                        String pinyin = "";
                        for (int j = 0; j < pinyins.length; j++) {
                            String s = Engine.hanziPinyinToCode(candidateWord, pinyins[j]);
                            if (s == null) {
                                s = candidateWord;
                            }
                            if (pinyin.length() == 0) {
                                pinyin = s;
                            } else {
                                pinyin += "," + s;
                            }
                        }
                        // The pinyin above was built from the simplified word; only after that is
                        // the stored word swapped for its traditional form.
                        if (scCandidates != null) {
                            // word设为繁体
                            candidateWord = scCandidates[i];
                            ime.candidateSuggestions.get(i).word = candidateWord;
                        }
                        ime.candidateSuggestions.get(i).pinyin = pinyin;
                        // A mapping is added only when the code differs from the word, so a single
                        // reading that fell back to the word is not registered.
                        if (!candidateWord.equals(pinyin)) {
                            ime.engine.addMapping(candidateWord, pinyin);
                        }
                    }
                    ime.candidateView.setCandidates(2, ime.candidateSuggestions, ime.candidateHint);
                } else {
                    ime.candidateView.clearCandidates(0, null);
                }
            } else {
                // Failure path: message 13 is scheduled after cloudRetryDelay, and MessageHandler
                // routes it to onCloudTimeout.
                ime.handler.sendMessageDelayed(ime.handler.obtainMessage(13),
                        LatinIME.cloudRetryDelay);

                String message = null;
                // Only codes 744 to 747 produce a message; any other code just schedules the
                // timeout silently.
                switch (errorCode) {
                case 744:
                    message = ime.getString(R.string.alert_cloud_url_path_invalid);
                    break;
                case 745:
                    // Code 745 sets forceUpdate, stops cloud input and shows a dialog bound to the
                    // input view's window token. It returns before the toast below.
                    ime.forceUpdate = true;
    
                    ime.stopCloudInput();
    
                    message = ime.getString(R.string.alert_force_update_version);
                    ime.customDialog = new CustomDialog(ChocolateIME.appContext);
                    ime.customDialog.setMessage(ime.getString(R.string.cloud_request_fail));
                    ime.customDialog.showMessage(message);
                    ime.customDialog.setPositiveButton(R.string.update,
                            new UpdateClickListener(this));
                    ime.customDialog.setNegativeButton(R.string.cancel,
                            new DismissClickListener(this));
                    ime.customDialog.setWindowToken(
                            ime.inputView.getWindowToken());
                    ime.customDialog.show();
    
                    return;
                case 746:
                    message = ime.getString(R.string.alert_cloud_function_unuseable_need_update_version);
                    break;
                case 747:
                    // 当前终端请求过多
                    message = ime.getString(R.string.alert_cloud_function_limit_try_it_later);
                    break;
                }
                if (message != null)
                    ChocolateIME.showToast(message);
            }
        }
    }        
}
