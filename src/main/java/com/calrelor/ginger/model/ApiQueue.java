/*
 * Runs ApiBase requests with at most MAX_RUNNING in flight. enqueue either adds a request to
 * runningList and posts it to messageHandler, or parks it in waitingList. doRequest prepares the
 * request and hands its NetworkContext to NetworkManager, whose onResult is matched back to the
 * running request by context. finishRequest frees the slot, posts notification to the main thread
 * for global listeners, the request itself and per-id listeners, then promotes one waiting
 * request.
 */
package com.calrelor.ginger.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.network.NetworkManager;
import com.calrelor.ginger.network.NetworkResultListener;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApiQueue implements NetworkResultListener {

    private static final String TAG = "Ginger.ApiQueue";
    public static final int MAX_RUNNING = 5;

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the queue; doRequest runs there.
     */
    protected Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            handleRequestMessage(message);
        }
    };
    /**
     * Results are posted here so listener notification runs on the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected NetworkManager networkDriver = new NetworkManager(this);

    /**
     * Requests counted against MAX_RUNNING, from enqueue until finishRequest or cancel removes
     * them; findRequest matches only entries in this list.
     */
    protected ArrayList<ApiBase> runningList = new ArrayList<ApiBase>();
    /**
     * FIFO overflow; promoteWaiting takes from index 0.
     */
    protected ArrayList<ApiBase> waitingList = new ArrayList<ApiBase>();

    /**
     * Listener sets keyed by api id, each created on the first addListener for that id.
     */
    private SparseArray<Set<ApiListener>> apiListeners = new SparseArray<Set<ApiListener>>();
    private Set<ApiListener> globalListeners = new HashSet<ApiListener>();

    protected void handleRequestMessage(Message message) {
        doRequest((ApiBase) message.obj);
    }

    public void release() {
        LogUtils.info(TAG, "release running:%d waiting:%d", runningList.size(), waitingList.size());

        // Iterates over copies because cancel removes each request from runningList and
        // waitingList while the loop runs.
        List<ApiBase> runningCopy = new ArrayList<ApiBase>(runningList);
        List<ApiBase> waitingCopy = new ArrayList<ApiBase>(waitingList);

        for(ApiBase apiBase : runningCopy) {
            cancel(apiBase);
        }

        runningCopy.clear();

        for (ApiBase apiBase : waitingCopy) {
            cancel(apiBase);
        }

        waitingCopy.clear();

        // Any notification already posted to mainHandler still runs, but after this it reaches
        // only the request's own onResult.
        apiListeners.clear();
        globalListeners.clear();
    }

    public int getRunningCount() {
        return runningList.size();
    }

    public int getWaitingCount() {
        return waitingList.size();
    }

    public void addListener(ApiListener apiListener) {
        globalListeners.add(apiListener);
    }

    public void removeListener(ApiListener apiListener) {
        globalListeners.remove(apiListener);
    }

    /**
     * A listener registered both globally and for an id is called twice for each result of that
     * id.
     */
    public void addListener(int apiId, ApiListener apiListener) {
        if (apiListeners.get(apiId) == null) {
            apiListeners.put(apiId, new HashSet<ApiListener>());
        }
        Set<ApiListener> set = apiListeners.get(apiId);
        if (!set.contains(apiListener)) {
            set.add(apiListener);
        }
    }

    public void removeListener(int apiId, ApiListener apiListener) {
        Set<ApiListener> set = apiListeners.get(apiId);
        if (set != null) {
            set.remove(apiListener);
        }
    }

    /**
     * A failed prepare finishes the request at once with errorType 2 and errorCode -1, which still
     * frees its slot and notifies listeners.
     */
    private void doRequest(ApiBase apiBase) {
        boolean validateSuc = apiBase.prepare();
        if (!validateSuc) {
            LogUtils.error(TAG, "doReq local error");
            finishRequest(apiBase, 2, -1);
            return;
        }
        apiBase.context.validate();
        LogUtils.error(TAG, "doReq start, apiId:%d", apiBase.getApiId());
        networkDriver.send(apiBase.context);
    }

    /**
     * Only API_ID_ACCOUNT is deduplicated: a new one is refused while another is running or
     * waiting. Every other id is accepted, duplicates included.
     */
    private boolean canEnqueue(ApiBase apiBase) {

        int apiId = apiBase.getApiId();

        switch (apiId) {
            //根据接口ID排重
            case ProtocolConstants.API_ID_ACCOUNT:
                for (ApiBase api : runningList) {
                    if (api.getApiId() == apiId) {
                        LogUtils.error(TAG, "canAdd, already running apiId:%d", apiId);
                        return false;
                    }
                }
                for (ApiBase api : waitingList) {
                    if (api.getApiId() == apiId) {
                        LogUtils.error(TAG, "canAdd, already in waitting queue apiId:%d", apiId);
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }


    public void enqueue(ApiBase apiBase) {
        if (apiBase == null) {
            LogUtils.error(TAG, "enqueue apibase null!");
            return;
        }

        if (!canEnqueue(apiBase)) {
            return;
        }

        // The request counts as running before its message is handled, so a burst of enqueues
        // cannot exceed MAX_RUNNING. Example: with 5 running, a sixth call goes to waitingList.
        if (hasCapacity()) {
            runningList.add(apiBase);
            Message message = messageHandler.obtainMessage();
            message.obj = apiBase;
            messageHandler.sendMessage(message);
            LogUtils.info(TAG, "enqueue suc apiId:%d", apiBase.getApiId());
        }
        else {
            LogUtils.info(TAG, "enqueue add to waiting");
            waitingList.add(apiBase);
        }
    }

    /**
     * Runs after a slot frees and moves only the head request, back through enqueue, so canEnqueue
     * and hasCapacity are checked again.
     */
    private void promoteWaiting() {
        LogUtils.info(TAG, "waitingToRunning waitingSize = %d, runningSize = %d", waitingList.size(), runningList.size());
        if (waitingList.size() > 0) {
            ApiBase apiBase = waitingList.get(0);
            waitingList.remove(0);
            enqueue(apiBase);
        }
    }

    /**
     * Once the request leaves runningList, a later network result finds no match in findRequest
     * and nobody is notified. removeMessages with what 0 matches the message enqueue obtained,
     * dropping it if doRequest has not run yet. cancel does not promote a waiting request.
     */
    public void cancel(ApiBase apiBase) {
        if (apiBase == null) {
            LogUtils.error(TAG, "cancel apibase null");
            return;
        }
        LogUtils.info(TAG, "cancel apiId:%d", apiBase.getApiId());
        runningList.remove(apiBase);
        messageHandler.removeMessages(0, apiBase);
        waitingList.remove(apiBase);
        networkDriver.cancel(apiBase.getContext());
    }

    private boolean hasCapacity() {
        return runningList.size() < MAX_RUNNING;
    }

    public void setNetworkDriver(NetworkManager networkDriver) {
        this.networkDriver = networkDriver;
    }

    /**
     * Shared end point for local prepare failures and network results. The request leaves
     * runningList before promoteWaiting so the promoted request finds a free slot.
     */
    private void finishRequest(final ApiBase apiBase, final int errorType, final int errorCode) {
        LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, apiId:%d", errorType, errorCode, apiBase.getApiId());

        runningList.remove(apiBase);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyResult(apiBase, errorType, errorCode);
            }
        });

        promoteWaiting();
    }

    /**
     * Order is fixed: global listeners, then the request's own onResult, then listeners for its
     * api id.
     */
    protected void notifyResult(ApiBase apiBase, int errorType, int errorCode) {
        if (globalListeners != null && globalListeners.size() > 0) {
            Set<ApiListener> copy = new HashSet<ApiListener>();
            copy.addAll(globalListeners);
            //可能出现遍历中移除Listener的情况
            for(ApiListener listener : copy) {
                listener.onApiResult(apiBase, errorType, errorCode);
            }
        }
        //通知具体API
        apiBase.onResult(apiBase.context, errorType, errorCode);
        //通知对应API的Listener
        Set<ApiListener > listenerSet = apiListeners.get(apiBase.getApiId());
        if (listenerSet != null && listenerSet.size() != 0) {
            // Iterates a copy so callbacks may remove listeners; the contains check skips any
            // removed earlier in this same pass.
            Set<ApiListener> copy = new HashSet<ApiListener>();
            copy.addAll(listenerSet);
            for (ApiListener listener : copy) {
                if (listenerSet.contains(listener)) {
                    listener.onApiResult(apiBase, errorType, errorCode);
                }
            }
        }
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        ApiBase apiBase = findRequest(context);
        if (apiBase == null){
            LogUtils.error(TAG, "onNetworkResp apiBase null");
            return;
        }
        finishRequest(apiBase, errorType, errorCode);
    }

    /**
     * Matches by reference identity of the context, not equals; returns null when the request was
     * cancelled or never started.
     */
    private ApiBase findRequest(NetworkContext context) {
        ApiBase apiBase = null;
        for(ApiBase item : runningList) {
            if(item.getContext() == context) {
                apiBase = item;
                break;
            }
        }
        return apiBase;
    }
}
