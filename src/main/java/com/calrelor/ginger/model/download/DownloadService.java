/*
 * Downloads a URL to a local file with AsyncHttpClient, writing into "<localPath>.tmp" and
 * renaming that file to localPath on success. downloadingUrls rejects a second request for a URL
 * already in progress. Completion listeners are held weakly in a set that is only read or changed
 * inside runnables posted to a main-looper Handler, and notifications reach them there. Each
 * download gets its own DownloadResponseHandler, which sends progress to that call's weakly held
 * ProgressListener and completion to every live CompletionListener, then drops its references.
 * download adds to downloadingUrls on the caller's thread while removal runs on the main thread,
 * so calling download from the main thread keeps that set on one thread.
 */
package com.calrelor.ginger.model.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.calrelor.ginger.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;

/**
 * 文件下载服务
 */
public class DownloadService {

    //////////////////////////////////////////////////////
    // 接口定义
    //////////////////////////////////////////////////////

    /**
     * 下载完成的回调
     */
    public interface CompletionListener {
        /**
         * result is true after a successful download. localPath is the final path, not the .tmp
         * file.
         */
        void onComplete(boolean result, String srcUrl, String localPath);
    }

    /**
     * 下载进度的回调
     */
    public interface ProgressListener {
        /**
         * Receives the current and total values that AsyncHttpClient passes to the handler's
         * onProgress.
         */
        void onProgress(int current, int total);
    }


    //////////////////////////////////////////////////////
    // 定义
    //////////////////////////////////////////////////////

    private static final String TAG = "Ginger.DownloadService";

    /**
     * Twenty seconds, passed to AsyncHttpClient.setTimeout in the constructor.
     */
    private static final int TIMEOUT_MS = 20 * 1000;


    //////////////////////////////////////////////////////
    // 成员变量
    //////////////////////////////////////////////////////

