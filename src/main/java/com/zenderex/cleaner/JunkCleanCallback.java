package com.zenderex.cleaner;

/**
 * JunkCleaner delivers both calls through ExecutorHelper's UI-thread methods.
 */
public interface JunkCleanCallback {
    public void onJunkDeletePath(int type, String path);
    public void onJunkCleanItemEnd(int type);
}
