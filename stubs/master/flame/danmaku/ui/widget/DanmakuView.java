// Stand-in for DanmakuFlameMaster 0.3.9's DanmakuView (not served by any registry): a plain View
// that draws no danmaku. It keeps only the prepared/paused state the app reads, and reports
// prepared() to the callback, posted to the main thread, as the real view does once prepared.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private DrawHandler.Callback callback;
    private IDanmakuView.OnDanmakuClickListener onDanmakuClickListener;

    /** Present from prepare until release, like the real view's DrawHandler. */
    private Handler handler;
    private boolean prepared;
    /** As in the real view, a prepared view counts as paused until started. */
    private boolean paused = true;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(IDanmakuView.OnDanmakuClickListener listener) {
        this.onDanmakuClickListener = listener;
    }

    /** Becomes prepared on the main thread, then tells the callback. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /** Nothing is drawn, so nothing to cache. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public boolean isPrepared() {
        return handler != null && prepared;
    }

    public boolean isPaused() {
        return handler != null && paused;
    }

    public void start() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Drops a pending prepared() report; the view is no longer prepared. */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        prepared = false;
        paused = true;
    }
}
