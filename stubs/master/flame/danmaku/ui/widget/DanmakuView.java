// Stand-in for DanmakuFlameMaster 0.3.9's DanmakuView (not served by any registry): a plain View
// that draws no danmaku. It keeps only the prepared/paused state the app reads, and reports
// prepared() to the callback, posted to the main thread, as the real view does once prepared.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Member names as the app writes them: a(parser, context) = prepare, a(boolean) =
 * enableDanmakuDrawingCache, a() = isPrepared, b() = isPaused, f() = start, h() = pause,
 * i() = resume, j() = release.
 */
public class DanmakuView extends View {

    private master.flame.danmaku.a.c_2.a_2 callback;
    private master.flame.danmaku.a.f.a_2 onDanmakuClickListener;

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

    public void setCallback(master.flame.danmaku.a.c_2.a_2 callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(master.flame.danmaku.a.f.a_2 listener) {
        this.onDanmakuClickListener = listener;
    }

    /** prepare(parser, context): becomes prepared on the main thread, then tells the callback. */
    public void a(master.flame.danmaku.b.c.a_2 parser, master.flame.danmaku.b.b.a.c_2 context) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.a();
                }
            }
        });
    }

    /** enableDanmakuDrawingCache(boolean): nothing is drawn, so nothing to cache. */
    public void a(boolean enable) {
    }

    /** isPrepared(). */
    public boolean a() {
        return handler != null && prepared;
    }

    /** isPaused(). */
    public boolean b() {
        return handler != null && paused;
    }

    /** start(). */
    public void f() {
        paused = false;
    }

    /** pause(). */
    public void h() {
        paused = true;
    }

    /** resume(). */
    public void i() {
        paused = false;
    }

    /** release(): drops a pending prepared() report; the view is no longer prepared. */
    public void j() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        prepared = false;
        paused = true;
    }
}
