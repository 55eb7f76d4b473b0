/*
 * Blocks the thread it runs on and polls every 100 ms until the popup is showing, then sends
 * message 2 to uiHandler once. If dismissed becomes true first, it stops without sending.
 */
package com.brinotro.chocolateime.view;

class PendingShowRunnable implements Runnable {
    final EmojiPopupWindow owner;

    PendingShowRunnable(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (!owner.dismissed) {
            if (owner.isShowing()) {
                owner.uiHandler.sendEmptyMessage(2);
                return;
            }
            // An interrupted sleep is ignored, and polling continues on the next loop.
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }
    }
}
