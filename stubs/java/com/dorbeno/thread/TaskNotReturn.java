package com.dorbeno.thread;

import com.blankj.utilcode.util.ThreadUtils;

/**
 * Stand-in for the maker's thread library: a utilcode task without a result; subclasses put the
 * work in run(), which the pool calls on its thread.
 */
public abstract class TaskNotReturn<T> extends ThreadUtils.SimpleTask<T> {

    @Override
    public abstract void run();

    @Override
    public T doInBackground() {
        run();
        return null;
    }

    @Override
    public void onSuccess(T result) {
    }
}
