/*
 * Turns ProtocolRunner's result into a Resource.LoadCallback call, passing the music resource only
 * on status 0 and null otherwise; with a null callback the result is dropped.
 */
package com.brinotro.chocolateime.account;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

class ResourceCallbackAdapter implements ProtocolRunner.ResultCallback {

    final Resource.LoadCallback callback;
    final MusicResource resource;

    ResourceCallbackAdapter(MusicResource resource, Resource.LoadCallback callback) {
        this.resource = resource;
        this.callback = callback;
    }

    @Override
    public void onResult(int status, AppException ex) {
        if (callback != null) {
            if (status == 0) {
                callback.onResult(status, ex, resource);
            } else {
                callback.onResult(status, ex, null);
            }
        }
    }

}
