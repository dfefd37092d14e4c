// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.model.android.Danmakus. The stand-in never holds any danmaku.
package master.flame.danmaku.b.b.a;

import master.flame.danmaku.b.b.l;

public class d_2 implements l {

    public d_2() {
    }

    /** size(): always 0. */
    @Override
    public int a() {
        return 0;
    }
}
