/*
 * Fallback Task listener whose onChanged always throws, so a Task must receive setListener before
 * notifying.
 */
package com.brinotro.chocolateime.state;

class DefaultListener implements Task.Listener {

    final Task task;

    DefaultListener(Task task) {
        this.task = task;
    }

    public void onChanged(Task t, boolean reset) {
        throw new RuntimeException("Listener not set!");
    }
}
