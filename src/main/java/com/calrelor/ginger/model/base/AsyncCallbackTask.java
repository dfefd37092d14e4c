package com.calrelor.ginger.model.base;

import android.os.AsyncTask;

/**
 * runs work in background, and the callback on end, on UI/main thread.
 */
public abstract class AsyncCallbackTask<T> extends AsyncTask<Void,Void,T>{
    private ResultCallback<T> callback;

    public AsyncCallbackTask(ResultCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Runs on the main thread. A null callback means the result is dropped.
     */
    @Override
    protected void onPostExecute(T t) {
        super.onPostExecute(t);

        if(callback!=null) {
            callback.onResult(t);
        }
    }
}
