/*
 * Stand-in for the cloud handwriting recognition SDK (HWCloudManager), served by no registry. No
 * recognition server is reached: a request answers null (no candidates), unless a test has handed
 * the candidates through setNextCandidates; the next request answers them in the service's reply
 * format, {"code":"0","result":...}, each candidate as comma-separated decimal char codes and the
 * candidates joined by ",0,".
 */
package com.gardanex;

import android.content.Context;

public class HWCloudManager {
    private static String[] nextCandidates;

    /** The candidates that the next request answers; null makes it answer nothing. */
    public static void setNextCandidates(String... candidates) {
        nextCandidates = candidates;
    }

    public HWCloudManager(Context context, String appId, String serviceId) {
    }

    public String handLineLanguage(String language, String strokes) {
        String[] candidates = nextCandidates;
        nextCandidates = null;
        if (candidates == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (String candidate : candidates) {
            if (result.length() > 0) {
                result.append(",0,");
            }
            for (int i = 0; i < candidate.length(); i++) {
                result.append(i > 0 ? "," : "").append((int) candidate.charAt(i));
            }
        }
        return "{\"code\":\"0\",\"result\":\"" + result + "\"}";
    }
}
