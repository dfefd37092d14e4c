/*
 * Abstract transport contract: subclasses initialise, send and cancel requests carried in a
 * NetworkContext and report outcomes through the listener given at construction.
 */
package com.calrelor.ginger.network;

public abstract class NetworkChannel {
    protected NetworkResultCallback listener;
    public NetworkChannel(NetworkResultCallback callback) {
        this.listener = callback;
    }

    public abstract void init();

    public abstract void cancel(NetworkContext context);

    public abstract int send(NetworkContext context);
}
