/*
 * Feeds search-style cloud results into the candidate view's cloud row. On success (humanId 0) it
 * uses the result list. If that list is empty, it builds one from up to two prefixed suggestions
 * in extra plus the phrase. A non-empty list is capped at 20 and shown with the hint "Search"; an
 * empty list or a failure clears the row with state 0.
 */
package com.brinotro.chocolateime;

import java.util.ArrayList;
import java.util.List;

class CloudSuggestionListener implements SearchUtils.ResultCallback {
    final LatinIME ime;

    CloudSuggestionListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onResult(int humanId, Object result, String phrase, Object extra) {
        if (ime.candidateView.getCloudSuggestionsState() == 0) {// 无候选项设定状态，则无需处理
            return;
        }
        // 搜索词成功处理
        if (humanId == 0) {
            List<String> list = null;
            // A null result, or one that is not an ArrayList, is treated as an empty list.
            if (result == null || !(result instanceof ArrayList)) {
                list = new ArrayList<String>();
            } else {
                list = (List<String>) result;
            }

            if (list.isEmpty()) {
                // 如果云搜索结果为空，则搜索提示词
                if (phrase.length() <= 16 && extra != null && ime.isSearchEnabled()) {
                    List<CharSequence> suggestions = (List<CharSequence>) extra;
                    String prefix = ime.getSearchPrefix();
                    for(int i=0; i<suggestions.size(); i++) {
                        list.add(i, prefix + suggestions.get(i).toString());
                        if (i == 1) {
                            break;
                        }
                    }
                    // 将phrase添加到最后
                    list.add(phrase);
                }
            }
            if (!list.isEmpty()) {
                ime.candidateHint = "Search";
                ime.cloudSuggestions = new  ArrayList<String>(list.subList(0, Math.min(20, list.size())));
                ime.candidateView.setCloudCandidates(2, ime.cloudSuggestions);      
            } else {
                ime.candidateView.setCloudCandidates(0, null);
            }            
        } else {// 失败处理
            ime.candidateView.setCloudCandidates(0, null);
            return;
        }
    }        
}
