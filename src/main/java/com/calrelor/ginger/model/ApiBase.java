/*
 * Base type for requests run by ApiQueue: a subclass supplies an id and a validate check, and
 * receives its result through onResult. prepare needs context set, stamps the id on it, and passes
 * only when validate and then context.isAuthRequired both return true.
 */
package com.calrelor.ginger.model;

import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.network.NetworkResultListener;

public abstract class ApiBase implements NetworkResultListener {

    protected final String logTag = "Ginger." + getClass().getSimpleName();
    public NetworkContext context;

    public abstract int getApiId();

    public boolean prepare() {
        boolean preSuc = validate();
        context.apiId = getApiId();
        boolean shouldSendSuc = preSuc;
        if (preSuc) {
            shouldSendSuc = context.isAuthRequired();
        }
        return preSuc && shouldSendSuc;
    }

    protected abstract boolean validate();

    public NetworkContext getContext() {
        return context;
    }

}
