/*
 * Brackets a send job: onStart first, then onFinish with the outcome.
 */
package com.calrelor.ginger.model.message.job;

public interface SendJobListener {
    void onStart();
    void onFinish(boolean succeed);
}
