/*
 * BroadcastUploadTask calls onResult once per execute, with 0 on success and -1 otherwise.
 */
package com.brinotro.chocolateime.task;

public interface UploadListener {
    void onResult(int status);
}
