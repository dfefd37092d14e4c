// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// controller.DrawHandler, here only as the holder of its Callback interface.
package master.flame.danmaku.a;

import master.flame.danmaku.b.b.e;

public final class c_2 {

    private c_2() {
    }

    /** DrawHandler.Callback. */
    public interface a_2 {
        /** updateTimer(DanmakuTimer). */
        void a(e timer);

        /** prepared(). */
        void a();

        /** drawingFinished(). */
        void b();
    }
}
