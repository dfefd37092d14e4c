// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// controller.IDanmakuView, here only as the holder of its click listener interface.
package master.flame.danmaku.a;

import master.flame.danmaku.b.b.l;

public interface f {

    /** IDanmakuView.OnDanmakuClickListener. */
    interface a_2 {
        /** onDanmakuClick(BaseDanmaku). */
        void a(master.flame.danmaku.b.b.c_2 danmaku);

        /** onDanmakuClick(IDanmakus). */
        void a(l danmakus);
    }
}