    private Set<String> downloadingUrls = new HashSet<String>();
    /**
     * Weak references mean registering a listener does not keep it alive. References that have
     * been cleared are pruned when listeners are added or removed.
     */
    private Set<WeakReference<CompletionListener>> listeners
            = new HashSet<WeakReference<CompletionListener>>();
    /**
     * Bound to the main looper, so listener callbacks and every listener-set change run on the UI
     * thread, one at a time.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AsyncHttpClient client;


    //////////////////////////////////////////////////////
    // 外部接口
    //////////////////////////////////////////////////////

    public DownloadService() {
        client = new AsyncHttpClient();
        client.setTimeout(TIMEOUT_MS);
    }

    /**
     * The change runs later on the main thread, so a notification posted before this call does not
     * reach the new listener. Listeners are compared by identity, so adding the same instance
     * twice keeps a single entry.
     */
    public void addListener(final CompletionListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<WeakReference<CompletionListener>> iterator =
                            listeners.iterator();
                    boolean find = false;
                    while (iterator.hasNext()) {
                        WeakReference<CompletionListener> ref = iterator.next();
                        CompletionListener value = ref.get();
                        if (value == null) {
                            // Drops a cleared reference found while scanning for a match, so dead
                            // entries do not build up.
                            iterator.remove();
                            continue;
                        }
                        if (listener == value) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        listeners.add(new WeakReference<CompletionListener>(listener));
                    }
                }
            });
        }
    }

    /**
     * Removes the entry holding this exact instance. Like addListener, the change is posted and
     * takes effect only when the main thread runs it.
     */
    public void removeListener(final CompletionListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<WeakReference<CompletionListener>> iterator =
                            listeners.iterator();
                    while (iterator.hasNext()) {
                        WeakReference<CompletionListener> ref = iterator.next();
                        CompletionListener value = ref.get();
                        if (value == null) {
                            iterator.remove();
                            continue;
                        }
                        if (listener == value) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts a download with no progress callback.
     */
    public void download(String url, String localPath) {
        download(url, localPath, null);
    }

    public void download(String url, String localPath, ProgressListener callback) {
        // An empty url or localPath, or a url already in progress, only logs and returns, and no
        // listener is called for it.
        if (TextUtils.isEmpty(url)) {
            LogUtils.info(TAG, "download FAIL, url empty");
            return;
        }
        if (TextUtils.isEmpty(localPath)) {
            LogUtils.info(TAG, "download FAIL, savePath empty");
            return;
        }

        // The check is by URL only, so the same URL is rejected even if it is requested for a
        // different localPath.
        if (downloadingUrls.contains(url)) {
            LogUtils.info(TAG, "download FAIL, is downloading !");
            return;
        }

        // For localPath "/sdcard/a.mp4" the data goes to "/sdcard/a.mp4.tmp". The final path
        // appears only once the rename after success has run.
        String tmpPath = localPath + ".tmp";
        File file = new File(tmpPath);

        DownloadResponseHandler handler = new DownloadResponseHandler(file);
        handler.savePath = localPath;
        handler.url = url;
        handler.service = this;
        // A null callback gives a WeakReference whose get returns null, and notifyProgress then
        // skips the call.
        handler.callback = new WeakReference<ProgressListener>(callback);

        client.get(url, handler);

        downloadingUrls.add(url);
    }


    //////////////////////////////////////////////////////
    // 内部调用
    //////////////////////////////////////////////////////

    private void notifyListeners(final boolean result,
                                 final String url, final String localPath) {
        // Each live listener is called on the main thread. Cleared references are skipped here but
        // not removed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<WeakReference<CompletionListener>> iterator =
                        listeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<CompletionListener> ref = iterator.next();
                    CompletionListener value = ref.get();
                    if (value != null) {
                        value.onComplete(result, url, localPath);
                    }
                }
            }
        });
    }

    /**
     * Posted to the same handler after notifyListeners, so it runs after the listeners are called.
     * Inside onComplete the URL still counts as downloading, and a download of that URL started
     * there is rejected.
     */
    private void removeDownloading(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadingUrls.remove(url);
            }
        });
    }

    private void notifyProgress(final ProgressListener listener,
                                final int progress, final int total) {
        // A null listener, or one already collected, gets no progress call.
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress, total);
                }
            });
        }
    }

    //////////////////////////////////////////////////////
    // 内部类
    //////////////////////////////////////////////////////

    /**
     * 下载回调
     */
    private static final class DownloadResponseHandler
            extends FileAsyncHttpResponseHandler {

        /**
         * The fields below are set by download before client.get starts the request.
         */
        public String savePath;

        public String url;

        /**
         * Strong link back to the service, cleared once the download has finished or failed.
         */
        public DownloadService service;

        public WeakReference<ProgressListener> callback;

        public DownloadResponseHandler(File file) {
            super(file);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            LogUtils.warn(TAG, "download[%s] FAIL, statusCode:%d",
                    url, statusCode);
            if (headers != null) {
                for (Header header : headers) {
                    LogUtils.warn(TAG, "Header %s:%s",
                            header.getName(), header.getValue());
                }
            }
            LogUtils.warnWithThrowable(TAG, "download exception %s", throwable,
                    throwable.getMessage());

            // Listeners receive the final savePath even on failure. Nothing is renamed in this
            // branch, so that path holds no new file.
            service.notifyListeners(false, url, savePath);

            service.removeDownloading(url);

            // 断开循环引用的对象，便于垃圾回收
            service = null;
            // Dropping these references lets the handler stop holding the service and the progress
            // listener once the request is over.
            callback = null;
        }

        @Override
        public void  onSuccess(int statusCode, Header[] headers, File file) {
            LogUtils.info(TAG, "download[%s] OK, statusCode:%d, pat",
                    url, statusCode);
            if (headers != null) {
                for (Header header : headers) {
                    LogUtils.info(TAG, "Header %s:%s",
                            header.getName(), header.getValue());
                }
            }

            // Moves the finished .tmp file to the requested path before listeners hear of success.
            file.renameTo(new File(savePath));

            service.notifyListeners(true, url, savePath);

            service.removeDownloading(url);

            // 断开循环引用的对象，便于垃圾回收
            service = null;
            callback = null;
        }

        @Override
        public void onProgress(int current, int total) {
            super.onProgress(current, total);
            // callback.get() returns null if the progress listener has been collected, and
            // notifyProgress then does nothing.
            service.notifyProgress(callback.get(), current, total);
        }
    }
}
