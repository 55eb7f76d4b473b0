/*
 * Callback receiving one int when an operation completes.
 */
package com.brinotro.chocolateime;

public interface OnCompleteListener {
    void onCallback(int i);
}
