package com.ixledor.application.interfaces;

public interface TaskLoadedCallback {
    /**
     * Called when a task finishes; its results arrive as any number of untyped values.
     */
    void onTaskDone(Object... values);
}
