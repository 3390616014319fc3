/*
 * Stand-in for a build tool's thread-proxy AsyncTask (its runtime is not served): an
 * android.os.AsyncTask whose execute1 starts the task as execute does.
 */
package com.ss.android.ugc.bytex.pthread.base.proxy;

import android.os.AsyncTask;

public abstract class PthreadAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute1(Params... params) {
        return execute(params);
    }
}
