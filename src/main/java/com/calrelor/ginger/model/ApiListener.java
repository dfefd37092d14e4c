/*
 * Callback that ApiQueue runs on the main thread with each request's result.
 */
package com.calrelor.ginger.model;

/**
 * ApiQueue 请求结果回调
 */
public interface ApiListener {
    void onApiResult(ApiBase apiBase, int errorType, int errorCode);
}
