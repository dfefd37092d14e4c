package com.calrelor.ginger.model.base;

/**
 * Not called when the task is cancelled, since only onPostExecute delivers it.
 */
public interface ResultCallback<T> {
    /**
     * called on main thread after doInBackground
     * @param result returned from doInBackground
     */
    void onResult(T result);
}
