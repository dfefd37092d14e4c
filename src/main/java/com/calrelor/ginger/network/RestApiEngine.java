/*
 * Runs each REST request on its own thread and reports the outcome to the engine's listener. send
 * puts a new HttpThread into runningThreads under its NetworkContext and starts it. The thread
 * builds the URL, opens an OkHttp-backed HttpURLConnection, writes the body through a
 * BufferOperator chosen by requestType, reads the reply through one chosen by respType and
 * classifies the result. The reporting paths all go through threadEndListener, which removes the
 * map entry and forwards results that were not cancelled. cancel and init only clear a canRun flag
 * that the thread checks before sending and before and after reading.
 */
package com.calrelor.ginger.network;

import com.calrelor.ginger.network.buffer.BufferOperator;
import com.calrelor.ginger.network.buffer.BufferOperatorFactory;
import com.calrelor.ginger.network.exception.NetworkException;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class RestApiEngine extends NetworkChannel {
    private static final String LOG_TAG = "Ginger.RestApiEngine";
    /**
     * Called by an HttpThread when it finishes. errType is 0 for success, 1 for a non-2xx status
     * or an I/O or protocol failure, 3 for a non-zero server code, 4 for URL or connection setup
     * failure, 5 for an unreadable body and 6 for cancellation.
     */
    protected ThreadEndListener threadEndListener = new ThreadEndListener() {
        @Override
        public void onThreadEnd(NetworkContext context, int errType, int errCode, boolean isCanceled) {
            LogUtils.info(LOG_TAG, "onThreadEnd apiId:%d, errorType:%d, errorCode:%d, isCancel:%b, runningSize:%d", context.apiId, errType, errCode, isCanceled, runningThreads.size());
            synchronized (RestApiEngine.this) {
                // A missing entry means init emptied the map after this thread started, so the
                // result is dropped without reaching the listener.
                if (!runningThreads.containsKey(context)) {
                    LogUtils.info(LOG_TAG, "onTheadEnd, thread not exist, maybe the engine had been reset");
                    return;
                }
                runningThreads.remove(context);
            }
            // Cancelled requests leave the map like any other but are never forwarded.
            if (!isCanceled) {
                LogUtils.info(LOG_TAG, "onThreadEnd call onRecv");
                listener.onResult(context, errType, errCode);
            }
        }
    };
    /**
     * One entry per request in flight; every access is synchronized on the engine instance.
     */
    protected Map<NetworkContext, HttpThread> runningThreads;

    public RestApiEngine(NetworkResultCallback listener) {
        super(listener);
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
        runningThreads = new HashMap<NetworkContext, HttpThread>();
    }

    protected interface ThreadEndListener {
        void onThreadEnd(NetworkContext context, int errType, int errCode, boolean isCanceled);
    }

    @Override
    public void cancel(NetworkContext context) {
        if (context == null) {
            LogUtils.error(LOG_TAG, "cancel network context null!");
            return;
        }
        LogUtils.info(LOG_TAG, "cancel requested appId:%d", context.apiId);
        HttpThread thread;
        synchronized (this) {
            thread = runningThreads.get(context);
        }
        // A request that already finished, or was cleared by init, is no longer in the map, so
        // there is nothing left to cancel.
        if (thread == null) {
            LogUtils.error(LOG_TAG, "cancel can not find thread of this networkcontext, appId:%d", context.apiId);
            return;
        }
        // Cancellation is cooperative: the thread stops at its next flag check, but a connect or
        // read already under way is not interrupted. The entry stays in the map until the thread
        // reports.
        thread.setCanRun(false);
    }

    @Override
    public void init() {
        LogUtils.info(LOG_TAG, "reset");
        // Clears the flag on every running thread and empties the map; threads still in flight
        // will later find no entry, and their results are dropped.
        synchronized (this) {
            for (NetworkContext ctx : runningThreads.keySet()) {
                HttpThread t = runningThreads.get(ctx);
                t.setCanRun(false);
            }
            runningThreads.clear();
        }
    }

    @Override
    public int send(NetworkContext context) {
        HttpThread thread = new HttpThread(context, threadEndListener);
        synchronized (this) {
            // The entry is added before start, so the thread's end report finds it unless init
            // runs in between.
            runningThreads.put(context, thread);
        }
        thread.start();
        // Always returns 0; outcomes arrive only through the listener.
        return 0;
    }

    private boolean isErrorCode(int code) {
        // Any status outside 200–299 counts as an error: 204 passes, while 304 and 404 fail.
        return code < 200 || code >= 300;
    }

    private class HttpThread extends Thread {
        private static final String LOG_TAG = "MI.RestApiEngine.HttpThread";
        /**
         * Connect and read limits for this thread's own client: 5 s and 40 s.
         */
        private static final int CONNECT_TIMEOUT_MS = 5000;
        private static final int READ_TIMEOUT_MS = 40000;
        private boolean canRun = true;
        private NetworkContext context;
        private ThreadEndListener listener;
        private OkHttpClient client;
        private OkUrlFactory urlFactory;
        private long startTime;

        public HttpThread(NetworkContext context, ThreadEndListener listener) {
            this.listener = listener;
            this.context = context;
            // Each request builds its own client and URL factory.
            this.client = createClient();
            this.urlFactory = new OkUrlFactory(client);
        }

        @Override
        public void run() {
            ClassLoader classLoader = getClass().getClassLoader();
            setContextClassLoader(classLoader);
            execute(context);
        }

        public void setCanRun(boolean canRun) {
            LogUtils.info(LOG_TAG, "setCanRun:%b", canRun);
            this.canRun = canRun;
        }

        private void execute(NetworkContext context) {
            // Cancelled before any network work: reported as type 6 with isCanceled true, so the
            // end listener removes the entry without forwarding.
            if (!canRun) {
                LogUtils.info(LOG_TAG, "thread has been cancel before execute, apiId:%d", context.apiId);
                listener.onThreadEnd(context, 6, -1, true);
                return;  // 如果请求在排队中就已经被取消了，直接返回
            }
            try {
                // open connection
                HttpURLConnection connection = openConnection(urlFactory);
                // send request
                connection.setDoOutput(context.requestType!=0);
                connection.setDoInput(true);
                connection.setRequestMethod(toHttpMethod(context.method));
                addHeaders(connection, context);
                startTime = System.currentTimeMillis();
                // When the factory returns no operator for this type, no body is written.
                BufferOperator reader = BufferOperatorFactory.create(context.requestType);
                if (reader != null) {
                    reader.writeRequest(context, connection);
                }
                // The send time covers only the body write, not opening the connection.
                long timeCost = System.currentTimeMillis() - startTime;
                LogUtils.debug(LOG_TAG, "networkTime send:%d, apiId:%d", timeCost, context.apiId);
                // get response
                startTime = System.currentTimeMillis();
                readResponse(connection, context);
            } catch (NetworkException e) {
                e.printStackTrace();
                LogUtils.error(LOG_TAG, "error, apiId:%d  pack exception. %s", context.apiId, e.getMessage());
                listener.onThreadEnd(context, 4, -1, false);
            } catch (ProtocolException e) {
                e.printStackTrace();
                listener.onThreadEnd(context, 1, -1, false);
            } catch (IOException e) {
                e.printStackTrace();
                listener.onThreadEnd(context, 1, -1, false);
            }
        }

        private HttpURLConnection openConnection(OkUrlFactory urlFactory) throws NetworkException {
            try {
                // Any failure while forming or opening the URL, such as a malformed address, is
                // rethrown as NetworkException with the cause's message.
                URL url = new URL(buildUrl(context));
                return urlFactory.open(url);
            } catch (Exception e) {
                throw new NetworkException("openConnection failed, "+e.getMessage());
            }
        }

        private void readResponse(HttpURLConnection connection, NetworkContext context) throws IOException {
            // Second cancel check: the connection is closed without reading the status or body.
            if (!canRun) {
                LogUtils.info(LOG_TAG, "thread has been cancel before readResp, apiId:%d", context.apiId);
                connection.disconnect();
                listener.onThreadEnd(this.context, 6, -1, true);
                return;
            }
            int code = connection.getResponseCode();
            String reason = connection.getResponseMessage();
            LogUtils.info(LOG_TAG, "okclient apiId:%d  status:%d  reason:%s", context.apiId, code, reason);
            captureRedirect(context, connection);
            // Non-2xx replies are read from the error stream, so server error bodies still reach
            // the response parser.
            InputStream inputStream = isErrorCode(code) ? connection.getErrorStream() : connection.getInputStream();
            // Stays 1 when the body was parsed; any exception from the reader sets it to 0 instead
            // of aborting.
            int type = 1;
            try {
                BufferOperator reader = BufferOperatorFactory.create(this.context.respType);
                if (reader != null) {
                    reader.readResponse(inputStream, this.context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                type = 0;
            }
            long timeCost = System.currentTimeMillis() - startTime;
            LogUtils.debug(LOG_TAG, "networkTime resp:%d, apiId:%d", timeCost, this.context.apiId);
            int errorCode = 0;
            int errorType = 0;
            // Precedence: HTTP status, then the parsed server code, then the parse failure. HTTP
            // 500 gives type 1 code 500; HTTP 200 with body code 1001 gives type 3 code 1001; HTTP
            // 200 with an unparsable body gives type 5 code -1.
            if (isErrorCode(code)) {
                errorCode = code;
                errorType = 1;
            } else if (this.context.response!=null && this.context.response.code!=0) {
                errorCode = this.context.response.code;
                errorType = 3;
            } else if (type == 0){
                errorCode = -1;
                errorType = 5;
            }
            // Third cancel check: a reply already read is discarded and reported as cancelled.
            if (!canRun) {
                LogUtils.info(LOG_TAG, "thread has been cancel after readResp, apiId:%d", this.context.apiId);
                listener.onThreadEnd(this.context, 6, -1, true);
            } else {
                listener.onThreadEnd(this.context, errorType, errorCode, false);
            }
        }

        private void captureRedirect(NetworkContext context, HttpURLConnection connection) {
            // Taken from every reply; null when there is no Location header.
            context.redirectLocation = connection.getHeaderField("Location");
        }

        private void addHeaders(HttpURLConnection connection, NetworkContext context) {
            LogUtils.info(LOG_TAG, "addHeader, apiId:%d", context.apiId);
            // Content-type headers go first; addRequestProperty appends values, so a same-named
            // entry in context.headers adds a second value rather than replacing it.
            addContentTypeHeaders(connection, context);
            for (String key : context.headers.keySet()) {
                LogUtils.info(LOG_TAG, "header:  %s,%s ", key, context.headers.get(key));
                connection.addRequestProperty(key, context.headers.get(key));
            }
        }

        private OkHttpClient createClient() {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            client.setReadTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return client;
        }

        private String buildUrl(NetworkContext context) throws NetworkException {
            try {
                // The URL is the base address plus path, then placeholders are replaced and the
                // query string appended.
                String url = new String(NetworkManager.BASE_URL + context.path);
                // 处理路径参数
                if (context.pathParams.size() > 0) {
                    for (NameValuePair param: context.pathParams) {
                        if (!GeneralUtils.isEmpty(param.getValue())) {
                            // URLEncoder writes spaces as "+", which is swapped for "%20" for path
                            // use: "{id}" with value "a b" becomes "a%20b".
                            String value = URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8").replace("+", "%20");
                            url = url.replace("{"+param.getName()+"}", value);
                        }
                    }
                }
                // 请求参数
                if (context.queryParams!=null && context.queryParams.size() > 0) {
                    url += "?";
                    // A literal plus in a value is already encoded as %2B, so this replacement
                    // changes only encoded spaces.
                    url += URLEncodedUtils.format(context.queryParams, "UTF-8").replace("+", "%20");
                }
                LogUtils.debug(LOG_TAG, "apiId:%d  getUrl:%s", this.context.apiId, url);
                return url;
            } catch (Exception e) {
                throw new NetworkException("getUrl encode failed, "+e.getMessage());
            }
        }

        /**
         * Maps the numeric method code to an HTTP verb; unknown codes fall back to GET.
         */
        private String toHttpMethod(int reqMethod) {
            LogUtils.info(LOG_TAG, "getReqMethod:%d", reqMethod);
            switch (reqMethod) {
                case 0:
                    return "GET";
                case 1:
                    return "POST";
                case 2:
                    return "PUT";
                case 3:
                    return "DELETE";
                case 4:
                    return "PATCH";
                default:
                    return "GET";
            }
        }

        private void addContentTypeHeaders(HttpURLConnection connection, NetworkContext context) {
            LogUtils.info(LOG_TAG, "apiId:%d  addDataTypeHeader reqBufType:%d  respBufType:%d", context.apiId, context.requestType, context.respType);
            // Type 0 adds no Content-Type; types 3, 5, 8 and other unlisted values add none
            // either.
            if (context.requestType > 0) {
                switch (context.requestType) {
                    case 1:
                        connection.addRequestProperty("Content-Type", "application/json");
                        break;
                    case 2:
                        connection.addRequestProperty("Content-Type", "application/xml");
                        break;
                    case 4:
                        connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        break;
                    case 6:
                        connection.addRequestProperty("Content-Type", "image/png");
                        break;
                    case 7:
                        connection.addRequestProperty("Content-Type", "image/jpeg");
                        break;
                    case 9:
                        connection.addRequestProperty("Content-Type", "multipart/form-data;boundary="+ProtocolConstants.BOUNDARY_STR);
                        break;
                    default:
                        break;
                }
            }

            // Types 0 and 1 both ask for JSON; unlisted types add no Accept header.
            switch (context.respType) {
                case 0:
                    connection.addRequestProperty("Accept", "application/json");
                    break;
                case 1:
                    connection.addRequestProperty("Accept", "application/json");
                    break;
                case 2:
                    connection.addRequestProperty("Accept", "application/xml");
                    break;
                case 4:
                    connection.addRequestProperty("Accept", "application/x-www-form-urlencoded");
                    break;
                case 6:
                    connection.addRequestProperty("Accept", "image/png");
                    break;
                case 7:
                    connection.addRequestProperty("Accept", "image/jpeg");
                    break;
                default:
                    break;
            }

        }
    }
}
