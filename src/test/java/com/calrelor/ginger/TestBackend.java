package com.calrelor.ginger;

import com.calrelor.ginger.network.NetworkManager;

import backend.BackendServer;

/**
 * Starts the backend stand-in once per JVM on a free port of 127.0.0.1 and points the app at it.
 */
public final class TestBackend {
    private static BackendServer server;

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        NetworkManager.BASE_URL = server.getBaseUrl();
        return server;
    }

    private TestBackend() {
    }
}
