/*
 * Reports download status as a DownloadManager FLAG_ value, a code and the URL array.
 */
package com.brinotro.chocolateime.cloudword;

public interface StatusListener {
    void onStatus(int type, int code, String[] extra);
}
