/*
 * Entry point of the networking layer: send and cancel route a NetworkContext to a channel, and
 * the default RestApiEngine reports back through onResult, which reposts each result to the main
 * thread for the NetworkResultListener. The manager passes itself as the engine's callback, so the
 * listener is reached through this class.
 */
package com.calrelor.ginger.network;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.calrelor.ginger.util.LogUtils;

public class NetworkManager implements NetworkResultCallback {
    private static final String TAG = "Ginger.NetworkMgr";
    public static String BASE_URL = "https://api.service.example";

    public static final int DEFAULT_API_ID = 1;
    private NetworkResultListener callback;

    private RestApiEngine defaultChannel;
    private SparseArray<NetworkChannel> channels;
    private SparseIntArray apiCounters;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetworkManager(NetworkResultListener listener) {
        this.callback = listener;
        // Must be created before initChannels runs, since that method stores this instance in the
        // channel map.
        this.defaultChannel = new RestApiEngine(this);

        initCounters();
        initChannels();
    }

    private void initCounters() {
        apiCounters = new SparseIntArray();
    }

    public void cancel(NetworkContext context) {
        if (context == null) {
            LogUtils.warn(TAG, "cancel networkcontext null");
            return;
        }
        LogUtils.info(TAG, "cancel apiID:%d", context.apiId);
        channelFor(context.apiId).cancel(context);
    }

    private void initChannels() {
        channels = new SparseArray<NetworkChannel>();
        channels.put(DEFAULT_API_ID, defaultChannel);
    }

    // every api id is currently served by the default channel
    private NetworkChannel channelFor(int apiId) {
        return defaultChannel;
    }

    /**
     * Returns 0 whatever the channel's send returns; a null context throws NullPointerException
     * here, unlike cancel.
     */
    public int send(NetworkContext context) {
        channelFor(context.apiId).send(context);
        return 0;
    }

    @Override
    public void onResult(final NetworkContext context, final int networkCode, final int respCode) {
        // Posting to the main looper runs the listener on the main thread, in posting order,
        // whichever thread the channel reports from.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(context, networkCode, respCode);
            }
        });
    }
}
